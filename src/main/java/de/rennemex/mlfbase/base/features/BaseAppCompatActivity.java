/*
 * Shared activity base that sets the enter and exit transitions and, in kiosk mode, makes the
 * window fullscreen unless the subclass's simple name is in the normal_screen_activities resource
 * array; it also builds the AppConfig that setBackgroundColor reads. From onResume to onPause the
 * instance is registered on the bus singleton, so subclasses can receive @Subscribe events. From
 * onStart to onStop a PushBroadcastReceiver listens for the show-push-dialog and update-dashboard
 * actions. The back key and the action bar home button both go through onBackPressed, which
 * returns to the dashboard when the launching intent carried FLAG_ACTIVITY_CLEAR_TOP.
 */
package de.rennemex.mlfbase.base.features;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.receiver.PushBroadcastReceiver;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PushUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.Arrays;
import java.util.List;

/**
 * Base activity with common navigation, bus, push receiver and menu key handling.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    protected AppConfig appConfig;
    /**
     * Read once, when the class is first loaded, from the App singleton's resources. Entries are
     * compared with getSimpleName(), so they must be unqualified class names such as
     * AgendaActivity.
     */
    private static final List<String> NORMAL_SCREEN_ACTIVITIES = Arrays.asList(App.getInstance().getResources().getStringArray(R.array.normal_screen_activities));
    /**
     * A new receiver is created in each onStart and unregistered in onStop; the field stays null
     * before the first onStart.
     */
    private PushBroadcastReceiver showReciever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // in kiosk mode set the fullscreen flag for activities
        // which are not listet into normal_screen_activities
        if (App.getInstance().kioskModeActive &&
                NORMAL_SCREEN_ACTIVITIES.contains(this.getClass().getSimpleName()) == false) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Must exist before a subclass calls setBackgroundColor, so subclasses have to call
        // super.onCreate first.
        appConfig = new AppConfig();
        DrawableUtil.setActionbarStyles(this);

    }

    @Override
    public void onBackPressed() {
        // if the activity was started with FLAG_ACTIVITY_CLEAR_TOP, the normal back
        // navigation doesn't work - instead we jump to the activity
        // "home"
        boolean externalCall = getIntent() != null &&
                (getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;

        if (externalCall) {
            // The dashboard is started without finishing this activity, and no reverse transition
            // is set on this path.
            startActivity(new Intent(this, DashboardActivity.class));
        } else {
            super.onBackPressed();
            // Set after super so that the right-in and right-out pair mirrors the left-in and
            // left-out transition chosen in onCreate.
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow is treated exactly like the back key, including the
            // dashboard jump for CLEAR_TOP launches.
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits bus delivery to the activity in the
        // foreground.
        BusProvider.getInstance().register(this);
        PushUtils.startPushBroadcast(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field is not cleared after unregistering; the next onStart replaces it with a fresh
        // receiver before registering it.
        if (showReciever != null) {
            unregisterReceiver(showReciever);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showReciever = new PushBroadcastReceiver();
        //register a reciever
        IntentFilter in = new IntentFilter();
        in.addAction(PushUtils.ACTION_SHOW_PUSH_DIALOG);
        in.addAction(PushUtils.ACTION_UPDATE_DASHBOARD);
        in.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(showReciever, in);
    }

    /*
    fire an google analytics event when pressed hardware menu button
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                // Only the menu key is tracked, and the event is still passed to super so normal
                // key handling continues.
                GA.trackEvent(MLFGaIntStrings.MainMenuEvent_MenuButtonPressed_Category,
                        MLFGaIntStrings.MainMenuEvent_MenuButtonPressed_Action,
                        MLFGaIntStrings.MainMenuEvent_MenuButtonPressed_Title);
                break;
        }

        return super.onKeyDown(keycode, e);
    }

    /**
     * Sets the background color on the wrapper element, if it exists.
     * The appConfig must be instantiated by onCreate().
     */
    protected void setBackgroundColor() {
        // Does nothing when the current layout has no view with the id wrapper.
        if (findViewById(R.id.wrapper) != null) {
            findViewById(R.id.wrapper).setBackgroundColor(appConfig.getBackgroundColor());
        }
    }

}
