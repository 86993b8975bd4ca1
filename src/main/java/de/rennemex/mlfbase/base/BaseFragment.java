/*
 * Ties bus registration to the resume and pause lifecycle. Every onResume registers this fragment
 * and every onPause unregisters it, so the two calls alternate and a paused fragment gets no
 * events.
 */
package de.rennemex.mlfbase.base;

import androidx.fragment.app.Fragment;

import de.rennemex.mlfbase.bus.BusProvider;

/**
 * Base fragment: on the bus while resumed (as BaseAppCompatActivity), so subclasses receive
 * events with @Subscribe.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }
}
