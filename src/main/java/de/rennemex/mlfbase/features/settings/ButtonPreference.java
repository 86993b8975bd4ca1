/*
 * A preference whose row layout holds one button. The row itself is not selectable. Each bind
 * fetches the button, writes the stored text and enabled state, and wires its click to the
 * preference's click listener.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Context;
import android.widget.Button;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import de.rennemex.mlfbase.R;

/**
 * A settings row that is one button. Only the button reacts: a tap on it calls the preference's
 * click listener. getButton() is null until the row has been shown.
 */
public class ButtonPreference extends Preference {

    private String text;
    /**
     * Replaced on every bind, so it refers to the most recently bound row.
     */
    private Button button;

    public ButtonPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_button);
        setSelectable(false);
    }

    /** The button's text; set before the row is shown. */
    public void setText(String text) {
        this.text = text;
    }

    public Button getButton() {
        return button;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        button = (Button) holder.findViewById(R.id.button);
        button.setText(text);
        button.setEnabled(isEnabled());
        // A click listener must be set on the preference before the button is tapped, because the
        // tap calls it directly.
        button.setOnClickListener(view -> getOnPreferenceClickListener().onPreferenceClick(this));
    }
}
