/*
 * Shows one event article taken from cached feed data and offers actions on it. onCreate finds the
 * cached JSON for the feature named in the intent and picks the article at the selected index. It
 * then fills the title, the HTML detail text and an optional image, using field names read from
 * the feature's config module. The options menu hides its share, calendar, web and branch items
 * when the config or the article's data can't support them. Selecting an item sends mail, adds a
 * calendar entry after a confirmation dialog, opens the linked branch or opens a browser, and
 * analytics views or events are tracked along the way. The fields set in onCreate (detailItem,
 * configModul, the date field names) are read by all later callbacks, so those callbacks rely on
 * onCreate having finished.
 */
package de.rennemex.mlfbase.features.events;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.ScreenHelper;
import de.rennemex.mlfbase.utility.TextViewLinkHandler;
import de.rennemex.mlfbase.utility.UrlUtils;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class EventsDetailActivity extends BaseAppCompatActivity {

    /**
     * Comes from the CALLER_FEATURENAME extra and selects the cache row, the config module and the
     * analytics titles.
     */
    protected String featureName;
    private ImageView mainImageView;
    /**
     * The selected article; every handler reads its values by field names taken from configModul.
     */
    private JsonObject detailItem;
    private ConfigModule configModul;
    private ConfigModuleWrapper configWrapper;
    /**
     * Names of the article fields holding start and end times in "dd.MM.yyyy kk:mm" form; the
     * start value is also appended to analytics titles.
     */
    private String dateStartField;
    private String dateEndField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_detail);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        // Takes the first cache row matching this Events feature name; get(0) throws when there is
        // none.
        CacheModel cache = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                .where(CacheModelDao.Properties.FeatureType.eq(Feature.Events.name()))
                .where(CacheModelDao.Properties.FeatureName.eq(featureName))
                .list().get(0);

        // SELECTEDINDEX defaults to 0, and an index outside the "articles" array throws here.
        detailItem = JsonParser.parseString(cache.getValue()).getAsJsonObject().get("articles").getAsJsonArray()
                .get(getIntent().getIntExtra("SELECTEDINDEX", 0)).getAsJsonObject();

        configModul = PEConfigReader.getModuleByString(featureName);
        dateStartField = configModul.getString("DateStartField");
        dateEndField =  configModul.getString("DateEndField");

        setTitle(configModul.getString("Title"));

        TextView textMainTitle = findViewById(R.id.textMaintitle);
        textMainTitle.setText(JsonUtils.getString(detailItem, configModul.getString("DetailsTitleField"), ""));

        mainImageView = findViewById(R.id.imageView);

        TextView tv = findViewById(R.id.textView);

        configWrapper = new ConfigModuleWrapper(featureName);

        // Must run after configModul is assigned, because processDetailText reads its field list
        // from it.
        String detailText = processDetailText(detailItem);

        if (!TextUtils.isEmpty(detailText)) {
            // The link handler is only installed when there is text; a tap with an empty URL is
            // ignored, and any other URL opens in WebAppActivity under this feature's title.
            tv.setMovementMethod(new TextViewLinkHandler() {

                @Override
                public void onLinkClick(String url) {
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    // Started through the application context rather than the activity, so the
                    // NEW_TASK flag is required.
                    Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("CALLER_FEATURENAME", featureName);
                    intent.putExtra("TITLE", configModul.getString("Title"));
                    intent.putExtra("URL", url);
                    App.getInstance().startActivity(intent);
                }
            });
            tv.setText(HtmlUtil.fromHtml(detailText));
            Linkify.addLinks(tv, Pattern.compile("(?i)<a([^>]+)>(.+?)</a>"), "http://");
        }

        // Uses the same SELECTEDINDEX as the article, so the list must hold one URL per article in
        // the same order; an empty string means the article has no image.
        List<String> imageUrls = PEImageUrlGenerator.getImageUrlsForModel(cache);
        String imageUrl = imageUrls.get(getIntent().getIntExtra("SELECTEDINDEX", 0));

        if (!imageUrl.equals("")) {
            PEImageLoader.getInstance().displayImage(imageUrl, mainImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Hiding the view on failure keeps an empty image frame off the screen.
                    mainImageView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
                    // update width for portrait image
                    ScreenHelper.ImageSize dim = ScreenHelper.getImageSize(loadedImage);

                    // Only portrait images get a narrower width; landscape images keep the
                    // layout's width.
                    if (dim.isPortraitMode()) {
                        mainImageView.getLayoutParams().width = dim.getPortraitWidth();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            mainImageView.setVisibility(View.GONE);
        }

        // The screen name is the analytics title plus the detail suffix; the reported title ends
        // with the raw start-date value, or nothing when the field is absent.
        GA.trackView(configWrapper.getTitleAnalytics(),
                configWrapper.getTitleAnalytics() + MLFGaIntStrings.EventsScreenDetailSuffix,
                configWrapper.getTitle() + MLFGaIntStrings.EventsScreenDetailTitleSuffix + " - " +
                        JsonUtils.getString(detailItem, dateStartField, ""));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reports the same view again when the user comes back to this screen.
        GA.trackView(configWrapper.getTitleAnalytics(),
                configWrapper.getTitleAnalytics() + MLFGaIntStrings.EventsScreenDetailSuffix,
                configWrapper.getTitle() + MLFGaIntStrings.EventsScreenDetailTitleSuffix + " - " +
                        JsonUtils.getString(detailItem, dateStartField, ""));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        String webUrlField = configModul.getString("WebUrlField");
        String branchIdField = configModul.getString("BranchIdField");

        // The web item stays visible only if WebEnabled is set, a field name is configured and the
        // article holds a non-empty value there; its label then comes from WebTitle.
        if (!configModul.getBool("WebEnabled") || TextUtils.isEmpty(webUrlField)) {
            menu.findItem(R.id.action_signup).setVisible(false);
        } else {
            JsonElement webUrlElement = detailItem.get(configModul.getString("WebUrlField"));

            if (webUrlElement == null || webUrlElement.isJsonNull() || TextUtils.isEmpty(webUrlElement.getAsString())) {
                menu.findItem(R.id.action_signup).setVisible(false);
            } else {
                menu.findItem(R.id.action_signup).setTitle(configModul.getString("WebTitle"));
            }
        }

        // The branch item only needs the key to be present in the article; its value isn't checked
        // until the item is tapped.
        if (!(configModul.getBool("BranchEnabled"))
                || branchIdField == null || branchIdField.equals("") || !detailItem.has(configModul.getString("BranchIdField"))) {
            menu.findItem(R.id.action_market).setVisible(false);
        } else {
            menu.findItem(R.id.action_market).setTitle(configModul.getString("BranchTitle"));
        }

        if (!configModul.getBool("MailEnabled")) {
            menu.findItem(R.id.action_share).setVisible(false);
        }

        Date startDate = null;
        Date endDate = null;

        // kk means hour 1–24, so "30.04.2014 10:00" parses; SimpleDateFormat uses the device's
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy kk:mm"); // 30.04.2014 10:00

        try {
            // Any exception while reading or parsing leaves that date null. If the start parses
            // but the end doesn't, the calendar item is still hidden.
            startDate = formatter.parse(JsonUtils.getString(detailItem, dateStartField));
            endDate = formatter.parse(JsonUtils.getString(detailItem, dateEndField));

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (startDate == null || endDate == null) {
            menu.findItem(R.id.action_calendar).setVisible(false);
        }

        // Runs last so that the items whose titles were changed above are tinted too.
        DrawableUtil.setMenuItemsColor(menu);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.events, menu);

        // Only these two items are tinted at inflation; the rest get their colour in
        // onPrepareOptionsMenu.
        DrawableUtil.setMenuItemColor(menu.findItem(R.id.action_share));
        DrawableUtil.setMenuItemColor(menu.findItem(R.id.action_calendar));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_share) {
            GA.trackView(configWrapper.getTitleAnalytics(),
                    configWrapper.getTitleAnalytics() + MLFGaIntStrings.EventsScreenEmailSuffix,
                    configWrapper.getTitle() + MLFGaIntStrings.EventsScreenDetailEmailSuffix + " - " +
                            JsonUtils.getString(detailItem, dateStartField, ""));

            String subject = "";

            String mailSubjectConfig = configModul.getString("MailSubject");
            String titleField = configModul.getString("DetailsTitleField");

            // The subject is filled only when MailSubject contains "{<titleField>}" and the
            // article has that field. For example, "Event: {Title}" with Title "Wine tasting"
            // gives "Event: Wine tasting"; otherwise the subject stays empty.
            if (titleField != null && !titleField.equals("")
                    && detailItem.has(titleField) && mailSubjectConfig.contains("{" + titleField + "}")) {
                subject = mailSubjectConfig.replace("{" + titleField + "}", JsonUtils.getString(detailItem, titleField, ""));
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, HtmlUtil.fromHtml(processMailContent(detailItem)));

            // The message/rfc822 type offers mail clients in the chooser, whose heading comes from
            // the App module's config.
            sendIntent.setType("message/rfc822");
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(
                    Intent.createChooser(sendIntent, PEConfigReader.getModule(Feature.App).getString("EmailChooseClientTitle")));

            return true;
        }

        // This first event records the tap itself; a second one with the create suffix is sent
        // only if the user confirms the dialog.
        if (item.getItemId() == R.id.action_calendar) {
            GA.trackEvent(configWrapper.getTitleAnalytics(),
                    MLFGaIntStrings.EventsScreenDetailEventsCalendarAction,
                    JsonUtils.getString(detailItem, dateStartField, ""));

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:

                            // Dates are parsed again at click time; a value that fails to parse is
                            // passed as 0 ms below.
                            Date startDate = null;
                            Date endDate = null;

                            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy kk:mm"); // 30.04.2014 10:00

                            try {
                                startDate = formatter.parse(JsonUtils.getString(detailItem, dateStartField));
                                endDate = formatter.parse(JsonUtils.getString(detailItem, dateEndField));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            GA.trackEvent(configWrapper.getTitleAnalytics(),
                                    MLFGaIntStrings.EventsScreenDetailEventsCalendarAction,
                                    JsonUtils.getString(detailItem, dateStartField, "") + MLFGaIntStrings.EventsScreenDetailEventsCalendarActionCreateSuffix);

                            Intent calIntent = new Intent(Intent.ACTION_EDIT);
                            // ACTION_EDIT on the calendar events URI opens the calendar app's
                            // new-event screen, prefilled from the beginTime/endTime (epoch
                            // milliseconds), allDay and title extras.
                            calIntent.setData(Uri.parse("content://com.android.calendar/events"));
                            calIntent.putExtra("beginTime", startDate != null ? startDate.getTime() : 0L);
                            calIntent.putExtra("allDay", false);
                            calIntent.putExtra("endTime", endDate != null ? endDate.getTime() : 0L);
                            String title = JsonUtils.getString(detailItem, configModul.getString("DetailsTitleField"));

                            calIntent.putExtra("title", title);
                            calIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // The application context has no task of its own, which is why
                            // NEW_TASK is set above.
                            getApplicationContext().startActivity(calIntent);
                            break;

                        // Cancelling only closes the dialog.
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            String dialogMsg = configModul.getString("CalendarAddText");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(dialogMsg)
                    .setPositiveButton(configModul.getString("CalendarAddYes"), dialogClickListener)
                    .setNegativeButton(configModul.getString("CalendarAddNo"), dialogClickListener)
                    .setTitle(configModul.getString("CalendarTitle"))
                    .show();

            return true;
        }

        if (item.getItemId() == R.id.action_market) {
            // Looks up the cached Branches feature named by BranchFeatureName; null means no
            // cached data for it.
            JsonArray branchesFeatureArray = CacheUtil.getFeatureOrNull(Feature.Branches, configModul.getString("BranchFeatureName"));

            // Without cached branch data, or without the item's branch in it, the tap does nothing
            // but is still reported as handled.
            if (branchesFeatureArray != null) {
                Intent intent = new Intent(this, BranchesDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("CALLER_FEATURENAME", configModul.getString("BranchFeatureName"));

                // Matches the branch whose article number equals the article's BranchIdField value
                // and hands its ArticleGuid to the branch detail screen.
                JsonObject article = JsonUtils.findItemByArticleNumber(branchesFeatureArray, JsonUtils.getString(detailItem, configModul.getString("BranchIdField")));
                if (article != null) {
                    String branchMarketGuid = article.get("ArticleGuid").getAsString();
                    intent.putExtra("ARTICLEGUID", branchMarketGuid);
                    startActivity(intent);
                }
            }

            return true;
        }

        // Unlike the menu check, a value here only has to be present; it is passed through
        // UrlUtils.addHttpProtocol before the browser opens it.
        if (item.getItemId() == R.id.action_signup) {
            GA.trackView(configWrapper.getTitleAnalytics(),
                    configWrapper.getTitleAnalytics() + MLFGaIntStrings.EventsScreenDetailHomepageSuffix,
                    configWrapper.getTitle() + MLFGaIntStrings.EventsScreenDetailHomepageSuffix + " - " +
                            JsonUtils.getString(detailItem, dateStartField, ""));

            JsonElement webUrlElement = detailItem.get(configModul.getString("WebUrlField"));

            if (webUrlElement != null) {
                Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(UrlUtils.addHttpProtocol(webUrlElement.getAsString())));
                startActivity(browserIntent);

                return true;
            }
        }

        // Items not handled above, and a web tap whose field is absent, fall through to the base
        // class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the detail HTML from the DetailsTextFields list, always reading detailItem. No fields
     * gives "", and one field gives its value or "". With more fields, the first must exist in the
     * article or the result is ""; the others are then appended without separators, skipping null
     * values. For example, ["Intro","Body"] with Intro "A" and Body "B" gives "AB".
     */
    String processDetailText(JsonObject item) {
        List<String> fields = configModul.getStringList("DetailsTextFields");

        if (fields.size() == 0) {
            return "";
        }

        if (fields.size() == 1) {
            return JsonUtils.getString(detailItem, fields.get(0), "");
        }

        if (fields.size() > 1) {
            if (!detailItem.has(fields.get(0))) {
                return "";
            }

            String detailsText = JsonUtils.getString(detailItem, fields.get(0), "");

            for (int i = 1; i < fields.size(); i++) {
                if (JsonUtils.getString(detailItem, fields.get(i)) != null) {
                    detailsText += JsonUtils.getString(detailItem, fields.get(i));
                }
            }

            return detailsText;
        }

        return "";
    }

    /**
     * Fills the MailBody template, first replacing the MailSubject placeholder and then each
     * "{field}" named in DetailsTextFields. Placeholders for other names stay in the text. For
     * example, body "{Title}<br>{Text}" with MailSubject "{Title}" and fields ["Text"] turns into
     * the two values joined by a line break.
     */
    String processMailContent(JsonObject item) {
        List<String> fields = configModul.getStringList("DetailsTextFields");

        String subjectHint = configModul.getString("MailSubject");
        String bodyValue = configModul.getString("MailBody");

        // MailSubject doubles as a body placeholder. Its braces are stripped to get the field
        // name, e.g. "{Title}" is looked up as field "Title"; one the item lacks, or holds null,
        // gives an empty text.
        if (bodyValue.contains(subjectHint)) {
            bodyValue = bodyValue.replace(subjectHint,
                    JsonUtils.getString(detailItem, subjectHint.replace("{", "").replace("}", ""), ""));
        }

        for (String field : fields) {
            if (bodyValue.contains("{" + field + "}")) {
                // A field the article lacks, or that reads as null, turns its placeholder into an
                // empty string rather than leaving it in the mail.
                bodyValue = JsonUtils.getString(detailItem, field) != null && bodyValue.contains("{" + field + "}") ?
                        bodyValue.replace("{" + field + "}", JsonUtils.getString(detailItem, field)) : bodyValue.replace("{" + field + "}", "");
            }
        }

        return bodyValue;
    }
}
