/*
 * Reads the chat feature's settings as texts, colors and switches; the feature name itself comes
 * from PEConfigReader. Contacts feature names are adjusted for the app's kiosk mode, which
 * prefixes them. The content-group and access-control checks widen the chat module's own flags by
 * also looking into each listed contacts feature. A single enabled contacts feature with content
 * groups therefore turns both checks on.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Getters use module directly, except getContactsFeatures, which checks exists first.
 */
public class ChatConfig extends ConfigModuleWrapper {
	public ChatConfig() {
		super(PEConfigReader.getChatFeatureName());
	}

	public String getDismissErrorBody(){
		return module.getString("DismissErrorBody");
	}

	public String getDismissSuccessBody(){
		return module.getString("DismissSuccessBody");
	}

	public String getDismissBody(){
		return module.getString("DismissBody");
	}

	public String getDismissTitle(){
		return module.getString("DismissTitle");
	}

	public String getLoginNoServerBody(){
		return module.getString("LoginNoServerBody");
	}

	public String getLoginDoubleBody(){
		return module.getString("LoginDoubleBody");
	}

	public String getLoginPwdWrongBody(){
		return module.getString("LoginPwdWrongBody");
	}

	public String getLoginPwdBody(){
		return module.getString("LoginPwdBody");
	}

	public String getLoginSuccessBody(){
		return module.getString("LoginSuccessBody");
	}

	public String getLoginExplainBody(){
		return module.getString("LoginExplainBody");
	}

	public String getLoginTitle(){
		return module.getString("LoginTitle");
	}

	public String getErrorContactNotAvailable(){
		return  module.getString("ErrorContactNotAvailable");
	}

	public int getBackColor(){
		return module.getColorAsInt("BackColor");
	}

	public int getBackColorMe(){
		return module.getColorAsInt("BackColorMe");
	}

	public int getBackColorBadge(){
		return  module.getColorAsInt("BackColorBadge");
	}

	public int getBackColorOther(){
		return module.getColorAsInt("BackColorOther");
	}

	public int getBackColorError(){
		return module.getColorAsInt("BackColorError");
	}

	public int getDateColorOther(){
		return module.getColorAsInt("DateColorOther");
	}

	public int getDateColorMe(){
		return module.getColorAsInt("DateColorMe");
	}

	public int getFontColorMe(){
		return module.getColorAsInt("FontColorMe");
	}

	public int getFontColorOther(){
		return module.getColorAsInt("FontColorOther");
	}

	public int getFontColorError(){
		return module.getColorAsInt("FontColorError");
	}

	public int getFontColorBadge(){
		return module.getColorAsInt("FontColorBadge");
	}

	/**
	 * Prefixing is delegated to addKioskPrefixIfNeed, unlike getContactsFeatures, which checks
	 * kioskModeActive itself.
	 */
	public String getMainContactsFeature(){
		return PEConfigReader.addKioskPrefixIfNeed(module.getString("MainContactsFeature"));
	}

	public String getDismissButton(){
		return module.getString("DismissButton");
	}

	public String getLoginButton(){
		return module.getString("LoginButton");
	}

	public String getContinueButton(){
		return module.getString("ContinueButton");
	}

	public String getChooseButton(){
		return module.getString("ChooseButton");
	}

	public String getSendButton(){
		return module.getString("SendButton");
	}

	public String getRepeatButton(){
		return module.getString("RepeatButton");
	}

	public String getSendErrorBody(){
		return module.getString("SendErrorBody");
	}

	public String getSendTitle() { return module.getString("SendTitle"); }

	public String getContactsTitle() { return module.getString("ContactsTitle"); }

	public String getUnknownContactname() { return module.getString("UnknownContactname"); }

	public String getLoggingInMessage() { return module.getString("LoggingInMessage"); }

	public String getLoggingOutMessage() { return module.getString("LoggingOutMessage"); }

	public String getSendingMessage() { return module.getString("SendingMessage"); }

	public boolean allowChatWithNotLoggedInUser() {
		return module.getBool("AllowChatWithNotLoggedInUser");
	}

	public boolean isSourceBadgeEnabled() { return module.getBool("SourceBadgeEnabled"); }

	public boolean isListSearchEnabled() { return module.getBool("ListSearchEnabled"); }

    public boolean isListText2Enabled() { return module.getBool("ListText2Enabled"); }

    public String getChatServiceUrl() {return module.getString("ChatServiceUrl");}

	public String getChatServiceAppKey() {return module.getString("ChatServiceAppKey");}

	public String getNotAuthorizedBody() {return module.getString("NotAuthorizedBody");}

	/**
	 * Returns a new empty list when the chat module is missing, before module is touched.
	 */
	public List<String> getContactsFeatures() {
		if (!exists) return new ArrayList<>();

		// In kiosk mode, each name is passed through addKioskPrefix into a new list in the same
		// order. Otherwise the list is returned exactly as getStringListOrNew gives it.
		if(App.getInstance().kioskModeActive){
			List<String> contacts = new ArrayList<>();
			for (String contact :
					module.getStringListOrNew("ContactsFeatures")) {
				contacts.add(PEConfigReader.addKioskPrefix(contact));
			}
			return contacts;
		}else {
			return module.getStringListOrNew("ContactsFeatures");
		}
	}

	/**
	 * True when the chat module itself has content groups on; otherwise true when any contacts
	 * feature qualifies.
	 */
	@Override
	public boolean areContentGroupsEnabled() {
		if(super.areContentGroupsEnabled()) return true;
		return isAnyContactHasContentGroupsEnabled();
	}
	/**
	 * Falls back to the contacts features' content-groups check, not their access-control flag. A
	 * contacts feature with content groups on therefore makes chat access control active too.
	 */
	@Override
	public boolean isAccessControlEnabled() {
		if (super.isAccessControlEnabled()) return true;
		return isAnyContactHasContentGroupsEnabled();
	}

	/**
	 * Builds a ConfigModuleWrapper for each contacts feature on every call and stops at the first
	 * one that is both enabled and has content groups on. An empty list gives false. Example: for
	 * features [A, B], where A is disabled and B is enabled with groups, the result is true after
	 * checking B.
	 */
	private boolean isAnyContactHasContentGroupsEnabled() {
		List<String> contactsFeatures = getContactsFeatures();
		if (!CollectionUtils.isEmpty(contactsFeatures)) {
			for (String contactsFeature : contactsFeatures) {
				ConfigModuleWrapper contacts = new ConfigModuleWrapper(contactsFeature);
				if (contacts.isEnabled() && contacts.areContentGroupsEnabled()) return true;
			}
		}
		return false;
	}
}
