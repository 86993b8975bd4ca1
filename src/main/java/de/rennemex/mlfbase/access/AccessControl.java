/*
 * Gathers the access-control settings for one module: the prompt texts, the password, whether a
 * gate applies, and the per-content-group passwords. Each text is read from the module's own
 * config and falls back to the app module's value when the module's value is missing or empty. The
 * constructor also decides whether access control is on. Chat content-group settings can switch it
 * on for the chat module or for modules that require chat authentication. Once per process, the
 * constructor also clears stored acceptances when the app is configured to ask every time.
 */
package de.rennemex.mlfbase.access;

import android.content.SharedPreferences;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccessControl {
    /**
     * App-level config. It supplies the fallback strings and the AccessControlOnce flag.
     */
    private ConfigModule appModule;
    private ConfigModule currModule;

    /**
     * Maps each content-group name to its password, as read from the module wrapper. The helper
     * checks entered and saved passwords against it when it is non-empty.
     */
    private HashMap<String, String> groupPwd;

    private boolean isAccessEnabled;
    private boolean areContentGroupsEnabled;

    private ConfigModuleWrapper configWrapper;

    /**
     * Config key names. Each constant's name() is looked up directly in a ConfigModule, so
     * renaming a constant changes the key that is read.
     */
    public enum Parameters {
        AccessControlNo,
        AccessControlYes,
        AccessControlText,
        AccessControlHint,
        AccessControlPwd,
        AccessControlFailed,
        AccessControlTitle,
        AccessControlEnabled,
        AccessControlOnce,
        AccessControlContentGroups
    }

    public AccessControl(String moduleName) {
        appModule = PEConfigReader.getAppModule();
        currModule = PEConfigReader.getModuleByString(moduleName);
        configWrapper = new ConfigModuleWrapper(moduleName);
        groupPwd = configWrapper.getContentGroupsPwd();

        isAccessEnabled = configWrapper.isAccessControlEnabled();
        areContentGroupsEnabled = configWrapper.areContentGroupsEnabled();

        // When the module itself has no gate, the gate can still be switched on by chat content
        // groups. This happens either because the module is the chat feature or because the module
        // requires chat authentication.
        if (!isAccessEnabled) {
            if (PEConfigReader.getFeature(moduleName) == Feature.Chat) {
                ChatConfig chatConfig = new ChatConfig();
                isAccessEnabled = chatConfig.areContentGroupsEnabled();
            } else {
                ChatAuthentication chatAuth = new ChatAuthentication(moduleName);

                if (chatAuth.isAuthenticationEnabled()) {
                    ChatConfig chatConfig = new ChatConfig();
                    isAccessEnabled = chatConfig.areContentGroupsEnabled();
                }
            }
        }

        // App.AccessControlSettingsUpdated is process-wide. Stored acceptances are therefore
        // cleared at most once per run, by the first AccessControl built. Later instances skip
        // this step, even for other modules.
        if (!App.AccessControlSettingsUpdated) {
            if (shouldAlwaysCheckPermissions()) {
                removeAccessControlSettings();
            }
            App.AccessControlSettingsUpdated = true;
        }
    }

    /**
     * Clears acceptances only when AccessControlOnce is present and false. Unlike
     * shouldAlwaysCheckPermissions, this method also requires the key to exist.
     */
    public void removeAccessControlSettings() {
        if (appModule.hasKey(AccessControl.Parameters.AccessControlOnce.name())) {
            if (!appModule.getBool(AccessControl.Parameters.AccessControlOnce.name())) {
                removeAcceptedSettings();
            }
        }
    }

    /**
     * Deletes every preference whose key starts with either acceptance prefix. The per-feature
     * passwords, the shared "App" password and all accepted-text flags are removed together. Keys
     * are collected first and removed afterwards.
     */
    public static void removeAcceptedSettings() {
        ArrayList<String> keyToRemove = new ArrayList<String>();
        if (App.preferences.getAll() != null) {
            for (Map.Entry<String, ?> entry : App.preferences.getAll().entrySet()) {
                String key = entry.getKey();
                if (key.startsWith(App.WasAccessControlAcceptedKey) || key.startsWith(App.AccessControlAcceptedPassword)) {
                    keyToRemove.add(key);
                }
            }

            if (!keyToRemove.isEmpty()) {
                for (String k : keyToRemove) {
                    SharedPreferences.Editor editor = App.preferences.edit();
                    editor.remove(k);
                    editor.apply();
                    editor.commit();
                }
            }
        }
    }

    /**
     * True when the resolved password (module first, then app) is non-empty. An app-wide password
     * therefore gates every module that has access control enabled.
     */
    public boolean hasPassword() {
        String pwd = getPassword();
        return !TextUtils.isEmpty(pwd);
    }

    public boolean shouldAlwaysCheckPermissions() {
        return !appModule.getBool(Parameters.AccessControlOnce.name());
    }

    public boolean isAccessEnabled() {
        return isAccessEnabled;
    }

    public String getPositive() {
        return getString(Parameters.AccessControlYes);
    }

    /**
     * Checks only the module's own value, with no app fallback. The helper uses this to decide
     * whether an entered password is also stored under the shared "App" key.
     */
    public boolean IsModulePasswordEmpty() {
        return !currModule.hasKey(Parameters.AccessControlPwd.name()) || TextUtils.isEmpty(currModule.getString(Parameters.AccessControlPwd.name()));
    }

    public String getNegative() {
        return getString(Parameters.AccessControlNo);
    }

    public String getText() {
        return getString(Parameters.AccessControlText);
    }

    public String getPassword() {
        return getString(Parameters.AccessControlPwd);
    }

    public String getTitle() {
        return getString(Parameters.AccessControlTitle);
    }

    public String getHint() {
        return getString(Parameters.AccessControlHint);
    }

    public String getFailed() {
        return getString(Parameters.AccessControlFailed);
    }

    public HashMap<String, String> getContentGroups() {
        return groupPwd;
    }

    public boolean hasContentGroups() {
        return !groupPwd.isEmpty();
    }

    public boolean areContentGroupsEnabled() { return areContentGroupsEnabled; }

    /**
     * The module value wins only when it is present and non-empty. For example, a module whose
     * AccessControlYes is an empty string still shows the app's AccessControlYes text.
     */
    private String getString(Parameters param) {
        if (currModule.hasKey(param.name()) && !TextUtils.isEmpty(currModule.getString(param.name()))) {
            return currModule.getString(param.name());
        } else {
            return appModule.getString(param.name());
        }
    }

}
