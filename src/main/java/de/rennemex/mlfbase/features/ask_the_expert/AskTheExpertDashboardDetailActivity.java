/*
 * Keeps the shown questions in one list that only onNewMessage changes, always on the UI thread,
 * and the adapter reads straight from that list. onCreate finds the entry by ARTICLEGUID in the
 * cached module data, takes its ArticleNumber as the expert id, and requests that id's messages.
 * The response is replayed into onNewMessage as Add actions in reverse order. While resumed, the
 * activity registers itself with App as the screen activity and clears that on pause. The empty
 * view shows until the first question arrives.
 */
package de.rennemex.mlfbase.features.ask_the_expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.MyMessagesData;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.ask_the_expert.enums.Action;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.config.AskTheExpertDashboardConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The questions sent to one entry of an AskTheExpertDashboard module (extras CALLER_FEATURENAME,
 * ARTICLEGUID), oldest first. They are fetched from the survey service on start; survey pushes
 * then add, update or delete single questions through onNewMessage while this screen is in front.
 */
public class AskTheExpertDashboardDetailActivity extends BaseAppCompatActivity {

    private AskTheExpertDashboardConfig config;
    /**
     * The entry's ArticleNumber. It is the key for the request and also filters out pushed
     * messages meant for another receiver.
     */
    private String expertId;
    /**
     * Changed only inside onNewMessage's UI-thread task, so it never changes while the adapter is
     * reading it.
     */
    private final List<ChatMessage> questions = new ArrayList<>();
    private QuestionsAdapter adapter;
    private ListView questionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_the_expert_dashboard_detail);

        String featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new AskTheExpertDashboardConfig(featureName);
        setTitle(config.getTitle());
        setBackgroundColor();
        trackViewGA();

        JsonObject item = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.AskTheExpertDashboard, featureName),
                getIntent().getStringExtra("ARTICLEGUID"));
        expertId = JsonUtils.getString(item, "ArticleNumber");

        TextView textTitle = findViewById(R.id.textMaintitle);
        textTitle.setTextColor(appConfig.getFontColor());
        textTitle.setText(JsonUtils.getString(item, config.getDetailsTitleField(), ""));

        questionsList = findViewById(R.id.questionsList);
        questionsList.setEmptyView(findViewById(R.id.questionsEmpty));
        adapter = new QuestionsAdapter();
        questionsList.setAdapter(adapter);

        loadQuestions();
    }

    private void loadQuestions() {
        try {
            // The try covers only building and enqueuing the call; exceptions thrown inside the
            // callbacks are not caught by it.
            App.getInstance().getSurveytRetrofit().create(MessageService.class).myMessages(App.getInstance().APIKey, expertId)
                    .enqueue(new Callback<MyMessagesData>() {
                        @Override
                        public void onResponse(Call<MyMessagesData> call, Response<MyMessagesData> response) {
                            // A non-success code is dropped silently and the list stays as it was.
                            if (ChatHttpStatusCode.isSuccess(response.code())) {
                                List<ChatMessage> messages = ChatMessage.mapMy(response.body().getMessages());
                                // the service lists the newest first
                                for (int i = messages.size() - 1; i >= 0; i--) {
                                    // Replaying through Add reuses the receiver check and the
                                    // duplicate check, so a question that a push already added is
                                    // not listed twice. For example, ids [3,2,1] from the service
                                    // are added as 1, 2, 3.
                                    onNewMessage(messages.get(i), Action.Add);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<MyMessagesData> call, Throwable t) {
                            Logger.LogDebug("onFailure in AskTheExpertDashboard: " + t.getMessage());
                        }
                    });
        } catch (Exception ex) {
            Logger.LogError(ex.getMessage());
        }
    }

    /**
     * Add appends a question to this entry that is not shown yet, Update replaces the shown one
     * with the same id (or appends it), Delete removes it by id.
     */
    public void onNewMessage(final ChatMessage message, final Action action) {
        // Callers may be on any thread. All list work is posted to the UI thread so that the list
        // and the adapter stay in step.
        runOnUiThread(() -> {
            // The index is looked up inside the posted task, so it matches the list at the moment
            // the change is applied.
            int index = indexOf(message.getID());
            // Delete skips the receiver check, so any shown question with that id is removed.
            if (action == Action.Delete) {
                if (index >= 0) {
                    questions.remove(index);
                }
            } else if (action == Action.Add || action == Action.Update) {
                if (!expertId.equals(message.getReceiverId())) {
                    return;
                }
                // An Add for an id that is already shown is ignored, so repeated or replayed
                // messages do not duplicate. An Update for an id not yet shown falls through and
                // is appended.
                if (index >= 0) {
                    if (action == Action.Update) {
                        questions.set(index, message);
                    }
                } else {
                    questions.add(message);
                }
            }
            // A message for another receiver returns earlier, so nothing is redrawn for it. Every
            // other action redraws the list and scrolls to the last question, which is the newest.
            adapter.notifyDataSetChanged();
            questionsList.setSelection(adapter.getCount() - 1);
        });
    }

    /**
     * A linear search by message id; returns -1 when the id is absent.
     */
    private int indexOf(int messageId) {
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getID() == messageId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Survey pushes reach only the screen registered here.
        App.getInstance().setScreenActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing on pause stops pushes from reaching this screen while it is not in front.
        App.getInstance().setScreenActivity(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }

    private void trackViewGA() {
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.DetailsSuffix, config.getTitle());
    }

    private class QuestionsAdapter extends BaseAdapter {
        /**
         * One formatter per adapter, used only from getView on the UI thread. SimpleDateFormat is
         * not thread-safe, so it must stay confined to that thread.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The message id serves as the item id.
            return questions.get(position).getID();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, and every field is set below, so no old text
            // remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(AskTheExpertDashboardDetailActivity.this)
                        .inflate(R.layout.list_item_ask_the_expert_question, parent, false);
            }
            ChatMessage question = questions.get(position);
            TextView text = convertView.findViewById(R.id.questionText);
            TextView date = convertView.findViewById(R.id.questionDate);
            text.setText(question.getMessage());
            text.setTextColor(appConfig.getFontColor());
            // A question without a created time shows an empty date rather than one left over from
            // a recycled row.
            date.setText(question.getCreated() != null ? timeFormat.format(question.getCreated()) : "");
            date.setTextColor(appConfig.getFontColor2());
            return convertView;
        }
    }
}
