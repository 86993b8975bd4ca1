/*
 * Fragment showing the fragment_no_data layout and nothing else.
 */
package de.rennemex.mlfbase.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.rennemex.mlfbase.R;

/**
 * Takes the place of a screen's content when its data is neither cached nor loadable.
 */
public class NoDataFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_no_data, container, false);
    }
}
