/*
 * A lazy singleton that reads three values from the private ScanGo preferences file on each call.
 * Writes go through an Editor whose setters chain, so several values can be stored by a single
 * apply. The payment flag has no value setter; only its two editor methods set it, to true or to
 * false.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.rennemex.mlfbase.App;

/**
 * The state of the current scan & go trip: the market of the scanned start code, the time of the
 * last basket addition (basket expiry) and whether the trip was paid at the checkout.
 */
public class ScanGoPrefs {
    private static final String PREFS = "ScanGo";
    private static final String LAST_ACTIVE = "LastActive";
    private static final String MARKET = "Market";
    private static final String PAYMENT_COMPLETED = "PaymentCompleted";
    private static ScanGoPrefs instance;

    public static synchronized ScanGoPrefs getInstance() {
        if (instance == null) {
            instance = new ScanGoPrefs();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public long getLastActive() {
        // 0 before any value is stored; the unit is whatever setLastActive was given.
        return preferences().getLong(LAST_ACTIVE, 0);
    }

    /**
     * The branch code of the last valid start code, empty before the first one.
     */
    public String getMarket() {
        return preferences().getString(MARKET, "");
    }

    public boolean isPaymentCompleted() {
        // False until setPaymentCompleted has been applied.
        return preferences().getBoolean(PAYMENT_COMPLETED, false);
    }

    public Editor edit() {
        return new Editor(preferences().edit());
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor setLastActive(long lastActive) {
            editor.putLong(LAST_ACTIVE, lastActive);
            return this;
        }

        /**
         * For example, setMarket(code).resetPaymentCompleted().setLastActive(time).apply() stores
         * the start of a new trip in one write.
         */
        public Editor setMarket(String market) {
            editor.putString(MARKET, market);
            return this;
        }

        public Editor setPaymentCompleted() {
            editor.putBoolean(PAYMENT_COMPLETED, true);
            return this;
        }

        /**
         * A new start code begins a new, unpaid trip.
         */
        public Editor resetPaymentCompleted() {
            editor.putBoolean(PAYMENT_COMPLETED, false);
            return this;
        }

        public void apply() {
            // apply hands all the puts of this editor to the preferences at once.
            editor.apply();
        }
    }
}
