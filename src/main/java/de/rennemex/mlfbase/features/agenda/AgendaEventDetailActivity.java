/*
 * Shows the detail screen for one agenda entry, found in the cached agenda feature data by the
 * article id passed in the launching intent. onCreate loads the entry and applies the app-wide
 * colors. It then optionally styles the title and a track row from a linked tracks feature, and
 * shows a room row from a linked rooms feature that can open the room detail screen. The body text
 * is joined from configured fields and its link taps open the web app screen. The header is either
 * a web page in a web view or a loaded image, and a screen-view analytics event is sent on create
 * and again on every restart.
 */
package de.rennemex.mlfbase.features.agenda;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AdvancedWebView;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LayoutUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.TextViewLinkHandler;
import de.rennemex.mlfbase.utility.config.AgendaConfig;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.RoomsConfig;
import de.rennemex.mlfbase.utility.config.TracksConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.regex.Pattern;

public class AgendaEventDetailActivity extends BaseAppCompatActivity {

    private String featureName;
    /**
     * The agenda entry being shown; the title, track, room, body text and analytics code all read
     * from it, so it must be set before any of them run.
     */
    private JsonObject item;
    /**
     * Kept as a field so the room row's click listener can read the matched room's ArticleGuid
     * when tapped.
     */
    private JsonObject roomItem;
    private JsonArray roomItems;
    private JsonArray tracksItems;
    private TextView textContent;
    private TextView textTitle;
    private TextView textDate;
    private TextView textDateTime;
    private TextView textRoom;
    private TextView textTrack;
    private ImageView mainImageView;
    private ImageView arrowImage;
    private ImageView roomImage;
    private ImageView clockImage;
    private ImageView calendarImage;
    private ImageView trackImage;
    private AdvancedWebView webView;
    private View dateContainer;
    private View roomContainer;
    private View trackContainer;

    private LoadImageUtil loadImageUtil;

