/*
 * Covers the ask-the-expert flow against StandIn. A visitor picks a topic from the list and sends
 * a question, which the survey service then stores. The kiosk dashboard lists one topic's
 * questions and follows the Add and Delete pushes. onNewMessage is also fed messages directly to
 * check add, update, delete and the filtering by topic. Each test starts the server itself and
 * uses Chat.startApp to load the config, contacts and the module before any screen opens.
 */
package de.rennemex.mlfbase.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDashboardDetailActivity;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDashboardListActivity;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDetailActivity;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertListActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.ask_the_expert.enums.Action;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The topics of an ask-the-expert module, a question sent from a topic's detail,
 * and the kiosk screen that lists a topic's questions and follows the survey pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class AskTheExpertTest {
    /**
     * Assigned at the start of each test and stopped in tearDown.
     */
    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Inflates every row through the adapter with a null convertView and reads the given text
     * view. The result is in adapter order, and an empty adapter gives an empty list.
     */
    private static List<String> rowTexts(Activity screen, int listId, int textId) {
        ListView list = screen.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void aTopicFromTheListTakesAQuestionToTheSurveyService() {
        standIn = StandIn.start();
        Chat.startApp(standIn, Feature.AskTheExpert, "Expertenfragen");
        Intent tile = StandIn.openTile("Expertenfragen");
        assertEquals(AskTheExpertListActivity.class.getName(), tile.getComponent().getClassName());

        AskTheExpertListActivity list = StandIn.open(AskTheExpertListActivity.class, tile);
        assertEquals("Fragen an die Experten", list.getTitle().toString());
        assertEquals(Arrays.asList("Regional einkaufen", "Die neue Kasse", "Haltbarkeit verstehen"), rowTexts(list, R.id.list, R.id.mainText));
        ListView rows = list.findViewById(R.id.list);
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent topic = StandIn.nextStartedActivity();
        assertEquals(AskTheExpertDetailActivity.class.getName(), topic.getComponent().getClassName());

        AskTheExpertDetailActivity detail = StandIn.open(AskTheExpertDetailActivity.class, topic);
        assertEquals("Regional einkaufen", StandIn.text(detail, R.id.textMaintitle));
        assertTrue(StandIn.text(detail, R.id.textView).startsWith("Anna Becker, Einkauf Obst und Gemüse"));
        ((EditText) detail.findViewById(R.id.questionEdit)).setText("Gibt es Spargel aus der Region?");
        // The click sends the question set just before it.
        detail.findViewById(R.id.questionSendButton).performClick();

        // null accepts any dialog that is showing, since none was shown before this point.
        AlertDialog sent = Chat.awaitDialog(null);
        assertEquals("Vielen Dank! Ihre Frage wurde gesendet.", Chat.message(sent));
        // The question must reach the survey service addressed to receiver E1, and messagesOf
        // reads it back from there.
        assertEquals(Arrays.asList("Gibt es Spargel aus der Region?"), Chat.messagesOf(standIn, "/survey", "E1"));
        // The input field is emptied after a successful send.
        assertEquals("", ((EditText) detail.findViewById(R.id.questionEdit)).getText().toString());
    }

    @Test
    public void theKioskScreenListsATopicsQuestionsAndFollowsTheSurveyPushes() {
        standIn = StandIn.start();
        // Set before startApp, because startApp is what loads the config.
        standIn.setKey("config/00-App.json", "PushEnabled", true);
        Chat.startApp(standIn, Feature.AskTheExpertDashboard, "Kiosk_Fragenwand");
        App.getInstance().kioskModeActive = true;
        // Created before the list opens, so it is part of the initial load. Its id is kept for the
        // Delete push at the end.
        int first = Chat.send(standIn, "/survey", "geraet-1", "E2", "Geht Kartenzahlung?");

        Intent intent = new Intent(App.getInstance(), AskTheExpertDashboardListActivity.class);
        intent.putExtra("CALLER_FEATURENAME", "Kiosk_Fragenwand");
        AskTheExpertDashboardListActivity list = StandIn.open(AskTheExpertDashboardListActivity.class, intent);
        ListView rows = list.findViewById(R.id.list);
        // Position 1 is "Die neue Kasse", the topic whose questions are sent to receiver E2 here.
        rows.getAdapter().getView(1, null, rows).performClick();
        Intent topic = StandIn.nextStartedActivity();
        assertEquals(AskTheExpertDashboardDetailActivity.class.getName(), topic.getComponent().getClassName());

        AskTheExpertDashboardDetailActivity detail = StandIn.open(AskTheExpertDashboardDetailActivity.class, topic);
        assertEquals("Die neue Kasse", StandIn.text(detail, R.id.textMaintitle));
        // The topic's questions arrive after the screen opens, so their count is awaited.
        StandIn.awaitMain(() -> rowTexts(detail, R.id.questionsList, R.id.questionText).size() == 1);

        int second = Chat.send(standIn, "/survey", "geraet-2", "E2", "Kann ich mit dem Handy bezahlen?");
        int other = Chat.send(standIn, "/survey", "geraet-2", "E1", "Frage zu einem anderen Thema");
        // This push is for a question addressed to E1, another topic. It is sent first so that the
        // count of two that follows also proves it was ignored, not just late.
        Chat.push("peack-type", "AskTheExpert", "peack-featureitemid", String.valueOf(other), "peack-action", "Add");
        Chat.push("peack-type", "AskTheExpert", "peack-featureitemid", String.valueOf(second), "peack-action", "Add");
        StandIn.awaitMain(() -> rowTexts(detail, R.id.questionsList, R.id.questionText).size() == 2);
        assertEquals(Arrays.asList("Geht Kartenzahlung?", "Kann ich mit dem Handy bezahlen?"), rowTexts(detail, R.id.questionsList, R.id.questionText));

        // A Delete push naming the first question's id must remove that row.
        Chat.push("peack-type", "AskTheExpert", "peack-featureitemid", String.valueOf(first), "peack-action", "Delete");
        StandIn.awaitMain(() -> rowTexts(detail, R.id.questionsList, R.id.questionText).size() == 1);
        assertEquals(Arrays.asList("Kann ich mit dem Handy bezahlen?"), rowTexts(detail, R.id.questionsList, R.id.questionText));
    }

    @Test
    public void onNewMessageAddsUpdatesAndDeletesTheTopicsQuestions() {
        standIn = StandIn.start();
        Chat.startApp(standIn, Feature.AskTheExpertDashboard, "Kiosk_Fragenwand");
        Intent intent = new Intent(App.getInstance(), AskTheExpertDashboardDetailActivity.class);
        intent.putExtra("CALLER_FEATURENAME", "Kiosk_Fragenwand");
        intent.putExtra("ARTICLEGUID", "e5a70000-0003-4e11-9f20-000000000003");
        AskTheExpertDashboardDetailActivity detail = StandIn.open(AskTheExpertDashboardDetailActivity.class, intent);

        // Messages are passed in directly, with no server call. Only those addressed to E3, this
        // screen's topic, are expected to show.
        detail.onNewMessage(question(1, "E3", "Was heißt mindestens haltbar?"), Action.Add);
        detail.onNewMessage(question(2, "E3", "Darf man es danach noch essen?"), Action.Add);
        // Update on id 1 replaces that question's text in place, so it stays ahead of id 2.
        detail.onNewMessage(question(1, "E3", "Was heißt „mindestens haltbar bis“?"), Action.Update);
        detail.onNewMessage(question(3, "E1", "Anderes Thema"), Action.Add);
        // Lets the posted list updates run before the rows are read.
        StandIn.idle();
        assertEquals(Arrays.asList("Was heißt „mindestens haltbar bis“?", "Darf man es danach noch essen?"),
                rowTexts(detail, R.id.questionsList, R.id.questionText));

        // A delete carries only the id; neither receiver nor text is set.
        ChatMessage deleted = new ChatMessage();
        deleted.setID(2);
        detail.onNewMessage(deleted, Action.Delete);
        StandIn.idle();
        assertEquals(Arrays.asList("Was heißt „mindestens haltbar bis“?"), rowTexts(detail, R.id.questionsList, R.id.questionText));
    }

    private static ChatMessage question(int id, String topic, String text) {
        ChatMessage message = new ChatMessage();
        message.setID(id);
        message.setReceiverId(topic);
        message.setMessage(text);
        return message;
    }
}
