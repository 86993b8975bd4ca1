/*
 * Shows the events list of the module named by the CALLER_FEATURENAME extra, with an optional
 * header image and subtitle from that module's config. When EventsListAdapter throws
 * NoDataException, the activity either starts PEDataService to fetch the module data and waits, or
 * shows NoDataFragment when offline. The listen flag links callServiceShowProgress to the bus
 * handler dataLoaded: a ModuleDataLoadEvent is acted on only while it is true, and handling a
 * result clears it.
 */
package de.rennemex.mlfbase.features.events;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.events.adapter.EventsListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class EventsActivity extends BaseAppCompatActivity {
	Intent dataServiceIntent;
	protected String featureName;
	boolean listen = false;
	Feature featureType = Feature.Events;

	ProgressBarHandler progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_events);
		// Every later config lookup, analytics call and service request is keyed on this name.
		featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

		trackViewGA();

		this.setTitle(PEConfigReader.getModuleByString(featureName).getString(
				"Title"));

		ImageView listTopImage = findViewById(R.id.ListTopImage);
		TextView eventsTitle = findViewById(R.id.eventsTitle);

		String ltImage = PEConfigReader.getModuleByString(featureName)
				.getString("ListTopImage");

		// The subtitle setup sits inside this block, so a subtitle is applied only when a
		// ListTopImage is configured.
		if (ltImage != null && !ltImage.equals("")) {
			// Any failure in header setup is swallowed so the list below is still built.
			try {
				Drawable drawable = DrawableUtil.getDrawable(getResources()
								.getIdentifier(ltImage, "drawable", getPackageName()));
				if(drawable != null) {
					listTopImage.setImageDrawable(drawable);
				}

				String subT = PEConfigReader.getModuleByString(featureName)
						.getString("ListSubtitle");
				if (subT != null && !subT.equals("")) {
					eventsTitle.setVisibility(View.VISIBLE);
					eventsTitle.setText(subT);
					eventsTitle.setTextSize(PEConfigReader.getModuleByString(
							featureName).getFloat(
							"ListSubtitleFontSize"));
					eventsTitle.setTextColor(PEConfigReader.getModuleByString(
							featureName).getColorAsInt(
							"ListSubtitleFontColor"));
					eventsTitle.setBackgroundColor(PEConfigReader.getModuleByString(
							featureName).getColorAsInt(
							"ListSubtitleBackColor"));
					eventsTitle.setEllipsize(TextUtils.TruncateAt.END);
					eventsTitle.setSingleLine(true);
				}
			} catch (Exception ignore) {}
		}

		ACKListView eventsListView = findViewById(R.id.listView);
		try {
			// When construction fails with NoDataException, being online starts a fetch with a
			// progress indicator; offline, the wrapper is replaced with NoDataFragment.
			eventsListView.setAdapter(new EventsListAdapter(featureName));

		} catch (NoDataException e) {
			if (NetworkStateUtil.isOnline(this)) {
				callServiceShowProgress();
			} else {
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.wrapper,
								new NoDataFragment()).commit();
			}
		}

	}


	/**
	 * Tracks the screen view in Google Analytics.
	 */
	private void trackViewGA() {

		ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(
				featureName);

		GA.trackView(configModuleWrapper.getTitleAnalytics(),
				configModuleWrapper.getTitleAnalytics()
						+ MLFGaIntStrings.EventsScreenSuffix,
				configModuleWrapper.getTitle());

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Tracked again on restart so that returning to the screen also counts as a view.
		trackViewGA();

	}

	public void callServiceShowProgress() {
		// Set before the service starts so that a load event it posts is accepted by dataLoaded.
		listen = true;
		dataServiceIntent = new Intent(EventsActivity.this,
				PEDataService.class);
		dataServiceIntent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
		dataServiceIntent.putExtra("MODULENAME", featureName);
		dataServiceIntent.putExtra("MODULETYPE", featureType.name());

		progressDialog = new ProgressBarHandler(EventsActivity.this);

		progressDialog.show();

		stopService(dataServiceIntent);
		startService(dataServiceIntent);

	}

	@Subscribe
	public void dataLoaded(final ModuleDataLoadEvent event) {

		// Moves the handling onto the UI thread, where the list and fragment changes are made.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listen) {

					// A null model means the load brought nothing, so waiting ends with the empty
					// fragment.
					if (event.model == null) {
						listen = false;
						progressDialog.hide();
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.wrapper,
										new NoDataFragment()).commit();

					} else if (event.model.getFeatureType().equals(
							featureType.name())
							&& event.model.getFeatureName().equals(featureName)) {
						// Only an event for this exact feature type and name rebuilds the adapter;
						// events for other modules leave listen true and the progress showing.
						try {
							((ACKListView) findViewById(R.id.listView))
									.setAdapter(new EventsListAdapter(
											featureName));

						} catch (NoDataException e) {
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.wrapper,
											new NoDataFragment()).commit();
						} finally {
							// Runs whether the rebuild succeeds or throws NoDataException again,
							// so waiting always ends here.
							progressDialog.hide();
							listen = false;
						}
					}
				}
			}
		});
	}

}
