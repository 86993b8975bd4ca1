/*
 * Runs start-up work once all modules have loaded. It always notifies CacheUtil first. When the
 * device is online it also refreshes chat contacts and the dashboard and menu configuration, then
 * starts the chat and survey services from configuration. When offline, only the cache step runs.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.chat.ChatServiceUtils;
import de.rennemex.mlfbase.utility.config.AskTheExpertConfig;
import de.rennemex.mlfbase.utility.config.AskTheExpertDashboardConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.DashboardConfig;
import de.rennemex.mlfbase.utility.config.SlideInMenuConfig;

public class InitUtils {
    /**
     * A single instance is kept per InitUtils, and initAfterAppStart uses it to refresh contacts.
     */
    private ChatServiceUtils chatContactsServiceUtils = new ChatServiceUtils();

    public void initAfterAppStart() {
        CacheUtil.onAllModulesLoadedComplete();

        if (NetworkStateUtil.isOnline(App.getInstance().getApplicationContext())) {
            this.chatContactsServiceUtils.refreshContacts();
            DashboardConfig.refresh();
            SlideInMenuConfig.refresh();
            refreshChatService();
            refreshSurveyService();
        }
    }

    /**
     * The chat service is started only when ChatConfig reports it as enabled.
     */
    private void refreshChatService() {
        ChatConfig chatConfig = new ChatConfig();
        if (chatConfig.isEnabled()) {
            App.getInstance().initChatService(chatConfig.getChatServiceAppKey(), chatConfig.getChatServiceUrl());
        }
    }

    /**
     * An AskTheExpert feature takes precedence. The AskTheExpertDashboard config is read only when
     * no AskTheExpert feature name is found, and with neither, no survey service is started.
     * Unlike chat, no enabled flag is checked.
     */
    private void refreshSurveyService() {
        String surveyFeatureName = PEConfigReader.getFirstFeatureName(Feature.AskTheExpert);
        if (!TextUtils.isEmpty(surveyFeatureName)) {
            AskTheExpertConfig askTheExpertChatConfig = new AskTheExpertConfig(surveyFeatureName);
            App.getInstance().initSurveyService(askTheExpertChatConfig.getSurveyServiceAppKey(), askTheExpertChatConfig.getSurveyServiceUrl());
        } else {
            surveyFeatureName = PEConfigReader.getFirstFeatureName(Feature.AskTheExpertDashboard);
            if (!TextUtils.isEmpty(surveyFeatureName)) {
                AskTheExpertDashboardConfig askTheExpertDashboardConfig = new AskTheExpertDashboardConfig(surveyFeatureName);
                App.getInstance().initSurveyService(askTheExpertDashboardConfig.getSurveyServiceAppKey(), askTheExpertDashboardConfig.getSurveyServiceUrl());
            }
        }
    }
}
