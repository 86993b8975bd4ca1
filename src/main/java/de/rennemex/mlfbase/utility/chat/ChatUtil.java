/*
 * Holds the chat's shared state in static fields and keeps a message cache in one persisted JSON
 * file. Contacts are rebuilt from the cached contacts modules into a fresh LinkedHashMap that
 * replaces the old one, so readers of getContacts never see a half-built map. Every message
 * operation reads the whole file into ChatMessage objects and changes or filters them in memory;
 * changes then write the whole list back. CACHE_LOCK spans both read and write, so two updates
 * cannot overwrite each other.
 */
package de.rennemex.mlfbase.utility.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's config, its contacts (from the contacts modules the chat config names, keyed by user
 * id = article number) and the cache of messages, kept in a file with a read flag per message.
 */
public class ChatUtil {
    /** Lower-case values of a contact's chat-enabled field that make it an active chat contact. */
    public static final List<String> CHAT_ACTIVE_LIST = Arrays.asList("true", "1", "ja", "yes");

    /**
     * The name under which FilePersister stores the message array.
     */
    private static final String CACHE_NAME = "CACHE_CHAT";
    /**
     * Static, so every ChatUtil instance shares one lock for the single cache file.
     */
    private static final Object CACHE_LOCK = new Object();

    private static ChatConfig chatConfig;
    /**
     * Keyed by user id in insertion order; this class replaces the map as a whole and never edits
     * it.
     */
    private static Map<String, SingleContact> contacts = new LinkedHashMap<>();

    public static synchronized ChatConfig getChatConfig() {
        if (chatConfig == null) {
            chatConfig = new ChatConfig();
        }
        return chatConfig;
    }

    public static synchronized void setChatConfig(ChatConfig config) {
        chatConfig = config;
    }

    /**
     * Returns the map object itself; after the next load it no longer holds the current contacts.
     */
    public static synchronized Map<String, SingleContact> getContacts() {
        return contacts;
    }

    /** Rebuilds the contacts from the cached data of the chat's contacts modules. */
    public static void loadChatContactsFromCache() {
        // Built outside any lock and swapped in only at the end, so an exception part way through
        // leaves the old contacts in place.
        Map<String, SingleContact> loaded = new LinkedHashMap<>();
        for (String featureName : getChatConfig().getContactsFeatures()) {
            JsonArray items = getChatContacts(featureName, false);
            if (items.size() == 0) {
                continue;
            }
            String nameField = new ContactsConfig(featureName).getItemTextField();
            for (JsonElement element : items) {
                String userId = JsonUtils.getString(element, "ArticleNumber", "");
                // A user id already seen in an earlier module is overwritten by the later row but
                // keeps its first position. Rows without ArticleNumber all fall back to the same
                // default key and collapse into one entry.
                loaded.put(userId, new SingleContact(featureName, userId, JsonUtils.getString(element, nameField, "")));
            }
        }
        synchronized (ChatUtil.class) {
            contacts = loaded;
        }
    }

    /**
     * The cached contacts of a module (empty when there are none); with onlyActive only those
     * whose chat-enabled field holds a value of CHAT_ACTIVE_LIST.
     */
    public static JsonArray getChatContacts(String featureName, boolean onlyActive) {
        // No cache entry gives an empty array, so callers can loop without a null check.
        JsonArray items = CacheUtil.getFeatureOrNull(Feature.Contacts, featureName);
        if (items == null) {
            return new JsonArray();
        }
        if (!onlyActive) {
            // Without the filter, the array from CacheUtil is returned as it is and no new array
            // is built.
            return items;
        }
        String enabledField = new ContactsConfig(featureName).getChatEnabledField();
        JsonArray active = new JsonArray();
        for (JsonElement item : items) {
            // The value is lower-cased first, so "Yes" or "TRUE" count as active. A missing field
            // falls back to the default and never matches.
            if (CHAT_ACTIVE_LIST.contains(JsonUtils.getString(item, enabledField, "").toLowerCase())) {
                active.add(item);
            }
        }
        return active;
    }

    public void addToCache(ChatMessage message) {
        addToCache(Collections.singletonList(message));
    }

    /** Adds the messages; one already cached (same id) is replaced and stays read if it was. */
    public void addToCache(List<ChatMessage> messages) {
        // Read, merge and write happen under one lock, so concurrent additions cannot drop each
        // other's messages.
        synchronized (CACHE_LOCK) {
            List<ChatMessage> cache = readCache();
            for (ChatMessage message : messages) {
                int index = indexOf(cache, message.getID());
                if (index >= 0) {
                    // Read flags only go from false to true here: a stored read copy replaced by
                    // an unread incoming copy stays read.
                    message.setRead(message.isRead() || cache.get(index).isRead());
                    cache.set(index, message);
                } else {
                    cache.add(message);
                }
            }
            writeCache(cache);
        }
    }

    /** The conversation with the partner, oldest first when ascending. */
    public List<ChatMessage> getAllFromCache(boolean ascending, String partnerId) {
        List<ChatMessage> result = new ArrayList<>();
        // Messages without a partner id never match, even when partnerId is null.
        for (ChatMessage message : readCacheLocked()) {
            if (message.getPartnerId() != null && message.getPartnerId().equals(partnerId)) {
                result.add(message);
            }
        }
        sort(result);
        // The sort is ascending, so descending order is that order reversed; messages with equal
        // times then appear in falling id order.
        if (!ascending) {
            Collections.reverse(result);
        }
        return result;
    }

