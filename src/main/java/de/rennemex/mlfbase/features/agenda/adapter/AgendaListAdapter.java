/*
 * Shows one day's agenda from cached JSON in a RecyclerView, using two row kinds: presentations
 * (view type 1) and events (view type 2). The constructor reads the agenda config and loads cached
 * tracks, rooms and speaker contacts only where both a feature name and a field name are
 * configured. It then builds the list for the date and the set of presentations marked as running
 * now. onBindViewHolder styles each row from config and colors it by its track. It fills the
 * speaker and room lines through FillTemplate, and wires a detail-screen click and a favorite
 * toggle stored in AgendaFavoritePref. updateDate and showFavorites rebuild the list from the
 * cached array and redraw every row.
 */
package de.rennemex.mlfbase.features.agenda.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.agenda.AgendaEventDetailActivity;
import de.rennemex.mlfbase.features.agenda.AgendaPresentationDetailActivity;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.config.AgendaConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.config.RoomsConfig;
import de.rennemex.mlfbase.utility.config.TracksConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.AgendaFavoritePref;

import java.util.Iterator;
import java.util.List;

public class AgendaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String featureName;
    private AgendaConfig config;
    private TracksConfig tracksConfig;
    private ContactsConfig contactsConfig;
    /**
     * The full cached agenda array; every rebuilt list and every per-row lookup by article GUID
     * reads from it.
     */
    private JsonArray items;
    /**
     * Stays null unless the constructor's tracks check passes; binding tests it for null before
     * any track lookup, and tracksConfig is only set together with it.
     */
    private JsonArray tracksItems;
    private RoomsConfig roomsConfig;
    /**
     * Like tracksItems: stays null unless rooms are configured, and FillTemplate checks it before
     * a room lookup.
     */
    private JsonArray roomItems;
    /**
     * Like tracksItems: stays null unless a speaker feature and field are configured.
     */
    private JsonArray contactsItems;
    private AgendaFavoritePref pref;
    private int activeFavoriteColor;
    private int inactiveFavoriteColor;
    private String date;
    /**
     * The rows now shown, indexed by adapter position; updateDate and showFavorites replace it
     * with a freshly built list.
     */
    private List<AgendaItem> list;
    /**
     * Article numbers of presentations flagged as running now, compared against each presentation
     * row on bind.
     */
    private List<String> nowArticleNumbers;

    /**
     * Returns the adapter's own list reference, so a caller that changes it changes the rows
     * without any notify call.
     */
    public List<AgendaItem>  getList(){
        return list;


    }

    /**
     * The item's getType picks the row layout: 1 for a presentation and 2 for an event, as
     * onCreateViewHolder maps them.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType();
    }

    /**
     * Order matters here: config must exist before the related features are checked, and items and
     * date must be set before getCurrentDateAgendaItems reads them.
     */
    public AgendaListAdapter(String featureName, String date) throws NoDataException {
        this.featureName=featureName;

        this.date = date;
        config = new AgendaConfig(featureName);
        if (!TextUtils.isEmpty(config.getTracksFeature()) && !TextUtils.isEmpty(config.getTrackField())) {
            tracksConfig = new TracksConfig(config.getTracksFeature());
            tracksItems = CacheUtil.getFeatureOrNull(Feature.Tracks,config.getTracksFeature());
        }
        if (!TextUtils.isEmpty(config.getRoomsFeature()) && !TextUtils.isEmpty(config.getRoomField())) {
            roomsConfig = new RoomsConfig(config.getRoomsFeature());
            roomItems = CacheUtil.getFeatureOrNull(Feature.Rooms,config.getRoomsFeature());
        }
        if (!TextUtils.isEmpty(config.getSpeakerFeature()) && !TextUtils.isEmpty(config.getSpeakerField())) {
            contactsConfig = new ContactsConfig(config.getSpeakerFeature());
            contactsItems = CacheUtil.getFeatureOrNull(Feature.Contacts, config.getSpeakerFeature());
        }
        activeFavoriteColor = config.getListFavoriteActiveColor();
        inactiveFavoriteColor = config.getListFavoriteInactiveColor();
        pref = new AgendaFavoritePref();
        items = CacheUtil.getFeature(Feature.Agenda,featureName);
        list = getCurrentDateAgendaItems();
        // Computed for the list built here, and again by updateDate for its date; showFavorites
        // keeps them, as it filters the same date.
        nowArticleNumbers = AgendaUtils.getCurrentPresentationArticleNumbers(list);
    }

    /**
     * Re-maps the whole cached array on every call and then filters it by date, so each rebuild
     * costs the full agenda size, not one day's.
     */
    public List<AgendaItem> getCurrentDateAgendaItems() {
        List<AgendaItem> list = AgendaUtils.mapJsonToItems(items,config);
        return AgendaUtils.getItemsByDate(list,date);
    }

    /**
     * Same mapping as getCurrentDateAgendaItems but without the date filter.
     */
    public List<AgendaItem> getAllAgendaItems() {
        return AgendaUtils.mapJsonToItems(items,config);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only types 1 and 2 get a holder, so every item's getType must return one of these.
        switch (viewType) {
            // presentation
            case 1:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_presentation_rowlayout, parent, false);
                return new PresentationViewHolder(v1);

            // event
            case 2:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_event_rowlayout, parent, false);
                return new EventViewHolder(v2);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Kept final so the click lambdas below capture this row's item rather than whatever the
        // holder shows later.
        final AgendaItem item = list.get(position);

        switch (holder.getItemViewType()) {
            // presentation
            case 1:
                PresentationViewHolder vh = (PresentationViewHolder) holder;

                ViewGroup.LayoutParams params = vh.Container.getLayoutParams();
                // Row height is 95 times App's scale factor; for example, a scale of 2.0 gives 190
                // pixels.
                params.height = (int) (95 * App.getInstance().scale);

                // Holders are recycled, so both branches write the now area; the else branch
                // clears text and background left over from an earlier running row.
                if (nowArticleNumbers.contains(item.getArticleNumber())) {
                    vh.NowArea.setText(config.getListNowText());
                    vh.NowArea.setTextColor(config.getListNowFontColor());
                    vh.NowArea.setBackgroundColor(config.getListNowBackColor());
                } else {
                    vh.NowArea.setText("");
                    vh.NowArea.setBackgroundColor(Color.TRANSPARENT);
                }
                vh.Title.setText(item.getListText());
                vh.Title.setTextColor(config.getListTextFontColor());

                vh.Speaker.setTextColor(config.getListText2FontColor());

                vh.Room.setTextColor(config.getListText2FontColor());

                vh.StartTime.setText(item.getStartTimeHHMM());
                vh.StartTime.setTextColor(config.getListTimeFontColor());

                // When end times are enabled, the start time wraps its content, and the separator
                // and end time become visible in the start time's color.
                if (config.isListEndDateTimeVisible()) {
                    ViewGroup.LayoutParams startLp = vh.StartTime.getLayoutParams();
                    startLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    vh.StartTime.setLayoutParams(startLp);
                    vh.TimeSeparator.setVisibility(View.VISIBLE);
                    vh.TimeSeparator.setBackgroundColor(config.getListTimeFontColor());
                    vh.EndTime.setVisibility(View.VISIBLE);
                    vh.EndTime.setText(item.getEndTimeHHMM());
                    vh.EndTime.setTextColor(config.getListTimeFontColor());
                }

                vh.Container.setBackgroundColor(config.getListBackColor());
                // A click opens the detail screen only when both the config and the item allow it;
                // otherwise the listener is cleared so a recycled row does not open an earlier
                // item. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
                // application context, not from an Activity.
                if (config.isDetailsEnabled() && item.isDetailsEnabled()) {
                    vh.Container.setOnClickListener(v -> {
                        Intent intent = new Intent(App.getInstance(), AgendaPresentationDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("CALLER_FEATURENAME", featureName);
                        intent.putExtra("ARTICLEGUID", item.getArticleGuid());
                        App.getInstance().startActivity(intent);

                    });
                } else {
                    vh.Container.setOnClickListener(null);
                }
                vh.ItemSeparator.setBackgroundColor(config.getListItemSeparatorColor());
                // Favorite
                int drawableResId = DrawableUtil.getDrawableIntByName(config.getFavoriteIconName());
                if (drawableResId > 0){
                    vh.Favorite.setImageDrawable(DrawableUtil.getDrawable(drawableResId));
                }
                // The favorite key is the article number joined to the event id, e.g. "A12" and
                // "7" give "A127". showFavorites builds the same key from its eventId argument, so
                // callers must pass this config's event id for the filter to match.
                String eventKey = item.getArticleNumber() + config.getEventId();
                // Called with the stored state, so it sets the tint and also writes that same
                // state back to pref on every bind.
                setActive(vh.Favorite, eventKey , pref.getFavorites().contains(eventKey));
                vh.Favorite.setOnClickListener(null);
                vh.Favorite.setOnClickListener(v -> {
                    // The state is read from pref at click time, so the toggle flips whatever is
                    // stored now, not the state captured at bind.
                    boolean activate = !pref.getFavorites().contains(eventKey);
                    setActive((ImageView) v, eventKey, activate);
                    trackEvent(activate, item.getListText());
                });

                // The raw JSON row gives the track, room and speaker numbers that AgendaItem does
                // not carry; FillTemplate reuses it below.
                JsonObject rowItem = JsonUtils.findItemByArticleGuid(items, item.getArticleGuid());
                // The inactive favorite color is the default. A track's back color replaces it
                // only if the track is found and Color.parseColor accepts the string (e.g.
                // "#FF0000"); a parse failure is logged and the default stays.
                vh.TrackSeparator.setBackgroundColor(inactiveFavoriteColor);
                if (rowItem != null && tracksItems != null) {
                    String trackNr = JsonUtils.getString(rowItem, config.getTrackField());
                    if (!TextUtils.isEmpty(trackNr)) {
                        JsonObject track = JsonUtils.findItemByArticleNumber(tracksItems, trackNr);
                        if (track != null) {
                            String trackBackColor = JsonUtils.getString(track, tracksConfig.getBackColorField());
                            if (!TextUtils.isEmpty(trackBackColor)) {
                                try {
                                    int color = Color.parseColor(trackBackColor);
                                    vh.TrackSeparator.setBackgroundColor(color);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }


                // The speaker and room lines take their templates from listText2 and listText3;
                // the placeholder in each template decides which lookup fills the view.
                FillTemplate(vh.Speaker, item.getListText2(),item,rowItem);
                FillTemplate(vh.Room, item.getListText3(),item,rowItem);
                break;

            // event
            case 2:
                EventViewHolder eh = (EventViewHolder) holder;
                // Both lines are made visible again first, because a recycled holder may have
                // hidden one for an earlier item.
                eh.Text1.setVisibility(View.VISIBLE);
                eh.Text2.setVisibility(View.VISIBLE);

                String text1 = item.getEventText1();
                if (!TextUtils.isEmpty(text1)) {
                    eh.Text1.setText(text1);
                    eh.Text1.setTextColor(config.getListEventText1FontColor());
                } else {
                    eh.Text1.setVisibility(View.GONE);
                }

                String text2 = item.getEventText2();
                if (!TextUtils.isEmpty(text2)) {
                    eh.Text2.setText(text2);
                    eh.Text2.setTextColor(config.getListEventText2FontColor());
                } else {
                    eh.Text2.setVisibility(View.GONE);
                }

                // With text1 present, both lines are left-aligned. With only text2, it is centered
                // horizontally. With neither, both lines are gone.
                if (!TextUtils.isEmpty(text1)) {
                    eh.Text1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    if (!TextUtils.isEmpty(text2)) {
                        eh.Text2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                } else {
                    if (!TextUtils.isEmpty(text2)) {
                        eh.Text2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                    }
                }

                // The event back color is the default, and a track's back color below may replace
                // it.
                eh.Container.setBackgroundColor(config.getListEventBackColor());
                // Track
                rowItem = JsonUtils.findItemByArticleGuid(items, item.getArticleGuid());
                if (rowItem != null && tracksItems != null) {
                    String trackNr = JsonUtils.getString(rowItem, config.getTrackField());
                    if (!TextUtils.isEmpty(trackNr)) {
                        JsonObject track = JsonUtils.findItemByArticleNumber(tracksItems, trackNr);
                        if (track != null) {
                            String trackColor = JsonUtils.getString(track, tracksConfig.getFontColorField());
                            if (!TextUtils.isEmpty(trackColor)) {
                                try {
                                    eh.Text1.setTextColor(Color.parseColor(trackColor));
                                    eh.Text2.setTextColor(Color.parseColor(trackColor));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            trackColor = JsonUtils.getString(track, tracksConfig.getBackColorField());
                            if (!TextUtils.isEmpty(trackColor)) {
                                try {
                                    int color = Color.parseColor(trackColor);
                                    eh.Container.setBackgroundColor(color);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Same rule as for presentations, except that it opens the event detail screen;
                // clearing the listener keeps recycled rows from reusing an old click.
                if (config.isDetailsEnabled() && item.isDetailsEnabled()) {
                    eh.Container.setOnClickListener(v -> {
                        Intent intent = new Intent(App.getInstance(), AgendaEventDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("CALLER_FEATURENAME", featureName);
                        intent.putExtra("ARTICLEGUID", item.getArticleGuid());
                        App.getInstance().startActivity(intent);
                    });
                } else {
                    eh.Container.setOnClickListener(null);
                }
                eh.ItemSeparator.setBackgroundColor(config.getListItemSeparatorColor());
                break;
        }
    }

    /**
     * value is the template text and must not be null. Only the first matching placeholder counts,
     * checked in the order {Raum}, {Track}, {Referent}. The whole text is replaced by the
     * looked-up value, not substituted into the template. For example, "Raum: {Raum}" shows only
     * the room text. If a lookup fails, the view is left empty.
     */
    private void FillTemplate(TextView textView, String value, AgendaItem agendaItem, JsonObject item) {
        // Cleared first so a recycled view never keeps a previous row's text when a lookup fails.
        textView.setText("");
        if (value.contains("{Raum}")) {
            if (item != null && roomItems != null) {
                // The room text on AgendaItem is only tested for emptiness; the lookup number
                // comes from the raw JSON row's room field.
                if (!TextUtils.isEmpty(agendaItem.getRoom())) {
                    // Only the room branch also needs the rooms feature to be enabled; the track
                    // and speaker branches have no such switch.
                    if (roomsConfig.isEnabled()) {
                        String roomNr = JsonUtils.getString(item, config.getRoomField());
                        JsonObject room = JsonUtils.findItemByArticleNumber(roomItems, roomNr);
                        if (room != null) {
                            textView.setText(JsonUtils.getString(room, roomsConfig.getListTextField()));
                        }
                    }
                }
            }
        } else if (value.contains("{Track}")) {
            if (item != null && tracksItems != null) {
                String trackNr = JsonUtils.getString(item, config.getTrackField());
                if (!TextUtils.isEmpty(trackNr)) {
                    JsonObject track = JsonUtils.findItemByArticleNumber(tracksItems, trackNr);
                    if (track != null) {
                        String trackText = JsonUtils.getString(track, tracksConfig.getListTextField());
                        textView.setText(trackText);
                    }
                }
            }
        } else if (value.contains("{Referent}")) {
            if (item != null && contactsItems != null) {
                String speakerNr = JsonUtils.getString(item, config.getSpeakerField());
                if (!TextUtils.isEmpty(speakerNr)) {
                    // only the first of several comma-separated speakers is shown
                    String[] speakerNrArray = speakerNr.split(",");
                    speakerNr = speakerNrArray[0];
                    // For example, "12,34" looks up only contact "12".
                    JsonObject contact = JsonUtils.findItemByArticleNumber(contactsItems, speakerNr);
                    if (contact != null) {
                        String speaker = JsonUtils.getString(contact, contactsConfig.getItemTextField());
                        textView.setText(speaker);
                    }
                }
            }
        } else {
            // No placeholder was found, so the template text is shown as it is.
            textView.setText(value);
        }
    }

    /**
     * Tints the icon and persists the state in one step, so the screen and the stored favorites
     * stay in step.
     */
    private void setActive(ImageView favoriteView, String eventKey, boolean active) {
        if (active) {
            favoriteView.setColorFilter(activeFavoriteColor);
            pref.addFavorite(eventKey);
        } else {
            favoriteView.setColorFilter(inactiveFavoriteColor);
            pref.removeFavorite(eventKey);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    /**
     * Rebuilds the rows and the now markers for the new date. Any favorites filter from
     * showFavorites is not reapplied, so the new date shows all its rows.
     */
    public void updateDate(String date) {
        this.date = date;
        list = getCurrentDateAgendaItems();
        nowArticleNumbers = AgendaUtils.getCurrentPresentationArticleNumbers(list);
        notifyDataSetChanged();
    }

    /**
     * Always starts from the full date list, so calling it with false restores every row. With
     * true, a presentation stays only if its key is in the stored favorites; any other item stays
     * only if the config allows events next to favorites.
     */
    public void showFavorites(boolean showFavorites, String eventId) {
        list = getCurrentDateAgendaItems();
        if (showFavorites) {
            for (Iterator<AgendaItem> it = list.iterator(); it.hasNext(); ) {
                AgendaItem item = it.next();
                if (item.isPresentation()) {
                    String eventKey = item.getArticleNumber() + eventId;
                    if (!pref.getFavorites().contains(eventKey)) {
                        it.remove();
                    }
                } else {
                    if (!config.isListShowFavoritesWithEvents()) {
                        it.remove();
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sends an analytics event under the config's analytics title, with an activated or
     * deactivated action and the row's list text as the label.
     */
    private void trackEvent(boolean activated, String label) {
        GA.trackEvent(config.getTitleAnalytics(),
                activated ? MLFGaIntStrings.AgendaFavoriteActivated_Action : MLFGaIntStrings.AgendaFavoriteDeactivated_Action,
                label);
    }

    /**
     * Finds each row view once per holder, so binding only sets values.
     */
    public static class PresentationViewHolder extends RecyclerView.ViewHolder {

        private View Container;
        private TextView NowArea;
        private View ItemSeparator;
        private View TrackSeparator;
        private TextView Title;
        private TextView Room;
        private TextView Speaker;
        private TextView StartTime;
        private TextView EndTime;
        private View TimeSeparator;
        private ImageView Favorite;

        public PresentationViewHolder(@NonNull View itemView) {
            super(itemView);
            Container = itemView.findViewById(R.id.presentation_container);
            NowArea = itemView.findViewById(R.id.now_area);
            ItemSeparator = itemView.findViewById(R.id.item_separator);
            TrackSeparator = itemView.findViewById(R.id.track_separator);
            Title = itemView.findViewById(R.id.presentation_title);
            Room = itemView.findViewById(R.id.presentation_room);
            Speaker = itemView.findViewById(R.id.presentation_speaker);
            StartTime = itemView.findViewById(R.id.start_time);
            EndTime = itemView.findViewById(R.id.end_time);
            TimeSeparator = itemView.findViewById(R.id.time_separator);
            Favorite = itemView.findViewById(R.id.favorite);
            // The now area gets the same 95-times-scale height that onBindViewHolder gives the row
            // container.
            ViewGroup.LayoutParams params = NowArea.getLayoutParams();
            params.height = (int) (95 * App.getInstance().scale);
        }
    }

    /**
     * Holds the container, the separator and the two text lines of an event row.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {

        private View Container;
        private View ItemSeparator;
        private TextView Text1;
        private TextView Text2;

        public EventViewHolder(@NonNull View itemView) {
            super(itemView);
            Container = itemView.findViewById(R.id.event_container);
            ItemSeparator =  itemView.findViewById(R.id.item_separator);
            Text1 = itemView.findViewById(R.id.event_text1);
            Text2 = itemView.findViewById(R.id.event_text2);
        }
    }

}
