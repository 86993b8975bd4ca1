/*
 * A lazy singleton over a private preferences file that holds one string. hasGroup is true only
 * for a non-empty stored group, and changes go through a chaining Editor that writes on apply.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;

/** The content group the user unlocked with a group password (empty: none). */
public class ContentGroup {
    private static final String PREFS = "ContentGroup";
    private static final String GROUP = "Group";
    private static ContentGroup instance;
    private final SharedPreferences preferences;

    private ContentGroup() {
        preferences = App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ContentGroup getInstance() {
        if (instance == null) {
            instance = new ContentGroup();
        }
        return instance;
    }

    public String getGroup() {
        // Empty before any group has been stored.
        return preferences.getString(GROUP, "");
    }

    public boolean hasGroup() {
        return !TextUtils.isEmpty(getGroup());
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor setGroup(String group) {
            // Setting an empty group makes hasGroup false again.
            editor.putString(GROUP, group);
            return this;
        }

        public void apply() {
            // Nothing is stored until apply is called; an editor that is never applied changes
            // nothing.
            editor.apply();
        }
    }
}
