/*
 * Hosts the settings screen, built as a SettingsFragment that gets the advanced-mode flag, and
 * carries out its actions. These actions are refreshing remote caches, clearing local caches and
 * logging out of a content group or the chat. Five quick taps on the overflow item open
 * PinActivity. Logging out of a content group clears the caches and restarts PEDataService through
 * loadNewCache. The listen flag and progressTextDialog link that call to the later
 * AllModuleDataLoaded event handled in dataLoaded, which then dismisses the chat contact or
 * disables the logout button.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.ServiceFilterResponse;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControl;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.service.PeCacheService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.ContentGroupUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.ImageCacheUtils;
import de.rennemex.mlfbase.utility.JsonCallback;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.collections4.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseAppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Preference key that disableLogoutButton looks up to grey out the logout button once logout
     * has finished.
     */
    public static final String LOGOUT_BUTTON_KEY_NAME = "LOGOUT_BUTTON_KEY";
    private String featureName;
    /**
     * Set to true only by loadNewCache, so dataLoaded reacts only to a data-loaded event that
     * follows a reload started from this screen.
     */
    private boolean listen;
    /**
     * Shared by loadNewCache and dismissContact; each assignment replaces the previous dialog, and
     * the code that finishes each flow hides whichever one is current.
     */
    private ProgressBarWithTextHandler progressTextDialog;
    private AppConfig appConfig;
    private ConfigModuleWrapper configWrapper;
    /**
     * Taken from the "advancedsettings" intent extra; it hides the options menu, adds the
     * analytics suffix and is passed to the fragment as "advanced".
     */
    private boolean inAdvancedMode = false;
    /**
     * Counts taps on the advanced-settings menu item toward the five needed to open PinActivity.
     */
    private int advancedSettingsClickCount = 0;
    /**
     * Time of the first tap in the current tap series; 0 means no series has started.
     */
    private long advancedSettingsClickLastTimestamp = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        featureName = Feature.Settings.name();
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        appConfig = new AppConfig();
        configWrapper = new ConfigModuleWrapper(featureName);

        // The current value (false) is the fallback, so an intent without the extra keeps normal
        // mode.
        if (getIntent().hasExtra("advancedsettings")) {
            inAdvancedMode = getIntent().getBooleanExtra("advancedsettings", inAdvancedMode);
        }
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Advanced mode is tracked as its own view by adding a suffix to the analytics path;
        // normal mode adds nothing.
        String path = inAdvancedMode ? MLFGaIntStrings.SettingsAdvancedModeSuffix : "";
        GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics() + path, configWrapper.getTitle());

        Bundle bundle = new Bundle(2);
        bundle.putBoolean("advanced", inAdvancedMode);
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(bundle);

        // Using replace instead of add means each onStart swaps in a fresh fragment rather than
        // stacking another one on android.R.id.content.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        DrawableUtil.setMenuItemsColor(menu);

        // Returning false hides the menu. It is shown only outside advanced mode and only when at
        // least one of the kiosk or cache options is configured visible, so the hidden five-tap
        // entry is reachable only then.
        return (!inAdvancedMode && (
                PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible") || 
                PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableVisible") || 
                PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateVisible")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Tap trace: the first tap sets count 1 and stores the time, and taps 2 to 4 only add to
        // the count. The fifth tap opens PinActivity if it falls within 3000 ms of the first.
        // Otherwise the count goes back to 1 and the time to 0, so the next tap starts a new
        // window at count 2, and four more taps reach the check.
        if(menuItem.getItemId() == R.id.action_advancedsettings) {
            advancedSettingsClickCount++;
            if(advancedSettingsClickLastTimestamp == 0) {
                advancedSettingsClickLastTimestamp = System.currentTimeMillis();
            } else if(advancedSettingsClickCount >= 5) {
                if(System.currentTimeMillis() - advancedSettingsClickLastTimestamp <= 3000) {
                    // FLAG_ACTIVITY_NEW_TASK is set and the caller's feature name is passed as an
                    // extra for PinActivity.
                    Intent intent = new Intent(this, PinActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("CALLER_FEATURENAME", featureName);
                    startActivity(intent);
                    return true;
                } else {
                    advancedSettingsClickCount = 1;
                    advancedSettingsClickLastTimestamp = 0;
                }
            }
        }
        // Any other menu item, and any tap that does not complete the sequence, goes to the
        // default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Config, article and image caches are handled the same way, each only if its config flag is
     * set. AppConfig decides whether the request goes to PeCacheService or to the Azure
     * mobile-service endpoint. The requests are started one after another without waiting, and
     * their callbacks only log, so nothing here reports success or failure.
     */
    public void resetAzureCache() {
        final AppConfig appConfig = new AppConfig();
        // Configuration
        if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateConfigCacheEnabled")) {
            if (appConfig.isCacheServiceConfigActive()) {
                final JsonCallback completionHandler = new JsonCallback() {
                    @Override
                    public void onCompleted(JsonObject jsonObject) {
                        Logger.Log("Refresh CacheService Config");
                    }
                };
                PeCacheService.updateConfig(App.getInstance().APIKey, completionHandler);
            } else {
                final JsonCallback completionHandler = new JsonCallback() {
                    @Override
                    public void onCompleted(JsonObject jsonObject) {
                        Logger.Log("Refresh Azure Cache Config");
                    }
                };
                refreshAzureConfigCache(completionHandler);
            }
        }
        //Articles
        if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateArticleCacheEnabled")) {
            if (appConfig.isCacheServiceArticlesActive()) {
                final JsonCallback completionHandlerCacheServiceArticle = new JsonCallback() {
                    @Override
                    public void onCompleted(JsonObject jsonObject) {
                        Logger.Log("Refresh CacheService Articles");
                    }
                };
                PeCacheService.updateArticles(App.getInstance().APIKey, completionHandlerCacheServiceArticle);
            } else {
                final JsonCallback completionHandlerAzureAzticle = new JsonCallback() {
                    @Override
                    public void onCompleted(JsonObject jsonObject) {
                        Logger.Log("Refresh Azure Cache Articles");
                    }
                };
                refreshAzureArticleCache(completionHandlerAzureAzticle);
            }
        }
        // Images
        if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateImageCacheEnabled")) {
            if (appConfig.isCacheServiceImagesActive()) {
                final JsonCallback completionHandlerService = new JsonCallback() {
                    @Override
                    public void onCompleted(JsonObject jsonObject) {
                        Logger.Log("Refresh CacheService Images");
                    }
                };
                PeCacheService.updateImages(App.getInstance().APIKey, completionHandlerService);
            } else {
                final JsonCallback completionHandlerAzure = new JsonCallback() {
                    @Override
                    public void onCompleted(JsonObject jsonObject) {
                        Logger.Log("Refresh Azure Cache Images");
                    }
                };
                refreshAzureImageCache(completionHandlerAzure);
            }
        }
    }
    /**
     * Sends a POST to the "refreshconfigcache" API with the body {"App": APIKey} and no query
     * parameters. If the Azure client is null, no request is made and the completion is never
     * called.
     */
    void refreshAzureConfigCache(final JsonCallback completion) {
        ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
        JsonElement json = JsonParser.parseString("{\"App\": \"" + App.getInstance().APIKey + "\"}");
        if (App.AzureCacheMobileServiceClient != null) {
            App.AzureCacheMobileServiceClient.invokeApi("refreshconfigcache", (JsonObject) json, "POST", parameters, new ApiJsonOperationCallback() {
                @Override
                public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                    // The completion always receives null and is called before any error is
                    // checked, so callers cannot tell success from failure; the exception is only
                    // printed.
                    completion.onCompleted(null);
                    if (e != null)
                        e.printStackTrace();
                }
            });
        }
    }

    /**
     * Same request pattern as refreshAzureConfigCache, sent to "refresharticlecache"; a null
     * client again means neither a request nor a completion.
     */
    void refreshAzureArticleCache(final JsonCallback completion) {
        ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
        JsonElement json = JsonParser.parseString("{\"App\": \"" + App.getInstance().APIKey + "\"}");
        if (App.AzureCacheMobileServiceClient != null) {
            App.AzureCacheMobileServiceClient.invokeApi("refresharticlecache", (JsonObject) json, "POST", parameters, new ApiJsonOperationCallback() {
                @Override
                public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                    completion.onCompleted(null);
                    if (e != null)
                        e.printStackTrace();
                }
            });
        }
    }

    /**
     * Same request pattern, sent to "refreshimagecache"; the completion gets null even when the
     * call fails.
     */
    void refreshAzureImageCache(final JsonCallback completion) {
        ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
        JsonElement json = JsonParser.parseString("{\"App\": \"" + App.getInstance().APIKey + "\"}");
        if (App.AzureCacheMobileServiceClient != null) {
            App.AzureCacheMobileServiceClient.invokeApi("refreshimagecache", (JsonObject) json, "POST", parameters, new ApiJsonOperationCallback() {
                @Override
                public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                    completion.onCompleted(null);
                    if (e != null)
                        e.printStackTrace();
                }
            });
        }
    }

    public void clearLocalCache(){

        if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearImageCacheEnabled")){
            // Removes every image stored by ImageCacheUtils, not only those of one feature.
            ImageCacheUtils im = new ImageCacheUtils();
            im.removeAllImages();
        }

        if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearArticleCacheEnabled")){
            // Loads every cached article row and deletes them in one transaction; an empty or null
            // list skips the delete.
            List<CacheModel> list = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().list();
            if (!CollectionUtils.isEmpty(list)) {
                App.getInstance().getDaoSession().getCacheModelDao().deleteInTx(list);
            }
        }

        //TODO: Config cache clear isn't implemented.
        if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearConfigCacheEnabled")){

        }

        // The confirmation dialog is shown no matter which of the clear flags were set, even if
        // nothing was removed.
        AlertDialogHelper.showDialog(this, false, null, null, PEConfigReader.getModule(Feature.Settings).getString("LocalCacheClearMessage"), "OK",null);
    }

    public void logoutChat() {

        // With chat enabled, the user must confirm; only a YES answer is tracked and leads on to
        // reset. With chat disabled, reset runs at once with no dialog.
        final ChatConfig chatConfig = ChatUtil.getChatConfig();
        if (chatConfig.isEnabled()) {
            AlertDialogHelper.showDialog(this, false, result -> {
                if (result == DialogResult.YES) {
                    GA.trackEvent(ContentGroupUtil.format(chatConfig.getTitleAnalytics(), true), MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatExplationLabel);
                    reset();
                }
            }, chatConfig.getDismissTitle(), chatConfig.getDismissBody(), chatConfig.getContinueButton(), appConfig.getCancelButtonText());
        } else {
            reset();
        }
    }

    /**
     * A content group takes priority. Access settings and caches are dropped, a full data reload
     * starts, the group is cleared and the device registration is sent again. Any chat dismissal
     * then happens in dataLoaded after the reload. Without a group, a logged-in chat user is
     * dismissed directly; with neither, nothing happens.
     */
    private void reset() {
        if (!TextUtils.isEmpty(ContentGroup.getInstance().getGroup())) {
            AccessControl.removeAcceptedSettings();
            CacheUtil.removeCache();
            // Started before the group is cleared. If the device is offline, this only shows the
            // no-internet dialog and leaves listen false, so dataLoaded never runs the chat or
            // button step for this logout.
            loadNewCache(this);
            ContentGroup.getInstance().edit().setGroup("").apply();
            ServiceUtils serviceUtils = new ServiceUtils();
            serviceUtils.sendRegistrationToServer(this);
        } else if (ChatPrefs.getInstance().isLogged() && ChatUtil.getChatConfig().isEnabled()) {
            dismissContact();
        }
    }

    /**
     * Shows a progress dialog and asks the chat backend to dismiss this contact, identified by API
     * key, chat user, device id and token. Each path hides the dialog again: the response, the
     * network failure and a synchronous exception from building or queuing the call.
     */
    private void dismissContact() {
        final ChatConfig chatConfig = ChatUtil.getChatConfig();
        final ChatUtil chatUtil = new ChatUtil();
        progressTextDialog = new ProgressBarWithTextHandler(this,chatConfig.getLoggingOutMessage());
        progressTextDialog.show();
        try {
            App
                    .getInstance()
                    .getChatRetrofit()
                    .create(ContactService.class)
                    .dismiss(
                            new ContactBody(
                                    App.getInstance().APIKey,
                                    ChatPrefs.getInstance().getUser(),
                                    App.getInstance().UniqueID,
                                    ChatPrefs.getInstance().getToken()
                            )
                    )
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressTextDialog.hide();
                            // Only a status that ChatHttpStatusCode treats as success clears the
                            // local chat session. Any other code, like a network failure, ends in
                            // dismissFailed and leaves the chat login in place.
                            if (ChatHttpStatusCode.isSuccess(response.code())) {
                                // Logs out and resets message id and modified date to 0, so a
                                // later login starts reading messages from scratch.
                                ChatPrefs
                                        .getInstance()
                                        .edit()
                                        .logOut()
                                        .setMessageId(0)
                                        .setModifiedDate(0)
                                        .apply();
                                chatUtil.removeAllCache();
                                disableLogoutButton();
                                GA.trackEvent(ContentGroupUtil.format(chatConfig.getTitleAnalytics(), true), MLFGaIntStrings.ChatLogOutAction,MLFGaIntStrings.ChatSuccessLabel);
                                AlertDialogHelper.showDialog(SettingsActivity.this, false, null, chatConfig.getDismissTitle(), chatConfig.getDismissSuccessBody(), appConfig.getOkButtonText(), "");

                            } else {
                                dismissFailed(chatConfig);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressTextDialog.hide();
                            dismissFailed(chatConfig);
                        }
                    });
        } catch (Exception e) {
            progressTextDialog.hide();
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Tracks the error label and shows the dismiss-error dialog; the chat preferences stay
     * unchanged.
     */
    private void dismissFailed(ChatConfig chatConfig) {
        GA.trackEvent(ContentGroupUtil.format(chatConfig.getTitleAnalytics(), true), MLFGaIntStrings.ChatLogOutAction,MLFGaIntStrings.ChatErrorLabel);
        AlertDialogHelper.showDialog(SettingsActivity.this, false, null,chatConfig.getDismissTitle(), chatConfig.getDismissErrorBody(), appConfig.getOkButtonText(), "");
    }

    /**
     * When online, it sets listen, shows the updating dialog and restarts PEDataService with
     * ACTION_GET_ALL_DATA; the service is expected to post AllModuleDataLoaded when done. When
     * offline, it only shows the no-internet dialog.
     */
    public void loadNewCache(final Context context) {
		if (NetworkStateUtil.isOnline(context)) {
            // Set before the service starts, so a completion event cannot arrive while the flag is
            // still false.
            listen = true;
            Intent dataServiceIntent = new Intent(context, PEDataService.class);
            dataServiceIntent.setAction(PEDataService.ACTION_GET_ALL_DATA);
            AppConfig appConfig = new AppConfig();
            progressTextDialog = new ProgressBarWithTextHandler(context, appConfig.getDataUpdatingBody());
            progressTextDialog.show();
            // Stopping first makes a data service that is already running start again with the
            // get-all-data action instead of going on with an older run.
            ServiceUtils.stopService(context, dataServiceIntent);
            ServiceUtils.startService(context, dataServiceIntent);
        } else {
            AppConfig appConfig = new AppConfig();
			AlertDialogHelper.showDialog(context, false, null, null, appConfig.getNoInternetBody(), appConfig.getOkButtonText(), null);
		}
	}

    @Subscribe
    public void dataLoaded(final AllModuleDataLoaded allModuleDataLoaded) {
        // The event may come in off the UI thread, and the dialog, banner and preference button
        // are views, so the work is posted to the UI thread.
        this.runOnUiThread(() -> {
            if (listen) {
                // Cleared before any other step, so a duplicate event or one from an unrelated
                // reload is ignored until loadNewCache runs again.
                listen = false;
                if (progressTextDialog != null){
                    progressTextDialog.hide();
                }
                // The banner is initialized again so it shows data from the reload.
                BannerFragment.getInstance().initialize();
                // Completes a group logout: a logged-in chat user is dismissed next, which
                // disables the button on success; otherwise the button is disabled at once.
                if (ChatPrefs.getInstance().isLogged() && ChatUtil.getChatConfig().isEnabled()) {
                    dismissContact();
                } else {
                    disableLogoutButton();
                }

            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
    }

    private void disableLogoutButton() {
        // Relies on the settings fragment being the first fragment in the support fragment manager
        // and a PreferenceFragmentCompat. The button is disabled only if the key resolves to a
        // ButtonPreference.
        Preference preference = ((PreferenceFragmentCompat) getSupportFragmentManager().getFragments().get(0)).findPreference(LOGOUT_BUTTON_KEY_NAME);
        if (preference != null && preference instanceof ButtonPreference) {
            ((ButtonPreference) preference).getButton().setEnabled(false);
        }
    }
}
