/*
 * Inherits the list settings and adds only the survey service address and app key, read under the
 * same keys AskTheExpertConfig uses.
 */
package de.rennemex.mlfbase.utility.config;

/** An ask-the-expert dashboard module: the kiosk screen that shows the questions as they come in. */
public class AskTheExpertDashboardConfig extends ListFeatureConfig {

    public AskTheExpertDashboardConfig(String featureName) {
        super(featureName);
    }

    public String getSurveyServiceUrl() { return module.getString("SurveyServiceUrl"); }

    public String getSurveyServiceAppKey() { return module.getString("SurveyServiceAppKey"); }
}
