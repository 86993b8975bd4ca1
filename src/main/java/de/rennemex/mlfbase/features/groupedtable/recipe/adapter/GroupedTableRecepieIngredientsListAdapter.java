/*
 * Builds the ingredient rows of one recipe once, in the constructor, and serves them to a ListView
 * through the BaseAdapter methods. getIngredientsList reads three parallel field-name lists from
 * the module config and turns each non-empty text field into an Ingredient. getView reuses a
 * recycled row when it gets one and fills that row's quantity and text views. The list is fixed
 * after construction, so a changed recipe needs a new adapter.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The ingredient list of one recipe: quantity with unit, then the ingredient's text.
 */
public class GroupedTableRecepieIngredientsListAdapter extends BaseAdapter {

    /**
     * One ingredient. Its article guid is the recipe's ArticleGuid and its text joined by "###",
     * so the same ingredient of the same recipe always gets the same shopping-list key.
     */
    public static class Ingredient {
        /**
         * Example: recipe guid "A1" and text "Flour" give "A1###Flour".
         */
        public String articleGuid;
        public String text;
        /**
         * Raw recipe strings that may be null or empty; getView handles both cases.
         */
        public String quantity;
        public String unit;
    }

    private final List<Ingredient> ingredients;
    /**
     * Read for the two font colours on every getView call.
     */
    private final AppConfig appConfig = new AppConfig();

    public GroupedTableRecepieIngredientsListAdapter(String featureName, JsonObject recipe) {
        ingredients = getIngredientsList(featureName, recipe);
    }

    /**
     * Walks the module's field lists IngredientTextFields, IngredientQuantityFields and
     * IngredientUnitFields in parallel, as the recipe mail does; the quantity and unit lists must
     * be at least as long as the text list. Fields without text give no ingredient.
     */
    public List<Ingredient> getIngredientsList(String featureName, JsonObject recipe) {
        ConfigModule module = PEConfigReader.getModuleByString(featureName);
        List<String> textFields = module.getStringList("IngredientTextFields");
        List<String> quantityFields = module.getStringList("IngredientQuantityFields");
        List<String> unitFields = module.getStringList("IngredientUnitFields");
        String recipeGuid = JsonUtils.getString(recipe, "ArticleGuid");

        List<Ingredient> list = new ArrayList<>();
        for (int i = 0; i < textFields.size(); i++) {
            String text = JsonUtils.getString(recipe, textFields.get(i));
            // Skipped fields leave no gap in the list, so a list position can differ from the
            // index of its config field.
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            Ingredient ingredient = new Ingredient();
            ingredient.text = text;
            ingredient.quantity = JsonUtils.getString(recipe, quantityFields.get(i));
            ingredient.unit = JsonUtils.getString(recipe, unitFields.get(i));
            ingredient.articleGuid = recipeGuid + "###" + text;
            list.add(ingredient);
        }
        return list;
    }

    @Override
    public int getCount() {
        return ingredients.size();
    }

    @Override
    public Ingredient getItem(int position) {
        return ingredients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position; the list never changes after construction, so a position always
        // names the same ingredient.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when there is no recycled view to reuse, because a recycled
        // row already holds both text views.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipes_ingredients_rowlayout, parent, false);
        }
        Ingredient ingredient = getItem(position);

        TextView quantity = view.findViewById(R.id.ingredientQuantity);
        // Trace: quantity "200" and unit "g" give "200 g"; a null quantity with unit "pcs" gives "
        // pcs", which is trimmed to "pcs"; both empty give "".
        String quantityText = ingredient.quantity == null ? "" : ingredient.quantity;
        if (!TextUtils.isEmpty(ingredient.unit)) {
            quantityText += " " + ingredient.unit;
        }
        quantity.setText(quantityText.trim());
        quantity.setTextColor(appConfig.getFontColor2());

        TextView text = view.findViewById(R.id.ingredientText);
        text.setText(ingredient.text);
        text.setTextColor(appConfig.getFontColor());
        return view;
    }
}
