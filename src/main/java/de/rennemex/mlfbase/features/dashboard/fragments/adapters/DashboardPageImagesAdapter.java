/*
 * Binds one dashboard page of icons. Each position takes its drawable name from imagesList and its
 * feature name from the shared PEConfigReader.firstLevelModulesWithDashboardIcons list, offset by
 * the page. getView fills the icon, the two text lines and, for the chat feature only, an unread
 * badge. The click listener made for each row clears stored pushes for that feature and then
 * launches it through AccessControlHelper. The constructor reads the chat config once and
 * registers the adapter on the event bus.
 */
package de.rennemex.mlfbase.features.dashboard.fragments.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.PushModel;
import de.rennemex.mlfbase.PushModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DashboardPageImagesAdapter extends BaseAdapter {

	/**
	 * Overwritten on every getView call, so it holds the feature of the row bound most recently,
	 * not of any particular row.
	 */
	String feature;
	private List<String> imagesList = new ArrayList<String>();
	private WeakReference<Context> mContext;
	private final int pageIndex;
	/**
	 * Stays null when chat is disabled, so the equals check in getView never matches and no badge
	 * is shown.
	 */
	private String chatFeatureName;
	ChatConfig chatConfig;

	public DashboardPageImagesAdapter(Context context, List<String> imagesList , int pageIndex) {
		this.imagesList = imagesList;
		// Held weakly so the adapter does not keep the context alive; get() supplies it for
		// inflating rows and for starting a feature.
		this.mContext = new WeakReference<Context>(context);
		this.pageIndex = pageIndex;
		chatConfig = ChatUtil.getChatConfig();
		if(chatConfig.isEnabled()) {
			chatFeatureName = PEConfigReader.getChatFeatureName();
		}

		BusProvider.getInstance().register(this);
	}

	@Override
	public int getCount() {
		return imagesList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({"SetTextI18n", "InflateParams"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext.get());
			view = inflater.inflate(R.layout.fragment_dashboard_page_image,
					null);

		} else {
			view = convertView;
		}

		final ImageView imageView = view.findViewById(R.id.image);
		ImageView imoverlay = (ImageView) view
				.findViewById(R.id.image_overlay);
		final TextView chatunreadmessages = view.findViewById(R.id.chat_unread_messages);
		final TextView imageTag = view.findViewById(R.id.tag);
		final TextView text1 = (TextView) view
				.findViewById(R.id.dashboard_text1);
		final TextView text2 = (TextView) view
				.findViewById(R.id.dashboard_text2);
		// A result of 0 counts as no drawable and starts the fallback chain: first the configured
		// default icon, then the drawable named "dic_weiss".
		int resid = DrawableUtil.getDrawableIntByName(imagesList
				.get(position));

		// set the image resource, falling back to the configured default icon
		if (resid == 0) {
			// Any exception here leaves the image unset, so a recycled view keeps the icon it
			// showed before.
			try {
				int defaultIconResId = DrawableUtil.getDrawableIntByName(DashboardConfig.getDashboardDefaultIcon());
				if(defaultIconResId == 0) {
					resid = DrawableUtil.getDrawableIntByName("dic_weiss");
				} else {
					resid = defaultIconResId;
				}
				imageView.setImageResource(resid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			imageView.setImageResource(resid);
		}

		// Items fill pages one after another, so the overall index is pageIndex *
		// DASHBOARD_MAX_ITEMS + position; for example, page 2 at position 3 reads entry 2 *
		// DASHBOARD_MAX_ITEMS + 3. getTag uses the same formula.
		feature = PEConfigReader.firstLevelModulesWithDashboardIcons.get(pageIndex * DashboardConfig.DASHBOARD_MAX_ITEMS + position);
		imoverlay.setTag(feature);
		text1.setText(DashboardConfig.getDashboardText1(feature));
		text1.setTextColor(DashboardConfig.getDashboardTextColor(feature));
		text2.setText(DashboardConfig.getDashboardText2(feature));
		text2.setTextColor(DashboardConfig.getDashboardTextColor(feature));
		// Hidden first because convertView may come from the chat row and still show its badge.
		chatunreadmessages.setVisibility(View.GONE);

		if (feature.equals(chatFeatureName)) {
			final int newmessages =  new ChatUtil().getUnreadMessagesCount();
			// A count above zero shows the badge, colored from the chat config; zero or less
			// clears the text and hides it.
			if(newmessages > 0) {
				chatunreadmessages.getBackground().setColorFilter(chatConfig.getBackColorBadge(),
						PorterDuff.Mode.SRC);
				chatunreadmessages.setTextColor(chatConfig.getFontColorBadge());
				chatunreadmessages.setText(Integer.toString(newmessages));

				chatunreadmessages.setVisibility(View.VISIBLE);
			} else {
				chatunreadmessages.setText("");
				chatunreadmessages.setVisibility(View.GONE);
			}
		}
		Logger.Log("ACTION_UPDATEDASHBOARD: Setting tag for image overlay => "+imoverlay.getTag());
		view.setOnClickListener(getOnclickListener(position, imageTag));
		return view;
	}

	private View.OnClickListener getOnclickListener(final int position,
			final TextView imagetag) {
		// The click looks up the feature again through getTag(position), so it does not depend on
		// the shared feature field.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // Features unknown to PEConfigReader are ignored, with no overlay change, no push
                // cleanup and no launch.
                if (PEConfigReader.getFeature(getTag(position)) != null) {

                    ((ImageView) v.findViewById(R.id.image_overlay))
                            .setVisibility(View.GONE);

                    // remove pending pushes for this feature
                    try {
                        // Deletes every stored PushModel whose FeatureName equals this feature; a
                        // failure is only printed, so the launch below still runs.
                        PushModelDao pushModelDao = App.getInstance().getDaoSession().getPushModelDao();
                        List<PushModel> pushModels = pushModelDao.queryBuilder().where(
                                PushModelDao.Properties.FeatureName.eq(getTag(position))).list();
                        for (PushModel pushModel : pushModels) {
                            App.getInstance().getDaoSession().getPushModelDao().delete(pushModel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

					new AccessControlHelper().startActivityWithCheckedAccess(mContext.get(), getTag(position));
				}
			}
		};
	}

	/**
	 * Maps a row on this page to its feature name, using the same page offset as getView.
	 */
	public String getTag(int position) {
		return PEConfigReader.firstLevelModulesWithDashboardIcons.get(pageIndex * DashboardConfig.DASHBOARD_MAX_ITEMS + position);
	}

	@Override
	public void notifyDataSetChanged() {
		// Invalidates rather than signalling a change, so observers treat the data as invalid
		// instead of merely updated.
		super.notifyDataSetInvalidated();
	}
}
