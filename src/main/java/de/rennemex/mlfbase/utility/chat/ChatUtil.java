package de.rennemex.mlfbase.utility.chat;

import de.rennemex.mlfbase.utility.config.ChatConfig;

/** The chat's config, contacts and message cache. */
public class ChatUtil {
    private static ChatConfig chatConfig;

    public static synchronized ChatConfig getChatConfig() {
        if (chatConfig == null) {
            chatConfig = new ChatConfig();
        }
        return chatConfig;
    }

    public static synchronized void setChatConfig(ChatConfig config) {
        chatConfig = config;
    }

    public static void loadChatContactsFromCache() {
    }

    public void removeAllCache() {
    }
}
