/*
 * Lists the conversations in ChatUtil's cache and filters them by partner name. refresh rebuilds
 * the partner ids from chatUtil.getChatPartners and keeps only those whose contact name, or the
 * unknown-contact name, contains the lower-case filter. It then hands the result to ChatsAdapter,
 * which reads each row's messages, contacts module and unread count when the row is drawn. refresh
 * runs on every onResume, on each query change and from onNewMessage, which may be called off the
 * UI thread. Between onResume and onPause the activity is registered with App as the screen
 * activity.
 */
package de.rennemex.mlfbase.features.chat;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.chat.SingleContact;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations in the chat cache, the one with the newest message first, each with the
 * partner's name, the last message and the count of unread messages. A tap opens the conversation
 * in ChatsDetailActivity. Started from a chat notification (SHOW_DIALOG, IS_CHAT, ARTICLENUMBER =
 * partner), it opens that conversation at once.
 */
public class ChatsActivity extends BaseAppCompatActivity implements SearchView.OnQueryTextListener {

    private ChatConfig chatConfig;
    private ChatUtil chatUtil;
    private ChatsAdapter adapter;
    /**
     * Lower-cased query text; an empty value means every partner is shown.
     */
    private String filter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);

        chatConfig = ChatUtil.getChatConfig();
        chatUtil = new ChatUtil();
        setTitle(chatConfig.getTitle());
        setBackgroundColor();
        trackViewGA();

        LinearLayout searchViewContainer = findViewById(R.id.searchbar_container);
        SearchView searchView = findViewById(R.id.searchbar);
        if (chatConfig.isListSearchEnabled()) {
            SearchViewUtils.initSearch(this, searchViewContainer, searchView);
        } else {
            searchViewContainer.setVisibility(View.GONE);
        }

        ListView list = findViewById(R.id.chats_list);
        list.setEmptyView(findViewById(R.id.chats_empty));
        adapter = new ChatsAdapter();
        list.setAdapter(adapter);
        // The list item is the partner id, which becomes ChatsDetailActivity's ARTICLENUMBER.
        list.setOnItemClickListener((parent, view, position, id) -> openChat(adapter.getItem(position)));

        // All three conditions must hold: a notification start without a chat login only shows the
        // list. This check runs only in onCreate.
        if (getIntent().getBooleanExtra("SHOW_DIALOG", false) && getIntent().getBooleanExtra("IS_CHAT", false)
                && ChatPrefs.getInstance().isLogged()) {
            openChat(getIntent().getStringExtra("ARTICLENUMBER"));
        }
    }

    private void openChat(String partnerId) {
        Intent intent = new Intent(this, ChatsDetailActivity.class);
        intent.putExtra("ARTICLENUMBER", partnerId);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // the contacts to start a new conversation with
        if (!TextUtils.isEmpty(chatConfig.getMainContactsFeature())) {
            getMenuInflater().inflate(R.menu.chats, menu);
            MenuItem item = menu.findItem(R.id.action_choose_contact);
            item.setTitle(chatConfig.getChooseButton());
            DrawableUtil.setMenuItemColoredText(item, appConfig.getNavBarFontColor());
        }
        // Returning true shows the menu even when nothing was inflated, so without a contacts
        // feature the menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tracks the contacts screen first, then starts the configured contacts feature through
        // AccessControlHelper.
        if (item.getItemId() == R.id.action_choose_contact) {
            GA.trackView(chatConfig.getTitleAnalytics(), chatConfig.getTitleAnalytics() + MLFGaIntStrings.ChatContactsScreenSuffix, chatConfig.getContactsTitle());
            new AccessControlHelper().startActivityWithCheckedAccess(this, chatConfig.getMainContactsFeature());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().setScreenActivity(this);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().setScreenActivity(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }

    /** A new message was cached: the list is rebuilt. */
    public void onNewMessage() {
        // The adapter must only be changed on the UI thread. The isFinishing check skips the
        // rebuild when the activity is already closing.
        runOnUiThread(() -> {
            if (!isFinishing()) {
                refresh();
            }
        });
    }

    private void refresh() {
        List<String> partners = new ArrayList<>();
        for (String partnerId : chatUtil.getChatPartners()) {
            // Example: the filter "ann" keeps a partner named "Anna", because the name is
            // lower-cased here and the filter was lower-cased in onQueryTextChange. Partners
            // without a contact are matched against the unknown-contact name.
            if (TextUtils.isEmpty(filter) || getPartnerName(partnerId).toLowerCase().contains(filter)) {
                partners.add(partnerId);
            }
        }
        adapter.setPartners(partners);
    }

    private String getPartnerName(String partnerId) {
        // getContacts is looked up on every call, which means once per partner in each refresh and
        // again for each row drawn.
        SingleContact contact = ChatUtil.getContacts().get(partnerId);
        return contact != null ? contact.getUserName() : chatConfig.getUnknownContactname();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false because filtering already happens on every text change, so submit needs no
        // handling of its own.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A null query counts as empty and shows every partner.
        filter = newText == null ? "" : newText.toLowerCase();
        refresh();
        return true;
    }

    private void trackViewGA() {
        GA.trackView(chatConfig.getTitleAnalytics(), chatConfig.getTitleAnalytics() + MLFGaIntStrings.ChatOverviewScreenSuffix, chatConfig.getTitle());
    }

    private class ChatsAdapter extends BaseAdapter {
        private List<String> partners = new ArrayList<>();

        void setPartners(List<String> partners) {
            // Keeps the given list as it is; refresh builds a new list each time, so nothing else
            // holds it.
            this.partners = partners;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return partners.size();
        }

        @Override
        public String getItem(int position) {
            return partners.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids move when the order of partners changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every branch below must set both the text and the visibility
            // of each view.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatsActivity.this).inflate(R.layout.list_item_chat, parent, false);
            }
            String partnerId = getItem(position);
            TextView name = convertView.findViewById(R.id.chat_partner_name);
            TextView lastMessage = convertView.findViewById(R.id.chat_last_message);
            TextView sourceBadge = convertView.findViewById(R.id.chat_source_badge);
            TextView unread = convertView.findViewById(R.id.chat_unread_messages);

            name.setText(getPartnerName(partnerId));
            name.setTextColor(appConfig.getFontColor());

            // The cache is read for each row drawn, and element 0 of that list is shown as the
            // last message.
            List<ChatMessage> messages = chatUtil.getAllFromCache(false, partnerId);
            if (chatConfig.isListText2Enabled() && !messages.isEmpty()) {
                lastMessage.setText(messages.get(0).getMessage());
                lastMessage.setTextColor(appConfig.getFontColor2());
                lastMessage.setVisibility(View.VISIBLE);
            } else {
                lastMessage.setVisibility(View.GONE);
            }

            // the contacts module the partner is listed in
            SingleContact contact = ChatUtil.getContacts().get(partnerId);
            // The badge shows the title and colours of the contacts module that the partner's
            // contact came from; a ContactsConfig is built for each row.
            if (chatConfig.isSourceBadgeEnabled() && contact != null) {
                ContactsConfig contactsConfig = new ContactsConfig(contact.getFeatureName());
                sourceBadge.setText(contactsConfig.getTitle());
                sourceBadge.setTextColor(contactsConfig.getSourceBadgeFontColor());
                sourceBadge.setBackgroundColor(contactsConfig.getSourceBadgeBackColor());
                sourceBadge.setVisibility(View.VISIBLE);
            } else {
                sourceBadge.setVisibility(View.GONE);
            }

            int unreadCount = chatUtil.getUnreadMessagesCount(partnerId);
            if (unreadCount > 0) {
                // SRC paints the badge background in the badge colour alone and ignores its own
                // colour.
                unread.getBackground().setColorFilter(chatConfig.getBackColorBadge(), PorterDuff.Mode.SRC);
                unread.setTextColor(chatConfig.getFontColorBadge());
                unread.setText(Integer.toString(unreadCount));
                unread.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly so that a recycled row does not keep another partner's count.
                unread.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
