/*
 * Backs an Android list of contacts taken from the cache for one feature. Each row can show a main
 * text, an optional subtext, a thumbnail, a chat-active icon and a header when the first letter
 * changes. The constructor reads every display setting from the feature's contacts config once,
 * and getView applies them to each row using a ViewHolder stored as the row's tag. The filter
 * searches the full list held in origData and swaps its result into items, which getCount,
 * getView, section lookup and click handling all read. reinit points items back at the full list.
 */
package de.rennemex.mlfbase.features.contacts.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.RenderUtils;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;

import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer, Filterable {

	private JsonArray items;
	private JsonArray origData;
	private LoadImageUtil loadImageUtil;
	private Drawable thumbnailFallback;
	/**
	 * Holds only the arrow of the most recently inflated row; it is used just to tint that row.
	 */
	private ImageView arrowImage;
	private String featureName;
	private String redirectAfterLoginFeatureName;
	private String redirectAfterLoginArticleNumber;

	private ContactsConfig contactsConfig;
	private boolean showChatLoginState;
	private ChatConfig chatConfig;
	private List<String> searchFields;
	private String itemTextFieldName;
	private boolean isListIndexAndGroupingEnabled;

	private boolean isListText2Enabled;

	private String itemText2FieldName;

	private boolean isListImageEnabled;

	private int listItemAccessoryColor;

	public ContactsAdapter(String featureName, String redirectAfterLoginFeatureName, String redirectAfterLoginArticleNumber) throws NoDataException {

		// Aktuelles Feature hinterlegen.
		this.featureName = featureName;
		this.redirectAfterLoginFeatureName = redirectAfterLoginFeatureName;
		this.redirectAfterLoginArticleNumber = redirectAfterLoginArticleNumber;

		contactsConfig = new ContactsConfig(featureName);
		chatConfig = ChatUtil.getChatConfig();
		// All three conditions must hold: chat is enabled, this feature is listed among chat's
		// contacts features, and the feature config asks for it. If any is false, image2 is hidden
		// in every row.
		showChatLoginState = chatConfig.isEnabled() && chatConfig.getContactsFeatures().contains(featureName) && contactsConfig.showChatLoginState();

		// Array für Daten setzen.
		items = CacheUtil.getContacts(featureName);
		// This is a second, separate load of the same cache entry, kept as the full list. The search
		// runs over it, and an empty search and reinit fall back to it.
		origData = CacheUtil.getContacts(featureName); // benötigt für Suche

		loadImageUtil = new LoadImageUtil();
		thumbnailFallback = DrawableUtil.getDrawable(R.drawable.chat_anonym);

		searchFields = contactsConfig.getListSearchFields();
		itemTextFieldName = contactsConfig.getItemTextField();
		isListIndexAndGroupingEnabled = contactsConfig.isListIndexAndGroupingEnabled();
		isListText2Enabled = contactsConfig.isListText2Enabled();
		itemText2FieldName = contactsConfig.getListText2Field();
		isListImageEnabled = contactsConfig.isListImageEnabled();

		AppConfig appConfig = new AppConfig();
		listItemAccessoryColor = appConfig.getListItemAccessoryColor();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// view aufbauen
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the returned row itself; parent is
			// passed only so the row gets the right layout params.
			convertView = LayoutInflater.from(App.getInstance()).inflate(
					R.layout.activity_indexlist_contacts_rowlayout, parent, false);

			holder = new ViewHolder();

			holder.thumbnail = convertView.findViewById(R.id.thumbnail);
			holder.textView = convertView.findViewById(R.id.mainText);
			holder.textView2 = convertView.findViewById(R.id.subText);
			holder.image2 = convertView.findViewById(R.id.image2);
			holder.header = convertView.findViewById(R.id.section);

			convertView.setTag(holder);

			// The arrow is tinted only when a row is first inflated; recycled rows keep the tint
			// they already have.
			arrowImage = convertView.findViewById(R.id.image1);

			arrowImage.setColorFilter(listItemAccessoryColor, PorterDuff.Mode.MULTIPLY);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs on every bind, so recycled rows get their text colours applied again too.
		DrawableUtil.processTableItemsTextColor(convertView);

		// Bild
		if (!isListImageEnabled) {
			holder.thumbnail.setVisibility(View.GONE);
		}

		// Main Text
		JsonObject item = items.get(position).getAsJsonObject();

		// Missing fields yield an empty string. The previous-row check and getPositionForSection
		// use this same lookup, so all three derive the same first letter.
		String itemText = JsonUtils.getString(items, position, itemTextFieldName, "");
		holder.textView.setText(itemText);

		// Sub Text
		if (isListText2Enabled) {
			String itemSubText = JsonUtils.getString(item, itemText2FieldName, "");
			holder.textView2.setText(itemSubText);
		} else {
			// Without a subtext, the main text is centred vertically in the row.
			holder.textView.setGravity(Gravity.CENTER_VERTICAL);
			holder.textView2.setVisibility(View.GONE);
		}

		// Section-Header bei wechselndem Anfangsbuchstaben
		if (isListIndexAndGroupingEnabled) {
			// The section key is the uppercased first character, or 0 for empty text. For rows
			// "Anna", "anton", "Bert": row 0 gets header A, row 1 has 'A' again and no header, and
			// row 2 has 'B' and gets a header. Headers are compared only with the previous row, so
			// one header per letter needs the list sorted by this field.
			final char section = itemText.isEmpty() ? 0 : itemText.toUpperCase().charAt(0);
			// Position 0 has no previous row, so it always shows a header.
			if (position == 0) {
				RenderUtils.setSection(holder.header, itemText);
				holder.header.setVisibility(View.VISIBLE);
			} else {
				String prevItemText = JsonUtils.getString(items, position - 1, itemTextFieldName, "");
				char prevSection = prevItemText.isEmpty() ? 0 : prevItemText.toUpperCase().charAt(0);

				if (section != prevSection) {
					RenderUtils.setSection(holder.header, itemText);
					holder.header.setVisibility(View.VISIBLE);
				} else
					holder.header.setVisibility(View.GONE);
			}
		}else{
			holder.header.setVisibility(View.GONE);
		}

		// image2 Icon (Aktiv-Symbol)
		if(!showChatLoginState){
			holder.image2.setVisibility(View.GONE);
		}else{
			// The field holding the chat flag is named by the config. Its value is lowercased
			// before the lookup in CHAT_ACTIVE_LIST, and a missing field gives "" here.
			String chatEnabled = JsonUtils.getString(item, contactsConfig.getChatEnabledField(), "");
			boolean active = ChatUtil.CHAT_ACTIVE_LIST.contains(chatEnabled.toLowerCase());
			holder.image2.setVisibility(active ? View.VISIBLE : View.GONE);
		}

		if (isListImageEnabled) {

			String url = PEImageUrlGenerator.getListItemImageUrl(Feature.Contacts, contactsConfig.getFeatureName(), item);
			// Loads on every bind so a recycled thumbnail is replaced, with the anonymous chat
			// drawable as the fallback.
			loadImageUtil.loadImage(url, holder.thumbnail, thumbnailFallback);
		}

		// Onclick Listener;
		convertView.setOnClickListener(getOnclickListener(position));

		return convertView;
	}

	private View.OnClickListener getOnclickListener(final int position) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent;

				intent = new Intent(App.getInstance(), ContactsDetailActivity.class);
				// NEW_TASK is set because the activity is started from the application context
				// rather than from an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The GUID is read from items at click time; the caller feature and redirect
				// targets are the values passed to the constructor.
				intent.putExtra("ARTICLEGUID", JsonUtils.getArticleGuid(items, position));
				intent.putExtra("CALLER_FEATURENAME", featureName);
				intent.putExtra("CALLER_FEATURENAME_AFTER_LOGIN", redirectAfterLoginFeatureName);
				intent.putExtra("CALLER_ARTICLENUMBER_AFTER_LOGIN", redirectAfterLoginArticleNumber);
				App.getInstance().startActivity(intent);

			}
		};
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first index whose uppercased first character equals
		// section, or -1 if none does. For "Anna", "bert" and section 'B' it returns 1.
		for (int i = 0; i < items.size(); i++) {
			String data = JsonUtils.getString(items, i, itemTextFieldName, "");
			char firstChar = data.isEmpty() ? 0 : (data.toUpperCase()).charAt(0);

			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is inflated.
	 */
	public static class ViewHolder {
		public TextView textView;
		public TextView textView2;
		public ImageView thumbnail;
		public ImageView image2;
		public LinearLayout header;
	}

	// Filter
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Replaces the displayed array with the filter result and redraws the list.
				items = (JsonArray) results.values;
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// The constraint is lowercased, and each field value is lowercased below, so
				// matching ignores case: "ann" matches "Anna".
				constraint = constraint.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if (constraint.toString().length() > 0) {
					JsonArray filteredItems = new JsonArray();

					// Fields that are missing or JSON null are skipped. The break after the first
					// matching field adds each contact at most once.
					for (JsonElement obj : origData) {

						for (String searchField : searchFields) {
							JsonElement data;

							if (obj.getAsJsonObject().has(searchField)) {
								data = obj.getAsJsonObject().get(searchField);
							} else {
								data = null;
							}

							if (data != null && !data.isJsonNull()
									&& data.getAsString().toLowerCase()
											.contains(constraint)) {
								filteredItems.add(obj);
								break;
							}
						}
					}
					result.values = filteredItems;
					result.count = filteredItems.size();

				} else {
					// An empty query returns the origData array itself, restoring the full list.
					result.values = origData;
					result.count = origData.size();
				}
				return result;
			}
		};
		return filter;
	}

	public void reinit() {
		// Points items back at the full list; unlike publishResults, it does not notify observers.
		items = origData;
	}

}
