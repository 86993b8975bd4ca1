/*
 * Shows one configured agenda module as a day-by-day list, with a CalendarView to pick the date
 * and an AgendaListAdapter in a RecyclerView, keyed by the feature name from the launching intent.
 * init inflates the layout and tries to build the adapter from stored data. A NoDataException then
 * starts a PEDataService download with a progress indicator when online, or shows a NoDataFragment
 * when offline. The download result arrives as a ModuleDataLoadEvent on the bus and is handled
 * only while listen is true and the event matches this feature. Each date change or rebuild
 * reapplies the stored favorites filter, scrolls to the current event and updates the now menu
 * item.
 */
package de.rennemex.mlfbase.features.agenda;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.agenda.adapter.AgendaListAdapter;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.AgendaConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.AgendaFavoritesState;
import de.rennemex.mlfbase.widgets.NoDataFragment;

import java.util.List;

public class AgendaActivity extends BaseAppCompatActivity {

    /**
     * Service Broadcast listen boolean
     */
    boolean listen = false;

    /**
     * DataService Intent
     */
    Intent dataServiceIntent;

    /**
     * Progress dialog.
     */
    ProgressBarHandler progressDialog;

    /**
     * Type of this feature.
     */
    Feature featureType = Feature.Agenda;


    /**
     * Agenda name
     */
    protected String featureName;


    /**
     * calendar view
     */
    CalendarView calendarView;

    /**
     * recyclerview
     */
    RecyclerView recyclerView;

    /**
     * adapter
     */
    AgendaListAdapter adapter;


    /**
     * Selected date string. It is initialized when calendar is created, and then is updated when user changed day selection.
     */
    String selectedDate;

    /**
     * "now" menu item
     */
    MenuItem nowMenuItem;

