/*
 * Wraps the app-wide config module, obtained from PEConfigReader when an instance is created. It
 * exposes that module's button texts, colors, search bar styling, service endpoints and cache
 * switches as getters. The constructor also builds a map from access-control content group to
 * password by pairing two parallel lists from the module. BaseConfig creates a fresh AppConfig for
 * each feature config to get that map. The static navBarFontColor reads the app module directly,
 * without an instance.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppConfig {
    /**
     * Field initializers run before the constructor body, so module is already set when the
     * constructor reads the group and password lists.
     */
    protected ConfigModule module = PEConfigReader.getAppModule();
    private ArrayList<String> accessControlContentGroups;
    private HashMap<String,String> groupPwd;

    public AppConfig(){
        accessControlContentGroups = new ArrayList<>();
        accessControlContentGroups.addAll(module.getStringListOrNew("AccessControlContentGroups"));
        groupPwd = new HashMap<>();
        // With no groups, the password list is never read and the map stays empty.
        if(!accessControlContentGroups.isEmpty()){
            List<String> pwd = getAccessControlPwd();
            // Groups and passwords are matched by position, and only when both lists have the same
            // length. For groups [A, B] and passwords [x, y] the map becomes {A=x, B=y}; with
            // passwords [x] it stays empty. A repeated group name keeps the password at its last
            // position.
            if(pwd.size() == accessControlContentGroups.size()){
                for(int i = 0; i < accessControlContentGroups.size(); i++){
                    groupPwd.put(accessControlContentGroups.get(i), pwd.get(i));
                }
            }
        }
    }

    /**
     * Static variant of getNavBarFontColor that fetches the app module on each call instead of
     * using an instance's module.
     */
    public static int navBarFontColor() { return PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor");}

    /**
     * Returns the map built in the constructor itself, not a copy, so changes made by a caller
     * show up in this instance.
     */
    public HashMap<String,String> getContentGroupsPwd(){
        return groupPwd;
    }

    public String getCancelButtonText() { return module.getString("CancelButtonText");}
    public String getOkButtonText() { return module.getString("OkButtonText");}
    public String getYesButtonText() { return module.getString("YesButtonText");}
    public String getNoButtonText() { return module.getString("NoButtonText");}
    public String getContinueButtonText() { return module.getString("ContinueButtonText");}
    public String getRetryButtonText() { return module.getString("RetryButtonText");}
    public String getSendButtonText() {return module.getString("SendButtonText");}
    public String getSettingsButtonText() {return module.getString("SettingsButtonText");}

    public String getNoInternetBody(){ return module.getString("NoInternetBody");}

    public int getNavBarFontColor() { return module.getColorAsInt("NavBarFontColor");}
    public int getFontColor() { return module.getColorAsInt("FontColor");}
    public int getFontColor2() { return module.getColorAsInt("FontColor2");}
    public int getNavBarBackColor() { return module.getColorAsInt("NavBarBackColor");}
    public int getToolbarFontColor(){ return module.getColorAsInt("ToolBarFontColor");}
    public int getToolbarBackColor(){return module.getColorAsInt("ToolBarBackColor");}
    public int getBackgroundColor() { return module.getColorAsInt("BackgroundColor");}
    public int getListItemAccessoryColor() { return module.getColorAsInt("ListItemAccessoryColor");}
    public int getListSectionFontColor() { return module.getColorAsInt("ListSectionFontColor");}
    public int getListSectionBackgroundColor() { return module.getColorAsInt("ListSectionBackgroundColor");}

    public int getDetailsBackColor(){ return module.getColorAsInt("DetailsBackColor");}

    public int getDetailsFontColor(){ return module.getColorAsInt("DetailsFontColor");}

    public String getUpdatingContentText(){ return module.getString("UpdatingContentText"); }
    public String getRegisteringPushText() { return module.getString("RegisteringPushText"); }

    public String getBackButtonText(){ return module.getString("BackButtonText"); }
    public String getAcceptButtonText(){ return module.getString("AcceptButtonText"); }

    public int getSearchBarCancelColor(){return module.getColorAsInt("SearchBarCancelColor");}
    public int getSearchBarBackColor(){return module.getColorAsInt("SearchBarBackColor");}
    public int getSearchBarHintColor(){return module.getColorAsInt("SearchBarHintColor");}
    public int getSearchBarFrameColor(){return module.getColorAsInt("SearchBarFrameColor");}
    public int getSearchBarFontColor(){return module.getColorAsInt("SearchBarFontColor");}
    public int getSearchBarIconColor(){return module.getColorAsInt("SearchBarIconColor");}
    public String getSearchBarHintText(){return module.getString("SearchBarHintText");}

    public int getButtonFontColor(){ return module.getColorAsInt("ButtonFontColor");}

    public int getDeleteButtonBackColor() { return module.getColorAsInt("DeleteButtonBackColor");}
    public int getDeleteButtonFontColor() { return module.getColorAsInt("DeleteButtonFontColor");}
    public String getDeleteButtonText() { return module.getString("DeleteButtonText");}

    public String getAzureServiceUrl(){ return module.getString("AzureServiceUrl");}
    public String getAzureServiceKey(){ return module.getString("AzureServiceKey");}

    public boolean isAzureCacheEnabled(){ return module.getBool("AzureCacheEnabled");}
    public String getCacheServiceUrl() { return module.getString("CacheServiceV2Url"); }
    public String getCacheServiceKey() { return module.getString("CacheServiceV2Key"); }

    /**
     * Each cache-service switch is active from version 2 upward: a stored 1 gives false, while 2
     * or 3 give true.
     */
    public boolean isCacheServiceConfigActive() { return module.getInt("CacheServiceVersionConfig") >= 2; }
    public boolean isCacheServiceArticlesActive() { return module.getInt("CacheServiceVersionArticles") >= 2; }
    public boolean isCacheServiceImagesActive() { return module.getInt("CacheServiceVersionImages") >= 2; }

    /**
     * Fixed text rather than a module lookup, so configuration cannot change it.
     */
    public String getDataUpdatingBody(){
        return "Daten werden aktualisiert...";
    }

    private List<String> getAccessControlPwd(){ return  module.getStringListOrNew("AccessControlPwd");}

    /**
     * Returns the internal list filled in the constructor, not a copy.
     */
    public List<String> getContentGroups(){ return accessControlContentGroups; }

    @Override
    public String toString(){ return "Feature: App"; }
}
