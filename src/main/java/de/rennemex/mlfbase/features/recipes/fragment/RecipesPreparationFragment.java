/*
 * Reads the recipe from the cached Recipes data by the ARTICLEGUID argument and fills three views
 * from the module config. These are the name field, the preparation fields joined into one HTML
 * string, and an image requested at display width by half that height. featureName is stored for
 * onResume, which repeats the view-tracking call each time the tab is shown.
 */
package de.rennemex.mlfbase.features.recipes.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

/**
 * The preparation tab of RecipesActivity: the recipe's image (ImageField), its name (the field
 * named by Name) and its PreparationFields, one paragraph each. Arguments: "featureName" and
 * "ARTICLEGUID" of the cached recipe.
 */
public class RecipesPreparationFragment extends Fragment {

    private String featureName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipes_preparation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        featureName = getArguments().getString("featureName");
        ConfigModule module = PEConfigReader.getModuleByString(featureName);
        AppConfig appConfig = new AppConfig();
        JsonObject recipe = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.Recipes, featureName), getArguments().getString("ARTICLEGUID"));

        TextView title = view.findViewById(R.id.recipeTitle);
        title.setText(JsonUtils.getString(recipe, module.getString("Name")));
        title.setTextColor(appConfig.getFontColor());

        String preparation = "";
        for (String field : module.getStringList("PreparationFields")) {
            String value = JsonUtils.getString(recipe, field);
            if (!TextUtils.isEmpty(value)) {
                // Non-empty fields are joined by a blank line: "Step 1", "" and "Step 3" give
                // "Step 1<br/><br/>Step 3". There is no leading break, because the separator is
                // added only once text exists.
                preparation += (preparation.isEmpty() ? "" : "<br/><br/>") + value;
            }
        }
        TextView text = view.findViewById(R.id.recipePreparation);
        // Parsed as HTML, because the joins use <br/> and the fields may carry markup.
        text.setText(HtmlUtil.fromHtml(preparation));
        text.setTextColor(appConfig.getFontColor());

        String imageId = JsonUtils.getString(recipe, module.getString("ImageField"));
        // The requested size is the full display width and half of it as height, e.g. 1080 wide
        // gives 1080 by 540; a missing image id gives a null url.
        String imageUrl = TextUtils.isEmpty(imageId) ? null : PEModulesUrlHelper.getImageUrlForPEImageService(module.getString("ImageService"), imageId, App.getInstance().DisplayWidth, App.getInstance().DisplayWidth / 2);
        // Called even with a null url, so LoadImageUtil decides what the image view shows in that
        // case.
        new LoadImageUtil().loadImage(imageUrl, (ImageView) view.findViewById(R.id.recipeImage));
    }

    @Override
    public void onResume() {
        super.onResume();
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.RecipesPreparationSuffix, config.getTitle() + MLFGaIntStrings.RecipesPreparationSuffix);
    }
}
