/*
 * Decides whether opening a module requires a chat login, and whether the logged-in user may see
 * that module. The constructor reads AuthenticationEnabled and the allowed contact feature names
 * from the module. When the module lists no contacts, it falls back to the chat config's contact
 * features. getAuthState then checks, in order, that chat is enabled, that the user is logged in,
 * and that the user's contact feature is in the allowed list.
 */
package de.rennemex.mlfbase.access;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.chat.SingleContact;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatAuthentication {
    private enum Parameters {
        AuthenticationEnabled,
        AuthAllowedContacts
    }

    private List<String> authAllowedContacts;
    private boolean isAuthenticationEnabled = false;
    private String featureName;
    private ConfigModule currModule;
    private Feature feature;

    /**
     * App, Dashboard and Settings always yield Valid, whatever their auth settings.
     */
    private static List<Feature> FEATURES_WITHOUT_AUTH = Arrays.asList(Feature.App, Feature.Dashboard, Feature.Settings);

    public ChatAuthentication(String moduleName) {
        featureName = moduleName;
        currModule = PEConfigReader.getModuleByString(moduleName);
        // Starts empty, so an unknown module (null config) leaves authentication off and
        // isAuthenticated returning false.
        authAllowedContacts = new ArrayList<>();

        if (currModule != null) {
            isAuthenticationEnabled = currModule.getBoolOrDefault(Parameters.AuthenticationEnabled.name());

            if (isAuthenticationEnabled) {
                authAllowedContacts = getAllowedContacts(currModule);

                // An empty module list is replaced by the chat config's contact features only when
                // chat is enabled. Otherwise the list stays empty, and isAuthenticated returns
                // false for every contact.
                if (authAllowedContacts.isEmpty()) {
                    ChatConfig chatConfig = new ChatConfig();

                    if (chatConfig.isEnabled()) {
                        authAllowedContacts = chatConfig.getContactsFeatures();
                    }
                }
            }
        }
    }

    public boolean isAuthenticationEnabled() { return isAuthenticationEnabled; }

    /**
     * In kiosk mode, each listed name is passed through PEConfigReader.addKioskPrefix before being
     * added to the list.
     */
    private List<String> getAllowedContacts(ConfigModule currModule) {
        if (App.getInstance().kioskModeActive) {
            List<String> featureNames = new ArrayList<String>();

            for (String feature : currModule.getStringListOrNew(ChatAuthentication.Parameters.AuthAllowedContacts.name())) {
                featureNames.add(PEConfigReader.addKioskPrefix(feature));
            }

            return featureNames;
        } else {
            return currModule.getStringListOrNew(ChatAuthentication.Parameters.AuthAllowedContacts.name());
        }
    }

    public boolean isAuthenticated(String contactFeatueName) {
        return authAllowedContacts.contains(contactFeatueName);
    }

    /**
     * Starts as Valid and is narrowed step by step, re-reading the feature type on each call. A
     * logged-in user with no entry in the contact map, or whose contact feature is not allowed,
     * yields UserLoggedOtherPersonList.
     */
    public ChatAuthState getAuthState() {
        ChatAuthState state = ChatAuthState.Valid;
        feature = PEConfigReader.getFeature(featureName);

        if (!FEATURES_WITHOUT_AUTH.contains(feature)) {
            if (isAuthenticationEnabled()) {
                ChatConfig chatConfig = ChatUtil.getChatConfig();

                if (!chatConfig.isEnabled()) {
                    state = ChatAuthState.ChatIsNotEnabled;
                } else {
                    if (!ChatPrefs.getInstance().isLogged()) {
                        state = ChatAuthState.UserNotLogged;
                    } else {
                        SingleContact user = ChatUtil.getContacts().get(ChatPrefs.getInstance().getUser());

                        if (user == null || !isAuthenticated(user.getFeatureName())) {
                            state = ChatAuthState.UserLoggedOtherPersonList;
                        }
                    }
                }
            }
        }

        return state;
    }
}
