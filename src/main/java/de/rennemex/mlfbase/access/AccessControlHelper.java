/*
 * Gates the opening of a configured feature behind access control and chat authentication, then
 * launches it. startActivityWithCheckedAccess compares the stored password or acceptance with the
 * module's settings; if they don't match, it shows a confirmation or password dialog. On success,
 * proccessDashboardFeature either starts an email intent or checks the chat login state before
 * opening the feature or a login screen. A password can select a different content group. In that
 * case the group is switched, the cache is dropped and all data is reloaded, and the instance
 * resumes the pending feature from dataLoaded using the featureName and featureType fields.
 */
package de.rennemex.mlfbase.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AccessControlIntentCreator;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

public class AccessControlHelper {
    /**
     * Main-thread handler, so bus events delivered on any thread resume the UI work on the main
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private String featureName;
    private Feature featureType;
    private boolean shouldShowDefaultIfArticleNotFound;
    /**
     * True while waiting for the data reload. It lets only one AllModuleDataLoaded event resume
     * the feature and unregister from the bus.
     */
    boolean listen;
    private ProgressBarWithTextHandler progressTextDialog;

    public boolean startActivityWithCheckedAccess(final Context context, String featureName) {
        return startActivityWithCheckedAccess(context, featureName, null);
    }

    /**
     * Returns false when the feature name is unknown, or when a dialog is needed but the context
     * is not a live Activity. Otherwise it returns true, even if the user later declines the
     * dialog or the chat state blocks opening.
     */
    public boolean startActivityWithCheckedAccess(final Context context, String featureName, String articleNumber) {
        final Feature feature = PEConfigReader.getFeature(featureName);

        if (feature == null) {
            return false;
        }

        this.featureName = featureName;
        this.featureType = feature;
        final AccessControl permCtrl = new AccessControl(featureName);
        // Only a non-finishing Activity can host the dialog. With any other Context, the gated
        // paths return false instead of prompting.
        boolean isContextAvailable = (context instanceof Activity) && (!((Activity)context).isFinishing()) ? true : false;

        if (permCtrl.isAccessEnabled()) {
            if (permCtrl.hasPassword()) {
                // The saved password is first read from this feature's key. If that key is empty,
                // or the module has no password of its own, the shared "App" key is used instead.
                // For example, with only an app password, a password entered for feature X is also
                // saved under "App", and every other feature then finds it there.
                String savedPassword = App.preferences.getString(App.AccessControlAcceptedPassword + featureName, "");

                if (TextUtils.isEmpty(savedPassword) || permCtrl.IsModulePasswordEmpty()) {
                    savedPassword = App.preferences.getString(App.AccessControlAcceptedPassword + "App", "");
                }

                boolean isCorrectPassword = false;

                // With content groups, the saved password must equal the password of the currently
                // selected group. A password saved for another group, or a selected group missing
                // from the map, fails the check and leads to the dialog.
                if (permCtrl.hasContentGroups()) {
                    String currentContentGroup = ContentGroup.getInstance().getGroup();

                    if (permCtrl.getContentGroups().containsKey(currentContentGroup) && permCtrl.getContentGroups().get(currentContentGroup).equals(savedPassword)) {
                        isCorrectPassword = true;
                    }
                } else {
                    isCorrectPassword = savedPassword.equals(permCtrl.getPassword());
                }

                if (!isCorrectPassword) {
                    if (isContextAvailable) {
                        showAccessControlDialog(context, feature, featureName, articleNumber, permCtrl, true, false);
                    } else {
                        return false;
                    }
                } else {
                    proccessDashboardFeature(context, feature, featureName, permCtrl, articleNumber);
                }
            } else {
                // Without a password, the gate is a one-time confirmation remembered per prompt
                // text. Modules that share the same text therefore share one acceptance.
                if (!App.preferences.getBoolean(App.WasAccessControlAcceptedKey + permCtrl.getText(), false)) {
                    if (isContextAvailable) {
                        showAccessControlDialog(context, feature, featureName, articleNumber, permCtrl, false, false);
                    } else {
                        return false;
                    }
                } else {
                    proccessDashboardFeature(context, feature, featureName, permCtrl, articleNumber);
                }
            }
        } else {
            proccessDashboardFeature(context, feature, featureName, permCtrl, articleNumber);
        }
        return true;
    }

