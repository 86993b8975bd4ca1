/*
 * Checks the ad rotation shown when the Lexikon list opens, using the advertising rows kept in the
 * app's database. adShownOnOpening opens the list and waits for a new dialog titled Anzeige. It
 * then identifies the shown ad as the row marked last displayed. After each showing, the row's
 * next display time moves forward by that ad's pause, so repeated openings walk the rotation until
 * every ad is paused, and resetting the times continues it after the last ad shown.
 */
package de.rennemex.mlfbase.settings;

import static de.rennemex.mlfbase.StandIn.app;
import static de.rennemex.mlfbase.StandIn.awaitMain;
import static de.rennemex.mlfbase.StandIn.loadModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import de.rennemex.mlfbase.AdvertisingModel;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.lexicon.LexiconActivity;
import de.rennemex.mlfbase.types.Feature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The ads dialog of a list screen (the Lexikon module names the Ads module
 * "Werbung"): the next due ad in its order, each ad then paused for its own minutes; expired ads
 * never show.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final long MINUTE = 60000L;
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = SettingsScreens.startWithConfig();
        loadModule(Feature.Ads, "Werbung");
        loadModule(Feature.Lexicon, "Lexikon");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private static void openLexicon() {
        Intent intent = new Intent(app(), LexiconActivity.class);
        intent.putExtra("CALLER_FEATURENAME", "Lexikon");
        StandIn.open(LexiconActivity.class, intent);
    }

    /**
     * Rows keyed by article number, reloaded from the DAO on each call so that later assertions
     * see what the app wrote.
     */
    private static Map<String, AdvertisingModel> rotation() {
        Map<String, AdvertisingModel> rows = new HashMap<>();
        for (AdvertisingModel row : App.getInstance().getDaoSession().getAdvertisingModelDao().loadAll()) {
            rows.put(row.getArticleNumber(), row);
        }
        return rows;
    }

    /** Opens the list and waits for the ad it shows; returns the article shown last. */
    private static String adShownOnOpening() {
        // Counting the shown dialogs before opening lets the wait tell the new ad apart from
        // dialogs of earlier openings.
        int shown = ShadowDialog.getShownDialogs().size();
        openLexicon();
        awaitMain(() -> ShadowDialog.getShownDialogs().size() > shown);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Anzeige", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        for (AdvertisingModel row : rotation().values()) {
            if (row.getIsLastDisplayed()) {
                return row.getArticleNumber();
            }
        }
        return null;
    }

    @Test
    public void listScreenShowsTheNextDueAdAndPausesIt() throws InterruptedException {
        long start = System.currentTimeMillis();
        assertEquals("901", adShownOnOpening());
        Map<String, AdvertisingModel> rows = rotation();
        assertEquals(2, rows.size());
        // Ad 903 has no row at all, because an expired ad is never stored in the rotation.
        assertNull(rows.get("903"));
        // Ad 901 pauses for 30 minutes and 902, below, for 60; both are compared with the test's
        // start time, which lies before the showing.
        assertTrue(rows.get("901").getNextDisplay() >= start + 30 * MINUTE);
        assertFalse(rows.get("902").getIsLastDisplayed());

        assertEquals("902", adShownOnOpening());
        assertTrue(rotation().get("902").getNextDisplay() >= start + 60 * MINUTE);

        // Both ads are in their pause now: the list opens without an ad.
        int shown = ShadowDialog.getShownDialogs().size();
        openLexicon();
        // An ad that never appears cannot be awaited, so the test sleeps and drains the main
        // looper before checking that no dialog was added.
        Thread.sleep(500);
        awaitMain(() -> true);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Once the pauses have passed, the rotation goes on after the last ad shown.
        for (AdvertisingModel row : rotation().values()) {
            // A next display time at the test start lies in the past, which makes both ads due
            // again.
            row.setNextDisplay(start);
            App.getInstance().getDaoSession().getAdvertisingModelDao().update(row);
        }
        // 902 was shown last, so the rotation wraps round to 901.
        assertEquals("901", adShownOnOpening());
    }
}
