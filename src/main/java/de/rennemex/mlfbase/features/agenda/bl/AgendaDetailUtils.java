/*
 * Fills two reusable rows on an agenda detail screen: a speaker row from a contact JSON item and a
 * document row from a title and a link. Each method hides the row when its input is missing;
 * otherwise it makes the row visible, tints its text and icons with the given color, fills in text
 * and image, and attaches a click listener that opens a detail or web screen. Both listeners start
 * activities from the application object rather than an Activity, so each intent carries
 * FLAG_ACTIVITY_NEW_TASK. Both methods return the same view they were given.
 */
package de.rennemex.mlfbase.features.agenda.bl;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

public class AgendaDetailUtils {

//sets data for speaker from incoming data
    public static View setSpeaker(String featureName, View speaker, JsonObject item, int fontColor) {
        // A null item or empty feature name hides the whole row and skips all binding and the
        // click listener.
        if (item == null || TextUtils.isEmpty(featureName)) {
            speaker.setVisibility(View.GONE);
            return speaker;
        }

        speaker.setVisibility(View.VISIBLE);
        // The contacts config of the given feature decides which JSON fields hold the two name
        // lines: the item text field for the first line and the second list text field for the
        // second.
        ContactsConfig config = new ContactsConfig(featureName);

        ImageView imgThumbnail = speaker.findViewById(R.id.thumbnail);
        TextView txtFirstName = speaker.findViewById(R.id.mainText);
        TextView txtLastName = speaker.findViewById(R.id.subText);
        ImageView imgFlyout = speaker.findViewById(R.id.image1);

        txtFirstName.setTextColor(fontColor);
        txtLastName.setTextColor(fontColor);
        // MULTIPLY keeps the arrow icon's shape and shading while tinting it with the font color.
        imgFlyout.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);

        String firstnameProp = config.getItemTextField();
        String lastnameProp = config.getListText2Field();

        // A missing field yields an empty string, so the TextView is explicitly cleared instead of
        // keeping text from an earlier binding.
        String firstname = JsonUtils.getString(item, firstnameProp, "");
        String lastname = JsonUtils.getString(item, lastnameProp, "");

        txtFirstName.setText(firstname);
        txtLastName.setText(lastname);

        Drawable placeholder = DrawableUtil.getDrawable(R.drawable.chat_anonym);

        // The image URL is built for the Contacts feature from the item, and the anonymous chat
        // icon is handed to the loader as the placeholder.
        String pictureUrl = PEImageUrlGenerator.getListItemImageUrl(Feature.Contacts, featureName, item);
        new LoadImageUtil().loadImage(pictureUrl, imgThumbnail, placeholder);
        // The listener captures this feature name and item, so a rebinding replaces it with one
        // for the new item.
        speaker.setOnClickListener(getOnclickListener(featureName, item));
        return speaker;
    }

  //onclick Listener for speaker
    private static View.OnClickListener getOnclickListener(final String featureName, final JsonObject item) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The application object is not an Activity, so Android requires
                // FLAG_ACTIVITY_NEW_TASK to start the contact detail screen from it.
                Intent intent = new Intent(App.getInstance(), ContactsDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The contact is identified by its ArticleGuid, read only when the row is tapped;
                // getAsJsonObject on a JsonObject returns the same object.
                intent.putExtra("ARTICLEGUID", item.getAsJsonObject().get("ArticleGuid").getAsString());
                intent.putExtra("CALLER_FEATURENAME", featureName);
                // The after-login extras are set to empty strings, so the detail screen receives
                // no follow-up target.
                intent.putExtra("CALLER_FEATURENAME_AFTER_LOGIN", "");
                intent.putExtra("CALLER_ARTICLENUMBER_AFTER_LOGIN", "");
                App.getInstance().startActivity(intent);
            }
        };
    }

    //set Document for item
    public static View setDocument(final String featureName, View document, int fontColor, final String title, final String documentlink) {
        // A row needs all three of feature name, title and link; if any is null or empty it is
        // hidden and gets no listener.
        if (TextUtils.isEmpty(featureName) || TextUtils.isEmpty(title) || TextUtils.isEmpty(documentlink)) {
            document.setVisibility(View.GONE);
            return document;
        }

        document.setVisibility(View.VISIBLE);
        ImageView thumbnail;

        //if document is of type pdf the pdf icon will be shown
        if (documentlink.toLowerCase().endsWith("pdf")) {
            thumbnail = document.findViewById(R.id.thumbnail_pdf);
            // Both icons live in the layout; only the one not chosen is hidden.
            document.findViewById(R.id.thumbnail_others).setVisibility(View.GONE);
        }
        //else the default icon will be shown
        else {
            thumbnail = document.findViewById(R.id.thumbnail_others);
            document.findViewById(R.id.thumbnail_pdf).setVisibility(View.GONE);
        }
        TextView mainText = document.findViewById(R.id.mainText);
        ImageView flyOut = document.findViewById(R.id.image1);
        mainText.setTextColor(fontColor);
        // The single-argument setColorFilter uses SRC_ATOP, which fills the icon with the flat
        // font color, unlike the MULTIPLY tint on the arrow.
        thumbnail.setColorFilter(fontColor);
        flyOut.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        mainText.setText(title);

        //function called at clickEvent
        document.setOnClickListener(v -> {
            // The config is created at tap time; the analytics view is recorded as the feature's
            // analytics title plus the document screen suffix, with the document title, before the
            // web view opens.
            ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
            GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.AgendaDocumentScreenSuffix, title);
            Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("CALLER_FEATURENAME", featureName);
            // WebAppActivity gets the raw link as URL and the title as its screen title.
            intent.putExtra("URL", documentlink);
            intent.putExtra("TITLE", title);
            App.getInstance().startActivity(intent);
        });
        return document;
    }


}
