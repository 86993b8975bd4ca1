/*
 * Builds the dashboard as a ViewPager2 of tile pages. The page count is computed once in
 * onCreateView from PEConfigReader.firstLevelModulesWithDashboardIcons, and each page's contents
 * come from DashboardPageFragment.newInstance(position). getInstance keeps one shared instance in
 * the static field.
 */
package de.rennemex.mlfbase.features.dashboard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

/**
 * The dashboard's tiles: one swipeable page (DashboardPageFragment) per six first-level modules
 * with a dashboard icon.
 */
public class DashboardFragment extends BaseFragment {
    /** DashboardActivity sets it to null before each replace, so getInstance() gives a new fragment. */
    public static DashboardFragment fragment = null;

    public static DashboardFragment getInstance() {
        if (fragment == null) {
            fragment = new DashboardFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        final int tiles = PEConfigReader.firstLevelModulesWithDashboardIcons.size();
        // Ceiling division: if DASHBOARD_MAX_ITEMS is 6, 13 tiles give (13 + 5) / 6 = 3 pages and
        // 12 tiles give 2. No tiles give 0 pages and an empty pager.
        final int pages = (tiles + DashboardConfig.DASHBOARD_MAX_ITEMS - 1) / DashboardConfig.DASHBOARD_MAX_ITEMS;

        ViewPager2 pager = view.findViewById(R.id.fragment_dashboard_pager);
        // FragmentStateAdapter(this) ties the pages to this fragment's child fragment manager and
        // lifecycle.
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return DashboardPageFragment.newInstance(position);
            }

            @Override
            public int getItemCount() {
                return pages;
            }
        });
        return view;
    }
}
