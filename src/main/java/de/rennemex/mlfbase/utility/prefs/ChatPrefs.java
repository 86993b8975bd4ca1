/*
 * A lazy singleton whose getters read the private ChatPrefs file on every call through
 * preferences(). All writes go through an Editor whose setters chain and which stores nothing
 * until apply. Logging in and out only change the stored user, and isLogged is derived from it.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;

/**
 * The chat login of this device: the logged-in contact's user id (empty: nobody), the id of the
 * newest message fetched from others, the time of the last login change and the push token sent
 * with the login.
 */
public class ChatPrefs {
    private static final String PREFS = "ChatPrefs";
    private static final String USER = "User";
    private static final String MESSAGE_ID = "MessageId";
    private static final String MODIFIED_DATE = "ModifiedDate";
    private static final String TOKEN = "Token";
    private static ChatPrefs instance;

    private ChatPrefs() {
    }

    /**
     * Looked up on each call rather than kept in a field, so the singleton holds no preferences
     * reference of its own.
     */
    private static SharedPreferences preferences() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ChatPrefs getInstance() {
        if (instance == null) {
            instance = new ChatPrefs();
        }
        return instance;
    }

    public boolean isLogged() {
        return !TextUtils.isEmpty(getUser());
    }

    /** Empty, never null, when nobody is logged in. */
    public String getUser() {
        return preferences().getString(USER, "");
    }

    public int getMessageId() {
        // 0 until a message id has been stored.
        return preferences().getInt(MESSAGE_ID, 0);
    }

    public String getToken() {
        // Empty until a token has been stored.
        return preferences().getString(TOKEN, "");
    }

    public Editor edit() {
        return new Editor(preferences().edit());
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * Several values can be set on one editor, as in
         * logIn(id).setToken(t).setModifiedDate(time).apply(), and they are then stored by a
         * single apply.
         */
        public Editor logIn(String user) {
            editor.putString(USER, user);
            return this;
        }

        public Editor logOut() {
            // Stores an empty user rather than removing the key, so getUser returns empty and
            // isLogged returns false.
            editor.putString(USER, "");
            return this;
        }

        public Editor setMessageId(int messageId) {
            editor.putInt(MESSAGE_ID, messageId);
            return this;
        }

        public Editor setModifiedDate(long modifiedDate) {
            // Stored as a long; the unit is whatever the caller passes in.
            editor.putLong(MODIFIED_DATE, modifiedDate);
            return this;
        }

        public Editor setToken(String token) {
            editor.putString(TOKEN, token);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