    private int fontColor;
    private int backColor;
    /**
     * Created only in runWebView, so it stays null when the header is an image rather than a web
     * page.
     */
    private ProgressBarHandler progressDialog;
    private AgendaConfig config;
    private RoomsConfig roomsConfig;
    private TracksConfig tracksConfig;
    private AgendaItem agendaItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_event_detail);

        // The feature name must be read first, because the agenda config, the module title and the
        // analytics call are all keyed by it.
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new AgendaConfig(featureName);


        loadImageUtil = new LoadImageUtil();

        String title = PEConfigReader.getModuleByString(featureName).getString("Title");
        setTitle(title);

        textTitle = findViewById(R.id.textMaintitle);
        mainImageView = findViewById(R.id.imageView);
        textContent = findViewById(R.id.textView);
        textDate = findViewById(R.id.textViewDate);
        textDateTime = findViewById(R.id.textViewDateTime);
        textRoom = findViewById(R.id.textView2);
        textTrack = findViewById(R.id.textViewTrack);
        arrowImage = findViewById(R.id.image1);
        roomContainer = findViewById(R.id.room_container);
        trackContainer = findViewById(R.id.track_container);
        roomImage = findViewById(R.id.thumbnail_room);
        clockImage = findViewById(R.id.thumbnail_clock);
        calendarImage = findViewById(R.id.calendar);
        trackImage = findViewById(R.id.thumbnail_track);
        webView = findViewById(R.id.webView);
        dateContainer = findViewById(R.id.date_container);

        AppConfig appConfig = new AppConfig();
        backColor = appConfig.getBackgroundColor();
        fontColor = appConfig.getFontColor();

        textTitle.setTextColor(fontColor);
        textContent.setTextColor(fontColor);
        textDate.setTextColor(fontColor);
        textDateTime.setTextColor(fontColor);
        textRoom.setTextColor(fontColor);
        textTrack.setTextColor(fontColor);

        // The one-argument setColorFilter uses SRC_ATOP, which paints the track icon fully in the
        // font color, while the other icons are tinted with MULTIPLY.
        trackImage.setColorFilter(fontColor);
        clockImage.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        calendarImage.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        roomImage.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        arrowImage.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);

        findViewById(R.id.scrollView).setBackgroundColor(backColor);

        // The entry is looked up by the ARTICLEGUID extra among the cached items of this agenda
        // feature; everything below reads it, including the analytics call right after.
        item = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.Agenda, featureName), getIntent().getStringExtra("ARTICLEGUID"));
        textTitle.setText(JsonUtils.getString(item, config.getDetailsTitleField()));
        trackViewGA();

        // tracksConfig and tracksItems are only filled when a tracks feature is configured;
        // setTitleStyles and getTrackName return early while tracksItems is null, so this has to
        // run before them.
        if (!TextUtils.isEmpty(config.getTracksFeature())) {
            tracksConfig = new TracksConfig(config.getTracksFeature());
            tracksItems = CacheUtil.getFeatureOrNull(Feature.Tracks, config.getTracksFeature());
        }

        setTitleStyles(textTitle);

        // The track row starts hidden and is shown only if track display is allowed and a matching
        // track name is found.
        trackContainer.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(config.getTracksFeature()) && !TextUtils.isEmpty(config.getTrackField())) {
            // Track display is allowed either globally by the config flag or per entry when the
            // entry's visibility field, lowercased, is one of AgendaItem.TRUE_VALUES.
            boolean detailTrackVisible = config.isDetailsTrackVisible();
            if (!detailTrackVisible) {
                String visible = JsonUtils.getString(item, config.getDetailsTrackVisibleField());
                if (!TextUtils.isEmpty(visible) && AgendaItem.TRUE_VALUES.contains(visible.toLowerCase()))
                    detailTrackVisible = true;
            }

            if (detailTrackVisible) {
                String trackName = getTrackName();
                if (!TextUtils.isEmpty(trackName)) {
                    trackContainer.setVisibility(View.VISIBLE);
                    textTrack.setText(trackName);
                }
            }
        }

        // The mapped item drives the date and time texts and the header choice further down.
        agendaItem = AgendaUtils.mapJsonToItem(item, config);

        textDate.setText(AgendaUtils.getDetailsFormattedDate(agendaItem));
        textDateTime.setText(AgendaUtils.getEventDetailsFormattedTime(agendaItem));

        // The date and time texts are still filled above; this only hides their container.
        if (!config.isDetailsEventDateTimeVisible()) {
            dateContainer.setVisibility(View.GONE);
        }

        // The room row starts hidden and becomes visible only when a rooms feature and room field
        // are configured, the rooms are cached, the rooms config is enabled and a room matches the
        // entry's room value by article number.
        roomContainer.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(config.getRoomsFeature()) && !TextUtils.isEmpty(config.getRoomField())) {
            roomsConfig = new RoomsConfig(config.getRoomsFeature());
            roomItems = CacheUtil.getFeatureOrNull(Feature.Rooms, config.getRoomsFeature());
            if (roomItems != null && roomsConfig.isEnabled()) {
                String room = JsonUtils.getString(item, config.getRoomField());
                roomItem = JsonUtils.findItemByArticleNumber(roomItems, room);
                if (roomItem != null) {
                    roomContainer.setVisibility(View.VISIBLE);
                    textRoom.setText(JsonUtils.getString(roomItem, roomsConfig.getListTextField()));
                    // A room counts as having details when it has a detail image or non-empty
                    // detail text; without either, no click listener is attached and the arrow is
                    // made invisible, which keeps its space in the layout.
                    boolean hasDetails = !TextUtils.isEmpty(JsonUtils.getString(roomItem, roomsConfig.getDetailsImageField())) ||
                            !TextUtils.isEmpty(AgendaRoomDetailActivity.getDetailsText(roomsConfig, roomItem));
                    if (hasDetails)
                        roomContainer.setOnClickListener(view -> {
                            Intent myIntent = new Intent(getApplicationContext(), AgendaRoomDetailActivity.class);
                            // NEW_TASK is set because the activity is started from the application
                            // context rather than from this activity.
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            myIntent.putExtra("CALLER_FEATURENAME", config.getRoomsFeature());
                            myIntent.putExtra("ARTICLEGUID", JsonUtils.getString(roomItem, "ArticleGuid"));
                            startActivity(myIntent);
                        });
                    else
                        arrowImage.setVisibility(View.INVISIBLE);
                }
            }
        }

        String detailContent = processDetailText(featureName, item);
        if (!TextUtils.isEmpty(detailContent)) {
            // Link taps in the body text go to the web app screen with this feature's name and
            // title; taps that yield an empty URL are ignored.
            textContent.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        Intent myIntent = new Intent(App.getInstance(), WebAppActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myIntent.putExtra("CALLER_FEATURENAME", featureName);
                        myIntent.putExtra("TITLE", config.getTitle());
                        myIntent.putExtra("URL", url);
                        App.getInstance().startActivity(myIntent);
                    }
                }
            });

            textContent.setText(HtmlUtil.fromHtml(detailContent));
            Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(textContent, pattern, "http://");
        } else {
            textContent.setVisibility(View.GONE);
        }


        if (agendaItem.getDetailsImageOrUrl().toLowerCase().startsWith("http")) {
            mainImageView.setVisibility(View.GONE);
            webView.getLayoutParams().width = App.getInstance().DisplayWidth;
            // The web view gets a roughly 3:2 box; for a display width of 1080 the height is
            // (int)(1080 * 0.666) = 719.
            webView.getLayoutParams().height = (int) (App.getInstance().DisplayWidth * 0.666);

            runWebView(agendaItem.getDetailsImageOrUrl());
        } else {
            webView.setVisibility(View.GONE);

            // The image URL is built from the feature, the entry and the same article id used for
            // the lookup.
            String image = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.Agenda, featureName, item, getIntent().getStringExtra("ARTICLEGUID"));
            loadImageUtil.loadImage(image, mainImageView);
        }
    }


    /**
     * Recolors the title with the matched track's font and background colors and removes its top
     * margin. Color.parseColor accepts values such as "#FF0000" or "red" but throws on unknown
     * strings; the exception is caught and printed. If the font color fails to parse, the
     * background color is not applied either, because both share one try block, so the title keeps
     * the app colors set earlier.
     */
    private void setTitleStyles(TextView title) {
        if (tracksItems == null) return;
        String track = JsonUtils.getString(item, config.getTrackField());
        if (TextUtils.isEmpty(track)) return;
        JsonObject tracksItem = JsonUtils.findItemByArticleNumber(tracksItems, track);

        if (tracksItem != null) {
            LayoutUtils.setTopMargin(title, 0);
            String backColor = JsonUtils.getString(tracksItem, tracksConfig.getBackColorField());
            String fontColor = JsonUtils.getString(tracksItem, tracksConfig.getFontColorField());

            try {
                if (!TextUtils.isEmpty(fontColor))
                    title.setTextColor(Color.parseColor(fontColor));
                if (!TextUtils.isEmpty(backColor))
                    title.setBackgroundColor(Color.parseColor(backColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the list text of the track whose article number equals the entry's track value, or
     * null when no tracks are cached, the entry has no track value or no track matches.
     */
    private String getTrackName() {
        if (tracksItems == null) return null;
        String track = JsonUtils.getString(item, config.getTrackField());
        if (TextUtils.isEmpty(track)) return null;
        JsonObject tracksItem = JsonUtils.findItemByArticleNumber(tracksItems, track);

        if (tracksItem != null) {
            return JsonUtils.getString(tracksItem, tracksConfig.getListTextField());
        }

        return null;
    }

    /**
     * Loads the given page into the web view behind a progress indicator. The view is made
     * invisible, which keeps its sized space, until the page finishes loading. Returning false
     * from shouldOverrideUrlLoading keeps navigation inside the web view instead of handing it to
     * another app.
     */
    private void runWebView(String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();

        webView.setVisibility(View.INVISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.loadUrl(url);
        // This client replaces the one set above and reveals the page and hides the progress
        // indicator once loading finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {

                // The reveal is posted to the UI thread because it changes view visibility.
                AgendaEventDetailActivity.this.runOnUiThread(() -> {
                    webView.setVisibility(View.VISIBLE);
                    progressDialog.hide();
                });

            }
        });
    }

    @Override
    protected void onRestart() {
        // Coming back to this screen from another activity counts as a new view, so the analytics
        // event is sent again.
        super.onRestart();

        trackViewGA();
    }

    /**
     * The screen name is the module's analytics title plus the details suffix, and the entry's
     * detail title is sent along as the label.
     */
    private void trackViewGA() {
        ConfigModuleWrapper moduleConfig = new ConfigModuleWrapper(featureName);
        String addToScreen = moduleConfig.getTitleAnalytics() + MLFGaIntStrings.DetailsSuffix;
        GA.trackView(moduleConfig.getTitleAnalytics(), addToScreen, JsonUtils.getString(item, config.getDetailsTitleField()));
    }

    /**
     * Builds the HTML body from the comma-separated DetailsTextFields setting. Names are used as
     * written, so a space after a comma becomes part of the next name. With "Text,Speaker" the
     * result is the Text value, then "<br>", then the Speaker value. A null first value becomes
     * "", and later fields whose value is null are skipped along with their "<br>".
     */
    private String processDetailText(String feature, JsonObject jsonObject) {
        String[] values = PEConfigReader.getModuleByString(feature).getString("DetailsTextFields").split(",");

        // split drops trailing empty strings, so a setting made only of commas, such as ",", gives
        // zero names and an empty body.
        if (values.length == 0) {
            return "";
        } else if (values.length == 1) {
            // With a single name, a field missing from the entry gives "" rather than null, so the
            // caller hides the text view.
            if (jsonObject.has(values[0])) {
                return JsonUtils.getString(jsonObject, values[0], "");
            } else {
                return "";
            }

        } else if (values.length > 1) {
            String result = JsonUtils.getString(jsonObject, values[0]);
            if (result == null)
                result = "";
            for (int i = 1; i < values.length; i++) {
                if (values[i] != null && JsonUtils.getString(jsonObject, values[i]) != null) {
                    result += "<br>" + JsonUtils.getString(jsonObject, values[i]);
                }
            }
            return result;
        }

        return "";
    }
}
