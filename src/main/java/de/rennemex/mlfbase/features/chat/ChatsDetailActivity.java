/*
 * Shows the message thread with one chat partner and lets the user send new messages to that
 * partner. onCreate resolves the partner from the intent extra, sets the title from the matching
 * contact entry, builds the controls and fills the list from cached history. It then asks the chat
 * server whether the partner is reachable and enables or locks the input. Sending locks the input
 * and shows a progress dialog; the asynchronous reply either caches and appends the message or
 * opens a retry dialog that calls sendMessage again. While resumed, the activity is registered
 * with App as the current screen activity, and the public onNewMessage appends incoming messages
 * for this partner.
 */
package de.rennemex.mlfbase.features.chat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.chat.adapter.ChatsDetailAdapter;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Created.CreateMessageData;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.MD5Util;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.chat.SingleContact;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChatsDetailActivity  extends BaseAppCompatActivity {

    private AppConfig appConfig;

    private ChatConfig chatConfig;
    private ContactsConfig contactConfig;
    private ChatsDetailAdapter adapter;
    private ListView messagesContainer;
    private Button sendBtn;
    private EditText messageEdit;
    private TextView notAvailable;

    /**
     * Read from the "ARTICLENUMBER" extra; used as the key into ChatUtil.getContacts(), as the
     * recipient when sending, and as the filter for incoming messages in onNewMessage.
     */
    private String partnerId;
    /**
     * Null when no contact is stored under partnerId; then the default title stays and
     * contactConfig and item remain null.
     */
    private SingleContact partner;

    private List<ChatMessage> chatHistory;

    private ChatUtil chatUtil;

    /**
     * Contact JSON matched by the partner's user id; when null the title is not replaced and the
     * contact-details menu action does nothing.
     */
    private JsonObject item;

    private ProgressBarWithTextHandler progressTextDialog;

    public String getPartnerId() {
        return partnerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chats_detail);

        this.partnerId = getIntent().getStringExtra("ARTICLENUMBER");
        partner = ChatUtil.getContacts().get(partnerId);
        this.chatConfig = ChatUtil.getChatConfig();
        chatUtil = new ChatUtil();
        this.appConfig = new AppConfig();

        // Needs chatConfig, so it is created after the config is loaded.
        progressTextDialog = new ProgressBarWithTextHandler(this, chatConfig.getSendingMessage());

        // finish() does not return, so the rest of onCreate still runs, including initControls and
        // the availability request.
        if (!this.chatConfig.isEnabled()) {
            this.finish();
        }

        // The default title is set first and replaced only if a matching contact item is found
        // that has a title.
        this.setTitle(this.chatConfig.getUnknownContactname());
        // Comparing a freshly constructed object with null is always true, so only partner decides
        // this branch and the expression also assigns contactConfig.
        if (partner != null && (contactConfig = new ContactsConfig(partner.getFeatureName())) != null) {
            item = JsonUtils.findItemByArticleNumber(ChatUtil.getChatContacts(partner.getFeatureName(), false), partner.getUserId());
            if (item != null) {
                // The title field name comes from the contact config, and the unknown-contact name
                // is passed as the fallback value.
                this.setTitle(JsonUtils.getString(item, contactConfig.getDetailsTitleField(), chatConfig.getUnknownContactname()));
            }
        }

        trackViewGA();

        this.initControls();

        // Runs after initControls because its callback touches messagesContainer, messageEdit,
        // sendBtn and notAvailable.
        checkIfContactAvailable();

        //set that messages of this contact were read
        chatUtil.updateUnreadMessages(partnerId);
    }


    /**
     * Asynchronous: a success status enables the input, while any other status enables it only if
     * the config allows chatting with users who are not logged in, and shows the banner. On a
     * network failure nothing changes, so the controls keep their layout state. Exceptions thrown
     * while building the call are only logged.
     */
    public void checkIfContactAvailable() {
        try {
            Retrofit retrofit = App.getInstance().getChatRetrofit();

            ContactService service = retrofit.create(ContactService.class);
            Call<ResponseBody> call = service.isAvailable(App.getInstance().APIKey, partnerId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // the contact can be reached
                    if (ChatHttpStatusCode.isSuccess(response.code())) {
                        setMessageContainerEnabled(true);
                    }
                    // the contact can not be reached
                    else {
                        setMessageContainerEnabled(chatConfig.allowChatWithNotLoggedInUser());
                        showTextNotAvailable();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
        catch (Exception ex) {
            Logger.LogError(ex.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //show the contact-details action
        getMenuInflater().inflate(R.menu.chat_contacts_details, menu);

        //mark them with the configured color
        MenuItem mi = menu.findItem(R.id.action_contact_details);
        // The null check covers a menu resource without this item; the icon is tinted with the
        // module's NavBarFontColor.
        if (mi != null) {
            Drawable d = mi.getIcon();
            DrawableUtil.applyColorFilter(d, PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor"));
            mi.setIcon(d);
        }
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //a menu item on the right side of the toolbar was clicked
        // -> navigate to contacts-details
        if (item.getItemId() == R.id.action_contact_details) {
            // Without a matched contact item, the click is ignored but still passed to super.
            if (this.item != null) {
                Intent intent = new Intent(this, ContactsDetailActivity.class);
                // The details screen is opened by the item's ArticleGuid and also receives a
                // hide-link flag and the partner's feature name.
                intent.putExtra("ARTICLEGUID", this.item.getAsJsonObject().get("ArticleGuid").getAsString());
                intent.putExtra("HIDE_LINK_TO_DETAILS", true);
                intent.putExtra("CALLER_FEATURENAME", partner.getFeatureName());
                this.startActivity(intent);
            }
        }
        // Delegates to super for every item, including the handled one.
        return super.onOptionsItemSelected(item);
    }


    private void showTextNotAvailable() {
        notAvailable.setText(chatConfig.getErrorContactNotAvailable());
        notAvailable.setTextColor(chatConfig.getFontColorError());
        notAvailable.setBackgroundColor(chatConfig.getBackColorError());
        notAvailable.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the list, the edit field and the button together; sendMessage uses it to block
     * further input while a send is pending.
     */
    private void setMessageContainerEnabled(boolean enabled) {
        messagesContainer.setEnabled(enabled);
        messageEdit.setEnabled(enabled);
        sendBtn.setEnabled(enabled);
    }

    /**
     * Must run before any network callback, because it looks up the views and also calls
     * loadHistory, which needs messagesContainer.
     */
    private void initControls() {
        messagesContainer = findViewById(R.id.messagesContainer);
        messageEdit = findViewById(R.id.messageEdit);
        sendBtn = findViewById(R.id.chatSendButton);

        sendBtn.setText(chatConfig.getSendButton());

        notAvailable = findViewById(R.id.not_available);

        messagesContainer.setBackground(new ColorDrawable(chatConfig.getBackColor()));
        messageEdit.setBackground(new ColorDrawable(Color.WHITE));
        sendBtn.setTextColor(appConfig.getToolbarFontColor());
        sendBtn.setBackground(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.container).setBackgroundColor(appConfig.getToolbarBackColor());

        messageEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The send button is hidden while the field is empty and shown otherwise; until
                // the first edit, its visibility comes from the layout.
                sendBtn.setVisibility(!TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);

            }
        });

        loadHistory();

        sendBtn.setOnClickListener(view -> {
            String messageText = messageEdit.getText().toString();
            // Guards against sending empty text, for example when the button is still visible
            // before the first edit.
            if (TextUtils.isEmpty(messageText)) {
                return;
            }
            sendMessage(messageText);
        });

    }

    /**
     * Appends to the adapter, refreshes it and jumps to the newest row.
     */
    public void displayMessage(ChatMessage message) {
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    private void scroll() {
        // Selects the last position, e.g. with 5 rows it selects index 4.
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    /**
     * Creates a new adapter on every call, so onRestart rebuilds the list from the cache instead
     * of appending duplicates.
     */
    private void loadHistory() {
        // get chat history
        chatHistory = chatUtil.getAllFromCache(true, partnerId);

        adapter = new ChatsDetailAdapter(this, new ArrayList<>());
        messagesContainer.setAdapter(adapter);

        // If displaying a message throws, the error is logged and the messages added before it
        // stay visible.
        try {
            for (int i = 0; i < chatHistory.size(); i++) {
                displayMessage(chatHistory.get(i));
            }
        } catch (Exception ex) {
            Logger.LogError(ex.getMessage());
        }
    }

    /**
     * Locks input and shows the progress dialog before the request, so a second send cannot start
     * while one is pending.
     */
    public void sendMessage(String messageText) {
        setMessageContainerEnabled(false);
        showProgressTextDialog();

        try {
            Retrofit retrofit = App.getInstance().getChatRetrofit();

            MessageService service = retrofit.create(MessageService.class);

            // The sender's display name is looked up in the contacts under the user's own id and
            // is sent as an empty string if there is none.
            SingleContact contact = ChatUtil.getContacts().get(ChatPrefs.getInstance().getUser());
            String userName = contact != null ? contact.getUserName() : "";

            // The body carries the API key, sender id and name, recipient, text and an MD5-based
            // hash built from sender, recipient and text.
            Call<CreateMessageData> call = service.create(
                    new MessageBody(
                            App.getInstance().APIKey,
                            ChatPrefs.getInstance().getUser(),
                            userName,
                            partnerId,
                            messageText, MD5Util.createMessageHash(ChatPrefs.getInstance().getUser(), partnerId, messageText)
                    )
            );
            call.enqueue(new Callback<CreateMessageData>() {
                @Override
                public void onResponse(Call<CreateMessageData> call, Response<CreateMessageData> response) {
                    // The dialog is hidden for every response, before the status is checked.
                    hideProgressTextDialog();
                    if (ChatHttpStatusCode.isSuccess(response.code())) {
                        GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatSendMessageAction, MLFGaIntStrings.ChatSuccessLabel);

                        // On a success status the body is used directly for the message id and
                        // timestamp.
                        CreateMessageData value = response.body();

                        ChatMessage msg = new ChatMessage();
                        msg.setMe(true);
                        msg.setID(value.getMessageId());
                        msg.setMessage(messageText);
                        msg.setPartnerId(partnerId);
                        try {
                            // The server timestamp is parsed; if parsing fails, the local current
                            // time is used.
                            msg.setCreated(ChatMessage.mapDate(value.getCreated()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // nothing we can do then
                            msg.setCreated(new Date());
                        }

                        // Cached before it is displayed, so a later loadHistory includes the sent
                        // message.
                        chatUtil.addToCache(msg);
                        // Clearing the text fires the watcher, which hides the send button again.
                        messageEdit.setText("");
                        setMessageContainerEnabled(true);
                        displayMessage(msg);
                    }
                    else {
                        // The input stays locked here; the retry dialog either resends or unlocks
                        // it.
                        GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatSendMessageAction, MLFGaIntStrings.ChatSendMessageNotPossibleLabel);

                        showErrorMessage(messageText);
                    }
                }

                @Override
                public void onFailure(Call<CreateMessageData> call, Throwable t) {
                    // Network failures unlock the input before offering a retry.
                    hideProgressTextDialog();
                    setMessageContainerEnabled(true);
                    showErrorMessage(messageText);
                }
            });
        }
        catch (Exception ex) {
            // Exceptions thrown while building the service or call are handled like a network
            // failure.
            hideProgressTextDialog();
            setMessageContainerEnabled(true);
            showErrorMessage(messageText);
        }
    }

    /**
     * YES tracks a retry and calls sendMessage again with the same text, which locks the input
     * again; any other result unlocks it.
     */
    private void showErrorMessage(String sendingText) {
        AlertDialogHelper.showDialog(this, result -> {
                    if (result == DialogResult.YES) {
                        GA.trackView(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatSendMessageAgainLabel, MLFGaIntStrings.ChatSendMessageAgainLabel);
                        GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatSendMessageAction, MLFGaIntStrings.ChatSendMessageAgainLabel);

                        sendMessage(sendingText);
                    }
                    else {
                        setMessageContainerEnabled(true);
                    }
                },
                chatConfig.getSendTitle(), chatConfig.getSendErrorBody(), chatConfig.getRepeatButton(), appConfig.getCancelButtonText());
    }

    private void showProgressTextDialog() {
        progressTextDialog.show();
    }

    private void hideProgressTextDialog() {
        progressTextDialog.hide();
    }

    /**
     * Coming back to the screen reloads the cached history, marks this partner's messages as read
     * and tracks the view again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // update list of messages
        loadHistory();
        chatUtil.updateUnreadMessages(partnerId);

        this.trackViewGA();
    }

    /**
     * The screen name is the analytics title plus the detail suffix and is passed as both name
     * arguments.
     */
    private void trackViewGA() {
        GA.trackView(
                chatConfig.getTitleAnalytics(),
                chatConfig.getTitleAnalytics() + MLFGaIntStrings.ChatDetailScreenSuffix,
                chatConfig.getTitleAnalytics() + MLFGaIntStrings.ChatDetailScreenSuffix);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed; onPause clears it to null.
        App.getInstance().setScreenActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().setScreenActivity(null);
    }

    /**
     * Ignored while finishing or when the message belongs to another partner; matching messages
     * are marked read by their id and appended to the list.
     */
    public void onNewMessage(ChatMessage msg) {
        if(!isFinishing()) {
            if (msg.getPartnerId().equals(partnerId)) {
                chatUtil.updateUnreadMessage(msg.getID());
                displayMessage(msg);
            }
        }
    }
}
