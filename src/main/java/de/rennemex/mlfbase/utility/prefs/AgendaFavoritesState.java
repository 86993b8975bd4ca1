/*
 * A process-wide singleton over a private preferences file that holds one boolean. Reads go
 * straight to the preferences; writes go through an Editor that wraps the preferences editor and
 * takes effect only on apply.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.rennemex.mlfbase.App;

/** Whether the agenda lists only the favourites (true) or all entries. */
public class AgendaFavoritesState {
    private static final String PREFS = "AgendaFavoritesState";
    private static final String SHOW_FAVORITES = "ShowFavorites";
    private static AgendaFavoritesState instance;
    private final SharedPreferences preferences;

    private AgendaFavoritesState() {
        preferences = App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AgendaFavoritesState getInstance() {
        if (instance == null) {
            instance = new AgendaFavoritesState();
        }
        return instance;
    }

    public boolean shouldShowFavorites() {
        // False until a value is stored, meaning all entries are listed.
        return preferences.getBoolean(SHOW_FAVORITES, false);
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * Returns the same editor so calls can chain, as in edit().setShowFavorites(true).apply().
         */
        public Editor setShowFavorites(boolean showFavorites) {
            editor.putBoolean(SHOW_FAVORITES, showFavorites);
            return this;
        }

        public void apply() {
            // apply writes to disk in the background, but the new value can be read from these
            // preferences straight away.
            editor.apply();
        }
    }
}
