/*
 * Stores the favourite keys as a string set in their own preferences file. Every change copies the
 * set, edits the copy and writes it back with apply.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.rennemex.mlfbase.App;

import java.util.HashSet;
import java.util.Set;

/** The agenda entries the user marked as favourites, keyed ArticleNumber + EventId. */
public class AgendaFavoritePref {
    private static final String PREFS = "AgendaFavorites";
    private static final String FAVORITES = "Favorites";
    private final SharedPreferences preferences;

    public AgendaFavoritePref() {
        preferences = App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Set<String> getFavorites() {
        // Gives a new empty set before any favourite has been saved.
        return preferences.getStringSet(FAVORITES, new HashSet<>());
    }

    public void addFavorite(String key) {
        // The set returned by the preferences must not be changed in place.
        Set<String> favorites = new HashSet<>(getFavorites());
        // Adding a key that is already present, or removing one that is absent, leaves the stored
        // set as it was.
        favorites.add(key);
        preferences.edit().putStringSet(FAVORITES, favorites).apply();
    }

    public void removeFavorite(String key) {
        Set<String> favorites = new HashSet<>(getFavorites());
        favorites.remove(key);
        preferences.edit().putStringSet(FAVORITES, favorites).apply();
    }
}
