/*
 * Shows the details of one branch: it reads a feature name and an article guid from the launching
 * intent, finds the matching branch JSON object in the cached feature data, fills the text
 * sections, and offers a photo and a map in a ViewSwitcher. The module config returned by
 * getModule maps logical names such as "Name" or "Latitude" to the keys used inside that JSON
 * object, so almost every read goes through it. The image loads through PEImageLoader and the map
 * through getMapAsync, and the two callbacks finish in no fixed order; both can remove children
 * from the switcher. The options menu starts navigation, dialing, email or the in-app web view,
 * and each action is tracked through GA.
 */
package de.rennemex.mlfbase.features.branches;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.UrlUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.regex.Pattern;

/**
 * Must be started with the extras CALLER_FEATURENAME and ARTICLEGUID, because the displayed branch
 * is looked up from both of them.
 */
public class BranchesDetailActivity extends BaseAppCompatActivity {

    // ===========================================================
    // Constants
    // ===========================================================
    private static final int HONESTLY_FORM_REQUEST = 0;

    // ===========================================================
    // Fields
    // ===========================================================

    //Layout items
    private RelativeLayout addressSection;
    /**
     * These section containers are hidden in fillTextElements when the matching item field is
     * empty.
     */
    private RelativeLayout workoursSection;
    private RelativeLayout administrationSection;
    private RelativeLayout specialSection;

    /**
     * As showMap and showImage use it, child 0 is the photo side and child 1 is the map side.
     * showSingleMapTab or setUpMap may remove one of them, which shifts the indices.
     */
    private ViewSwitcher viewSwitcher;
    private ImageView mainImageView;
    /**
     * Button pair 1 is shown while child 0 is displayed and pair 2 while child 1 is displayed.
     * Each button has a separate overlay icon that is tinted with its own color.
     */
    private ImageView showMap1;
    private ImageView showMapOwerlay1;
    private ImageView showPhoto1;
    private ImageView showPhotoOverlay1;
    private ImageView showMap2;
    private ImageView showMapOwerlay2;
    private ImageView showPhoto2;
    private ImageView showPhotoOverlay2;

    private TextView textName;
    private TextView textAddress;
    private TextView texWorktime;
    private TextView textMarketAdministration;
    private TextView textSpecial;
    private TextView textWorktimeLabel;
    private TextView textMarketAdministrationLabel;
    private TextView textSpecialLabel;

    //Attributes
    private JsonObject item;
    /**
     * Becomes true only when the image loader delivers a non-null bitmap. Until then showImage
     * refuses to switch back to the photo.
     */
    private boolean hasImg = false;
    private boolean hasMap;
    /**
     * The branch's name from item. It is used as the screen title and in every analytics label.
     */
    protected String viewName;
    private String featureName;

    /**
     * Stays null until the getMapAsync callback in setUpMapIfNeeded delivers the map.
     */
    private GoogleMap mMap;
    /**
     * Created in onCreate and created again in onRestart, from the same featureName.
     */
    private ConfigModuleWrapper configWrapper;

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    private ConfigModule getModule(){
        // The config is looked up again on every call using featureName. Any call made before
        // featureName is set in onCreate would query with null.
        return PEConfigReader.getModuleByString(featureName);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_branches_detail);

        // featureName has to be set here, before the first getModule call a few lines below.
        this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        JsonArray branchesJsonArray = CacheUtil.getFeatureOrNull(Feature.Branches,this.featureName);
        String articleGuid = getIntent().getStringExtra("ARTICLEGUID");
        // Every later read of branch data goes through item, so this lookup decides what the whole
        // screen shows.
        item = JsonUtils.findItemByArticleGuid(branchesJsonArray,articleGuid);
        // The config value under "Name" is the JSON key of the name field, and the empty string is
        // the fallback when that key is missing.
        viewName = JsonUtils.getString(item,getModule().getString("Name"),"");
        this.setTitle(viewName);

