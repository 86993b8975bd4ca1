/*
 * Reads the raw licence resource into a string once in onCreate and sets it on a single TextView.
 * readLicenses copies the resource stream through a 4 KB buffer and decodes all the bytes as UTF-8
 * only at the end. Because of that, a multi-byte character split across two reads stays intact.
 * The view-tracking call runs in onCreate and again in onRestart.
 */
package de.rennemex.mlfbase.features.licenselist;

import android.os.Bundle;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The libraries the app uses and their licences, as plain text from R.raw.licenses. Opened from
 * the imprint, whose CALLER_FEATURENAME it gets.
 */
public class LicenseActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        setTitle(R.string.licenses_title);

        TextView licenseText = findViewById(R.id.textViewLicense);
        licenseText.setText(readLicenses());

        trackGA();
    }

    private String readLicenses() {
        // try-with-resources closes the stream on every path, including the IOException path.
        try (InputStream in = getResources().openRawResource(R.raw.licenses)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure leaves the text empty instead of ending the activity with an
            // exception.
            return "";
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the call from onCreate, so each return to this screen is tracked as well as the
        // first open.
        trackGA();
    }

    private void trackGA() {
        GA.trackView(MLFGaIntStrings.LicenseFeatureType, MLFGaIntStrings.LicenseScreenName, MLFGaIntStrings.LicenseScreenName);
    }
}