    /**
     * Config variable for this agenda
     */
    AgendaConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later lookup (title, configs, adapter, data service request) is keyed by this
        // name, so it must be set before init runs.
        this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        init();

    }

    private void init() {
        // Starts as today's date in the DDMMYYYY format of AgendaUtils. setAdapter replaces it
        // with the calendar's selection once the adapter exists.
        selectedDate = AgendaUtils.DDMMYYYY.format(AgendaUtils.getTimeStamp());

        setContentView(R.layout.activity_agenda);

        // Works here because super.onCreate has already created appConfig and setContentView has
        // just added the wrapper view.
        setBackgroundColor();

        // The title is the module's "Title" entry in the configuration, looked up by featureName.
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        config = new AgendaConfig(featureName);

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        calendarView = findViewById(R.id.activity_calendar_container);

        // The clicked day view's tag carries its date string. The adapter is switched to that date
        // before tracking and setAdapterData, so the weekday and the scroll position both refer to
        // the new day.
        calendarView.setOnCalendarClickListener(view -> {
            this.selectedDate = (String) view.getTag();
            adapter.updateDate(selectedDate);
            trackViewGA();
            setAdapterData();
        });

        setAdapter();

        // Runs after the list is built; the same call also runs in dataLoaded once downloaded data
        // has rebuilt the list.
        AlertDialogHelper.showAdsModule(this, featureName);
    }

    private void setAdapter() {
        try {
            // A missing data set is signalled by NoDataException from this constructor. In that
            // case the assignment does not happen and adapter keeps its previous value, which is
            // null on a first run.
            adapter = new AgendaListAdapter(featureName, selectedDate);
            recyclerView.setAdapter(adapter);

            // The adapter is created with today's date and then moved to whichever date the
            // calendar has selected, which may differ.
            selectedDate = calendarView.getSelectedDate();
            adapter.updateDate(selectedDate);

            trackViewGA();
            setAdapterData();
        } catch (NoDataException e) {
            // When online, the download is started and the list is built later in dataLoaded. When
            // offline, the wrapper contents are replaced by the no-data view.
            if (NetworkStateUtil.isOnline(this)) {
                // show progress and get data from web
                callServiceShowProgress();
            } else {
                //no network and no data - show no connection / data error dialog
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.wrapper, new NoDataFragment())
                        .commit();
            }
        }
    }

    /**
     * Common code to set data (datetime...) to adapter.
     */
    private void setAdapterData() {

        // The favorites choice is stored in a shared state that outlives this screen, so it is
        // read again on every date change and rebuild.
        boolean showFavs = AgendaFavoritesState.getInstance().shouldShowFavorites();

        adapter.showFavorites(showFavs, config.getEventId());

        // A negative result leaves the scroll position unchanged.
        int currentProgrammLine = AgendaUtils.getFirstPositionCurrentEvent(adapter.getList());
        if (currentProgrammLine >= 0) {
            recyclerView.scrollToPosition(currentProgrammLine);
        }

        // Has no effect until onCreateOptionsMenu has stored nowMenuItem.
        setCurrentDateAgendaMenuItemVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.agenda_agenda_activity, menu);
        // Kept in a field so that setCurrentDateAgendaMenuItemVisibility can toggle the item
        // outside the menu callbacks.
        nowMenuItem = menu.findItem(R.id.action_now);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_now) {

            // A null or empty list (no adapter yet, or no items for the selected day) makes the
            // now button only consume the click.
            List<AgendaItem> allItemsForDate = adapter != null ? adapter.getCurrentDateAgendaItems() : null;
            if (CollectionUtils.isEmpty(allItemsForDate) == false) {

                //scroll down to current time.
                String currentDate = AgendaUtils.DDMMYYYY.format(AgendaUtils.getTimeStamp());

                // Both strings use the DDMMYYYY format, so equality means the selected day is
                // today.
                if (selectedDate.equals(currentDate)) {

                    //we're on the current date, so scroll to current position
                    int currentProgrammLine = AgendaUtils.getFirstPositionForCurrentTime(allItemsForDate);
                    if (currentProgrammLine >= 0) {
                        recyclerView.scrollToPosition(currentProgrammLine);
                    }

                } else {
                    //we're on the another date, so get *current* agenda items and scroll to the current items
                    boolean running = isAgendaRunning();
                    // init resets selectedDate to today's string and rebuilds the layout, calendar
                    // and adapter. If the agenda is not running, the click does nothing.
                    if (running) {
                        //we anyway reinit everything here, so we don't need to scroll anywhere
                        init();
                    }

                }
            }


            return true;
        }

        if (id == R.id.action_favorites) {

            // Flips the stored state rather than reading the adapter, so the choice persists
            // across rebuilds and later launches.
            boolean showFavoritesListNow = !AgendaFavoritesState.getInstance().shouldShowFavorites();
            AgendaFavoritesState.getInstance().edit()
                    .setShowFavorites(showFavoritesListNow)
                    .apply();

            // Without data there is no adapter yet; setAdapterData() applies the stored state
            // once the list is built.
            if (adapter != null) {
                adapter.showFavorites(showFavoritesListNow, config.getEventId());
            }

            setFavoritesMenuItem(item, showFavoritesListNow);

            //set original icon color & clear tinting
            DrawableUtil.setMenuItemColor(item, PorterDuff.Mode.SRC_IN);


            //favorites google analytics
            String action = MLFGaIntStrings.AgendaFavorites_ShowAll_Action;
            // The tracked action names the mode just switched to: ShowFavorites when favorites are
            // now shown, ShowAll otherwise.
            if (showFavoritesListNow) {
                action = MLFGaIntStrings.AgendaFavorites_ShowFavorites_Action;
            }
            GA.trackEvent(config.getTitleAnalytics(), action, MLFGaIntStrings.AgendaFavorites_Label);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // This local variable shadows the nowMenuItem field; it is the item adjusted below.
        MenuItem nowMenuItem = menu.findItem(R.id.action_now);

        MenuItem menuItem = menu.findItem(R.id.action_favorites);
        if (menuItem != null) {
            // Only a positive id is applied; otherwise the icon from the inflated menu stays.
            int menuFavoritesResourceId = DrawableUtil.getDrawableIntByName(config.getFavoriteIconName());
            if (menuFavoritesResourceId > 0) {
                menuItem.setIcon(menuFavoritesResourceId);
            }
        }

        // Without an adapter the running check cannot be made, so the now item keeps its inflated
        // state.
        if (adapter != null) {

            //show now menu item only if we're in the agenda time range.

            boolean running = isAgendaRunning();
            if (running) {
                nowMenuItem.setTitle(config.getListNowButtonText());
                //set original icon color & clear tinting
                DrawableUtil.setMenuItemColor(nowMenuItem, PorterDuff.Mode.SRC_IN);
            } else {
                // Only hidden here; setCurrentDateAgendaMenuItemVisibility shows it again after a
                // later date change or rebuild if the agenda is running.
                nowMenuItem.setVisible(false);
            }


        }

        boolean showFavs = AgendaFavoritesState.getInstance().shouldShowFavorites();
        // Overwrites the icon set above with the filled or border variant when both drawables
        // exist.
        setFavoritesMenuItem(menuItem, showFavs);
        //set original icon color & clear tinting
        DrawableUtil.setMenuItemColor(menuItem, PorterDuff.Mode.SRC_IN);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another activity is tracked as a new view of the currently selected day.
        trackViewGA();
    }

    private void trackViewGA() {

        // This local variable shadows the AgendaConfig field; only the shared title getters are
        // needed here.
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        // Both strings append the weekday of selectedDate. For example, title "Agenda" and weekday
        // text "Mo" give "Agenda (Mo)".
        String actionTitle = String.format("%s (%s)", config.getTitleAnalytics(), AgendaUtils.getWeekday(selectedDate));
        String screenTitle = String.format("%s (%s)", config.getTitle(), AgendaUtils.getWeekday(selectedDate));
        GA.trackView(config.getTitleAnalytics(),
                actionTitle,
                screenTitle);
    }

    private void setFavoritesMenuItem(MenuItem item, boolean showFavs) {

        if (showFavs) {
            //toggle to show all
            item.setTitle(config.getListListShowAllButtonText());
        } else {
            //toggle to show favourites
            item.setTitle(config.getListShowFavoritesButtonText());
        }

        String favoriteIconName = config.getFavoriteIconName();
        int activeIconDrawableId = DrawableUtil.getDrawableIntByName(favoriteIconName);
        // Two drawables are expected: the configured name for the filled icon and that name plus
        // "_border" for the outline, for example star and star_border.
        int idleIconDrawableId = DrawableUtil.getDrawableIntByName(favoriteIconName + "_border");
        if (activeIconDrawableId > 0 && idleIconDrawableId > 0) {
            // While favorites are shown the border variant is used, otherwise the filled one. If
            // either drawable is missing, the icon is left unchanged.
            item.setIcon((showFavs) ? ContextCompat.getDrawable(this, idleIconDrawableId) : ContextCompat.getDrawable(this, activeIconDrawableId));
        }
    }

    private void setCurrentDateAgendaMenuItemVisibility() {
        if (nowMenuItem != null) {
            boolean running = isAgendaRunning();
            nowMenuItem.setVisible(running);
        }
    }

    /**
     * Returns, if current (selected) agenda is running now (between the first & last item start/end times )
     */
    private boolean isAgendaRunning() {
        // Needs a non-null adapter; every caller either checks for one or runs after it has been
        // set.
        List<AgendaItem> allAgendaItems = adapter.getAllAgendaItems();
        if (CollectionUtils.isEmpty(allAgendaItems)) {
            return false;
        }

        long timeStamp = AgendaUtils.getTimeStamp().getTime();

        // Assumes the first item starts earliest and the last item ends latest. Both bounds are
        // inclusive: with a first start of 09:00 and a last end of 17:00, 12:00 counts as running
        // and 18:00 does not.
        return (timeStamp >= allAgendaItems.get(0).getStartTime().getTime() && timeStamp <= allAgendaItems.get(allAgendaItems.size() - 1).getEndTime().getTime());

    }

    public void callServiceShowProgress() {
        // Set before the service starts, so a ModuleDataLoadEvent that arrives at any later point
        // is accepted.
        listen = true;

        dataServiceIntent = new Intent(this, PEDataService.class);
        dataServiceIntent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());

        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        //stop a running data service and start it again
        stopService(dataServiceIntent);
        startService(dataServiceIntent);
    }


    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // Bus events may be posted from another thread, so all view work is moved to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    // A null model names no feature, so it is treated as a failed load for this
                    // screen.
                    if (event.model == null) {
                        // Data could not be loaded
                        listen = false;
                        progressDialog.hide();

                        // Data not available and not able to be downloaded
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.wrapper, new NoDataFragment())
                                .commit();


                    } else if (!(event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName))) {
                        // Events for other modules leave listen and the progress indicator
                        // untouched, so this screen keeps waiting for its own result.
                        return;
                    } else {
                        try {

                            // The calendar was built before the data existed: re-read it first.
                            calendarView.refresh();
                            // Read from the refreshed calendar so the new adapter starts on the
                            // date the calendar shows.
                            selectedDate = calendarView.getSelectedDate();
                            adapter = new AgendaListAdapter(featureName, selectedDate);
                            recyclerView.setAdapter(adapter);

                            trackViewGA();
                            setAdapterData();

                            AlertDialogHelper.showAdsModule(AgendaActivity.this, featureName);

                        } catch (NoDataException e) {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.wrapper, new NoDataFragment())
                                    .commit();
                        } finally {
                            // Runs after success and after NoDataException alike, so the progress
                            // indicator is hidden and later events are ignored.
                            progressDialog.hide();
                            listen = false;
                        }

                    }
                }
            }
        });

    }

}
