/*
 * Builds intents that open features. createIntent looks the article up in the feature's cached
 * data through CacheUtil and JsonUtils, then asks AppRouter for a detail or main screen.
 * createChatAuthenticationIntent routes through the chat's contacts screen first, and
 * createEmailIntent fills a mail from the module's keys. The methods share no state; they read the
 * config, cache and router at call time.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.features.contacts.ContactsActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.chat.ChatUtil;

/**
 * Builds the intents that open a feature once access was granted. The screens come from AppRouter;
 * every intent carries CALLER_FEATURENAME and may be started from a non-activity context.
 */
public class AccessControlIntentCreator {

    /**
     * With an article number found in the feature's cached data, the feature's detail screen opens
     * on it (the detail screens read the item's ARTICLEGUID). Otherwise the feature's own screen
     * opens; unless showDefaultIfArticleNotFound, it gets the ARTICLENUMBER to open on itself.
     */
    public static Intent createIntent(Feature feature, String featureName, String articleNumber, boolean showDefaultIfArticleNotFound) {
        Activity screen = null;
        String articleGuid = null;
        if (!TextUtils.isEmpty(articleNumber)) {
            // With no cached data for the feature, or no item with that number, no detail screen
            // is chosen.
            JsonArray items = CacheUtil.getFeatureOrNull(feature, featureName);
            JsonObject item = items != null ? JsonUtils.findItemByArticleNumber(items, articleNumber) : null;
            if (item != null) {
                articleGuid = JsonUtils.getString(item, "ArticleGuid");
                // AppRouter may still return null here; then the main screen opens and the found
                // guid goes unused.
                screen = AppRouter.getDetailActivity(feature, featureName, articleNumber);
            }
        }

        Intent intent;
        if (screen != null) {
            // AppRouter hands back an Activity object, and only its class goes into the intent.
            intent = new Intent(App.getInstance(), screen.getClass());
            intent.putExtra("ARTICLEGUID", articleGuid);
        } else {
            intent = new Intent(App.getInstance(), AppRouter.getActivityClassByFeatureKey(feature).getClass());
            // An article number missing from the cache reaches the main screen as ARTICLENUMBER
            // when showDefaultIfArticleNotFound is false. When it is true, the main screen opens
            // plain.
            if (!TextUtils.isEmpty(articleNumber) && !showDefaultIfArticleNotFound) {
                intent.putExtra("ARTICLENUMBER", articleNumber);
            }
        }
        // The intent uses the application context, and starting an activity from outside an
        // activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        return intent;
    }

    /**
     * The chat login: the chat's main contacts list, where a contact logs in; after the login the
     * requested feature (and article) opens.
     */
    public static Intent createChatAuthenticationIntent(Context context, String featureName, String articleNumber) {
        // Uses the given context rather than the application one, but still adds NEW_TASK.
        Intent intent = new Intent(context, ContactsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The contacts screen runs as the main contacts feature; the requested feature and article
        // ride along in the _AFTER_LOGIN extras.
        intent.putExtra("CALLER_FEATURENAME", ChatUtil.getChatConfig().getMainContactsFeature());
        intent.putExtra("CALLER_FEATURENAME_AFTER_LOGIN", featureName);
        intent.putExtra("CALLER_ARTICLENUMBER_AFTER_LOGIN", articleNumber);
        return intent;
    }

    /**
     * A mail to the Email module's EmailAddress with its EmailSubject and EmailBody (HTML), through
     * the mail app the user chooses.
     */
    public static Intent createEmailIntent(String featureName) {
        // featureName must name a configured Email module.
        ConfigModule module = PEConfigReader.getModuleByString(featureName);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The type message/rfc822 limits the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        // EXTRA_EMAIL takes an array of addresses, here holding the one configured address.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{module.getString("EmailAddress")});
        intent.putExtra(Intent.EXTRA_SUBJECT, module.getString("EmailSubject"));
        // A missing body becomes empty text before the HTML is converted to styled text.
        intent.putExtra(Intent.EXTRA_TEXT, HtmlUtil.fromHtml(StringUtils.emptyIfNull(module.getString("EmailBody"))));
        Intent chooser = Intent.createChooser(intent, PEConfigReader.getAppModule().getString("EmailChooseClientTitle"));
        // The flag goes on the chooser because the chooser is what gets started.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }
}