        this.configWrapper = new ConfigModuleWrapper(this.featureName);
        // The screen name is the analytics title plus the details suffix, and the label is the
        // details title, " - ", and the branch name.
        GA.trackView(this.configWrapper.getTitleAnalytics(),this.configWrapper.getTitleAnalytics()+ MLFGaIntStrings.Branches_Details_ScreenSuffix, this.configWrapper.getTitleDetails() +" - "+this.viewName);

        this.findViewById(R.id.imageWrapper).setBackgroundColor(Color.WHITE);

        this.showMap1 = this.findViewById(R.id.showMap1);
        this.showMapOwerlay1 = this.findViewById(R.id.showMapOwerlay1);
        this.showPhoto1 = this.findViewById(R.id.showPhoto1);
        this.showPhotoOverlay1 = this.findViewById(R.id.showPhotoOverlay1);

        this.showMap2 = this.findViewById(R.id.showMap2);
        this.showMapOwerlay2 = this.findViewById(R.id.showMapOwerlay2);
        this.showPhoto2 = this.findViewById(R.id.showPhoto2);
        this.showPhotoOverlay2 = this.findViewById(R.id.showPhotoOverlay2);

        // Order matters: the view fields must be assigned before setColors,
        // setSwitchViewButtonsVisibility and fillTextElements dereference them.
        this.assignPropertiesToLayoutElements();
        this.setColors();
        this.setSwitchViewButtonsVisibility();

        this.fillTextElements();

        this.mainImageView = this.findViewById(R.id.imageView);
        // The map is requested before the image load starts. The callbacks may still arrive in
        // either order, so each one checks the map fragment or the field it needs.
        setUpMapIfNeeded();

