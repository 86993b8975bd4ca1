/*
 * Takes the title and analytics names from the module named by the CALLER_FEATURENAME extra, then
 * waits for OK. checkPin reads the Settings module's "Passcode" on each press and compares it with
 * the input. A match opens SettingsActivity with "advancedsettings" set and closes this screen. A
 * mismatch counts an invalid entry, shows pin_wrong and clears the field.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

/**
 * PIN screen in front of the protected settings: the Settings screen in kiosk mode (AppRouter)
 * and the advanced settings (SettingsActivity). The right PIN, the Settings module's "Passcode",
 * opens the advanced settings; a wrong one is refused and the input cleared. Without a configured
 * PIN every entry is refused.
 */
public class PinActivity extends BaseAppCompatActivity {

    private ConfigModuleWrapper configWrapper;

    private EditText input;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin);
        setBackgroundColor();

        // The caller's feature name only selects the title and analytics names. The PIN itself
        // always comes from the Settings module.
        configWrapper = new ConfigModuleWrapper(getIntent().getStringExtra("CALLER_FEATURENAME"));

        setTitle(configWrapper.getTitle());
        GA.trackView(configWrapper.getTitleAnalytics(),
                configWrapper.getTitleAnalytics() + MLFGaIntStrings.PasscodeSuffix,
                configWrapper.getTitle() + MLFGaIntStrings.PasscodeSuffix);

        TextView text = findViewById(R.id.pin_text);
        text.setTextColor(appConfig.getFontColor());
        input = findViewById(R.id.pin_input);
        input.setTextColor(appConfig.getFontColor());
        message = findViewById(R.id.pin_message);

        Button ok = findViewById(R.id.pin_ok);
        ok.setText(appConfig.getOkButtonText());
        ok.setOnClickListener(view -> checkPin());
    }

    private void checkPin() {
        // Read on every press, so a changed configuration applies without reopening the screen.
        String pin = PEConfigReader.getModule(Feature.Settings).getString("Passcode");
        String entered = input.getText().toString();

        // The comparison is exact. For example, "1234 " with a trailing space does not match 1234.
        if (entered.equals(pin)) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("advancedsettings", true);
            startActivity(intent);
            // finish keeps the PIN screen out of the back stack, so going back from settings does
            // not show it again.
            finish();
        } else {
            GA.trackEvent(configWrapper.getTitleAnalytics() + MLFGaIntStrings.PasscodeSuffix,
                    MLFGaIntStrings.PasscodeEntryAction, MLFGaIntStrings.PasscodeEntryInvalidValue);
            message.setText(R.string.pin_wrong);
            // The wrong-PIN message stays visible while the cleared field waits for the next try.
            input.setText("");
        }
    }
}
