/*
 * Builds a settings screen in one of two modes, picked by the "advanced" fragment argument, by
 * adding preferences in code on top of the XML-inflated screen. The basic mode adds an analytics
 * switch, a logout button and a closing separator. The advanced mode adds switches for kiosk mode,
 * test device and cache, plus two cache buttons and separators, each shown only when its
 * visibility flag in the Settings config module is set. Every switch handler works out the new
 * value, sends an analytics event, may show a notice dialog, and stores the value in the shared
 * App.preferences that the rest of the app reads.
 */
package de.rennemex.mlfbase.features.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.SettingsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Read once in onCreate; onViewCreated uses it to pick which of the two preference sets it
     * adds.
     */
    private boolean inAdvancedMode;
    private TextView sepetator;
    /**
     * Built from the first configured Settings feature name; supplies the titles for analytics
     * view tracking and the message shown when kiosk mode is blocked by an active login.
     */
    private SettingsConfig configWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, since getArguments() is
        // dereferenced directly; if the "advanced" key is absent, Bundle.getBoolean returns false
        // and the basic screen is built.
        this.inAdvancedMode = getArguments().getBoolean("advanced");
        sepetator = (TextView) getActivity().getLayoutInflater().inflate(R.layout.template_settingssep, null);
        configWrapper = new SettingsConfig(PEConfigReader.getFirstFeatureName(Feature.Settings));
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Replaces the screen with the same XML under rootKey; the code-built preferences are only
        // added later, in onViewCreated, so they end up after the XML entries.
        setPreferencesFromResource(R.xml.preferences, rootKey);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Basic mode: analytics switch, logout button, then a separator.
        if (!inAdvancedMode) {

            // GA
            boolean isGaActive = PEConfigReader.getModule(Feature.GoogleAnalytics).getBool("Enabled");
            // Analytics defaults to on only when both the GA module is enabled and the Settings
            // default is true; if either is false the default is false.
            boolean gaEnabledDV = (isGaActive && PEConfigReader.getModule(Feature.Settings).getBool("AnalyticsDefaultValue")) ? true : false;
            // A value the user already stored wins over the config default, so turning analytics
            // off survives a later config change.
            boolean gaEnabled = App.preferences.getBoolean(App.Setting_GoogleAnalyticsEnabledKey, gaEnabledDV);
            SharedPreferences.Editor gaSettingsEditor = App.preferences.edit();
            // Writing the resolved value back guarantees the key exists before anything else reads
            // it. For example, with GA enabled, default true and nothing stored, true is saved; a
            // stored false stays false.
            gaSettingsEditor.putBoolean(App.Setting_GoogleAnalyticsEnabledKey, gaEnabled).commit();
            if (PEConfigReader.getModule(Feature.Settings).getBool("AnalyticsVisible")) {
                SwitchPreferenceCompat preference = new SwitchPreferenceCompat(this.getPreferenceManager().getContext());
                preference.setIconSpaceReserved(false);
                preference.setTitle(PEConfigReader.getModule(Feature.Settings).getString("AnalyticsTitle"));
                preference.setDefaultValue(gaEnabled);
                // When the GA module is disabled, the switch is still shown but cannot be toggled.
                preference.setEnabled(isGaActive);
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        // At this point the switch still shows its old state, so "not checked"
                        // means the user is turning analytics on. On turn-on the flag is stored
                        // first, then GA is started and the view and on event are sent.
                        if (!((SwitchPreferenceCompat) preference).isChecked()) {
                            SharedPreferences.Editor gaSettingsEditor = App.preferences.edit();
                            gaSettingsEditor.putBoolean(App.Setting_GoogleAnalyticsEnabledKey, true).commit();
                            GA.initializeGa(PEConfigReader.getModule(Feature.GoogleAnalytics).getString("TrackingId"));
                            GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics(),
                                    configWrapper.getTitle());
                            GA.trackEvent(MLFGaIntStrings.Settings_GoogleAnalyticsOnOffCategory,
                                    MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOn, MLFGaIntStrings.Settings_GoogleAnalyticsOnLabel);
                        } else {
                            // On turn-off the view and off event are sent while GA is still
                            // running. Only after that is false stored and GA re-initialised with
                            // a null tracking id, so this last event still goes out.
                            GA.initializeGa(PEConfigReader.getModule(Feature.GoogleAnalytics).getString("TrackingId"));
                            GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics(),
                                    configWrapper.getTitle());
                            GA.trackEvent(MLFGaIntStrings.Settings_GoogleAnalyticsOnOffCategory,
                                    MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff, MLFGaIntStrings.Settings_GoogleAnalyticsOffLabel);
                            SharedPreferences.Editor gaSettingsEditor = App.preferences.edit();
                            gaSettingsEditor.putBoolean(App.Setting_GoogleAnalyticsEnabledKey, false).commit();
                            GA.initializeGa(null);
                        }
                        // Returning true accepts the change, so the switch flips its checked
                        // state.
                        return true;
                    }
                });
                getPreferenceScreen().addPreference(preference);
            }

            AppConfig appConfig = new AppConfig();
            ChatConfig config = ChatUtil.getChatConfig();
            // The logout button appears when chat is enabled or at least one content group is
            // configured. Otherwise there is nothing it could act on.
            if (config.isEnabled() || !appConfig.getContentGroups().isEmpty()) {
                ButtonPreference button = new ButtonPreference(getActivity());
                button.setKey(SettingsActivity.LOGOUT_BUTTON_KEY_NAME);
                // The button is clickable only when there is an active session to end: logged into
                // chat with chat enabled, or a content group currently selected.
                button.setEnabled((ChatPrefs.getInstance().isLogged() && config.isEnabled()) || ContentGroup.getInstance().hasGroup());
                // With chat enabled, the label comes from the chat config. Content-group-only
                // setups fall back to the built-in logout string.
                if (config.isEnabled()) {
                    button.setText(config.getDismissButton());
                } else button.setText(getContext().getResources().getString(R.string.chat_logout));
                // Assumes the host activity is a SettingsActivity, since the cast would fail for
                // any other host. Returning false leaves the click unconsumed for default
                // handling.
                button.setOnPreferenceClickListener(preference -> {
                    ((SettingsActivity) getActivity()).logoutChat();
                    return false;
                });
                getPreferenceScreen().addPreference(button);
            }

            // A plain preference whose layout is the separator template, used purely as a visual
            // divider.
            Preference seperatorPref = new Preference(getActivity());
            seperatorPref.setLayoutResource(R.layout.template_settingssep);
            getPreferenceScreen().addPreference(seperatorPref);
        } else {
            // App Preferences
            if (PEConfigReader.getModule(Feature.Settings).getBool("TestDeviceVisible") || PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible")) {
                PreferenceCategory cat = new PreferenceCategory(getActivity());
                cat.setTitle(R.string.common);
                getPreferenceScreen().addPreference(cat);
            }
            if (PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible")) {
                SwitchPreferenceCompat preference = new SwitchPreferenceCompat(this.getPreferenceManager().getContext());
                preference.setIconSpaceReserved(false);
                preference.setTitle(PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle"));
                // The initial value is the stored kiosk flag, falling back to the configured
                // default when nothing has been stored yet.
                preference.setDefaultValue(App.preferences.getBoolean(App.KioskEnabledKey, PEConfigReader.getModule(Feature.Settings).getBool("KioskModeDefaultValue")));
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        // Resets the static reader instance before this handler's config lookups
                        // run.
                        PEConfigReader.instance = null;
                        // isChecked() still holds the pre-change state, so its negation is the
                        // requested value, and the new-value argument is not read. For example,
                        // with the switch off, isChecked() is false, so enable is true.
                        boolean enable = !((SwitchPreferenceCompat) preference).isChecked();
                        if (enable) {

                            AppConfig config = new AppConfig();
                            // Entering kiosk mode is refused while logged into chat, or while a
                            // content group is selected and groups are configured. The message is
                            // shown and false is returned, so the switch stays off and nothing is
                            // stored.
                            if ((ChatPrefs.getInstance().isLogged() || (ContentGroup.getInstance().hasGroup() && !config.getContentGroups().isEmpty()))) {
                                AlertDialogHelper.showDialog(getActivity(), false, null, null, configWrapper.getLogOutBeforeChangingToKioskModeMessage(), "OK", null);
                                return false;
                            }

                            GA.trackEvent(
                                    PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle"),
                                    MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOn,
                                    PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle") + MLFGaIntStrings.Settings_KioskModeOnLabel);


                            // The changed-mode notice appears only when the new setting differs
                            // from the kiosk state the running app currently has. Turning it back
                            // to the running state shows nothing.
                            if (!App.getInstance().kioskModeActive) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialogBuilder.setMessage(PEConfigReader.getModule(Feature.Settings).getString("KioskModeChangedMessage"));
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        } else {

                            GA.trackEvent(
                                    PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle"),
                                    MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff,
                                    PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle") + MLFGaIntStrings.Settings_KioskModeOffLabel);

                            // Turning kiosk off while it is active also logs the analytics-off
                            // event, besides showing the notice.
                            if (App.getInstance().kioskModeActive) {
                                GA.trackEvent(MLFGaIntStrings.Settings_GoogleAnalyticsOnOffCategory,
                                        MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff, MLFGaIntStrings.Settings_GoogleAnalyticsOffLabel);
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialogBuilder.setMessage(PEConfigReader.getModule(Feature.Settings).getString("KioskModeChangedMessage"));
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        }
                        // The new flag is stored whether or not a notice was shown. commit()
                        // writes it synchronously before the handler returns true.
                        SharedPreferences.Editor prefsEditor = App.preferences.edit();
                        prefsEditor.putBoolean(App.KioskEnabledKey, enable);
                        prefsEditor.apply();
                        prefsEditor.commit();
                        return true;
                    }
                });
                getPreferenceScreen().addPreference(preference);
            }
            if (PEConfigReader.getModule(Feature.Settings).getBool("TestDeviceVisible")) {
                SwitchPreferenceCompat preference = new SwitchPreferenceCompat(this.getPreferenceManager().getContext());
                preference.setIconSpaceReserved(false);
                preference.setTitle(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle"));
                // Same pattern as kiosk mode: the stored flag, or else the config default.
                preference.setDefaultValue(App.preferences.getBoolean(App.TestDeviceEnabledKey, PEConfigReader.getModule(Feature.Settings).getBool("TestDeviceDefaultValue")));
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        // Resets the static reader instance before this handler's config lookups.
                        PEConfigReader.instance = null;
                        // The pre-change checked state is inverted to get the requested value, as
                        // in the kiosk handler.
                        boolean enable = !((SwitchPreferenceCompat) preference).isChecked();
                        if (enable) {
                            // Test-device events use the test-device title as the category and
                            // append the kiosk on/off label constants to it.
                            GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle"),//category
                                    MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOn,
                                    PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle") + MLFGaIntStrings.Settings_KioskModeOnLabel);
                            // The notice appears only when the requested state differs from the
                            // test-device mode the app is currently running in.
                            if (!App.getInstance().testDeviceModeActive) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialogBuilder.setMessage(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceChangedMessage"));
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        } else {
                            GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle"),//category
                                    MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff,
                                    PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle") + MLFGaIntStrings.Settings_KioskModeOffLabel);
                            // When turning test-device mode off, the notice likewise appears only
                            // if the running app currently has test-device mode active.
                            if (App.getInstance().testDeviceModeActive) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialogBuilder.setMessage(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceChangedMessage"));
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        }
                        // Stored after the event and dialog, regardless of branch; there is no
                        // refusal path here, unlike kiosk mode.
                        App.preferences.edit().putBoolean(App.TestDeviceEnabledKey, enable).commit();
                        return true;
                    }
                });
                getPreferenceScreen().addPreference(preference);
            }
            // Closes the common group only if its header was added above.
            if (PEConfigReader.getModule(Feature.Settings).getBool("TestDeviceVisible") || PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible")) {
                Preference separatorPref = new Preference(getActivity());
                separatorPref.setLayoutResource(R.layout.template_settingssep);
                getPreferenceScreen().addPreference(separatorPref);
            }


            // Azure Preferences
            if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableVisible")) {
                // The category heading is a fixed string, not a config or resource value, and is
                // added only together with the cache switch.
                PreferenceCategory cat = new PreferenceCategory(getActivity());
                cat.setTitle("Inhaltssteuerung");
                getPreferenceScreen().addPreference(cat);
                SwitchPreferenceCompat preference = new SwitchPreferenceCompat(this.getPreferenceManager().getContext());
                preference.setIconSpaceReserved(false);
                preference.setTitle(PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle"));
                // The cache switch starts from the stored flag, falling back to the configured
                // default.
                preference.setDefaultValue(App.preferences.getBoolean(App.AzureCacheEnabledKey, PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableDefaultValue")));
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        // Resets the static reader instance before this handler's config lookups.
                        PEConfigReader.instance = null;
                        // The requested value is the inverse of the still-unchanged checked state.
                        boolean enable = !((SwitchPreferenceCompat) preference).isChecked();
                        // Cache toggling only logs an on or off event, with no dialog.
                        if (enable) {
                            GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle"),//category
                                    MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOn,
                                    PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle") + MLFGaIntStrings.Settings_KioskModeOnLabel);
                        } else {
                            GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle"), //category
                                    MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff,
                                    PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle") + MLFGaIntStrings.Settings_KioskModeOffLabel);
                        }
                        // The flag is committed synchronously before the reader is requested again
                        // on the next line.
                        App.preferences.edit().putBoolean(App.AzureCacheEnabledKey, enable).commit();
                        // getInstance(true) runs only after the commit, so anything it reads from
                        // App.preferences already sees the new cache setting.
                        PEConfigReader.getInstance(true);
                        return true;
                    }
                });
                getPreferenceScreen().addPreference(preference);
            }

            // Cache Buttons
            if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateVisible")) {
                // The cache update button hands the work to SettingsActivity.resetAzureCache, so
                // the host must be a SettingsActivity.
                ButtonPreference button = new ButtonPreference(getActivity());
                button.setText(PEConfigReader.getModule(Feature.Settings).getString("AzureCacheUpdateTitle"));
                button.setOnPreferenceClickListener(preference -> {
                    ((SettingsActivity) getActivity()).resetAzureCache();
                    return false;
                });
                getPreferenceScreen().addPreference(button);
            }
            if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearVisible")) {
                // The local-cache button works the same way but calls clearLocalCache on the host
                // activity.
                ButtonPreference button = new ButtonPreference(getActivity());
                button.setText(PEConfigReader.getModule(Feature.Settings).getString("LocalCacheClearTitle"));
                button.setOnPreferenceClickListener(preference -> {
                    ((SettingsActivity) getActivity()).clearLocalCache();
                    return false;
                });
                getPreferenceScreen().addPreference(button);
            }

            // The advanced screen always ends with a separator, even when none of the optional
            // items above were shown.
            Preference separatorPref = new Preference(getActivity());
            separatorPref.setLayoutResource(R.layout.template_settingssep);
            getPreferenceScreen().addPreference(separatorPref);


        }
    }
}
