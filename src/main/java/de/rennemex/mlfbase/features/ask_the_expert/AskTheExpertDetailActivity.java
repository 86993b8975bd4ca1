/*
 * Shows one AskTheExpert entry and sends the user's question about it through the survey Retrofit
 * service. onCreate builds the config from the caller's feature name, finds the entry in the
 * feature cache by its article GUID and keeps the entry's ArticleNumber in expertId as the
 * recipient. The send button calls sendQuestion, which disables the button until the asynchronous
 * reply arrives. On success the field is cleared and the success dialog is shown. An unsuccessful
 * HTTP code, a network failure and an exception while building the call all end in sendFailed. The
 * config, expertId and the two views are fields because the Retrofit callback still needs them
 * after onCreate has returned.
 */
package de.rennemex.mlfbase.features.ask_the_expert;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Created.CreateMessageData;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.MD5Util;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.config.AskTheExpertConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One entry of an AskTheExpert module (extras CALLER_FEATURENAME, ARTICLEGUID): its title and
 * detail text, and a field to send a question to it through the survey service. The question goes
 * from this device (App.UniqueID) to the entry's article number.
 */
public class AskTheExpertDetailActivity extends BaseAppCompatActivity {

    private AskTheExpertConfig config;
    /**
     * ArticleNumber of the shown entry; it is the message recipient and also goes into the message
     * hash.
     */
    private String expertId;
    private EditText questionEdit;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_the_expert_detail);

        String featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new AskTheExpertConfig(featureName);
        setTitle(config.getTitle());
        setBackgroundColor();
        trackViewGA();

        JsonObject item = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.AskTheExpert, featureName),
                getIntent().getStringExtra("ARTICLEGUID"));
        expertId = JsonUtils.getString(item, "ArticleNumber");

        TextView textTitle = findViewById(R.id.textMaintitle);
        TextView textContent = findViewById(R.id.textView);
        textTitle.setTextColor(appConfig.getFontColor());
        textContent.setTextColor(appConfig.getFontColor());
        textTitle.setText(JsonUtils.getString(item, config.getDetailsTitleField(), ""));
        // The detail text is HTML: getDetailText joins the values with <br>, and fromHtml turns
        // that into line breaks.
        textContent.setText(HtmlUtil.fromHtml(getDetailText(item)));

        questionEdit = findViewById(R.id.questionEdit);
        questionEdit.setHint(config.getQuestionPlaceholder());
        sendButton = findViewById(R.id.questionSendButton);
        sendButton.setText(config.getSendButton());
        sendButton.setOnClickListener(view -> {
            String question = questionEdit.getText().toString();
            // An empty field sends nothing, but whitespace-only text has a length above zero and
            // is sent.
            if (!TextUtils.isEmpty(question)) {
                sendQuestion(question);
            }
        });
    }

    /** The fields of DetailsTextFields that the entry has, joined with line breaks. */
    private String getDetailText(JsonObject item) {
        // Example: DetailsTextFields "Name, Bio, Phone" with an empty Phone value gives
        // "<name><br><bio>". The separator is added only between found values, so the text never
        // starts or ends with <br>.
        StringBuilder text = new StringBuilder();
        String fields = config.getDetailsTextFields();
        if (TextUtils.isEmpty(fields)) {
            return "";
        }
        // trim() allows spaces after the commas in the configured list.
        for (String field : fields.split(",")) {
            String value = JsonUtils.getString(item, field.trim());
            if (!TextUtils.isEmpty(value)) {
                if (text.length() > 0) {
                    text.append("<br>");
                }
                text.append(value);
            }
        }
        return text.toString();
    }

    private void sendQuestion(final String question) {
        // Disabled first, so a second tap cannot send the same question while the request is
        // pending; every outcome enables it again.
        sendButton.setEnabled(false);
        try {
            // The device's UniqueID is the sender. The hash is built from the same sender,
            // expertId and question that go into the body.
            String senderId = App.getInstance().UniqueID;
            App.getInstance().getSurveytRetrofit().create(MessageService.class).create(
                    new MessageBody(App.getInstance().APIKey, senderId, "", expertId, question,
                            MD5Util.createMessageHash(senderId, expertId, question)))
                    .enqueue(new Callback<CreateMessageData>() {
                        @Override
                        public void onResponse(Call<CreateMessageData> call, Response<CreateMessageData> response) {
                            // Any code that ChatHttpStatusCode does not accept as success goes to
                            // sendFailed, the same as a network failure.
                            if (ChatHttpStatusCode.isSuccess(response.code())) {
                                GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.AskTheExpertSendMessageAction, MLFGaIntStrings.ChatSuccessLabel);
                                questionEdit.setText("");
                                sendButton.setEnabled(true);
                                AlertDialogHelper.showDialog(AskTheExpertDetailActivity.this, config.getTitle(), config.getSendSuccessBody(), appConfig.getOkButtonText(), null);
                            } else {
                                sendFailed();
                            }
                        }

                        @Override
                        public void onFailure(Call<CreateMessageData> call, Throwable t) {
                            sendFailed();
                        }
                    });
        } catch (Exception ex) {
            Logger.LogError(ex.getMessage());
            sendFailed();
        }
    }

    /** The question stays in the field, so it can be sent again. */
    private void sendFailed() {
        GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.AskTheExpertSendMessageAction, MLFGaIntStrings.AskTheExpertNotPossibleLabel);
        sendButton.setEnabled(true);
        AlertDialogHelper.showDialog(this, config.getTitle(), config.getSendErrorBody(), appConfig.getOkButtonText(), null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }

    private void trackViewGA() {
        // The screen name is the analytics title with the details suffix appended.
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.DetailsSuffix, config.getTitle());
    }
}
