/*
 * Runs once per process before any activity. onCreate stores the singleton, loads preferences,
 * display metrics and identifiers, opens the local database session and builds the Azure cache
 * client from the cached config. Most members are public and written only in onCreate, so reading
 * them through getInstance() is valid only after that. The chat and survey Retrofit clients each
 * stay null until their init method is called, and the screen activity is whatever was last set.
 */
package de.rennemex.mlfbase;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import de.rennemex.mlfbase.utility.CheckUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.config.AppConfig;

import java.util.UUID;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: identity of app and device, display size, preferences and their keys, the
 * database session and the clients of the back ends.
 */
public class App extends Application {
    public static final String LOGTAG = "MLFBase";

    public static final String AzureCacheEnabledKey = "AzureCacheEnabled";
    public static final String TestDeviceEnabledKey = "TestDeviceEnabled";
    public static final String KioskEnabledKey = "KioskEnabled";
    public static final String Setting_GoogleAnalyticsEnabledKey = "GoogleAnalyticsEnabled";
    public static final String AzureConfigCacheCurrentHash = "AzureConfigCacheCurrentHash";
    public static final String AccessControlAcceptedPassword = "AccessControlAcceptedPassword_";
    public static final String WasAccessControlAcceptedKey = "WasAccessControlAccepted_";
    /** Preference with the host of the appstart request (runs and tests: the local stand-in server). */
    public static final String AppStartUrlKey = "AppStartUrl";
    private static final String UniqueIdKey = "UniqueID";

    /**
     * Null until onCreate runs; getInstance() and initAzureClient depend on it.
     */
    private static App instance;
    public static SharedPreferences preferences;
    /**
     * Stays null when the cached config names no service URL or building the client throws.
     */
    public static MobileServiceClient AzureCacheMobileServiceClient;
    public static boolean AccessControlSettingsUpdated = false;

    public DaoSession daoSession;
    public String APIKey;
    public String AppName;
    public String Version;
    public String OsVersion;
    public String PhoneID;
    public String UniqueID;
    public int DisplayWidth;
    public int DisplayHeight;
    public float scale;
    public boolean kioskModeActive;
    public boolean testDeviceModeActive;
    public boolean IsSuperstore = false;

    private Retrofit chatRetrofit;
    private Retrofit surveyRetrofit;
    private Activity screenActivity;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered first so the tracker sees the lifecycle of every activity, including the
        // first one.
        registerActivityLifecycleCallbacks(new CheckUtil.ForegroundTracker());
        // Assigned before the id and mode reads below, which all go through it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DisplayWidth = metrics.widthPixels;
        DisplayHeight = metrics.heightPixels;
        scale = metrics.density;

        APIKey = getString(R.string.api_key);
        AppName = getString(R.string.app_name);
        try {
            Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that can't be resolved leaves an empty version string rather than null.
            Version = "";
        }
        OsVersion = Build.VERSION.RELEASE;
        PhoneID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Generated once and stored, so every later start reads the same id until the app data is
        // cleared; apply() writes in the background while the in-memory value is used at once.
        UniqueID = preferences.getString(UniqueIdKey, null);
        if (UniqueID == null) {
            UniqueID = UUID.randomUUID().toString();
            preferences.edit().putString(UniqueIdKey, UniqueID).apply();
        }
        // Without an ANDROID_ID (some devices, test runs) the app's own id stands in.
        if (PhoneID == null) {
            PhoneID = UniqueID;
        }
        // Both switches take effect at the next start (see the settings).
        kioskModeActive = preferences.getBoolean(KioskEnabledKey, false);
        testDeviceModeActive = preferences.getBoolean(TestDeviceEnabledKey, false);

        // Opens or creates the file mlfbase-db; the helper drops and recreates all tables when
        // DaoMaster's schema version is raised above the file's, and the session caches entities
        // by key.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "mlfbase-db", null).getWritableDatabase()).newSession();

        // Runs after instance is set, because the client is built with that context.
        initAzureClient();
    }

    /** The Azure cache client from the App module of the cached config, when it names a service. */
    public static void initAzureClient() {
        try {
            AppConfig appConfig = new AppConfig();
            // With an empty URL an earlier client, if any, is kept; a second call replaces it only
            // when the config names a service.
            if (!TextUtils.isEmpty(appConfig.getAzureServiceUrl())) {
                AzureCacheMobileServiceClient = new MobileServiceClient(appConfig.getAzureServiceUrl(), appConfig.getAzureServiceKey(), instance);
            }
        } catch (Exception e) {
            // Any failure, including one while reading the config, is logged and leaves the field
            // unchanged.
            Logger.LogWarning("App: no Azure cache client: " + e.getMessage());
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public int getDevicePixelsPercentOfWidth(float percent) {
        // Truncates toward zero: width 1080 and percent 33.3 give 359.64, returned as 359; percent
        // 50 gives 540.
        return (int) (DisplayWidth * percent / 100f);
    }

    public void initChatService(String appKey, String url) {
        // Replaces any earlier client; getChatRetrofit() returns null before the first call.
        chatRetrofit = createRetrofit(appKey, url);
    }

    public void initSurveyService(String appKey, String url) {
        // Same for the survey client, read through getSurveytRetrofit().
        surveyRetrofit = createRetrofit(appKey, url);
    }

    /** A client for a JSON back end that sends the service's app key with every request. */
    private static Retrofit createRetrofit(final String appKey, String url) {
        // Every request gets the AppKey header, sent empty when appKey is null.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("AppKey", appKey != null ? appKey : "").build()))
                .build();
        // Retrofit rejects a base URL without a trailing slash, so one is appended (a URL ending
        // in api becomes api/, and a null url throws here); callbacks are posted to the main
        // looper, so enqueue() results arrive on the UI thread.
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public Retrofit getChatRetrofit() {
        return chatRetrofit;
    }

    public Retrofit getSurveytRetrofit() {
        return surveyRetrofit;
    }

    public Activity getScreentActivity() {
        return screenActivity;
    }

    public void setScreenActivity(Activity activity) {
        // Holds a plain reference to the activity until it is replaced.
        screenActivity = activity;
    }
}
