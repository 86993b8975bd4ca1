/*
 * Shows one lexicon entry: the feature's cached item array is searched for the item whose article
 * GUID equals the "ARTICLEGUID" extra. The title comes from the configured title field. The body
 * comes from processDetailText, which joins the configured detail fields with HTML line breaks.
 * The main image URL is built from the feature type, name, item and GUID. Tapped links in the body
 * open WebAppActivity with the URL and the feature's name and title. One screen view with the
 * details suffix is tracked on create.
 */
package de.rennemex.mlfbase.features.lexicon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.TextViewLinkHandler;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.LexiconConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.regex.Pattern;

public class LexiconDetailActivity extends BaseAppCompatActivity {

    private TextView textTitle;
    private TextView textContent;
    private ImageView mainImageView;
    private Feature featureType = Feature.Lexicon;
    private String featureName;
    private AppConfig appConfig;
    private JsonObject item;
    private LexiconConfig config;
    /**
     * Holds the whole cached array for this feature. It is used only to find the single item.
     */
    private JsonArray items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lexicon_detail);
        Intent intent = getIntent();
        featureName = intent.getStringExtra("CALLER_FEATURENAME");
        config = new LexiconConfig(featureName);
        appConfig = new AppConfig();
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        trackViewGA();

        //UI elemente im Detail Layout
        textTitle = findViewById(R.id.textMaintitle);
        mainImageView = findViewById(R.id.imageView);
        textContent = findViewById(R.id.textView);
        // The image title view is always hidden on this screen.
        findViewById(R.id.textImageTitle).setVisibility(View.GONE);

        //get detail data from cache depending on the passed in ARTICLEGUID
        items = CacheUtil.getFeatureOrNull(Feature.Lexicon, featureName);
        item = JsonUtils.findItemByArticleGuid(items, getIntent().getStringExtra("ARTICLEGUID"));

        //Title Text
        textTitle.setText(JsonUtils.getString(item, config.getDetailsTitleField()));
        // The title colour follows the app's configured font colour, not the layout default.
        textTitle.setTextColor(appConfig.getFontColor());//Farbe nach Theme
        // Content Text
        String processedDetailText = processDetailText(featureName, item);

        // When the combined text is empty, the content view keeps its layout state and gets no
        // link handling.
        if (!TextUtils.isEmpty(processedDetailText)) {
            textContent.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        //open the link in the web app activity
                        Intent webAppIntent = new Intent(App.getInstance(), WebAppActivity.class);
                        webAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        webAppIntent.putExtra("CALLER_FEATURENAME", featureName);
                        webAppIntent.putExtra("TITLE", PEConfigReader.getModuleByString(featureName).getString("Title"));
                        webAppIntent.putExtra("URL", url);
                        App.getInstance().startActivity(webAppIntent);
                    }
                }
            });

            textContent.setText(HtmlUtil.fromHtml(processedDetailText));
            textContent.setTextColor(appConfig.getFontColor());
            // Uses the same anchor pattern and default scheme as the imprint screen.
            Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(textContent, pattern, "http://");
        }

        // The image is loaded whether or not any body text was produced.
        String url = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(featureType, featureName, item, getIntent().getStringExtra("ARTICLEGUID"));
        LoadImageUtil img = new LoadImageUtil();
        img.loadImage(url, mainImageView);
    }

    /**
     * tracks the screen view using google analytics
     */
    private void trackViewGA() {
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.DetailsSuffix, config.getTitle());
    }

    /**
     * takes the specified details text configuration and combines the fields (fetched from the item) accordingly
     */
    private String processDetailText(String featureName, JsonObject item) {
        // The field list is split on commas without trimming, so "Term, Body" looks up a field
        // named " Body", with the leading space.
        String[] listfields = PEConfigReader.getModuleByString(featureName).getString("DetailsTextFields").split(",");

        // An empty configuration splits into a single empty element, which is caught here and
        // returns "".
        if (listfields.length == 1 && "".equals(listfields[0]))
            return "";

        // Unlike the later fields, the first field is not checked with has(). A default of "" is
        // passed instead.
        String text = JsonUtils.getString(item, listfields[0], "");
        // With a single field, its value is returned as is, with no line breaks added.
        if (listfields.length == 1) {
            return text;
        } else if (listfields.length > 1) {
            // Guards the concatenation below against a null first value.
            if (text == null) text = "";
            for (int i = 1; i < listfields.length; i++) {
                // Fields the item lacks or holds as null are skipped, and no break is added for
                // them. With fields "Term,Body,Source" and an item without Source, the result is
                // "term<br>body".
                if (listfields[i] != null && item.has(listfields[i]) && !item.get(listfields[i]).isJsonNull()) {//check for null, to prevent crashes here, if a listfield is not found
                    // The value is read with getAsString and put after a break. Starting from
                    // "term", adding "body" gives "term<br>body".
                    String value = item.get(listfields[i]).getAsString();
                    text += "<br>";
                    text += value;
                }
            }
        }
        return text;
    }
}
