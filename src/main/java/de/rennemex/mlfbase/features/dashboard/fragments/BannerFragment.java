/*
 * Builds the dashboard's rotating banner strip from cached article JSON. onCreateView sets up the
 * flipper's interval and slide animations, then applies the default image, which also fixes the
 * flipper's size. After that it calls initialize. initialize takes the first cached "AppBanner"
 * row for the current feature name and drops expired articles. It then inflates one item view per
 * remaining article, with texts, colors, image, icon and a click handler. Remote images are
 * requested and upscaled using the flipper width that the default image set, so that step must
 * come first.
 */
package de.rennemex.mlfbase.features.dashboard.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.ACKColorUtility;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class BannerFragment extends BaseFragment
{
	/**
	 * Holds one child view per non-expired article; initialize clears and refills it, and its
	 * layout width drives image request sizes.
	 */
	public ViewFlipper viewFlipper;

	/**
	 * Used as the FeatureName filter in the cache query and for expiry cleanup; onCreateView swaps
	 * it for the kiosk-prefixed name when kiosk mode is active.
	 */
	private String dashboardFeatureName = Feature.Dashboard.name();

	private static BannerFragment instance = null;

	/**
	 * Creates the fragment lazily on first call; every later call returns that same object.
	 */
	public static BannerFragment getInstance()
	{
		if (instance == null)
		{
			instance = new BannerFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Use specific feature name if we're in kiosk mode
		if (App.getInstance().kioskModeActive)
			dashboardFeatureName = PEConfigReader.addKioskPrefix(Feature.Dashboard.name());

		View rootView = inflater.inflate(R.layout.fragment_banner_flipper, container, false);

		viewFlipper = rootView.findViewById(R.id.fragment_banner_viewflipper);
		// The configured duration is in seconds and is converted to milliseconds, e.g. 2.5 becomes
		// 2500; the int cast drops any fractional millisecond.
		viewFlipper.setFlipInterval((int) (DashboardConfig.getBannerDuration() * 1000));

		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_left_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_left_out));

		// Must run before initialize, which reads the flipper width this call sets to size image
		// requests and upscaling.
		setDefaultImageAsBackgrouund();
		initialize();

		return rootView;
	}

	public void setDefaultImageAsBackgrouund()
	{
		// Set the default image as background if one is available
		Drawable image = DrawableUtil.getDrawable(DashboardConfig.getBannerDefaultImage());
		// Without a default drawable the flipper keeps the layout params it was inflated with.
		if (image != null)
		{
			Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
			// Scaled to the display width; the flipper then takes the resized bitmap's width and
			// height.
			bitmap = DrawableUtil.getResizedBitmap(bitmap, App.getInstance().DisplayWidth);
			try
			{
				DrawableUtil.setImageFromBitmap(viewFlipper, bitmap);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			viewFlipper.getLayoutParams().width = bitmap.getWidth();
			viewFlipper.getLayoutParams().height = bitmap.getHeight();
		}
	}

	/**
	 * Returns true only when a cached value existed and was processed without an exception. Any
	 * exception returns false, and views added before it stay in the flipper.
	 */
	public boolean initialize()
	{
		CacheModelDao cacheModelDao = App.getInstance().getDaoSession().getCacheModelDao();
		boolean initialized = false;
		LayoutInflater vi = LayoutInflater.from(getActivity());
		// Clearing first makes repeated calls replace the banner items instead of appending to
		// them.
		viewFlipper.removeAllViews();
		try
		{
			List<CacheModel> cacheModels = cacheModelDao.queryBuilder()
					.where(CacheModelDao.Properties.Category.eq("AppBanner"))
					.where(CacheModelDao.Properties.FeatureName.eq(dashboardFeatureName)).list();
			CacheModel cacheModel = null;
			// Only the first matching cache row is used; with no rows, nothing is added and the
			// method returns false.
			if (!CollectionUtils.isEmpty(cacheModels))
				cacheModel = cacheModels.get(0);
			if (cacheModel != null && cacheModel.getValue() != null)
			{
				initialized = true;
				JsonObject json = JsonParser.parseString(cacheModel.getValue()).getAsJsonObject();
				// Expects a top-level object with an "articles" array; a missing key throws and
				// ends in the catch below.
				JsonArray articles = json.get("articles").getAsJsonArray();

				// The last two arguments name the config keys that hold each article's validity
				// start and end fields.
				articles = JsonUtils.cleanUpExpiredItems(articles, dashboardFeatureName, "BannerValidFromField", "BannerValidUntilField");

				for(JsonElement element : articles)
				{
					String imageBaseUrl = DashboardConfig.getBannerBannerImageService();
					JsonObject article = element.getAsJsonObject();
					View view = vi.inflate(R.layout.fragment_banner_flipper_item, null);
					// Each text falls back to its configured default when the article lacks the
					// field.
					String text1 = "", text2 = "", imageUrl = "", icon = "";
					if (article.has(DashboardConfig.getBannerText1Field()))
						text1 = article.get(DashboardConfig.getBannerText1Field()).getAsString();
					else
						text1 = DashboardConfig.getBannerDefaultText1();

					if (article.has(DashboardConfig.getBannerText2Field()))
						text2 = article.get(DashboardConfig.getBannerText2Field()).getAsString();
					else
						text2 = DashboardConfig.getBannerDefaultText2();

					// URLs are built only when an image service base URL is configured. The main
					// image is requested square at the flipper width; the icon is requested at 150
					// by 150.
					if (!TextUtils.isEmpty(imageBaseUrl) && article.has(DashboardConfig.getBannerImageField()))
						imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(imageBaseUrl, article.get(DashboardConfig.getBannerImageField()).getAsString(), viewFlipper.getLayoutParams().width, viewFlipper.getLayoutParams().width);

					if (!TextUtils.isEmpty(imageBaseUrl) && article.has(DashboardConfig.getBannerIconField()))
						icon = PEModulesUrlHelper.getImageUrlForPEImageService(imageBaseUrl, article.get(DashboardConfig.getBannerIconField()).getAsString(), 150, 150);

					ImageView imageView = view.findViewById(R.id.banner_flipper_image);
					if (!TextUtils.isEmpty(imageUrl))
					{
						// Passing the flipper width lets narrower downloads be upscaled; the icon
						// passes 0, so it is never upscaled.
						LoadImage(imageView, imageUrl, viewFlipper.getLayoutParams().width);
					}
					else if (!TextUtils.isEmpty(DashboardConfig.getBannerDefaultImage()))
					{
						int imageId = DrawableUtil.getDrawableIntByName(DashboardConfig.getBannerDefaultImage());
						// The default resource is applied only for a positive id.
						if (imageId > 0)
							imageView.setImageResource(imageId);
					}

					ImageView iconView = view.findViewById(R.id.banner_flipper_icon);
					if (!TextUtils.isEmpty(icon))
						LoadImage(iconView, icon, 0);
					else if (!TextUtils.isEmpty(DashboardConfig.getBannerDefaultIcon()))
					{
						int imageId = DrawableUtil.getDrawableIntByName(DashboardConfig.getBannerDefaultIcon());
						if (imageId > 0)
							iconView.setImageResource(imageId);
					}

					// The icon is fixed at 50 units times the app scale, e.g. scale 2.0 gives 100
					// by 100 px.
					iconView.getLayoutParams().width = (int) (50 * App.getInstance().scale);
					iconView.getLayoutParams().height = (int) (50 * App.getInstance().scale);

					// The click handler does nothing when featureName is empty or has no config
					// module. Otherwise it opens that feature through the access check, passing
					// the article number.
					final String featureName = JsonUtils.getString(article, DashboardConfig.getBannerFeatureField(), "");
					final String articleNumber = JsonUtils.getString(article, DashboardConfig.getBannerFeatureItemField());
					View.OnClickListener clickListener = new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
                            if(TextUtils.isEmpty(featureName)){
                                return;
                            }
                            ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(featureName);
                            if(!configModuleWrapper.Exists()) {
                                return;
                            }
							AccessControlHelper accessControlHelper = new AccessControlHelper();
							accessControlHelper.startActivityWithCheckedAccess(getActivity(), featureName, articleNumber);
						}
					};
					View textboxContainer = view.findViewById(R.id.banner_flipper_textbox_container);
					// The text box is hidden when both texts are empty, though it still receives
					// the click listener.
					if(TextUtils.isEmpty(text1) && TextUtils.isEmpty(text2))
						textboxContainer.setVisibility(View.GONE);
					view.setOnClickListener(clickListener);
					textboxContainer.setOnClickListener(clickListener);

					String color = "";

					if (article.has(DashboardConfig.getBannerBackColorField()))
						color = article.get(DashboardConfig.getBannerBackColorField()).getAsString();
					String textColor = "";
					if (article.has(DashboardConfig.getBannerFontColorField()))
						textColor = article.get(DashboardConfig.getBannerFontColorField()).getAsString();

					// An article's back color string falls back to the default string before
					// parsing; the font color falls back to a default int directly.
					if (TextUtils.isEmpty(color))
						color = DashboardConfig.getBannerDefaultBackColor();
					int backColor = ACKColorUtility.processColorFromRGBAString(color);
					int fontColor;
					if (!TextUtils.isEmpty(textColor))
						fontColor = ACKColorUtility.processColorFromRGBAString(textColor);
					else
						fontColor = DashboardConfig.getBannerDefaultFontColor();

					TextView textView = view.findViewById(R.id.banner_flipper_text1);
					// When a text is empty its view keeps whatever the layout gives it.
					if (!TextUtils.isEmpty(text1))
					{
						textView.setText(text1);
						textView.setTextColor(fontColor);
					}
					textView = view.findViewById(R.id.banner_flipper_text2);
					if (!TextUtils.isEmpty(text2))
					{
						textView.setText(text2);
						textView.setTextColor(fontColor);
					}


					// The text box gets the back color at 0.9 alpha when there is any text, an
					// article icon or a configured default icon.
					if (!TextUtils.isEmpty(text1) || !TextUtils.isEmpty(text2) || !TextUtils.isEmpty(icon) || !TextUtils.isEmpty(DashboardConfig.getBannerDefaultIcon()))
					{
						view.findViewById(R.id.banner_flipper_textbox_container).setBackgroundColor(backColor);
						view.findViewById(R.id.banner_flipper_textbox_container).setAlpha(0.9f);
					}

					viewFlipper.addView(view);
				}

				// Flipping runs only with two or more articles; with one or none it is stopped.
				if(articles !=null && articles.size()>1)
					viewFlipper.startFlipping();
				else
					viewFlipper.stopFlipping();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return initialized;
	}

	/**
	 * Hides the view until loading completes; on failure or cancellation it stays hidden. On
	 * success it shows the view and, when width is positive and the bitmap is narrower, replaces
	 * it with a resized bitmap, e.g. 400 px wide upscaled to 1080.
	 */
	private void LoadImage(final ImageView imageView, final String url, final int width)
	{
		if (imageView != null && !TextUtils.isEmpty(url))
		{
			imageView.setVisibility(View.GONE);
			PEImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    if (loadedImage != null) {
                        imageView.setVisibility(View.VISIBLE);
                        // Scale up images that are narrower than the requested width
                        if (width > 0 && loadedImage.getWidth() < width) {
                            Bitmap bitmap = DrawableUtil.getResizedBitmap(loadedImage, width);
                            try {
                                DrawableUtil.setImageFromBitmap(view, bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
			});
		}
	}
}
