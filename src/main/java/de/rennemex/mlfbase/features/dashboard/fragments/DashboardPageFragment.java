/*
 * Shows one dashboard page as a three-column grid of icons. newInstance stores the page index in
 * the arguments, and onCreateView reads it to fetch that page's icon list and build the adapter.
 * Grid spacing and side padding derive from a configured percentage of device width. Chat message
 * events invalidate the adapter so the grid redraws its cells.
 */
package de.rennemex.mlfbase.features.dashboard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.bus.events.ChatMessageReceivedEvent;
import de.rennemex.mlfbase.features.dashboard.fragments.adapters.DashboardPageImagesAdapter;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

import java.util.List;

public class DashboardPageFragment extends BaseFragment implements
		View.OnClickListener
{
	private View view;
	public static DashboardPageFragment instance = null;

	private TextView infoText;
	private DashboardPageImagesAdapter adapter;

	public static DashboardPageFragment newInstance(int pageIndex)
	{
		DashboardPageFragment pageFragment = new DashboardPageFragment();
		Bundle bundle = new Bundle();
		// Stored in the arguments bundle, which Android keeps when it recreates the fragment.
		bundle.putInt("pageIndex", pageIndex);
		pageFragment.setArguments(bundle);

		return pageFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_dashboard_page, container,
				false);

		GridView gridview = (GridView) view
				.findViewById(R.id.fragment_dashboard_page_page);

		// The same margin value is used for vertical and horizontal spacing and for left and right
		// padding; top and bottom padding are 0.
		gridview.setVerticalSpacing(App.getInstance()
				.getDevicePixelsPercentOfWidth(
						DashboardConfig.getMarginPercent()));
		gridview.setHorizontalSpacing(App.getInstance()
				.getDevicePixelsPercentOfWidth(
						DashboardConfig.getMarginPercent()));
		gridview.setNumColumns(3);
		gridview.setPadding(App.getInstance()
				.getDevicePixelsPercentOfWidth(
						DashboardConfig.getMarginPercent()), 0, App
				.getInstance().getDevicePixelsPercentOfWidth(
						DashboardConfig.getMarginPercent()), 0);

		Logger.LogDebug("DashboardPageFragment: onCreateView()");
		List<String> imageItems = PEConfigReader.getDashboardIcons(
				getArguments().getInt("pageIndex"), getActivity());
		// Kept in a field so updateBadge can invalidate it later.
		adapter = new DashboardPageImagesAdapter(getActivity(), imageItems,
				getArguments().getInt("pageIndex"));
		gridview.setAdapter(adapter);

		infoText = view.findViewById(R.id.info_window);
		infoText.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Logger.Log("DashboardPageFragment: onResume()");

	}

	@Subscribe
	public void updateBadge(ChatMessageReceivedEvent event)
	{
		// Skips the refresh when detached or when the activity is finishing.
		if (getActivity() != null && !getActivity().isFinishing())
		{
			adapter.notifyDataSetInvalidated();
		}
	}
}
