/*
 * Shows the imprint screen for the feature named by the launching intent's "CALLER_FEATURENAME"
 * extra. Both the title and the HTML body text are read from that feature's configuration module.
 * The app's version name and version code are appended below the text, and links in the text are
 * made clickable. A screen view goes to analytics on create and on every restart. A menu entry
 * opens the license list and passes on the same feature name.
 */
package de.rennemex.mlfbase.features.imprint;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.licenselist.LicenseActivity;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;

import java.util.regex.Pattern;

public class ImpressumActivity extends BaseAppCompatActivity {
    /**
     * Set in onCreate and read later by the menu handler and trackGA, so those must run only after
     * onCreate has stored it.
     */
    String featureName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impressum);
        Intent intent = getIntent();
        featureName = intent.getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        TextView impressumText = findViewById(R.id.textViewImpressum);
        try {
            impressumText.setMovementMethod(LinkMovementMethod.getInstance());
            // The body is the module's "Text" HTML, then two line breaks, then "Version:
            // name.code". For example, versionName "2.1" and versionCode 14 give "Version:
            // 2.1.14". The package info is fetched once for each of the two fields.
            impressumText.setText(
                            HtmlUtil.fromHtml(
                                    (PEConfigReader.getModuleByString(featureName).getString("Text"))
                                    +"<br><br>"+"Version: "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "." + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode
                            ));
            Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(impressumText, pattern, "http://");
            // Reached only if the package lookup succeeded. On NameNotFoundException the text and
            // the ads are both skipped, but the title is already set and tracking still runs.
            AlertDialogHelper.showAdsModule(this, featureName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Also called from onRestart, so coming back to this screen from another activity counts
        // as a new view.
        trackGA();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.impessum, menu);
        // Menu-Button-Fontfarbe setzten
        MenuItem item = menu.findItem(R.id.action_licenses);
        // The license entry's text takes the app module's NavBarFontColor so it matches the
        // navigation bar.
        DrawableUtil.setMenuItemColoredText(item, PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_licenses) {
            Intent intent = new Intent(this, LicenseActivity.class);
            // The license screen is started in a new task and gets the same feature name, so it
            // can read the same configuration module.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CALLER_FEATURENAME", featureName);
            startActivity(intent);
        }
        // The super result is returned for every item, the license entry included, so the base
        // class still sees each selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackGA();
    }

    /**
     * tracks the screen view using google analytics
     */
    private void trackGA() {
        // The analytics title is passed twice, once as category and once as screen name, followed
        // by the display title.
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        GA.trackView(
                config.getTitleAnalytics(),
                config.getTitleAnalytics(),
                config.getTitle()
        );
    }
}
