/*
 * Persists, for each article number, the time in milliseconds at which a beacon article was first
 * found, in a private SharedPreferences file whose keys carry the ARTICLE_BEACON prefix. Entries
 * are written once: saveArticle skips a key that already holds a positive time, and
 * removeAllArticles deletes them all. The listing, latest-time and all-found queries rebuild their
 * view from getAll on every call, keeping only prefixed keys and stripping the prefix.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.rennemex.mlfbase.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconSharedPref {

    /**
     * The prefix separates article entries from any other values in the same preferences file.
     */
    public static final String ARTICLE_BEACON = "ARTICLE_BEACON_";

    private static final String SHARED_PREFS = "BeaconSharedPref";
    /**
     * The constructor replaces this with the named private preferences file.
     */
    private SharedPreferences _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    /**
     * A single editor is reused for every write, and each write commits synchronously.
     */
    private SharedPreferences.Editor editor;


    public BeaconSharedPref(Context context) {
        _sharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        editor = _sharedPrefs.edit();
    }


    /**
     * Get date of article when it was found
     *
     * @param acrticleNumber
     * @return time in millis
     **/
    public long getArticleDate(String acrticleNumber) {
        // Returns -1 when the article has no entry, so a value <= 0 means the article has not been
        // found yet.
        long time = _sharedPrefs.getLong(formatArticle(acrticleNumber), -1);
        return time;
    }


    /**
     * Save article date when it was found
     *
     * @param acrticleNumber
     * @param millis
     **/
    public void saveArticle(String acrticleNumber, long millis) {
        //once article find do not override date
        if (getArticleDate(acrticleNumber) <= 0) {
            editor.putLong(formatArticle(acrticleNumber), millis);
            editor.commit();
        }
    }

    //------------------------------------------------------------------------------------------------
    private static String formatArticle(String acrticleNumber) {
        return ARTICLE_BEACON + acrticleNumber;
    }


    /**
     * Remove all saved articles
     */
    public void removeAllArticles() {
        // Commits once after removing every prefixed key, and writes nothing when no key exists.
        if (!getAllAricles().isEmpty()) {
            for (String article : getAllAricles()) {
                editor.remove(formatArticle(article));
            }
            editor.commit();
        }
    }

    public long getLastFoundArticle() {
        // Starts at 0, so the result is 0 when nothing is stored or no time is positive; for
        // example, times -1 and 1500 give 1500.
        long time = 0;
        if (!getAllAricles().isEmpty()) {
            for (String article : getAllAricles()) {
                time = Math.max(time, getArticleDate(article));
            }
        }
        return time;
    }



    /**
     * Returns the article numbers without the prefix, in HashMap iteration order, or an empty list
     * when none are stored.
     */
    public List<String> getAllAricles() {
        List<String> allAricles = new ArrayList<>();
        Map<String, Long> all = getAllArticles();
        if (all != null) {
            for (Map.Entry<String, Long> key : all.entrySet()) {
                String a = key.getKey().replace(ARTICLE_BEACON, "");
                allAricles.add(a);
            }
        }
        return allAricles;
    }

    public boolean isAllAriclesFound() {
        Map<String, Long> all = getAllArticles();
        if (all != null && !all.isEmpty()) {
            for (Map.Entry<String, Long> key : all.entrySet()) {
                // Any entry with a non-positive time makes the result false, and an empty store is
                // also false.
                if (key.getValue() <= 0) {
                    return false;
                }
            }
        } else //no one article were configured!
            return false;

        return true;
    }


    private Map<String, Long> getAllArticles() {
        Map<String, Long> allAricles = new HashMap<>();
        Map<String, Object> all = (Map<String, Object>) _sharedPrefs.getAll();
        if (all != null) {

            for (Map.Entry<String, Object> key : all.entrySet()) {
                if (key.getKey().startsWith(ARTICLE_BEACON)) {
                    // Values are read through toString and parsed as long, so a prefixed key
                    // holding a non-numeric value throws NumberFormatException.
                    allAricles.put(key.getKey().replace(ARTICLE_BEACON, ""), Long.parseLong(key.getValue().toString()));
                }
            }
        }

        return allAricles;
    }
}
