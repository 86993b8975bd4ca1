/*
 * Stores the fragment instances passed to addFragment and hands them to ViewPager2 by position.
 * getItemCount reads the list size directly, and addFragment sends no change notification to the
 * adapter. The tabs are therefore meant to be added before the pager first asks for them.
 */
package de.rennemex.mlfbase.base.features.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a tab screen's ViewPager2, one fragment per tab in the order they are added.
 */
public class FragmentTabAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentTabAdapter(FragmentActivity activity) {
        super(activity);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance itself rather than building a new one. position is 0-based
        // and must be below getItemCount.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
