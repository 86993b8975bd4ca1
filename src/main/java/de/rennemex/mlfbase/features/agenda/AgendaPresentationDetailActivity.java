/*
 * Shows the detail screen for one agenda entry, found by article GUID in the cached data of the
 * calling agenda feature. onCreate builds the page in a fixed order: colours, title and track
 * styling, date and time, room, body text, image or embedded web page, then the speaker and
 * document slots. The parsed JSON item, the mapped AgendaItem and the agenda config are kept in
 * fields, so the options menu can later offer adding the session to the calendar or opening the
 * linked expert. The room row and the body text links open other screens, and analytics views are
 * sent on create and on each restart.
 */
package de.rennemex.mlfbase.features.agenda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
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
import de.rennemex.mlfbase.features.agenda.bl.AgendaDetailUtils;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDetailActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AdvancedWebView;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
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

import java.util.Date;
import java.util.regex.Pattern;

public class AgendaPresentationDetailActivity extends BaseAppCompatActivity {
    /**
     * Module name passed by the caller as CALLER_FEATURENAME. It selects the agenda config, the
     * cached model and the analytics title.
     */
    private String featureName;
    /**
     * Raw JSON of the shown entry. It is read by field name throughout, and stays null if the GUID
     * is not found in the model.
     */
    private JsonObject item;
    private LoadImageUtil loadImageUtil;
    private AgendaConfig config;
    private TextView textTitle;
    private ImageView mainImageView;
    private AdvancedWebView webView;
    private TextView textContent;
    private TextView textDate;
    private TextView textDateTime;
    private TextView textRoom;
    private TextView textTrack;
    private ImageView arrowImage;
    private View roomContainer;
    private View trackContainer;
    private ImageView roomImage;
    private ImageView clockImage;
    private ImageView calendarImage;
    private ImageView trackImage;
    private int backColor;
    private int fontColor;
    private ProgressBarHandler progressDialog;
    private RoomsConfig roomsConfig;
    private JsonArray roomItems;
    /**
     * Matched room entry, kept in a field because the room click listener reads its ArticleGuid
     * after onCreate has returned.
     */
    private JsonObject roomItem;
    private JsonArray tracksItems;
    private TracksConfig tracksConfig;
    private JsonArray contactsItems;
    /**
     * Typed view of item built from the agenda config. The menu callbacks rely on it for start
     * time, end time and the expert number, so it must be set before the menu is prepared.
     */
    private AgendaItem agendaItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_presentation_detail);

        Intent intent = getIntent();
        // Get the name of the calling feature
        featureName = intent.getStringExtra("CALLER_FEATURENAME");

        loadImageUtil = new LoadImageUtil();
        // The screen title comes from the module's "Title" config value, not from the entry
        // itself.
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        this.textTitle = findViewById(R.id.textMaintitle);
        this.mainImageView = findViewById(R.id.imageView);
        this.textContent = findViewById(R.id.textView);
        this.textDate = findViewById(R.id.textViewDate);
        this.textDateTime = findViewById(R.id.textViewDateTime);
        this.textRoom = findViewById(R.id.textView2);
        this.textTrack = findViewById(R.id.textViewTrack);
        this.arrowImage = findViewById(R.id.image1);
        this.roomContainer = findViewById(R.id.room_container);
        this.trackContainer = findViewById(R.id.track_container);
        this.roomImage = findViewById(R.id.thumbnail_room);
        this.clockImage = findViewById(R.id.thumbnail_clock);
        this.calendarImage = findViewById(R.id.calendar);
        this.trackImage = findViewById(R.id.thumbnail_track);
        this.webView = findViewById(R.id.webView);

        // Details font colour and background colour are read once here. They are reused for every
        // text, icon tint, speaker slot and document slot below.
        AppConfig appConfig = new AppConfig();
        this.fontColor = appConfig.getDetailsFontColor();
        this.backColor = appConfig.getBackgroundColor();

        this.textContent.setTextColor(this.fontColor);
        this.textDate.setTextColor(this.fontColor);
        this.textDateTime.setTextColor(this.fontColor);
        this.textRoom.setTextColor(this.fontColor);
        this.textTrack.setTextColor(this.fontColor);
        this.trackImage.setColorFilter(this.fontColor);
        // The clock, calendar, room and arrow icons are tinted with MULTIPLY. The track icon above
        // uses the default setColorFilter mode.
        this.clockImage.setColorFilter(this.fontColor, PorterDuff.Mode.MULTIPLY);
        this.calendarImage.setColorFilter(this.fontColor, PorterDuff.Mode.MULTIPLY);
        this.roomImage.setColorFilter(this.fontColor, PorterDuff.Mode.MULTIPLY);
        this.arrowImage.setColorFilter(this.fontColor, PorterDuff.Mode.MULTIPLY);

        findViewById(R.id.scrollView).setBackgroundColor(this.backColor);

        this.config = new AgendaConfig(this.featureName);
        // The entry is looked up in the cached feature model by the ARTICLEGUID extra, so only
        // data already in the cache can be shown here.
        JsonArray model = CacheUtil.getFeatureOrNull(Feature.Agenda, this.featureName);
        this.item = JsonUtils.findItemByArticleGuid(model, getIntent().getStringExtra("ARTICLEGUID"));
        this.textTitle.setText(JsonUtils.getString(this.item, this.config.getDetailsTitleField()));
        // Sends the screen view with the item title. onRestart sends it again each time the user
        // returns.
        this.trackViewGA();

        // Track data has to be loaded before setTitleStyles and getTrackName run, because both
        // return early while tracksItems is null.
        if (!TextUtils.isEmpty(this.config.getTracksFeature())) {
            this.tracksConfig = new TracksConfig(this.config.getTracksFeature());
            this.tracksItems = CacheUtil.getFeatureOrNull(Feature.Tracks, this.config.getTracksFeature());
        }

        this.textTitle.setTextColor(appConfig.getNavBarFontColor());
        this.textTitle.setBackgroundColor(appConfig.getNavBarBackColor());
        // When the entry's track is found, the title bar colours just set are replaced by the
        // track's own colours.
        this.setTitleStyles(textTitle);

        this.trackContainer.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(this.config.getTracksFeature()) && !TextUtils.isEmpty(this.config.getTrackField())) {
            boolean showTrack = this.config.isDetailsTrackVisible();

            // A config value of false can still be overridden per entry. The track is shown only
            // when the item's visibility field is non-empty and its lower-cased value is in
            // AgendaItem.TRUE_VALUES.
            if (!showTrack) {  // Check per item
                String trackVisible = JsonUtils.getString(this.item, this.config.getDetailsTrackVisibleField());
                showTrack = !(TextUtils.isEmpty(trackVisible) || !AgendaItem.TRUE_VALUES.contains(trackVisible.toLowerCase()));
            }

            if (showTrack) {
                String trackName = this.getTrackName();
                if (!TextUtils.isEmpty(trackName)) {
                    this.trackContainer.setVisibility(View.VISIBLE);
                    this.textTrack.setText(trackName);
                }
            }
        }

        // The room row starts hidden. It only becomes visible when the room number on the entry
        // matches a cached room in an enabled rooms feature.
        this.roomContainer.setVisibility(View.GONE);

        // agendaItem is mapped here, after the track section, and feeds the date and time texts.
        // The second argument decides whether the end time is appended.
        this.agendaItem = AgendaUtils.mapJsonToItem(this.item, this.config);
        this.textDate.setText(AgendaUtils.getDetailsFormattedDate(this.agendaItem));
        this.textDateTime.setText(AgendaUtils.getDetailsFormattedTime(this.agendaItem, this.config.isDetailsEndDateTimeVisible()));

        if (!TextUtils.isEmpty(this.config.getRoomsFeature()) && !TextUtils.isEmpty(this.config.getRoomField())) {
            this.roomsConfig = new RoomsConfig(this.config.getRoomsFeature());
            this.roomItems = CacheUtil.getFeatureOrNull(Feature.Rooms, this.config.getRoomsFeature());

            if (this.roomItems != null && this.roomsConfig.isEnabled()) {
                String roomNumber = JsonUtils.getString(this.item, this.config.getRoomField());
                this.roomItem = JsonUtils.findItemByArticleNumber(this.roomItems, roomNumber);

                if (this.roomItem != null) {
                    this.roomContainer.setVisibility(View.VISIBLE);
                    this.textRoom.setText(JsonUtils.getString(this.roomItem, this.roomsConfig.getListTextField()));
                    // A room counts as read-only when it has neither a details image nor details
                    // text. In that case there is nothing to open, so the arrow is hidden and no
                    // click listener is set.
                    boolean readOnly = TextUtils.isEmpty(JsonUtils.getString(this.roomItem, this.roomsConfig.getDetailsImageField())) && TextUtils.isEmpty(AgendaRoomDetailActivity.getDetailsText(this.roomsConfig, this.roomItem));

                    if (readOnly) {
                        // INVISIBLE rather than GONE keeps the arrow's space, so the room text
                        // does not shift.
                        this.arrowImage.setVisibility(View.INVISIBLE);
                    } else {
                        this.roomContainer.setOnClickListener(view -> {
                            Intent roomIntent = new Intent(getApplicationContext(), AgendaRoomDetailActivity.class);
                            roomIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The room screen receives the rooms feature name and the room's own
                            // GUID, the same pair of extras this screen reads for itself.
                            roomIntent.putExtra("CALLER_FEATURENAME", config.getRoomsFeature());
                            roomIntent.putExtra("ARTICLEGUID", JsonUtils.getString(roomItem, "ArticleGuid"));
                            startActivity(roomIntent);
                        });
                    }
                }
            }
        }

        // Concatenates the configured detail text fields. An empty result hides the content view
        // instead of showing a blank block.
        String detailText = processDetailText(this.featureName, this.item);
        if (!TextUtils.isEmpty(detailText)) {
            // Links tapped in the body text open in the in-app WebAppActivity, labelled with this
            // feature's title, instead of an external browser. Empty URLs are ignored.
            textContent.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(final String url) {
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("CALLER_FEATURENAME", featureName);
                        intent.putExtra("TITLE", config.getTitle());
                        intent.putExtra("URL", url);
                        App.getInstance().startActivity(intent);
                    }
                }
            });

            textContent.setText(HtmlUtil.fromHtml(detailText));
            Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(textContent, pattern, "http://");
        } else {
            textContent.setVisibility(View.GONE);
        }

        // A details value starting with "http" (checked case-insensitively) is shown as a web
        // page. Any other value leads to an image URL built from the entry's article GUID.
        if (agendaItem.getDetailsImageOrUrl().toLowerCase().startsWith("http")) {
            mainImageView.setVisibility(View.GONE);
            webView.getLayoutParams().width = App.getInstance().DisplayWidth;
            // The web view uses the full display width and a height of 0.666 times that width. For
            // example, 1080 px wide gives (int) 719.28 = 719 px high.
            webView.getLayoutParams().height = (int) (App.getInstance().DisplayWidth * 0.666);
            this.runWebView(agendaItem.getDetailsImageOrUrl());
        } else {
            webView.setVisibility(View.GONE);
            String itemImageUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.Agenda, this.featureName, this.item, getIntent().getStringExtra("ARTICLEGUID"));
            loadImageUtil.loadImage(itemImageUrl, mainImageView);
        }

        setSpeakers();
        setDocuments();
    }

    /**
     * Fills up to eight fixed speaker slots from the comma-separated contact numbers stored on the
     * entry. Each number is looked up in the cached contacts feature.
     */
    private void setSpeakers() {
        if (!TextUtils.isEmpty(this.config.getSpeakerFeature()) && !TextUtils.isEmpty(this.config.getSpeakerField())) {
            // contactsItems stays null when no speaker feature or speaker field is configured, or
            // when the cache has no model. All slots then remain hidden.
            this.contactsItems = CacheUtil.getFeatureOrNull(Feature.Contacts, this.config.getSpeakerFeature());
        }

        int[] speakers = { R.id.speaker1, R.id.speaker2, R.id.speaker3, R.id.speaker4,
                R.id.speaker5, R.id.speaker6, R.id.speaker7, R.id.speaker8 };

        // The title and all slots are hidden first, so only slots that receive a matching contact
        // become visible.
        findViewById(R.id.speaker_title).setVisibility(View.GONE);

        for (int speakerId : speakers) {
            findViewById(speakerId).setVisibility(View.GONE);
        }

        if (this.contactsItems != null) {
            String speakersNums = JsonUtils.getString(this.item, this.config.getSpeakerField());
            if (!TextUtils.isEmpty(speakersNums)) {
                String[] speakerNumsArray = speakersNums.split(",");
                boolean speakerFound = false;

                // Slot i always shows the i-th listed number, and numbers past the eighth are
                // ignored. With "3,x,7" where x has no contact, slots 1 and 3 are filled and slot
                // 2 stays hidden.
                for (int i = 0; i < speakerNumsArray.length && i < 8; i++) {
                    JsonObject contactItem = JsonUtils.findItemByArticleNumber(this.contactsItems, speakerNumsArray[i]);
                    speakerFound = speakerFound || contactItem != null;

                    if (contactItem != null) {
                        AgendaDetailUtils.setSpeaker(this.config.getSpeakerFeature(), findViewById(speakers[i]), contactItem, this.fontColor);
                    }
                }

                // A per-entry heading takes precedence over the configured default. The heading is
                // shown only if at least one contact matched.
                String speakerTitle = JsonUtils.getString(this.item, this.config.getDetailsSpeakerTitleField());
                if (TextUtils.isEmpty(speakerTitle)) {
                    speakerTitle = this.config.getDetailsSpeakerTitle();
                }

                if (speakerFound && !TextUtils.isEmpty(speakerTitle)) {
                    TextView title = findViewById(R.id.speaker_title);
                    title.setVisibility(View.VISIBLE);
                    title.setText(speakerTitle);
                    title.setTextColor(this.fontColor);
                }
            }
        }
    }

    /**
     * Builds up to eight document links by pairing, by position, the configured text-field and
     * URL-field lists. With "A,B" and "UA,UB", slot 1 gets A/UA and slot 2 gets B/UB.
     */
    private void setDocuments() {
        int[] documents = { R.id.document1, R.id.document2, R.id.document3, R.id.document4,
                R.id.document5, R.id.document6, R.id.document7, R.id.document8 };
        findViewById(R.id.documents_title).setVisibility(View.GONE);

        for (int documentId : documents) {
            findViewById(documentId).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(this.config.getDetailsLinksTextFields()) && !TextUtils.isEmpty(this.config.getDetailsLinksUrlFields())) {
            String[] textFields = this.config.getDetailsLinksTextFields().split(",");
            String[] urlFields = this.config.getDetailsLinksUrlFields().split(",");

            // If the two lists differ in length, no pairing is attempted and every document slot
            // stays hidden.
            if (textFields.length == urlFields.length) {
                boolean dataFound = false;

                for (int i = 0; i < textFields.length && i < 8; i++) {
                    String documentTitle = JsonUtils.getString(this.item, textFields[i]);
                    String documentUrl = JsonUtils.getString(this.item, urlFields[i]);
                    // Only a pair with both title and URL present counts as data for showing the
                    // heading. setDocument is still called for every pair in range and receives
                    // whatever values were found.
                    dataFound = dataFound || (documentTitle != null && documentUrl != null);

                    AgendaDetailUtils.setDocument(this.featureName, findViewById(documents[i]), this.fontColor, documentTitle, documentUrl);
                }

                String title = JsonUtils.getString(this.item, this.config.getDetailsLinksTitleField());
                if (TextUtils.isEmpty(title)) {
                    title = this.config.getDetailsLinksTitle();
                }

                if (dataFound && !TextUtils.isEmpty(title)) {
                    TextView titleView = findViewById(R.id.documents_title);
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                    titleView.setTextColor(this.fontColor);
                }
            }
        }
    }

    /**
     * Colours the title bar with the track's font and background colours when the entry's track
     * number matches a cached track. The top margin is removed only in that case.
     */
    private void setTitleStyles(TextView titleView) {
        if (this.tracksItems != null) {
            String trackNum = JsonUtils.getString(item, this.config.getTrackField());
            if (!TextUtils.isEmpty(trackNum)) {
                JsonObject trackItem = JsonUtils.findItemByArticleNumber(this.tracksItems, trackNum);
                if (trackItem != null) {
                    LayoutUtils.setTopMargin(titleView, 0);
                    String backColorStr = JsonUtils.getString(trackItem, this.tracksConfig.getBackColorField());
                    String fontColorStr = JsonUtils.getString(trackItem, this.tracksConfig.getFontColorField());
                    // Color.parseColor throws on a malformed colour string. The exception is
                    // caught here, so the title keeps the nav bar colours set earlier. If the font
                    // colour was already applied, the background keeps its old value.
                    try {
                        if (!TextUtils.isEmpty(fontColorStr)) {
                            titleView.setTextColor(Color.parseColor(fontColorStr));
                        }

                        if (!TextUtils.isEmpty(backColorStr)) {
                            titleView.setBackgroundColor(Color.parseColor(backColorStr));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the list text of the entry's track, or null when tracks are not loaded, the entry
     * has no track number or the number has no match.
     */
    private String getTrackName() {
        if (this.tracksItems != null) {
            String trackNum = JsonUtils.getString(item, this.config.getTrackField());
            if (!TextUtils.isEmpty(trackNum)) {
                JsonObject trackItem = JsonUtils.findItemByArticleNumber(this.tracksItems, trackNum);
                if (trackItem != null) {
                    return JsonUtils.getString(trackItem, this.tracksConfig.getListTextField());
                }
            }
        }

        return null;
    }

    /**
     * Loads a URL into the embedded web view. The view stays invisible behind a progress bar until
     * the first onPageFinished callback.
     */
    private void runWebView(String initUrl) {
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view itself follow navigations instead of handing
                // them to another app.
                return false;
            }
        });

        this.progressDialog = new ProgressBarHandler(AgendaPresentationDetailActivity.this);
        this.progressDialog.show();
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(initUrl);
        // Set after loadUrl, this client takes the place of the one set above, so from here on its
        // onPageFinished is what reveals the view and hides the progress bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                runOnUiThread(() -> {
                    webView.setVisibility(View.VISIBLE);
                    progressDialog.hide();
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.agenda_presentation_detail_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null menu item is treated as handled, so nothing more happens.
        if (item == null) {
            return true;
        }

        int id = item.getItemId();

        if (id == R.id.action_calendar) {
            // The item's title is used both as the analytics label and as the calendar event
            // title.
            final String title = JsonUtils.getString(this.item, this.config.getDetailsTitleField());
            final ConfigModuleWrapper configWrapper = new ConfigModuleWrapper(this.featureName);
            GA.trackEvent(configWrapper.getTitleAnalytics(), MLFGaIntStrings.EventsScreenDetailEventsCalendarAction, title);

            // Both dialog buttons share this listener. Only the positive button records the create
            // event and opens the calendar editor.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        GA.trackEvent(configWrapper.getTitleAnalytics(), MLFGaIntStrings.EventsScreenDetailEventsCalendarActionCreateSuffix, title);
                        Date startTime = agendaItem.getStartTime();
                        Date endTime = agendaItem.getEndTime();
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setData(CalendarContract.Events.CONTENT_URI);
                        // A missing time is sent as 0 ms. In practice the calendar action is
                        // hidden when either time is null, so this fallback is not normally used.
                        intent.putExtra("beginTime", startTime != null ? startTime.getTime() : 0L);
                        intent.putExtra("endTime", endTime != null ? endTime.getTime() : 0L);
                        intent.putExtra("allDay", false);
                        intent.putExtra("title", title);
                        // The activity is started from the application context, which requires the
                        // new-task flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AgendaPresentationDetailActivity.this.getApplicationContext().startActivity(intent);
                    }
                }
            };

            AppConfig appConfig = new AppConfig();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setMessage(this.config.getAddToCalText())
                    .setPositiveButton(appConfig.getYesButtonText(), dialogClickListener)
                    .setNegativeButton(appConfig.getCancelButtonText(), dialogClickListener)
                    .setTitle(this.config.getDetailsAddToCalButtonText())
                    .show();

            return true;
        } else if (id == R.id.action_ask_the_expert) {
            Intent intent = new Intent(App.getInstance(), AskTheExpertDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The expert is looked up again when tapped rather than being cached from
            // onPrepareOptionsMenu. If no expert matches, the tap is still reported as handled.
            JsonArray model = CacheUtil.getFeatureOrNull(Feature.AskTheExpert, this.config.getAskTheExpertFeature());
            JsonObject expert = JsonUtils.findItemByArticleNumber(model, this.agendaItem.getAskTheExpert());

            if (expert != null) {
                intent.putExtra("ARTICLEGUID", JsonUtils.getString(expert, "ArticleGuid"));
                intent.putExtra("CALLER_FEATURENAME", this.config.getAskTheExpertFeature());
                App.getInstance().startActivity(intent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both menu items are adjusted every time the menu is prepared. They depend on config and
        // on agendaItem, which onCreate sets.
        MenuItem calendarItem = menu.findItem(R.id.action_calendar);
        MenuItem askTheExpertItem = menu.findItem(R.id.action_ask_the_expert);

        if (this.config.isAddToCalEnabled()) {
            calendarItem.setTitle(this.config.getDetailsAddToCalButtonText());
            DrawableUtil.setMenuItemColor(calendarItem, PorterDuff.Mode.SRC_IN);
        } else {
            calendarItem.setVisible(false);
        }

        // The expert action starts hidden. It is shown only when both the feature and field are
        // configured, the entry has an expert number and that number matches a cached expert.
        askTheExpertItem.setVisible(false);
        if (!TextUtils.isEmpty(this.config.getAskTheExpertFeature()) && !TextUtils.isEmpty(this.config.getAskTheExpertField())) {
            String expertNum = this.agendaItem.getAskTheExpert();
            if (!TextUtils.isEmpty(expertNum)) {
                JsonArray model = CacheUtil.getFeatureOrNull(Feature.AskTheExpert, this.config.getAskTheExpertFeature());
                if (model != null) {
                    JsonObject expert = JsonUtils.findItemByArticleNumber(model, expertNum);
                    if (expert != null) {
                        askTheExpertItem.setTitle(this.config.getDetailsAskTheExpertButtonText());
                        DrawableUtil.setMenuItemColor(askTheExpertItem, PorterDuff.Mode.SRC_IN);
                        askTheExpertItem.setVisible(true);
                    }
                }
            }
        }

        // This check runs after the add-to-calendar setting, so a missing start or end time hides
        // the calendar action even when the feature is enabled.
        if (this.agendaItem.getStartTime() == null || this.agendaItem.getEndTime() == null) {
            calendarItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.trackViewGA();
    }

    private void trackViewGA() {
        ConfigModuleWrapper configWrapper = new ConfigModuleWrapper(this.featureName);
        GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics() + MLFGaIntStrings.DetailsSuffix,
                JsonUtils.getString(this.item, this.config.getDetailsTitleField()));
    }

    /**
     * Joins the values of the comma-separated DetailsTextFields config, in order, with no
     * separator. Missing or null fields are skipped, so "Intro,Body" with only Body present yields
     * Body's value.
     */
    private String processDetailText(String featureName, JsonObject item) {
        String detailsText = "";

        String detailItems = PEConfigReader.getModuleByString(featureName).getString("DetailsTextFields");
        String[] details = detailItems.split(",");

        if (details.length == 0) {
            return "";
        }

        // With a single field name the value is returned directly. If the item lacks that field,
        // the code falls past the multi-field block and returns the empty string.
        if (details.length == 1) {
            if (item.has(details[0])) {
                detailsText = JsonUtils.getString(item, details[0], "");
                return detailsText;
            }
        }

        if (details.length > 1) {
            // With several field names the first value has no has() check. A null from getString
            // becomes the empty string before the remaining fields are appended.
            detailsText = JsonUtils.getString(item, details[0]);
            if (detailsText == null) {
                detailsText = "";
            }

            for (int i = 1; i < details.length; i++) {
                if (details[i] != null) {
                    if (item.has(details[i])) {
                        if (JsonUtils.getString(item, details[i]) != null) {
                            detailsText = detailsText + JsonUtils.getString(item, details[i]);
                        }
                    }
                }
            }
        }

        return detailsText;
    }
}