    /**
     * Email features skip the chat check and only track a view before launching. All other
     * features follow the chat authentication state. ChatIsNotEnabled matches none of the
     * branches, so nothing opens in that state.
     */
    private void proccessDashboardFeature(final Context context, final Feature feature, String featureName, AccessControl permCtrl, String articleNumber) {
        if (feature.equals(Feature.Email)) {
            ConfigModuleWrapper wrapper = new ConfigModuleWrapper(featureName);
            GA.trackView(wrapper.getTitleAnalytics(), wrapper.getTitleAnalytics(), wrapper.getTitle());

            try {
                context.startActivity(AccessControlIntentCreator.createEmailIntent(featureName));
            } catch (Exception e) {
                //todo: show alert dialog?
                e.printStackTrace();
            }
        } else {
            ChatAuthentication chatAuth = new ChatAuthentication(featureName);
            ChatAuthState state = chatAuth.getAuthState();

            if (state == ChatAuthState.Valid) {
                openFeature(context, feature, featureName, permCtrl, articleNumber);
            } else if (state == ChatAuthState.UserNotLogged) {
                // The login screen is started with the same resolved article number the feature
                // itself would have used.
                context.startActivity(AccessControlIntentCreator.createChatAuthenticationIntent(context, featureName, getArtcileNumberFromPEConfig(feature, featureName, permCtrl, articleNumber)));
            } else if (state == ChatAuthState.UserLoggedOtherPersonList) {
                showErrorAuthDialog(context, featureName);
            }
        }
    }

    private void openFeature(final Context context, final Feature feature, String featureName, AccessControl permCtrl, String articleNumber) {
        context.startActivity(AccessControlIntentCreator.createIntent(feature, featureName, getArtcileNumberFromPEConfig(feature, featureName, permCtrl, articleNumber), shouldShowDefaultIfArticleNotFound));
    }

    /**
     * An explicit article number passes through unchanged. Otherwise it is read from
     * BranchArticleNumber for Branches and from DetailsArticleNumber for other features. When
     * content groups are enabled and the value is non-empty, it is prefixed with the current group
     * name: group "B" and DetailsArticleNumber "100" give "B100".
     */
    private String getArtcileNumberFromPEConfig(Feature feature, String featureName, AccessControl permCtrl, String articleNumber) {
        if (TextUtils.isEmpty(articleNumber)) {
            if (feature == Feature.Branches) {
                articleNumber = PEConfigReader.getModuleByString(featureName).getString("BranchArticleNumber");
            } else {
                articleNumber = PEConfigReader.getModuleByString(featureName).getString("DetailsArticleNumber");
            }

            if (!TextUtils.isEmpty(articleNumber) && permCtrl.areContentGroupsEnabled()) {
                articleNumber = ContentGroup.getInstance().getGroup() + articleNumber;
            }
        }

        return articleNumber;
    }