        //Get Image URL
        String imageUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.Branches, this.featureName, item, articleGuid);

        hasMap = item.has(getModule().getString("Latitude")) && item.has(getModule().getString("Longitude"));
        LinearLayout imageWrapper = this.findViewById(R.id.imageWrapper);
        imageWrapper.setVisibility(View.VISIBLE);

        // Reset here so the photo cannot be switched back to until a bitmap has actually arrived.
        hasImg = false;

        //get Image
        PEImageLoader.getInstance().displayImage( imageUrl, this.mainImageView, new ImageLoadingListener() {


            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showSingleMapTab();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(loadedImage!=null) {
                    hasImg = true;
                    // Without a map fragment in the layout there is nothing to resize.
                    if (BranchesDetailActivity.this.getFragmentManager().findFragmentById(R.id.map) == null) return;
                    //size the map like the loaded image
                    View mapView = BranchesDetailActivity.this.getFragmentManager().findFragmentById(R.id.map).getView();
                    if (mapView != null) {
                        ViewGroup.LayoutParams params = BranchesDetailActivity.this.getFragmentManager().findFragmentById(R.id.map).getView().getLayoutParams();
                        params.width = App.getInstance().DisplayWidth;

                        // The aspect ratio is computed in double arithmetic and truncated only at
                        // the end. For example, a width of 1080 and an 800x600 image give
                        // 1080*600/800 = 810.
                        params.height = (int) ((double) params.width * loadedImage.getHeight() / loadedImage.getWidth());
                        mapView.setLayoutParams(params);
                    }
                }else{
                    showSingleMapTab();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showSingleMapTab();
            }
        } );


    }

    /**
     * Switches to a map-only layout. It hides the photo, sizes the map to 4:3 of the display width
     * (1080 gives 810), drops switcher child 0 and hides the second button pair. If there is no
     * map fragment, it returns before changing anything.
     */
    private void showSingleMapTab(){
        if (BranchesDetailActivity.this.getFragmentManager().findFragmentById(R.id.map) == null) return;
        mainImageView.setVisibility(View.GONE);
        View mapView = BranchesDetailActivity.this.getFragmentManager().findFragmentById(R.id.map).getView();
        if (mapView != null) {
            ViewGroup.LayoutParams params = mapView.getLayoutParams();
            params.width = App.getInstance().DisplayWidth;
            params.height = (int) (App.getInstance().DisplayWidth * 0.75);
            mapView.setLayoutParams(params);
        }
        // After the photo child is removed, the map child moves to index 0 and becomes the
        // displayed child.
        viewSwitcher.removeViewAt(0);
        showPhoto2.setVisibility(View.GONE);
        showPhotoOverlay2.setVisibility(View.GONE);
        showMap2.setVisibility(View.GONE);
        showMapOwerlay2.setVisibility(View.GONE);
    }

    /**
     * Runs only while no map is held. The cast requires the R.id.map fragment to be a MapFragment,
     * and setUpMap runs only once the callback provides a non-null map.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            ((MapFragment) this.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> {
                mMap = googleMap;
                if (mMap != null) {
                    setUpMap();
                }
            });
        }
    }

    /**
     * With both coordinates present, it places a marker titled with the branch name, opens its
     * info window, disables the toolbar, compass and rotation, and animates to zoom 15 facing
     * north. Without coordinates it removes switcher child 1, the map side.
     */
    private void setUpMap() {

        String latitude = getCoordinate(getModule().getString("Latitude"));
        String longitude = getCoordinate(getModule().getString("Longitude"));

        // Any exception here, for example a NumberFormatException from parsing a coordinate, is
        // printed and swallowed, so the map stays up without a marker.
        try {
            if(latitude!=null && longitude!=null) {
                LatLng pos = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                MarkerOptions markerOption = new MarkerOptions().position(pos).title(item.get(getModule().getString("Name")).getAsString());
                Marker currentMarker = mMap.addMarker(markerOption);
                currentMarker.showInfoWindow();

                UiSettings settings = mMap.getUiSettings();
                settings.setMapToolbarEnabled(false);
                settings.setCompassEnabled(false);
                settings.setRotateGesturesEnabled(false);

                CameraPosition cameraPosition = new CameraPosition.Builder().target(pos).zoom(15).bearing(0).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }else{
                viewSwitcher.removeViewAt(1);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private String getCoordinate(String jsonKey){
        String coordinate = null;
        if(item.has(jsonKey)) coordinate = item.get(jsonKey).getAsString();

        //remove second dot
        if(coordinate!=null) {
            int lastDot = coordinate.lastIndexOf(".");
            int firstDot = coordinate.indexOf(".");
            // With zero dots or exactly one dot, firstDot equals lastDot (both -1 when there are
            // none), so the value is returned unchanged.
            if (firstDot != lastDot) {
                coordinate = new StringBuilder(coordinate)
                        .replace(lastDot, lastDot + 1, "")
                        .toString();
            }
        }
        return coordinate;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the view tracking from onCreate when the user returns to this screen. The label
        // here reads the name straight from item instead of from viewName.
        this.configWrapper = new ConfigModuleWrapper(this.featureName);
        GA.trackView(this.configWrapper.getTitleAnalytics(),this.configWrapper.getTitleAnalytics()+ MLFGaIntStrings.Branches_Details_ScreenSuffix, this.configWrapper.getTitleDetails() +" - "+this.item.get(getModule().getString("Name")).getAsString());
    }

    /**
     * The name is always set. Each of the other three sections either gets its HTML-parsed text,
     * with clickable links where applicable, or has its whole container hidden when the field is
     * empty.
     */
    private void fillTextElements() {
        //name
        this.textName.setText(JsonUtils.getString(this.item,getModule().getString("Name")));

        //address
        String address = JsonUtils.getString(this.item,getModule().getString("Adresse"));
        if(!TextUtils.isEmpty(address)) {
            // LinkMovementMethod makes the link spans produced by fromHtml and Linkify respond to
            // taps.
            this.textAddress.setMovementMethod(LinkMovementMethod.getInstance());
            this.textAddress.setText(HtmlUtil.fromHtml(address));
            Pattern addressPattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(textAddress, addressPattern, "http://");
        }else{
            this.addressSection.setVisibility(View.GONE);
        }
        //open hours
        String openHours = JsonUtils.getString(this.item,getModule().getString("Oeffnungszeiten"));
        if(!TextUtils.isEmpty(openHours)) {
            // Section labels come from the module config, not from the layout, so the config
            // controls their wording.
            this.textWorktimeLabel.setText(getModule().getString("OpeningHoursTitle"));
            this.texWorktime.setText(HtmlUtil.fromHtml(openHours));
        }else{
            this.workoursSection.setVisibility(View.GONE);
        }
        //administration
        String administration = JsonUtils.getString(this.item,getModule().getString("Marktleiter"));
        if(!TextUtils.isEmpty(administration)) {
            this.textMarketAdministrationLabel.setText(getModule().getString("ContactTitle"));
            this.textMarketAdministration.setMovementMethod(LinkMovementMethod.getInstance());
            this.textMarketAdministration.setText(HtmlUtil.fromHtml(administration));
            Pattern addressPattern = Pattern.compile( "(?i)<a([^>]+)>(.+?)</a>" );
            Linkify.addLinks(textMarketAdministration, addressPattern, "http://" );
        }else{
            this.administrationSection.setVisibility(View.GONE);
        }
        //specials
        String specials = JsonUtils.getString(this.item,getModule().getString("SpecialFeatures"));
        if(!TextUtils.isEmpty(specials)) {
            this.textSpecialLabel.setText(getModule().getString("SpecialFeaturesTitle"));
            this.textSpecial.setMovementMethod(LinkMovementMethod.getInstance());
            this.textSpecial.setText(HtmlUtil.fromHtml(specials));
            Pattern addressPattern = Pattern.compile( "(?i)<a([^>]+)>(.+?)</a>" );
            Linkify.addLinks(textSpecial, addressPattern, "http://" );
        }else{
            this.specialSection.setVisibility(View.GONE);
        }
    }

    /** Assigns the corresponding views of the activity_branches_detail layout to the fields */
    void assignPropertiesToLayoutElements() {
        this.addressSection = this.findViewById(R.id.sectionAddress);
        this.workoursSection = this.findViewById(R.id.sectionWorktime);
        this.administrationSection = this.findViewById(R.id.sectionAdministration);
        this.specialSection = this.findViewById(R.id.sectionSpecial);
        this.viewSwitcher = this.findViewById(R.id.imageSwitcher);
        this.mainImageView = this.findViewById(R.id.imageView);
        this.textName = this.findViewById(R.id.textName);
        this.textAddress = this.findViewById(R.id.textAdresse);
        this.texWorktime = this.findViewById(R.id.textOeffnungszeiten);
        this.textWorktimeLabel = this.findViewById(R.id.txtWorktimeLabel);
        this.textMarketAdministration = this.findViewById(R.id.textMarktAdministration);
        this.textMarketAdministrationLabel = this.findViewById(R.id.txtAdministrationLabel);
        this.textSpecial = this.findViewById(R.id.textBesonterheiten);
        this.textSpecialLabel = this.findViewById(R.id.txtSpecialsLabel);
    }

    /** Sets backcolor and font color */
    private void setColors(){
        // Screen and scroll background and all text colors come from AppConfig. The switch buttons
        // are tinted from the module's "ChangeViewBackColor" and "ChangeViewIconColor".
        final AppConfig appConfig = new AppConfig();

        final int backgroundColor = appConfig.getBackgroundColor();
        findViewById(R.id.imageView1).setBackgroundColor(backgroundColor);
        findViewById(R.id.scrollView).setBackgroundColor(backgroundColor);

        final int fontColor = appConfig.getFontColor();
        this.textName.setTextColor(fontColor);
        this.textAddress.setTextColor(fontColor);
        this.textWorktimeLabel.setTextColor(fontColor);
        this.texWorktime.setTextColor(fontColor);
        this.textMarketAdministrationLabel.setTextColor(fontColor);
        this.textMarketAdministration.setTextColor(fontColor);
        this.textSpecial.setTextColor(fontColor);
        this.textSpecialLabel.setTextColor(fontColor);

        applyBackColor(this.showMap1);
        applyBackColor(this.showPhoto1);
        applyBackColor(this.showMap2);
        applyBackColor(this.showPhoto2);

        applyIconColor(this.showMapOwerlay1);
        applyIconColor(this.showPhotoOverlay1);
        applyIconColor(this.showMapOwerlay2);
        applyIconColor(this.showPhotoOverlay2);
    }

    /**
     * Sets color of background of ImageView
     * @param imageView the ImageView to color
     */
    private void applyBackColor(final ImageView imageView){
        Drawable drawable = imageView.getDrawable();
        // MULTIPLY multiplies each color channel, so white pixels take the configured color and
        // transparent pixels stay transparent.
        drawable.setColorFilter(PEConfigReader.getModuleByString(this.featureName).getColorAsInt("ChangeViewBackColor"), PorterDuff.Mode.MULTIPLY);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Sets color of icon of an ImageView
     * @param imageView the ImageView to color
     */
    private void applyIconColor(final ImageView imageView){
        Drawable drawable = imageView.getDrawable();
        // Same tinting as applyBackColor, but uses the icon color key so the overlay icon can
        // contrast with its background.
        drawable.setColorFilter(PEConfigReader.getModuleByString(this.featureName).getColorAsInt("ChangeViewIconColor"), PorterDuff.Mode.MULTIPLY);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Show map layout as view
     * @param view android view
     */
    public void showMap(View view) {
        // Acts only while the photo side is displayed: it tracks the event, advances to child 1
        // and refreshes the buttons. A second tap is ignored.
        if(this.viewSwitcher.getDisplayedChild() == 0) {
            GA.trackEvent(MLFGaIntStrings.Branches_Events_Map_Category,MLFGaIntStrings.Branches_Events_Map_Action , getModule().getString("ShowMapTitle"));
            this.viewSwitcher.showNext();
            setSwitchViewButtonsVisibility();
        }
    }

    /**
     * Show image layout as view
     * @param view android view
     */
    public void showImage(View view) {
        // Requires hasImg as well as the map side being displayed. After a failed image load, the
        // map stays displayed.
        if(this.viewSwitcher.getDisplayedChild() == 1 && hasImg) {
            GA.trackEvent(MLFGaIntStrings.Branches_Events_Photo_Map_Category,MLFGaIntStrings.Branches_Events_Photo_Map_Action, getModule().getString("ShowMapTitle"));
            this.viewSwitcher.showPrevious();
            setSwitchViewButtonsVisibility();
        }
    }

    /****************************************  SETTER *********************************************/

    /**
     * Set visibility of reveal image|map button
     */
    public void setSwitchViewButtonsVisibility(){
        //set visibility
        if(this.viewSwitcher.getDisplayedChild() == 0) {
            this.showMap1.setVisibility(View.VISIBLE);
            this.showMapOwerlay1.setVisibility(View.VISIBLE);
            this.showPhoto1.setVisibility(View.GONE);
            this.showPhotoOverlay1.setVisibility(View.GONE);
        }else {
            this.showMap2.setVisibility(View.GONE);
            this.showMapOwerlay2.setVisibility(View.GONE);
            this.showPhoto2.setVisibility(View.VISIBLE);
            this.showPhotoOverlay2.setVisibility(View.VISIBLE);
        }
        //hide map button if coordinates are missing
        if(this.showMap1.getVisibility() == View.VISIBLE && (getCoordinate(getModule().getString("Latitude")) == null || getCoordinate(getModule().getString("Longitude")) == null) ){
            this.showMap1.setVisibility(View.GONE);
            this.showMapOwerlay1.setVisibility(View.GONE);
        }
    }

    /**
     * Press "Options" button in ActionBar
     * @param menu the link to the MenuBar
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Tracked on every menu preparation, not only on the first one.
        GA.trackEvent(MLFGaIntStrings.Branches_Events_Menu_Category,MLFGaIntStrings.Branches_Events_Menu_Action , MLFGaIntStrings.Branches_Events_Menu_Label);

        // Each action is shown only when both its branch data and its config title are non-empty.
        // Navigation needs both street and city.
        menu.findItem(R.id.action_navigation).setVisible(!TextUtils.isEmpty(JsonUtils.getString(this.item, getModule().getString("AddressStreet"))) && !TextUtils.isEmpty(JsonUtils.getString(this.item, getModule().getString("AddressCity"))) && !TextUtils.isEmpty(getModule().getString("StartNavigationTitle")));
        menu.findItem(R.id.action_navigation).setTitle(getModule().getString("StartNavigationTitle"));

        menu.findItem(R.id.action_phone).setVisible(!TextUtils.isEmpty(JsonUtils.getString(this.item, getModule().getString("Telefon"))) && !TextUtils.isEmpty(getModule().getString("PhoneTitle")));
        menu.findItem(R.id.action_phone).setTitle(getModule().getString("PhoneTitle"));

        menu.findItem(R.id.action_email).setVisible(!TextUtils.isEmpty(JsonUtils.getString(this.item, getModule().getString("EmailAddress"))) && !TextUtils.isEmpty(getModule().getString("EmailTitle")));
        menu.findItem(R.id.action_email).setTitle(getModule().getString("EmailTitle"));

        menu.findItem(R.id.action_website).setVisible(!TextUtils.isEmpty(JsonUtils.getString(this.item, getModule().getString("Homepage"))) && !TextUtils.isEmpty(getModule().getString("OpenHomepageTitle")));
        menu.findItem(R.id.action_website).setTitle(getModule().getString("OpenHomepageTitle"));

        DrawableUtil.setMenuItemsColor(menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.branches, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch falls through to super, so its return value is what this method returns.
        if (item.getItemId() == R.id.action_navigation) {
            handleActionNavigation();
        } else if (item.getItemId() == R.id.action_phone) {
            handleActionPhone();
        } else if (item.getItemId() == R.id.action_email) {
            handleActionMail();
        } else if (item.getItemId() == R.id.action_website) {
            handleActionWebsite();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Start navigation intent
     */
    private void handleActionNavigation() {
        // Tracks the directions screen, then stores the details screen name and title in GA's
        // static fields.
        GA.trackView(this.configWrapper.getTitleAnalytics(),this.configWrapper.getTitleAnalytics()+ MLFGaIntStrings.Branches_Directions_ScreenSuffix,getModule().getString("StartNavigationTitle")+ " - " + this.viewName);
        GA.screenName = this.configWrapper.getTitleAnalytics()+ MLFGaIntStrings.Branches_Details_ScreenSuffix;
        GA.screenTitle = this.configWrapper.getTitleDetails() +" - "+this.viewName;

        String addressStreet = item.get(getModule().getString("AddressStreet")).getAsString();
        String addressCity = item.get(getModule().getString("AddressCity")).getAsString();
        // Builds a geo URI of the form "geo:0,0?q=street,city" as a query for a maps app. If no
        // app handles it, the exception is caught and nothing happens.
        Intent navigationIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+addressStreet + ","+ addressCity));
        try {
            startActivity(navigationIntent);
        } catch (ActivityNotFoundException activityException) {}
    }

    /**
     * Start email intent
     */
    private void handleActionMail (){
        // Fills "{{key}}" placeholders, where each key is a config-provided JSON key. The subject
        // uses only the name key, and the body uses the administration, name and address keys.
        // Each is replaced by the item's value only when that value is non-empty.
        GA.trackView(this.configWrapper.getTitleAnalytics(),this.configWrapper.getTitleAnalytics()+ MLFGaIntStrings.Branches_Email_ScreenSuffix ,getModule().getString("EmailTitle")+ " - " + this.viewName);
        GA.screenName = this.configWrapper.getTitleAnalytics()+ MLFGaIntStrings.Branches_Details_ScreenSuffix;
        GA.screenTitle = this.configWrapper.getTitleDetails() +" - "+this.viewName;

        String emailAddress = JsonUtils.getString(this.item,getModule().getString("EmailAddress"));
        String emailSubject = getModule().getString("EmailSubject");
        String shopName = getModule().getString("Name");
        // For a name key K, a subject containing "{{K}}" gets the branch's value of K substituted.
        // Without the placeholder, or without a value, the subject stays as configured.
        if(emailSubject.contains("{{"+shopName+"}}") && !TextUtils.isEmpty(JsonUtils.getString(this.item,shopName))) {
            emailSubject = emailSubject.replace("{{" + shopName + "}}",this.item.get(shopName).getAsString());
        }
        String emailText = getModule().getString("EmailBody");
        String jsonAdministrator = getModule().getString("Marktleiter");
        if(!TextUtils.isEmpty(JsonUtils.getString(this.item,jsonAdministrator))) {
            emailText = emailText.replace("{{"+jsonAdministrator+"}}",this.item.get(jsonAdministrator).getAsString());
        }
        String jsonShopName = getModule().getString("Name");
        if(!TextUtils.isEmpty(JsonUtils.getString(this.item,jsonShopName))) {
            emailText = emailText.replace("{{"+jsonShopName+"}}",this.item.get(jsonShopName).getAsString());
        }
        String jsonShopAddress = getModule().getString("Adresse");
        if(!TextUtils.isEmpty(JsonUtils.getString(this.item,jsonShopAddress))) {
            emailText = emailText.replace("{{"+jsonShopAddress+"}}",this.item.get(jsonShopAddress).getAsString());
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        // The body is converted from HTML before it is passed as the text extra.
        intent.putExtra(Intent.EXTRA_TEXT, HtmlUtil.fromHtml(emailText));
        // The message/rfc822 type narrows the chooser to apps that handle email messages. The
        // chooser title comes from the App module, not this branch module.
        intent.setType("message/rfc822");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, PEConfigReader.getModule(Feature.App).getString("EmailChooseClientTitle")));
    }

    /**
     * Start phone intent
     */
    private void handleActionPhone (){
        // ACTION_DIAL only opens the dialer with the number filled in and does not place a call. A
        // missing dialer is caught and ignored.
        GA.trackView(this.configWrapper.getTitleAnalytics(),this.configWrapper.getTitleAnalytics()+ MLFGaIntStrings.Branches_CallPhone_ScreenSuffix,getModule().getString("CallBranchTitle")+ " - " + this.viewName);
        GA.screenName = this.configWrapper.getTitleAnalytics()+ MLFGaIntStrings.Branches_Details_ScreenSuffix;
        GA.screenTitle = this.configWrapper.getTitleDetails() +" - "+this.viewName;

        String phoneNumber = JsonUtils.getString(this.item,getModule().getString("Telefon"));
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {}
    }

    /**
     * Open the branch homepage in the web view
     */
    private void handleActionWebsite (){
        GA.trackView(this.configWrapper.getTitleAnalytics(),this.configWrapper.getTitleAnalytics()+ MLFGaIntStrings.Branches_Homepage_ScreenSuffix,getModule().getString("OpenHomepageTitle")+ " - " + this.viewName);
        GA.screenName = this.configWrapper.getTitleAnalytics()+ MLFGaIntStrings.Branches_Details_ScreenSuffix;
        GA.screenTitle = this.configWrapper.getTitleDetails() +" - "+this.viewName;

        // The homepage value passes through UrlUtils.addHttpProtocol, and nothing is opened when
        // the result is empty.
        String url = UrlUtils.addHttpProtocol(JsonUtils.getString(this.item,getModule().getString("Homepage")));
        if (!TextUtils.isEmpty(url)) {
            // Started from the application context rather than this activity, which is why
            // FLAG_ACTIVITY_NEW_TASK is set on the intent.
            Intent intent = new Intent(App.getInstance(),WebAppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CALLER_FEATURENAME", this.featureName);
            intent.putExtra("URL", url);
            intent.putExtra("TITLE", viewName);
            App.getInstance().startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is handled here; every result is passed unchanged to the base class.
        super.onActivityResult(requestCode, resultCode,data);
    }

}
