/*
 * Base for feature configs. It resolves a feature name to its config module and records whether
 * that module exists. At construction it caches the title, the detail title and the content-groups
 * flag, and takes the group password map from a new AppConfig. Most getters read the module on
 * each call, and getTitleAnalytics appends the current content group when the feature uses groups.
 */
package de.rennemex.mlfbase.utility.config;

import android.text.TextUtils;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.HashMap;

public abstract class BaseConfig {
	protected String featureName;
	protected ConfigModule module;
	protected boolean exists = false;
	protected String title, titleDetails;
	protected boolean areContentGroupEnabled;
	protected HashMap<String,String> groupPwd;

	public BaseConfig(String moduleString){
		featureName = moduleString;
		initModule(moduleString);
	}

	public boolean Exists() { return exists; }
	/**
	 * The short-circuit keeps module untouched when it is missing; true is passed as the fallback
	 * for Enabled.
	 */
	public boolean isEnabled() { return exists && module.getBoolOrDefault("Enabled", true);}

	/**
	 * A null or empty name skips the lookup and leaves module null. In that case exists guards
	 * isEnabled, but getters that use module directly need Exists() to be true.
	 */
	private void initModule(String moduleString){
		module = TextUtils.isEmpty(moduleString) ? null : PEConfigReader.getModuleByString(moduleString);
		exists = module != null;

		if(exists){
			title = module.getString("Title");
			titleDetails = module.getString("TitleDetails");
			areContentGroupEnabled = module.getBoolOrDefault("ContentGroupsEnabled");
		} else {
			title = null;
			titleDetails = null;
			areContentGroupEnabled = false;
		}
		// Runs whether or not the module exists, so every instance builds an AppConfig.
		groupPwd = new AppConfig().getContentGroupsPwd();
	}

	public String getCategory() { return module.getString("Category"); }
	public String getTitle() { return title; }
	public String getTitleDetails() { return titleDetails; }
	public boolean areContentGroupsEnabled() { return areContentGroupEnabled; }
    public boolean isAccessControlEnabled() {return module.getBoolOrDefault("AccessControlEnabled"); }
	public HashMap<String,String> getContentGroupsPwd(){return groupPwd;}

	/**
	 * Example: with TitleAnalytics "Agenda", groups enabled and current group "Gold", the result
	 * is "Agenda (Gold) ", trailing space included. With groups off or an empty group it stays
	 * "Agenda".
	 */
	public String getTitleAnalytics() {
		String result = module.getString("TitleAnalytics");

		if (areContentGroupsEnabled() && !TextUtils.isEmpty(ContentGroup.getInstance().getGroup())) {
			result = String.format("%s (%s) ", result, ContentGroup.getInstance().getGroup());
		}

		return result;
	}

	public String getFeatureName() { return featureName; }
	public Feature getFeature() { return PEConfigReader.getFeature(featureName); }

	public String getString(String key) { return module.getString(key);}
	public int getInt(String key) { return module.getInt(key);}
	public long getLong(String key) { return module.getLong(key);}
	public boolean getBool(String key) { return module.getBool(key);}

	public String getImageService() { return module.getString("ImageService");}
	public String getArticleService() { return module.getString("ArticleService");}

	public String getPeApiUrl(){ return module.getString("PeApiUrl"); }
	public String getPeApiAppKey(){ return module.getString("PeApiAppKey"); }

	public String getAdFeatureName() {
		return module.getString("AdFeatureName");
	}

	/**
	 * Needs both the AdsEnabled flag and a non-empty AdFeatureName.
	 */
	public boolean isAdEnabled() {
		boolean adsEnabled = module.getBool("AdsEnabled");
        return adsEnabled && !TextUtils.isEmpty(getAdFeatureName());
    }

	@Override
    public String toString() { return String.format("FeatureName: %s", featureName);}
}