    /**
     * error switches the message to the failure text. It is true only when the dialog is re-shown
     * after a wrong password, and each retry builds a new dialog with an empty input field.
     */
    private void showAccessControlDialog(final Context context, final Feature feature, final String featureName, final String articleNumber, final AccessControl permCtrl, final boolean isAccessWithPassword, final boolean error) {
        if ((context instanceof Activity) && (!((Activity)context).isFinishing())) {
            final EditText input = new EditText(context);

            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);

            // The text field is attached only in password mode. In confirmation mode the EditText
            // is created but never shown or read.
            if (isAccessWithPassword) {
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setTextColor(Color.BLACK);
                input.setHint(permCtrl.getHint());
                input.requestFocus();
                builder.setView(input);
            }

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            boolean isAccessAllowed = true;

                            if (isAccessWithPassword) {
                                String password = input.getText().toString();

                                // With a group selected, the password must match that group's
                                // entry. With no group selected, any group's password is accepted,
                                // and the group it belongs to is then selected below.
                                if (permCtrl.hasContentGroups()) {
                                    String contentGroup = ContentGroup.getInstance().getGroup();

                                    if (!TextUtils.isEmpty(contentGroup)) {
                                        isAccessAllowed = permCtrl.getContentGroups().containsKey(contentGroup) && permCtrl.getContentGroups().get(contentGroup).equals(password);
                                    } else {
                                        isAccessAllowed = permCtrl.getContentGroups().containsValue(password);
                                    }
                                } else {
                                    isAccessAllowed = password.equals(permCtrl.getPassword());
                                }

                                if (isAccessAllowed) {
                                    GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category, MLFGaIntStrings.MainMenuEvent_AccessControl_Action_Yes, featureName);
                                    SharedPreferences.Editor editor = App.preferences.edit();
                                    editor.putString(App.AccessControlAcceptedPassword + featureName, password);

                                    // When the module has no password of its own, the password is
                                    // also stored under "App". startActivityWithCheckedAccess
                                    // falls back to that key for every feature.
                                    if (permCtrl.IsModulePasswordEmpty()) {
                                        editor.putString(App.AccessControlAcceptedPassword + "App", password);
                                    } else {
                                        editor.putString(App.AccessControlAcceptedPassword + featureName, password);
                                    }

                                    editor.apply();

                                    // The group is looked up by its password. If it differs from
                                    // the current group, the app switches group, re-registers with
                                    // the server, drops the cache and reloads all data, and the
                                    // feature is opened later from dataLoaded rather than here. If
                                    // the lookup returns null, nothing opens.
                                    if (permCtrl.hasContentGroups()) {
                                        String contentGroupTitle = CollectionUtils.getKeyByValue(permCtrl.getContentGroups(), password);

                                        if (contentGroupTitle != null) {
                                            if (!contentGroupTitle.equals(ContentGroup.getInstance().getGroup())) {
                                                ContentGroup.getInstance().edit().setGroup(contentGroupTitle).apply();
                                                new ServiceUtils().sendRegistrationToServer(context);
                                                CacheUtil.removeCache();
                                                loadNewCache(context);
                                            } else {
                                                proccessDashboardFeature(context, feature, featureName, permCtrl, articleNumber);
                                            }
                                        }
                                    } else {
                                        proccessDashboardFeature(context, feature, featureName, permCtrl, articleNumber);
                                    }
                                } else {
                                    GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category, MLFGaIntStrings.MainMenuEvent_AccessControl_Wrong_Password, featureName);
                                    // Wrong password: the event is tracked and the dialog is shown
                                    // again with the failure message.
                                    showAccessControlDialog(context, feature, featureName, articleNumber, permCtrl, isAccessWithPassword, true);
                                }
                            } else {
                                // Confirmation mode. isAccessAllowed is still true here, so the
                                // flag stored under the prompt text is always true.
                                GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category, MLFGaIntStrings.MainMenuEvent_AccessControl_Action_Yes, featureName);
                                SharedPreferences.Editor editor = App.preferences.edit();
                                editor.putBoolean(App.WasAccessControlAcceptedKey + permCtrl.getText(), isAccessAllowed);
                                editor.apply();
                                proccessDashboardFeature(context, feature, featureName, permCtrl, articleNumber);
                            }

                            break;

                        // Declining only tracks the event. Nothing is stored and the feature stays
                        // closed.
                        case DialogInterface.BUTTON_NEGATIVE:
                            GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category, MLFGaIntStrings.MainMenuEvent_AccessControl_Action_No, featureName);
                            break;
                    }
                }
            };

            if (!TextUtils.isEmpty(permCtrl.getTitle())) {
                builder.setTitle(permCtrl.getTitle());
            }

            builder.setMessage(error ? permCtrl.getFailed() : permCtrl.getText()).setPositiveButton(permCtrl.getPositive(), dialogClickListener)
                    .setNegativeButton(permCtrl.getNegative(), dialogClickListener).show();
        }
    }

    /**
     * Shown when the logged-in chat user's contact feature is not among the module's allowed
     * contacts.
     */
    private void showErrorAuthDialog(final Context context, String featureName) {
        AppConfig appConfig =  new AppConfig();
        ChatConfig chatConfig = ChatUtil.getChatConfig();

        GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.NotAutorizedLabel);
        AlertDialogHelper.showDialog(context, chatConfig.getLoginTitle(), chatConfig.getNotAuthorizedBody(),
                appConfig.getOkButtonText(), null);
    }

    /**
     * Offline, only a notice is shown. The new group stays selected, the cache has already been
     * cleared, and the feature is not opened. Online, the instance registers on the bus before
     * starting the service, so the completion event reaches dataLoaded. It also stops any running
     * instance of the service before starting it with ACTION_GET_ALL_DATA.
     */
    private void loadNewCache(final Context context) {
        if (NetworkStateUtil.isOnline(context)) {
            BusProvider.getInstance().register(this);
            listen = true;

            Intent actionIntent = new Intent(context, PEDataService.class);
            actionIntent.setAction(PEDataService.ACTION_GET_ALL_DATA);
            AppConfig appConfig = new AppConfig();
            progressTextDialog = new ProgressBarWithTextHandler(context, appConfig.getDataUpdatingBody());
            progressTextDialog.show();
            ServiceUtils.stopService(context, actionIntent);
            ServiceUtils.startService(context, actionIntent);
        } else {
            AppConfig appConfig =  new AppConfig();
            AlertDialogHelper.showDialog(context, null, appConfig.getNoInternetBody(),
                    appConfig.getOkButtonText(), null);
        }
    }

    /**
     * Bus callback for the reload started by loadNewCache. It moves to the main thread,
     * unregisters, hides the progress dialog, and opens the remembered feature with a fresh
     * AccessControl and no explicit article number. The application instance serves as the
     * context, and any exception is printed and swallowed.
     */
    @Subscribe
    public void dataLoaded(final AllModuleDataLoaded event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    listen = false;
                    BusProvider.getInstance().unregister(AccessControlHelper.this);
                    progressTextDialog.hide();
                    try {
                        AccessControl control = new AccessControl(featureName);
                        proccessDashboardFeature(App.getInstance(), featureType, featureName, control, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
