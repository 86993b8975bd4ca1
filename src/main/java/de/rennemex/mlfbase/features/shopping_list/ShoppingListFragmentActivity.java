/*
 * Reads the module name from CALLER_FEATURENAME and sets the title from that module's "Title". On
 * first creation it puts a ShoppingListFragment, given the same name as its argument, into
 * fragment_placeholder.
 */
package de.rennemex.mlfbase.features.shopping_list;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.shopping_list.fragment.ShoppingListFragment;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * The shopping list of a ShoppingList module on its own screen: hosts ShoppingListFragment.
 */
public class ShoppingListFragmentActivity extends BaseAppCompatActivity {

    protected String featureName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        setContentView(R.layout.activity_with_fragment);

        // The fragment manager restores the fragment itself after a recreation.
        if (savedInstanceState == null) {
            Fragment fragment = new ShoppingListFragment();
            Bundle bundle = new Bundle();
            // The name travels as a fragment argument, so a restored fragment can still load the
            // right module without this activity.
            bundle.putString("CALLER_FEATURENAME", featureName);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, fragment)
                    .commit();
        }
    }
}
