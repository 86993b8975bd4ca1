/*
 * Adds the survey service address and key, the question form's texts and the detail fields to the
 * list settings it inherits.
 */
package de.rennemex.mlfbase.utility.config;

/** An ask-the-expert module: its list and detail fields and the survey service questions go to. */
public class AskTheExpertConfig extends ListFeatureConfig {

    public AskTheExpertConfig(String featureName) {
        super(featureName);
    }

    /**
     * The service address and app key are returned as stored; nothing here checks them.
     */
    public String getSurveyServiceUrl() { return module.getString("SurveyServiceUrl"); }

    public String getSurveyServiceAppKey() { return module.getString("SurveyServiceAppKey"); }

    /** Comma list of the fields shown as the detail text. */
    public String getDetailsTextFields() { return module.getString("DetailsTextFields"); }

    public String getQuestionPlaceholder() { return module.getString("QuestionPlaceholder"); }

    public String getSendButton() { return module.getString("SendButton"); }

    /**
     * The message bodies used after a send succeeds or fails.
     */
    public String getSendSuccessBody() { return module.getString("SendSuccessBody"); }

    public String getSendErrorBody() { return module.getString("SendErrorBody"); }
}
