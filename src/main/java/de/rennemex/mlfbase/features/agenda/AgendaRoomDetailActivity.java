/*
 * Builds the room screen once, in onCreate. It finds the room in the cached Rooms data by the
 * ARTICLEGUID extra, colours the views from appConfig, and hides the text or image view when the
 * room has nothing for it. getDetailsText assembles the text from the comma-separated field list
 * in RoomsConfig. An image URL is requested from PEImageUrlGenerator only when the image field is
 * filled. The room's list text serves both as the title and as the label of the view tracking,
 * which runs in onCreate and again on each restart.
 */
package de.rennemex.mlfbase.features.agenda;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.config.RoomsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

/**
 * Detail of one room of the rooms module named by CALLER_FEATURENAME, found by ARTICLEGUID: its
 * name, its DetailsImageField image and its DetailsTextFields text.
 */
public class AgendaRoomDetailActivity extends BaseAppCompatActivity {
    private RoomsConfig config;
    private JsonObject item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_room_detail);

        String featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new RoomsConfig(featureName);
        setTitle(config.getTitle());

        TextView textTitle = findViewById(R.id.textMaintitle);
        ImageView mainImageView = findViewById(R.id.imageView);
        TextView textContent = findViewById(R.id.textView);

        findViewById(R.id.scrollView).setBackgroundColor(appConfig.getBackgroundColor());
        textTitle.setTextColor(appConfig.getFontColor());
        textContent.setTextColor(appConfig.getFontColor());

        // item must be set before the first trackViewGA call, which reads the room name from it.
        item = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.Rooms, featureName), getIntent().getStringExtra("ARTICLEGUID"));
        textTitle.setText(JsonUtils.getString(item, config.getListTextField()));
        trackViewGA();

        // The joined text contains <br> tags, so it goes through HtmlUtil.fromHtml rather than
        // being shown raw. An empty result hides the view entirely instead of leaving a blank gap.
        String detailText = getDetailsText(config, item);
        if (!TextUtils.isEmpty(detailText)) {
            textContent.setText(HtmlUtil.fromHtml(detailText));
        } else {
            textContent.setVisibility(View.GONE);
        }

        // Only a non-empty DetailsImageField value leads to loading. The URL is built from the
        // room and its ARTICLEGUID, not from the field value directly.
        if (!TextUtils.isEmpty(JsonUtils.getString(item, config.getDetailsImageField()))) {
            String imageUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.Rooms, featureName, item, getIntent().getStringExtra("ARTICLEGUID"));
            new LoadImageUtil().loadImage(imageUrl, mainImageView);
        } else {
            mainImageView.setVisibility(View.GONE);
        }
    }

    /**
     * The room's DetailsTextFields values joined with "<br>"; "" when it has none.
     */
    static String getDetailsText(RoomsConfig roomsConfig, JsonObject room) {
        String fields = roomsConfig.getDetailsTextFields();
        if (TextUtils.isEmpty(fields)) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // Field names are split on commas exactly as written, with no trimming. A list like
        // "Text1, Text2" therefore looks up " Text2", leading space included.
        for (String field : fields.split(",")) {
            String value = JsonUtils.getString(room, field);
            if (!TextUtils.isEmpty(value)) {
                // A separator goes only between values that were found. For fields "A,B,C" where B
                // is empty, the result is "a<br>c", never with a leading or doubled <br>.
                text.append(text.length() > 0 ? "<br>" : "").append(value);
            }
        }
        return text.toString();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart follows onStop, so every return to this screen from the background tracks the
        // view again. The first view is tracked in onCreate.
        trackViewGA();
    }

    private void trackViewGA() {
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.DetailsSuffix,
                JsonUtils.getString(item, config.getListTextField()));
    }
}
