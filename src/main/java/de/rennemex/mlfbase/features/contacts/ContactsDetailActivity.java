/*
 * Shows the detail page of one cached contact, found by the ARTICLEGUID extra, with its title,
 * HTML detail text whose links open in WebAppActivity, and an image. When chat applies and
 * hideMenu allows it, the action bar offers a chat login or, once logged in, a direct chat with
 * the contact. Login runs a local password check in a dialog, then createContact, then optionally
 * relocateContact and getMyMessages, and ends in the no-argument startActivity routing. The config
 * objects, item/userId and the progress dialog are shared across these asynchronous callbacks.
 */
package de.rennemex.mlfbase.features.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.access.ChatAuthState;
import de.rennemex.mlfbase.access.ChatAuthentication;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.chat.ChatsActivity;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.Message;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.MyMessagesData;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AccessControlIntentCreator;
import de.rennemex.mlfbase.utility.AppRouter;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.ContentGroupUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.MD5Util;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.TextViewLinkHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultCallback;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.alert_dialog.TextDialogResult;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.List;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactsDetailActivity extends BaseAppCompatActivity {

	/**
	 * Fixed to Contacts; it selects the cache bucket and the image URL model for this screen.
	 */
	private Feature featureType = Feature.Contacts;
	private String featureName;
	/**
	 * Both redirect values are read only by the no-argument startActivity after a successful
	 * login; when the feature name is empty, the user lands on ChatsActivity instead.
	 */
	private String redirectAfterLoginFeatureName;
	private String redirectAfterLoginArticleNumber;
	/**
	 * When true, hideMenu returns true before any other check, so no menu items are ever shown.
	 */
	private boolean hideLinkToDetails = false;
	/**
	 * ArticleNumber of the shown contact, set at the end of onCreate; it is the login identity
	 * sent to the server and checked by the password dialog.
	 */
	private String userId;
	/**
	 * Read once in onCreate; it decides whether the progress dialog is built and which analytics
	 * title trackViewGA uses.
	 */
	private boolean isChat;

	/**
	 * item is the matched cache entry, or an empty JsonObject when the feature has no cached
	 * items.
	 */
	private JsonObject item;
	private JsonArray items;
	private TextView textTitle, textContent;
	private ImageView mainImageView;

	/**
	 * Created only when chat is enabled; every login network call shows and hides it.
	 */
	private ProgressBarWithTextHandler progressTextDialog;

	private ChatUtil chatUtil;
	private ChatConfig chatConfig;
	private AppConfig appConfig;
	private ContactsConfig contactsConfig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_detail);

		featureName = this.getIntent().getStringExtra("CALLER_FEATURENAME");
		redirectAfterLoginFeatureName = this.getIntent().getStringExtra("CALLER_FEATURENAME_AFTER_LOGIN");
		redirectAfterLoginArticleNumber = this.getIntent().getStringExtra("CALLER_ARTICLENUMBER_AFTER_LOGIN");
		hideLinkToDetails = this.getIntent().getBooleanExtra("HIDE_LINK_TO_DETAILS", false);

		chatUtil = new ChatUtil();
		// chatConfig can be re-fetched later where it is found null (onResponse, hideMenu).
		chatConfig = ChatUtil.getChatConfig();
		appConfig = new AppConfig();
		isChat = chatConfig.isEnabled();
		setTitle(PEConfigReader.getModuleByString(this.featureName).getString("Title"));

		trackViewGA();

		textTitle = this.findViewById(R.id.textMaintitle);
		mainImageView = findViewById(R.id.imageView);
		textContent = findViewById(R.id.textView);
		// The image title view is always hidden on this screen.
		findViewById(R.id.textImageTitle).setVisibility(View.GONE);

		textTitle.setTextColor(appConfig.getFontColor());
		textContent.setTextColor(appConfig.getFontColor());
		if (isChat) {
			progressTextDialog = new ProgressBarWithTextHandler(this, chatConfig.getLoggingInMessage());
		}

		items = CacheUtil.getFeatureOrNull(this.featureType, this.featureName);
		// A missing cache yields an empty object, so the size check below closes the screen
		// instead of reading fields from nothing.
		item = items != null ? JsonUtils.findItemByArticleGuid(items, getIntent().getStringExtra("ARTICLEGUID")) : new JsonObject();
		// the contact is not (or no longer) cached
		if (item.size() == 0) {
			// finish alone doesn't stop onCreate, so return skips the rest, which would read
			// ArticleNumber from the empty item.
			finish();
			return;
		}
		textTitle.setText(JsonUtils.getString(item, PEConfigReader.getModuleByString(this.featureName).getString("ItemTextField")));

		// Null or empty text leaves the content view untouched, with no link handler installed.
		String text = processDetailText(this.featureName, item);

		if (!TextUtils.isEmpty(text)) {
			// The handler turns link taps into a WebAppActivity launch titled with the module
			// title; taps with an empty URL are ignored.
			textContent.setMovementMethod(new TextViewLinkHandler() {
				@Override
				public void onLinkClick(String url) {
					if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
						// The intent is started from the application context, not from this
						// activity, which requires NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("CALLER_FEATURENAME", featureName);
						intent.putExtra("TITLE",
								PEConfigReader.getModuleByString(featureName).getString("Title"));
						intent.putExtra("URL", url);
						App.getInstance().startActivity(intent);
					}
				}
			});
			textContent.setText(HtmlUtil.fromHtml(text));
			Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
			Linkify.addLinks(textContent, pattern, "http://");
		}
		String imageUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(featureType, featureName, item,
				this.getIntent().getStringExtra("ARTICLEGUID"));
		new LoadImageUtil().loadImage(imageUrl, this.mainImageView);
		// Set last, after the early finish, so userId is only non-null for a valid item.
		userId = item.get("ArticleNumber").getAsString();
	}

	/**
	 * The content group title comes from the chat config when chat is enabled, otherwise from the
	 * module. The screen name is always the module analytics title plus DetailsSuffix.
	 */
	private void trackViewGA() {
		ConfigModuleWrapper moduleWrapper = new ConfigModuleWrapper(featureName);
		String title = isChat ? chatConfig.getTitleAnalytics() : moduleWrapper.getTitleAnalytics();
		GA.trackView(ContentGroupUtil.format(title, true), moduleWrapper.getTitleAnalytics()
				+ MLFGaIntStrings.DetailsSuffix, moduleWrapper.getTitle());
	}

	/**
	 * Returning true with an empty menu when hideMenu applies keeps the bar free of items.
	 * Logged-in users get the start-chat action; others get the login text item tinted with the
	 * nav bar font color.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        if (hideMenu()) {
            return true;
        }

        if (ChatPrefs.getInstance().isLogged()) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.contacts_details, menu);
			DrawableUtil.setMenuItemColor(menu.findItem(R.id.action_start_chat));
		} else {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.contacts_index_details, menu);
			DrawableUtil.setMenuItemColoredText(menu.findItem(R.id.action_contacs_menu), appConfig.getNavBarFontColor());
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		if (menuItem.getItemId() == R.id.action_contacs_menu) {
			showLogInDialog();
			return true;
		}
			else if (menuItem.getItemId() == R.id.action_start_chat) {
			Intent chatintent = new Intent(this, ChatsDetailActivity.class);
			chatintent.putExtra("ARTICLENUMBER", this.item.get("ArticleNumber").getAsString());
			startActivity(chatintent);
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Skips the superclass preparation whenever the menu is hidden, mirroring
		// onCreateOptionsMenu.
		if (hideMenu()) {
			return true;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the menu on return, since login state in ChatPrefs may have changed elsewhere.
		invalidateOptionsMenu();
	}

	/**
	 * Joins the configured fields with "<br>". Example: DetailsTextFields "Name,Phone,Mail" with
	 * Phone missing gives nameValue + "<br>" + mailValue. A null first value becomes "", and field
	 * names are not trimmed, so "Name, Phone" looks up " Phone". With one field, its value is
	 * returned as is, possibly null.
	 */
	private String processDetailText(String featureName, JsonObject item) {
		String detailTextFields = PEConfigReader.getModuleByString(featureName).getString("DetailsTextFields");
		String[] detailFields = detailTextFields.split(",");
		String text = "";
		if (detailFields.length == 0) {
			return "";
		}
		if (detailFields.length == 1) {
			return JsonUtils.getString(item, detailFields[0]);
		}

		if (detailFields.length > 1) {
			text = JsonUtils.getString(item, detailFields[0]);
			if (text == null) {
				text = "";
			}

			for (int i = 1; i < detailFields.length; i++) {
				if (detailFields[i] != null && JsonUtils.getString(item, detailFields[i]) != null) {
					text += "<br>";
					text += JsonUtils.getString(item, detailFields[i]);
				}
			}
		}
		return text;
	}

	private void showLogInDialog() {

		// Built lazily on the first login attempt and reused afterwards.
		if (contactsConfig == null) {
			contactsConfig = new ContactsConfig(featureName);
		}

		// Without a contacts config there is no password field to check against, so no dialog is
		// shown.
		if (!contactsConfig.Exists()) {
			return;
		}

		final String gaTitle = new ConfigModuleWrapper(featureName).getTitleAnalytics();
		GA.trackEvent(gaTitle, MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatInputPasswordLabel);

		// Expected password data from the contact's configured password field, defaulting to ""
		// when absent.
		String password = JsonUtils.getString(item, contactsConfig.getChatPwdField(), "");

		// Runs on each submit before the dialog closes. Only the final branch returns success; the
		// others return the body and repeat button to show. Because the password is checked before
		// connectivity, a wrong password is reported even when offline.
		DialogResultCallback callback = enteredPassword -> {
            if (TextUtils.isEmpty(enteredPassword)) {
                    GA.trackEvent(gaTitle, MLFGaIntStrings.ChatLogInAction,
                            MLFGaIntStrings.ChatErrorLabel);
                    return new TextDialogResult(false, chatConfig.getLoginPwdBody(), chatConfig.getRepeatButton(),
                            false);
                } else if (!MD5Util.isPasswordValid(userId, enteredPassword, password)) {
                    GA.trackEvent(gaTitle, MLFGaIntStrings.ChatLogInAction,
                            MLFGaIntStrings.ChatWrongPassLabel);
                    return new TextDialogResult(false, chatConfig.getLoginPwdWrongBody(), chatConfig.getRepeatButton(),
                            true);
                } else if (!NetworkStateUtil.isOnline(this)) {
                    GA.trackEvent(gaTitle, MLFGaIntStrings.ChatLogInAction,
                            MLFGaIntStrings.ChatErrorLabel);
                    return new TextDialogResult(false, chatConfig.getLoginNoServerBody(), chatConfig.getRepeatButton(),
                            true);
                } else {
                    return new TextDialogResult(true, "");
                }
        };

		// Only a YES result, reached after the callback accepted the password, goes on to
		// createContact.
		AlertDialogHelper.showPasswordDialog(this, result -> {
            if (result == DialogResult.YES) {
                GA.trackEvent(gaTitle, MLFGaIntStrings.ChatLogInAction,
                        MLFGaIntStrings.ChatErrorLabel);
                createContact();
            }
        }, chatConfig.getLoginTitle(), chatConfig.getLoginPwdBody(), chatConfig.getLoginButton(), appConfig.getCancelButtonText(), callback);
	}

	/**
	 * Registers this device for userId with the API key, unique ID and GCM registration ID. The
	 * progress dialog is shown first and hidden on every outcome, including exceptions while
	 * building or enqueuing the call.
	 */
	private void createContact() {
		showProgressTextDialog();
		try {
			App.getInstance().getChatRetrofit().create(ContactService.class)
					.create(new ContactBody(App.getInstance().APIKey, this.userId, App.getInstance().UniqueID, GCMUtil.getInstance().getRegistrationId(this))).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
					hideProgressTextDialog();
					final int code = response.code();
					if (chatConfig == null) chatConfig = ChatUtil.getChatConfig();
					String title = new ConfigModuleWrapper(featureName).getTitleAnalytics();

					// Any success code stores the login with message id 0 and the current time.
					// After the user confirms, code 200 clears the chat cache and reloads
					// messages; other success codes route straight on.
					if (ChatHttpStatusCode.isSuccess(code)) {
						ChatPrefs.getInstance().edit().logIn(userId).setMessageId(0).setModifiedDate(System.currentTimeMillis()).apply();
						DialogResultListener listener = result -> {
                            if (result == DialogResult.YES) {
                                if (code == 200) {
                                    chatUtil.removeAllCache();
                                    getMyMessages();
                                } else
                                    startActivity();
                            }
                        };
						GA.trackEvent(title, MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatSuccessLabel);
						AlertDialogHelper.showDialog(ContactsDetailActivity.this, listener, chatConfig.getLoginTitle(), chatConfig.getLoginSuccessBody(), appConfig.getOkButtonText(), null);
					}
					else if (code == 922) {
						GA.trackEvent(title, MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatHasOtherDeviceLabel);
						DialogResultListener listener = result -> {
                            if (result == DialogResult.YES) {
                                relocateContact();
                            }
                        };
						AlertDialogHelper.showDialog(ContactsDetailActivity.this, listener, chatConfig.getLoginTitle(), chatConfig.getLoginDoubleBody(), chatConfig.getContinueButton(), appConfig.getCancelButtonText());
					}
					else {
						// Error codes also wipe login state and the cache; every non-success,
						// non-922 code ends in the error dialog.
						if (ChatHttpStatusCode.isError(code))
							handleFailedLogIn();
						showErrorDialog();
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					hideProgressTextDialog();
					showErrorDialog();
				}
			});
		} catch (Exception ex) {
			Logger.LogError(ex.getMessage());
			hideProgressTextDialog();
			showErrorDialog();
		}
	}

	/**
	 * Sends the same body to relocate. On success the menu is rebuilt, the login is saved with the
	 * current token, and getMyMessages continues the flow. The progress dialog stays up until
	 * getMyMessages hides it; failures hide it and show the error dialog.
	 */
	private void relocateContact() {
		showProgressTextDialog();
		try {
			App.getInstance().getChatRetrofit().create(ContactService.class)
					.relocate(new ContactBody(App.getInstance().APIKey, this.userId, App.getInstance().UniqueID, GCMUtil.getInstance().getRegistrationId(this))).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
					if (ChatHttpStatusCode.isSuccess(response.code())) {
						invalidateOptionsMenu();
						ChatPrefs.getInstance().edit().logIn(userId).setModifiedDate(System.currentTimeMillis()).setToken(GCMUtil.getInstance().getRegistrationId(App.getInstance())).apply();
						getMyMessages();
					} else {
						hideProgressTextDialog();
						showErrorDialog();
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					hideProgressTextDialog();
					showErrorDialog();
				}
			});
		} catch (Exception ex) {
			hideProgressTextDialog();
			showErrorDialog();
			Logger.LogError(ex.getMessage());
		}
	}

	/**
	 * Loads the messages of the user stored in ChatPrefs, so it must run after the login was
	 * saved. Success codes fill the chat cache; any HTTP response then calls startActivity, while
	 * network failure shows the error dialog and does not navigate.
	 */
	private void getMyMessages() {
		showProgressTextDialog();
		try {
			App.getInstance().getChatRetrofit().create(MessageService.class)
					.myMessages(App.getInstance().APIKey, ChatPrefs.getInstance().getUser()).enqueue(new Callback<MyMessagesData>() {
				@Override
				public void onResponse(Call<MyMessagesData> call, final Response<MyMessagesData> response) {
					hideProgressTextDialog();
					if (ChatHttpStatusCode.isSuccess(response.code())) {
						List<Message> messages = response.body().getMessages();
						chatUtil.addToCache(ChatMessage.mapMy(messages));
					}
					startActivity();
				}

				@Override
				public void onFailure(Call<MyMessagesData> call, Throwable t) {
					hideProgressTextDialog();
					Logger.LogDebug("onFailure:" + t.getMessage());
					showErrorDialog();
				}
			});
		} catch (Exception ex) {
			hideProgressTextDialog();
			Logger.LogError(ex.getMessage());
		}
	}

	/**
	 * Clean up user information with failed log in
	 */
	private void handleFailedLogIn() {
		ChatPrefs.getInstance().edit().logOut().setMessageId(0).setModifiedDate(0L).apply();
		chatUtil.removeAllCache();
	}

	/**
	 * Records a login error event and shows the no-server message with a null listener, so closing
	 * it triggers nothing further.
	 */
	private void showErrorDialog() {
		GA.trackEvent(new ConfigModuleWrapper(featureName).getTitleAnalytics(), MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatErrorLabel);
		AlertDialogHelper.showDialog(ContactsDetailActivity.this, null, chatConfig.getLoginTitle(), chatConfig.getLoginNoServerBody(), appConfig.getOkButtonText(), appConfig.getCancelButtonText());
	}

	/**
	 * With a redirect feature whose chat authentication is Valid, it opens that feature with
	 * CLEAR_TOP, for the given article when a number is set, otherwise its routed activity class.
	 * A non-valid state goes through AccessControlHelper. Without a redirect feature, it opens
	 * ChatsActivity for this contact.
	 */
	private void startActivity() {
		if (!TextUtils.isEmpty(redirectAfterLoginFeatureName)) {
			ChatAuthentication authentication = new ChatAuthentication(redirectAfterLoginFeatureName);
			if (authentication.getAuthState() == ChatAuthState.Valid) {
				if (!TextUtils.isEmpty(redirectAfterLoginArticleNumber)) {
					Intent intent = AccessControlIntentCreator.createIntent(PEConfigReader.getFeature(redirectAfterLoginFeatureName), redirectAfterLoginFeatureName, redirectAfterLoginArticleNumber, false);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Activity activity = AppRouter.getActivityClassByFeatureKey(PEConfigReader.getFeature(redirectAfterLoginFeatureName));
					Intent intent = new Intent(App.getInstance(), activity.getClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("CALLER_FEATURENAME", redirectAfterLoginFeatureName);
					startActivity(intent);
				}
			}
			else {
				new AccessControlHelper().startActivityWithCheckedAccess(this, redirectAfterLoginFeatureName);
			}
		} else {
			if (item != null) {
				Intent chatsIntent = new Intent(this, ChatsActivity.class);
				chatsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				chatsIntent.putExtra("ARTICLENUMBER", this.item.getAsJsonObject().get("ArticleNumber").getAsString());
				this.startActivity(chatsIntent);
			}
		}
	}

	/**
	 * Hides the menu if any check holds: the hide flag, the contact being the logged-in user, chat
	 * disabled, this feature not listed as a chat contacts feature, a logged-in user who may only
	 * chat with known chat contacts and this contact isn't one, or content groups enabled with no
	 * group chosen.
	 */
	private boolean hideMenu() {
		if (hideLinkToDetails) {
			return true;
		}

		if (ChatPrefs.getInstance().getUser().equals(userId)) {
			return true;
		}
		if (chatConfig == null) chatConfig = ChatUtil.getChatConfig();
		if (!chatConfig.isEnabled()) {
			return true;
		}
		if (!chatConfig.getContactsFeatures().contains(featureName)) {
			return true;
		}
		// The lookup runs only for logged-in users when chatting with not-logged-in users is
		// disallowed; the contact must then appear in the chat contacts of this feature.
		if (ChatPrefs.getInstance().isLogged() && !chatConfig.allowChatWithNotLoggedInUser() && JsonUtils.findItemByArticleNumber(ChatUtil.getChatContacts(featureName, true), this.item.get("ArticleNumber").getAsString()) == null) {
			return true;
		}

		ConfigModuleWrapper moduleWrapper = new ConfigModuleWrapper(this.featureName);

		if (moduleWrapper.areContentGroupsEnabled() && TextUtils.isEmpty(ContentGroup.getInstance().getGroup())) {
			return true;
		}

		return false;
	}

	/**
	 * progressTextDialog exists only when chat was enabled in onCreate.
	 */
	private void showProgressTextDialog() {
		progressTextDialog.show();
	}

	private void hideProgressTextDialog() {
		progressTextDialog.hide();
	}
}
