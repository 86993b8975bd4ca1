/*
 * Builds a list screen from one SubMenu module's config. onCreate looks up the module named by
 * CALLER_FEATURENAME, keeps the listed sub-modules that exist and have a title, and shows those
 * titles. moduleNames and the adapter's titles are filled in step, so a row's position indexes
 * both lists. Analytics are sent on creation and again whenever the screen comes back from being
 * stopped.
 */
package de.rennemex.mlfbase.features.submenu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.widgets.ACKListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the modules named in the "SubMenuModules" of the SubMenu module given as
 * CALLER_FEATURENAME (those with a Title, by their titles); a tap opens the module through the
 * access control, as the dashboard does.
 */
public class SubMenuActivity extends BaseAppCompatActivity {
    private String featureName;
    /**
     * Parallel to the adapter's titles: entry i is the module opened by row i.
     */
    private final List<String> moduleNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submenu);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        ConfigModule module = PEConfigReader.getModuleByString(featureName);
        setTitle(module.getString("Title"));
        setBackgroundColor();

        List<String> titles = new ArrayList<>();
        // Entries whose module is absent from the config or has an empty Title are dropped from
        // both lists; for names A, B, C with B untitled, the rows are A and C at positions 0 and
        // 1.
        for (String moduleName : module.getStringListOrNew("SubMenuModules")) {
            ConfigModule subModule = PEConfigReader.getModuleByString(moduleName);
            if (subModule != null && !TextUtils.isEmpty(subModule.getString("Title"))) {
                moduleNames.add(moduleName);
                titles.add(subModule.getString("Title"));
            }
        }

        ACKListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_submenu_rowlayout, R.id.mainText, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Applied on every getView call, so recycled rows passed in as convertView get the
                // colour again too.
                DrawableUtil.processTableItemsTextColor(row);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) ->
                new AccessControlHelper().startActivityWithCheckedAccess(this, moduleNames.get(position)));

        trackGA();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart is not called on first display, so together with the call in onCreate each
        // showing is tracked once.
        trackGA();
    }

    private void trackGA() {
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics(), config.getTitle());
    }
}
