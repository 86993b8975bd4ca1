/*
 * Lists the basket items passed in the "SCANGO_ARTICLES" intent extra in an ACKListView through a
 * SelectArticleListAdapter, so one article can be picked. Texts and colors come from ScanGoConfig
 * and AppConfig, and a back link leaves through the superclass back handling. A screen view is
 * tracked in onCreate and again in onRestart, so each return to the screen counts.
 */
package de.rennemex.mlfbase.features.scango;

import android.os.Bundle;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.scango.adapter.SelectArticleListAdapter;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.widgets.ACKListView;

import java.util.List;

public class SelectArticleActivity extends BaseAppCompatActivity {

    protected String featureName;

    protected SelectArticleListAdapter adapter;

    private ACKListView listView;
    private List<BasketItem> items;

    private AppConfig appConfig;
    private ScanGoConfig config;

    protected TextView listTitle;
    protected TextView navigateBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scango_select_article);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new ScanGoConfig(featureName);
        appConfig = new AppConfig();

        //Get instances
        listView = findViewById(R.id.listView);
        listTitle = findViewById(R.id.list_title);
        navigateBack = findViewById(R.id.back);

        trackViewGA();
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        //set config
        findViewById(R.id.wrapper).setBackgroundColor(appConfig.getBackgroundColor());
        listView.setBackgroundColor(appConfig.getBackgroundColor());
        listTitle.setText(config.getArtSelectText());
        listTitle.setTextColor(appConfig.getFontColor());
        navigateBack.setText(appConfig.getBackButtonText());
        navigateBack.setTextColor(config.getCancelButtonFontColor());

        navigateBack.setOnClickListener(v -> {
            // The qualified super call runs the superclass onBackPressed from inside the lambda.
            SelectArticleActivity.super.onBackPressed();
        });

        try {
           // The cast is unchecked: a missing extra gives null, while a value of a non-list type
           // throws ClassCastException, which is caught and the activity is finished.
           items = (List<BasketItem>) getIntent().getSerializableExtra("SCANGO_ARTICLES");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // finish() only schedules the close, so displayList still runs on the catch path with
        // items left unset.
        displayList();
    }

    private void displayList() {

        // Any exception from building the adapter or attaching it is caught here, so the list
        // simply stays empty.
        try {
            adapter = new SelectArticleListAdapter(this, featureName, items);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            NetworkStateUtil.isOnline(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }

    private void trackViewGA() {
        GA.trackView(config.getTitleAnalytics(),
                config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_SelectArticle_Show_Suffix,
                config.getTitle() + MLFGaIntStrings.ScanGo_SelectArticle_Show_Suffix);
    }
}