    /** The partners of all cached conversations, the one with the newest message first. */
    public List<String> getChatPartners() {
        List<ChatMessage> all = readCacheLocked();
        // After the reversal the newest message comes first, so the first message seen for each
        // partner is that partner's newest and fixes its place. For example, A at 10:00, B at
        // 11:00 and A at 12:00 give [A, B].
        sort(all);
        Collections.reverse(all);
        List<String> partners = new ArrayList<>();
        for (ChatMessage message : all) {
            if (message.getPartnerId() != null && !partners.contains(message.getPartnerId())) {
                partners.add(message.getPartnerId());
            }
        }
        return partners;
    }

    /** Marks every message of the partner as read. */
    public void updateUnreadMessages(String partnerId) {
        synchronized (CACHE_LOCK) {
            // The whole file is written back even when no message matched.
            List<ChatMessage> cache = readCache();
            for (ChatMessage message : cache) {
                if (message.getPartnerId() != null && message.getPartnerId().equals(partnerId)) {
                    message.setRead(true);
                }
            }
            writeCache(cache);
        }
    }

    public void updateUnreadMessage(int messageId) {
        synchronized (CACHE_LOCK) {
            List<ChatMessage> cache = readCache();
            int index = indexOf(cache, messageId);
            // An unknown id changes nothing and leaves the file unwritten.
            if (index >= 0) {
                cache.get(index).setRead(true);
                writeCache(cache);
            }
        }
    }

    /** Unread messages from others in all conversations. */
    public int getUnreadMessagesCount() {
        return getUnreadMessagesCount(null);
    }

    /** Unread messages from others in the partner's conversation; all of them when partnerId is null. */
    public int getUnreadMessagesCount(String partnerId) {
        int count = 0;
        for (ChatMessage message : readCacheLocked()) {
            // The user's own messages never count, whatever their read flag.
            if (!message.isMe() && !message.isRead() && (partnerId == null || partnerId.equals(message.getPartnerId()))) {
                count++;
            }
        }
        return count;
    }

    public void removeAllCache() {
        synchronized (CACHE_LOCK) {
            // Writes an empty array rather than deleting anything, so the next read parses a valid
            // cache.
            writeCache(new ArrayList<>());
        }
    }

    private static int indexOf(List<ChatMessage> cache, int messageId) {
        for (int i = 0; i < cache.size(); i++) {
            if (cache.get(i).getID() == messageId) {
                return i;
            }
        }
        return -1;
    }

    private static void sort(List<ChatMessage> messages) {
        Collections.sort(messages, (a, b) -> {
            int byDate = a.getCreated().compareTo(b.getCreated());
            // Messages with the same creation time are ordered by id, so their order does not
            // depend on where they sit in the file.
            return byDate != 0 ? byDate : Integer.compare(a.getID(), b.getID());
        });
    }

    /**
     * Used by the read-only methods so that no read overlaps an update's write. Each call returns
     * a new list, which callers may sort.
     */
    private static List<ChatMessage> readCacheLocked() {
        synchronized (CACHE_LOCK) {
            return readCache();
        }
    }

    private static List<ChatMessage> readCache() {
        List<ChatMessage> cache = new ArrayList<>();
        JsonArray array;
        try {
            // Whatever the persister gives for a missing cache, any read or parse failure ends in
            // the catch and yields an empty list.
            array = JsonParser.parseString(FilePersister.getInstance().readString(CACHE_NAME)).getAsJsonArray();
        } catch (Exception e) {
            return cache;
        }
        for (JsonElement element : array) {
            JsonObject json = element.getAsJsonObject();
            ChatMessage message = new ChatMessage();
            message.setID(json.get("id").getAsInt());
            message.setMe(json.get("me").getAsBoolean());
            message.setMessage(JsonUtils.getString(json, "message"));
            message.setPartnerId(JsonUtils.getString(json, "partnerId"));
            message.setReceiverId(JsonUtils.getString(json, "receiverId"));
            // The creation time is kept as epoch milliseconds, the same form writeCache stores.
            message.setCreated(new Date(json.get("created").getAsLong()));
            message.setRead(json.get("read").getAsBoolean());
            cache.add(message);
        }
        return cache;
    }

    private static void writeCache(List<ChatMessage> cache) {
        JsonArray array = new JsonArray();
        for (ChatMessage message : cache) {
            JsonObject json = new JsonObject();
            json.addProperty("id", message.getID());
            json.addProperty("me", message.isMe());
            json.addProperty("message", message.getMessage());
            json.addProperty("partnerId", message.getPartnerId());
            json.addProperty("receiverId", message.getReceiverId());
            // A message without a creation time is stored with the current time, so every stored
            // entry has one for readCache and for sorting.
            json.addProperty("created", message.getCreated() != null ? message.getCreated().getTime() : System.currentTimeMillis());
            json.addProperty("read", message.isRead());
            array.add(json);
        }
        FilePersister.getInstance().persistString(array.toString(), CACHE_NAME);
    }
}
