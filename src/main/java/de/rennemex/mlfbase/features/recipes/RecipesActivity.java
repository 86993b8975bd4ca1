/*
 * Shows one recipe taken from the cached data of the feature named in the launching intent, in a
 * preparation tab and an ingredients tab. The recipe appears only once its date field has been
 * reached. If the cache is empty or the recipe cannot be shown, the activity asks PEDataService to
 * reload the module and waits for a ModuleDataLoadEvent on the bus. On a successful reload it
 * recreates itself a single time; otherwise it shows a no-data fragment and hides the menu. The
 * options menu can mail the recipe with placeholders filled from its fields, add all its
 * ingredients to the local shopping list database, and show a badge with the number of shopping
 * list rows.
 */
package de.rennemex.mlfbase.features.recipes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.ShoppingListV2ModelDao;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.base.features.adapter.FragmentTabAdapter;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.bus.events.ShoppingListChangeEvent;
import de.rennemex.mlfbase.features.groupedtable.recipe.adapter.GroupedTableRecepieIngredientsListAdapter;
import de.rennemex.mlfbase.features.recipes.fragment.RecipesIngredientsFragment;
import de.rennemex.mlfbase.features.recipes.fragment.RecipesPreparationFragment;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.RecipesHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataSupportFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecipesActivity extends BaseAppCompatActivity {

	private TabLayout tabLayout;
	private ViewPager2 viewPager;
	private FragmentTabAdapter tabAdapter;
	/**
	 * Module name from the CALLER_FEATURENAME extra; almost every config lookup in this class is
	 * keyed on it.
	 */
	protected String featureName;
	private View actionBarCustomView;
	private Button badgeCounter;
	private ConfigModule appModule;

	/**
	 * First entry of the cached recipe array, set by init; it stays null when the cache has no
	 * data, and the menu and tracking code test for that.
	 */
	JsonObject detailItem;

	/**
	 * Set only while a reload requested by callServiceShowProgress is pending, so dataLoaded
	 * ignores events that arrive at any other time.
	 */
	boolean listen = false;

	Feature featureType = Feature.Recipes;

	Intent dataServiceIntent;
	ProgressBarHandler progressDialog;

	/**
	 * Set by showNoData; onPrepareOptionsMenu then returns false so no menu is shown.
	 */
	private boolean noData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupedtable_recipes);
		featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
		setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
		appModule = PEConfigReader.getModule(Feature.App);
		tabLayout = findViewById(R.id.tab_layout);
		viewPager = findViewById(R.id.view_pager);
		// init throws when the cache is empty, the date does not parse or the recipe date is still
		// ahead. The handler clears the wrapper before either fallback, so no half-built tab
		// content stays visible. The module is reloaded once; after that the no-data fragment shows.
		try {
			init();
		} catch (Exception ex) {
			( (RelativeLayout) findViewById(R.id.wrapper) ).removeAllViews();
			if (NetworkStateUtil.isOnline(this) && !getIntent().getBooleanExtra("RELOADED", false)) {
				callServiceShowProgress();
			} else {
				showNoData();
			}
		}

	}

	@Override
	protected void onStart() {

		super.onStart();
		// Rebuilds the menu on each start so the badge count and the visible items match the
		// current database and recipe state.
		invalidateOptionsMenu();

	}

	private void showNoData() {

		noData = true;
		invalidateOptionsMenu();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.wrapper, new NoDataSupportFragment());
		transaction.commit();

	}

	/**
	 * Any failure here is handled by the catch in onCreate. An empty cached array makes get(0)
	 * throw as well, and so does a missing date or ArticleGuid field.
	 */
	public void init() throws Exception {

		JsonArray jsonSrc = CacheUtil.getFeatureOrNull(Feature.Recipes, featureName);

		if ( jsonSrc != null ) {

			detailItem = jsonSrc.get(0).getAsJsonObject();
			String dateString = detailItem.get(PEConfigReader.getModuleByString(featureName).getString("TimeField"))
										  .getAsString();
			// Only the day is parsed, so the result is midnight of that day in the default time
			// zone and the recipe appears from the start of that day.
			Date date = new SimpleDateFormat("dd.MM.yyyy").parse(dateString);
			Calendar today = Calendar.getInstance();
			Calendar from = Calendar.getInstance();

			today.setTime(new Date());
			from.setTime(date);

			// the recipe is only shown from its date on
			if ( today.getTimeInMillis() >= from.getTimeInMillis() ) {

				// Preparation Tab
				tabLayout.addTab(tabLayout.newTab()
										  .setText(PEConfigReader.getModuleByString(featureName).getString("TextPreparation")));

				// Ingredients
				tabLayout.addTab(tabLayout.newTab()
										  .setText(PEConfigReader.getModuleByString(featureName).getString("TextIngredients")));

				// Both fragments receive the same arguments; position is -1 when the intent has no
				// SELECTEDINDEX.
				Bundle bundle = new Bundle();
				bundle.putString("featureName", featureName);
				bundle.putInt("position", getIntent().getIntExtra("SELECTEDINDEX", -1));
				bundle.putString("ARTICLEGUID", detailItem.get("ArticleGuid").getAsString());

				tabAdapter = new FragmentTabAdapter(this);
				Fragment fragmentPreparation = new RecipesPreparationFragment();
				fragmentPreparation.setArguments(bundle);
				tabAdapter.addFragment(fragmentPreparation);

				Fragment fragmentIngredients = new RecipesIngredientsFragment();
				fragmentIngredients.setArguments(bundle);
				tabAdapter.addFragment(fragmentIngredients);

				// Swiping is turned off, so the tab listener below is the only way to change
				// pages, and it keeps the pager in step with the selected tab.
				viewPager.setUserInputEnabled(false);
				viewPager.setAdapter(tabAdapter);

				tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabSelected(TabLayout.Tab tab) {

						viewPager.setCurrentItem(tab.getPosition());
						setActiveTab(tab.getPosition());

					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab) {

					}

					@Override
					public void onTabReselected(TabLayout.Tab tab) {

					}
				});

				setActiveTab(0);
				// Makes the wrapper visible once both tabs and the adapter are in place.
				findViewById(R.id.wrapper).setVisibility(View.VISIBLE);

			} else {
				throw new Exception();
			}
		} else {
			throw new Exception();
		}
	}

	/**
	 * Applies the App module's tab colors; the selected text and the indicator use the same
	 * SelectedTabFontColor.
	 */
	private void setActiveTab(final int tabPosition) {

		tabLayout.setTabTextColors(appModule.getColorAsInt("TabFontColor"), appModule.getColorAsInt("SelectedTabFontColor"));
		tabLayout.setSelectedTabIndicatorColor(appModule.getColorAsInt("SelectedTabFontColor"));
		tabLayout.setBackgroundColor(appModule.getColorAsInt("TabBackgroundColor"));

	}

	@Override
	protected void onRestart() {

		super.onRestart();
		// no recipe was loaded, so there is nothing to track
		if (detailItem == null) {
			return;
		}
		ConfigModuleWrapper config =  new ConfigModuleWrapper(featureName);
		GA.trackView(MLFGaIntStrings.MainMenuTimer_MainMenuVisibleCategory, config.getTitleAnalytics(), JsonUtils.getString(detailItem, PEConfigReader.getModuleByString(featureName).getString("Name")));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.recipes, menu);
		// The second item in R.menu.recipes must have a custom action view holding the shopping
		// list icon and the badge text view, or the lookups below fail.
		actionBarCustomView = menu.getItem(1).getActionView();
		ImageView shoppinglistImageView = actionBarCustomView.findViewById(R.id.actionbar_linktoshoppinglist);

		// With no ShoppingListFeatureName configured the icon is hidden, and the share and
		// shopping list items keep their default color.
		if (!TextUtils.isEmpty(PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName"))) {
			shoppinglistImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the configured shopping list feature through the access check instead
					// of starting it directly.
					new AccessControlHelper().startActivityWithCheckedAccess(RecipesActivity.this, PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName"));
				}
			});

			DrawableUtil.setMenuItemColor(menu.findItem(R.id.action_share));
			DrawableUtil.setMenuItemColor(menu.findItem(R.id.action_gotoshoppinglist));

		} else {
			shoppinglistImageView.setVisibility(View.GONE);
		}

		return true;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Returning false keeps the menu from being displayed while the no-data fragment is shown.
		if (noData) {
			return false;
		}

		// should we show the shoppinglist?
		if (PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName").isEmpty() || getIntent().getBooleanExtra("HIDESHOPPINGLIST", false)) {
			MenuItem menuItem =  menu.findItem(R.id.action_gotoshoppinglist);
			menuItem.setVisible(false);
		}

		// should we show the "add all ingredients" button? Not before a recipe is loaded.
		if (PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName").isEmpty() || !PEConfigReader.getModuleByString(featureName).getBool("AddAllIngredientsEnabled") || detailItem == null) {
			MenuItem menuItem =  menu.findItem(R.id.action_addalltoshoppinglist);
			menuItem.setVisible(false);
		}

		// should we show the mail button? Not before a recipe is loaded.
		if (!PEConfigReader.getModuleByString(featureName).getBool("MailEnabled") || detailItem == null) {
			MenuItem m = menu.findItem(R.id.action_share);
			m.setVisible(false);
		}

		actionBarCustomView = menu.getItem(1).getActionView();
		badgeCounter = actionBarCustomView.findViewById(R.id.actionbar_notifcation_textview);

		if (badgeCounter != null) {
			// The count covers every row in the shopping list table, whatever its origin. For
			// three stored rows the badge reads 3.
			int size = App.getInstance().getDaoSession().getShoppingListV2ModelDao().queryBuilder().list().size();
			if (size > 0) {
				badgeCounter.setText(String.valueOf(size));
				badgeCounter.setVisibility(View.VISIBLE);
			}
		}

		DrawableUtil.setMenuItemsColor(menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Builds a mail from the loaded recipe. The Name setting names the field whose value
		// replaces its placeholder in the subject; with Name "Title", subject "Recipe: {Title}"
		// and a Title value of "Soup", the subject becomes "Recipe: Soup".
		if (id == R.id.action_share) {

			String subject                    = PEConfigReader.getModuleByString(featureName).getString("MailSubject");
			String subjectToProcess = subject;

			if (PEConfigReader.getModuleByString(featureName).getString("Name") != null && subject.contains("{" + PEConfigReader.getModuleByString(featureName).getString("Name") + "}") && JsonUtils.getString(detailItem, PEConfigReader.getModuleByString(featureName).getString("Name")) != null) {
				subjectToProcess = subject.replace("{" + PEConfigReader.getModuleByString(featureName).getString("Name") + "}", detailItem.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());
			}
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectToProcess);
			String mailToSend = processMailContent(detailItem);
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, HtmlUtil.fromHtml(mailToSend));
			shareIntent.setType("message/rfc822");
			// The chooser title comes from the App module's EmailChooseClientTitle.
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(shareIntent, PEConfigReader.getModule(Feature.App).getString("EmailChooseClientTitle")));
			return true;

		} else if (id == R.id.action_addalltoshoppinglist) {

			// The add-all event is tracked as soon as the item is tapped, before the user confirms
			// the dialog.
			GA.trackEvent(MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllCategory, MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllAction, MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllValue);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(PEConfigReader.getModuleByString(featureName).getString("TextAddAllIngredientsYes"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					// An ingredient already in the list as a recipe row with the same article guid
					// grows by its quantity. Any other ingredient becomes a new row with the
					// quantity and its unit, or none when the recipe gives no number. For a quantity
					// of 0,5, a first add-all gives 0,5 and a second gives 1.
					List<GroupedTableRecepieIngredientsListAdapter.Ingredient> list = new GroupedTableRecepieIngredientsListAdapter(featureName, detailItem).getIngredientsList(featureName, detailItem);

					for (GroupedTableRecepieIngredientsListAdapter.Ingredient ingredient : list) {
						ShoppingListV2Model dbEntry = getShoppingListItemByArticleGuid(ingredient.articleGuid);
						// The unit carries its own leading space, or is empty when the ingredient
						// has none, so it can be appended directly to the quantity text.
						String unit = TextUtils.isEmpty(ingredient.unit) ? "" : " " + ingredient.unit;

						if (dbEntry != null) {
							dbEntry.setQuantity(RecipesHelper.getQuantityText(dbEntry.getQuantity(), ingredient.quantity, unit));
							App.getInstance().getDaoSession().getShoppingListV2ModelDao().update(dbEntry);
						} else {
							ShoppingListV2Model model = new ShoppingListV2Model();
							model.setItemName(ingredient.text);
							model.setQuantity(RecipesHelper.getQuantityText(null, ingredient.quantity, unit));
							model.setChecked(false);
							model.setTimestamp(System.currentTimeMillis());
							// Setting the origin to Recipes is what lets
							// getShoppingListItemByArticleGuid find this row on the next add-all
							// and add to its quantity.
							model.setOrigin(Feature.Recipes.name());
							model.setArticleGuid(ingredient.articleGuid);
							model.setOriginFeatureName(featureName);
							App.getInstance().getDaoSession().getShoppingListV2ModelDao().insert(model);
						}
					}
					// Tells subscribers the list changed; updateBadge in this activity responds by
					// rebuilding the menu so the badge count is refreshed.
					BusProvider.getInstance().post(new ShoppingListChangeEvent());

					Toast.makeText(getApplicationContext(), PEConfigReader.getModuleByString(featureName).getString("AddAllIngredientsSuccessMsg"), Toast.LENGTH_LONG).show();
				}
			});

			// A null listener on the negative button just closes the dialog without changes.
			builder.setNegativeButton(PEConfigReader.getModuleByString(featureName).getString("TextAddAllIngredientsNo"), null);
			builder.setMessage(PEConfigReader.getModuleByString(featureName).getString("TextAddAllIngredients"));
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Puts a fixed entry into the saved state, so the bundle is never empty before the
		// superclass writes to it.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);

	}

	/**
	 * Builds the HTML ingredient text for the mail body. The three config lists are read at the
	 * same index, so the quantity and unit lists need at least as many entries as the name list.
	 * Each present part is appended, and an ingredient with quantity "2", unit "cups" and text
	 * "Flour" becomes "2 cups Flour". A missing quantity leaves a leading space, so text alone
	 * gives " Salt".
	 */
	private String processIngredients(JsonObject itemDetail) {

		String wholeIngredients = "";
		List<String> listIngredientQuantityFields = PEConfigReader.getModuleByString(featureName).getStringList("IngredientQuantityFields");
		List<String> listIngredientNameFields     = PEConfigReader.getModuleByString(featureName).getStringList("IngredientTextFields");
		List<String> listIngredientUnitsFields    = PEConfigReader.getModuleByString(featureName).getStringList("IngredientUnitFields");

		// Entries with none of their three fields add nothing and get no line break.
		for (int i = 0; i < listIngredientNameFields.size(); i++) {
			String ingredientText = "";
			int    count          = 0;

			if (JsonUtils.getString(itemDetail, listIngredientQuantityFields.get(i)) != null) {
				ingredientText += itemDetail.get(listIngredientQuantityFields.get(i)).getAsString();
				count++;
			}

			if (JsonUtils.getString(itemDetail, listIngredientUnitsFields.get(i)) != null) {
				ingredientText += " " + itemDetail.get(listIngredientUnitsFields.get(i)).getAsString();
				count++;
			}

			if (JsonUtils.getString(itemDetail, listIngredientNameFields.get(i)) != null) {
				ingredientText += " " + itemDetail.get(listIngredientNameFields.get(i)).getAsString();
				count++;
			}

			// line break only after an ingredient with text that is not the last one
			if (i + 1 < listIngredientNameFields.size() && count > 0) {
				ingredientText += "<br/>";
			}

			wholeIngredients += ingredientText;
		}

		return wholeIngredients;

	}

	/**
	 * The configured mail subject itself serves as a placeholder in the body. With a subject of
	 * "{Title}", "{Title}" in the body becomes the item's "Title" value, if the item has one.
	 */
	private String processMailContent(JsonObject itemDetail) {

		// The subject placeholder, {Ingredients} and each configured preparation field are
		// replaced one after another in the configured mail body.
		List<String> preparationList = PEConfigReader.getModuleByString(featureName).getStringList("PreparationFields");

		String subject                    = PEConfigReader.getModuleByString(featureName).getString("MailSubject");
		String body                       = PEConfigReader.getModuleByString(featureName).getString("MailBody");

		String modifiedBody = body;

		// The body is changed only when it contains the whole subject text and the item has the
		// field named by the subject without its braces.
		if (modifiedBody.contains(subject) && JsonUtils.getString(detailItem, subject.replace("{", "").replace("}", "")) != null) {
			// the subject without its brackets is the field name
			modifiedBody = modifiedBody.replace(subject, detailItem.get(subject.replace("{", "").replace("}", "")).getAsString());
		}

		// process the ingredient list
		if (modifiedBody.contains("{Ingredients}")) {
			String replace = processIngredients(itemDetail);
			modifiedBody = modifiedBody.replace("{Ingredients}", replace);
		}

		// process all preparation fields
		for (String preparationField : preparationList) {
			// A placeholder for a preparation field the recipe lacks is removed, so no raw braces
			// reach the mail.
			if (modifiedBody.contains("{" + preparationField + "}")) {
				if (JsonUtils.getString(detailItem, preparationField) != null && modifiedBody.contains("{" + preparationField + "}")) {
					modifiedBody = modifiedBody.replace("{" + preparationField + "}", detailItem.get(preparationField).getAsString());
				} else {
					modifiedBody = modifiedBody.replace("{" + preparationField + "}", "");
				}
			}
		}

		return modifiedBody;

	}

	/**
	 * Returns the first recipe-origin row with this article guid. Any exception, including get(0)
	 * on an empty result, gives null, which the add-all code treats as "create a new row".
	 */
	private ShoppingListV2Model getShoppingListItemByArticleGuid(String articleGuid) {

		try {
			return App.getInstance().getDaoSession().getShoppingListV2ModelDao().queryBuilder().where(ShoppingListV2ModelDao.Properties.Origin.eq(Feature.Recipes.name())).where(ShoppingListV2ModelDao.Properties.ArticleGuid.eq(articleGuid)).list().get(0);
		} catch(Exception ex) {
			return null;
		}
	}

	/**
	 * listen is set before the service starts so that a fast reply is not dropped by dataLoaded.
	 */
	public void callServiceShowProgress() {

		listen = true;
		dataServiceIntent = new Intent(this, PEDataService.class);
		dataServiceIntent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
		dataServiceIntent.putExtra("MODULENAME", featureName);
		dataServiceIntent.putExtra("MODULETYPE", featureType.name());

		progressDialog = new ProgressBarHandler(this);
		progressDialog.show();

		// Stops any running instance of the service before starting it again with this module's
		// name and type.
		stopService(dataServiceIntent);
		startService(dataServiceIntent);

	}

	/**
	 * Called with bus events for any module; the work runs on the UI thread because it touches the
	 * dialog, the intent and the fragments.
	 */
	@Subscribe
	public void dataLoaded(final ModuleDataLoadEvent event) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (listen) {
					// A null model counts as a failed load and ends the wait with the no-data
					// view.
					if (event.model == null) {
						listen = false;
						progressDialog.hide();
						showNoData();
					} else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
						progressDialog.hide();
						listen = false;
						if (CacheUtil.getFeatureOrNull(featureType, featureName) != null) {
							// RELOADED stops onCreate from asking for another reload if init fails
							// again after recreate, so there is at most one reload attempt.
							getIntent().putExtra("RELOADED", true);
							recreate();
						} else {
							showNoData();
						}
					}
				}
			}
		});

	}

	/**
	 * Each shopping list change rebuilds the options menu, and onPrepareOptionsMenu then recounts
	 * the rows for the badge.
	 */
	@Subscribe
	public void updateBadge(ShoppingListChangeEvent event) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				RecipesActivity.this.invalidateOptionsMenu();

			}
		});

	}

}
