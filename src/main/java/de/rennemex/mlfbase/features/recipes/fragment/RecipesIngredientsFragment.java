/*
 * Inflates a layout holding one ListView. In onViewCreated it looks up the recipe in the cached
 * Recipes data by the ARTICLEGUID argument and gives it to the ingredients adapter. featureName is
 * kept in a field because onResume needs it for the view-tracking call each time the tab becomes
 * visible.
 */
package de.rennemex.mlfbase.features.recipes.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.groupedtable.recipe.adapter.GroupedTableRecepieIngredientsListAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

/**
 * The ingredients tab of RecipesActivity. Arguments: "featureName" and "ARTICLEGUID" of the
 * cached recipe.
 */
public class RecipesIngredientsFragment extends Fragment {

    private String featureName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipes_ingredients, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set in onViewCreated, which runs before onResume, so the field is filled by the time
        // onResume reads it.
        featureName = getArguments().getString("featureName");
        // Looks up the cached recipe the same way the preparation tab does, so both tabs show the
        // same recipe.
        JsonObject recipe = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.Recipes, featureName), getArguments().getString("ARTICLEGUID"));

        ListView list = view.findViewById(R.id.ingredients);
        list.setAdapter(new GroupedTableRecepieIngredientsListAdapter(featureName, recipe));
    }

    @Override
    public void onResume() {
        super.onResume();
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        // Runs on every resume, so switching back to this tab is tracked again.
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.RecipesIngredientsSuffix, config.getTitle() + MLFGaIntStrings.RecipesIngredientsSuffix);
    }
}
