/*
 * Binds one conversation's ChatMessage list to bubble rows. A ViewHolder is stored in each row's
 * tag, so recycled rows skip the findViewById lookups. Each message's isMe value decides every
 * colour and the gravity of the bubble. getView sets all of them each time, so a recycled row
 * never keeps the look of the other side. The list passed in is used directly and add changes it
 * in place.
 */
package de.rennemex.mlfbase.features.chat.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.ChatConfig;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The messages of one conversation as bubbles: the user's own on the right in the "Me" colours of
 * the chat config, the partner's on the left in the "Other" colours, each with its time.
 */
public class ChatsDetailAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChatMessage> messages;
    private final ChatConfig chatConfig;
    /**
     * Shows day.month.year and 24-hour time. SimpleDateFormat is not thread-safe; this instance is
     * used only from getView.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);

    public ChatsDetailAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
        this.chatConfig = ChatUtil.getChatConfig();
    }

    /**
     * Appends to the caller's list; the list view is not notified here.
     */
    public void add(ChatMessage message) {
        messages.add(message);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The message's own ID is the row id, so it stays stable when messages are appended.
        return messages.get(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_chat_message, parent, false);
            holder = new ViewHolder();
            holder.content = convertView.findViewById(R.id.chat_message_content);
            holder.text = convertView.findViewById(R.id.chat_message_text);
            holder.date = convertView.findViewById(R.id.chat_message_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChatMessage message = getItem(position);
        boolean me = message.isMe();
        holder.text.setText(message.getMessage());
        // A message without a creation time shows an empty date instead of failing in format.
        holder.date.setText(message.getCreated() != null ? timeFormat.format(message.getCreated()) : "");
        holder.content.setBackgroundColor(me ? chatConfig.getBackColorMe() : chatConfig.getBackColorOther());
        holder.text.setTextColor(me ? chatConfig.getFontColorMe() : chatConfig.getFontColorOther());
        holder.date.setTextColor(me ? chatConfig.getDateColorMe() : chatConfig.getDateColorOther());

        // The cast requires the bubble to sit inside a LinearLayout in the row layout. END and
        // START also follow right-to-left layouts.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.content.getLayoutParams();
        params.gravity = me ? Gravity.END : Gravity.START;
        holder.content.setLayoutParams(params);
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout content;
        TextView text;
        TextView date;
    }
}
