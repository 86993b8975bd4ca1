/*
 * Sends Google Analytics Measurement Protocol hits for screen views, events and timings over HTTP.
 * Device and app details are captured once in static fields when the class loads. initializeGa
 * then sets the tracking id and the endpoint. Each track method returns without sending while the
 * tracking id is empty. trackView also stores the current screen in shared static fields, and
 * fillCommonTrackParams copies them into every later hit of any kind. Network failures and thrown
 * exceptions are only logged.
 */
package de.rennemex.mlfbase.utility.google_analytics;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GA {

    public static String protocolVersion = "1";
    /**
     * These values are taken once, when the class loads, and are not read again.
     */
    public static String clientId = App.getInstance().UniqueID;
    public static String appId = App.getInstance().getPackageName();
    public static String appName = App.getInstance().AppName;
    public static String appVersion = App.getInstance().Version;
    public static String localCulture = Locale.getDefault().toString();
    /**
     * Width by height in pixels, e.g. 1080 and 1920 give "1080x1920".
     */
    public static String screenResolution = String.format("%dx%d", App.getInstance().DisplayWidth, App.getInstance().DisplayHeight);
    /**
     * Null until initializeGa runs.
     */
    public static String trackingId;
    public static String screenName;
    public static String screenTitle;
    public static String featureTitle;
    public static String baseUrl = "https://www.google-analytics.com/collect";
    /**
     * Preference with another endpoint for the hits (runs and tests: the stand-in server); read
     * by initializeGa, the given URL is the default.
     */
    public static final String BaseUrlKey = "GoogleAnalyticsBaseUrl";
    /**
     * Initialized after baseUrl in declaration order, so it holds the collect URL even after
     * initializeGa has replaced baseUrl.
     */
    private static final String defaultBaseUrl = baseUrl;
    /**
     * Sent as the ua parameter, so hits report this browser-style agent built from the OS release,
     * the device model and the app version.
     */
    private static String AGENT = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/R16NW; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/" + App.getInstance().Version + " Mobile Safari/537.36";

    public static boolean enabled = false;
    public static Random random = new Random();

    /**
     * Must run before any tracking. When the module is disabled, the tracking id is set to null,
     * which silences all three track methods.
     */
    public static void initializeGa(String trackingId){
        ConfigModule gaConfig = PEConfigReader.getModule(Feature.GoogleAnalytics);
        GA.enabled = gaConfig.getBool("Enabled");
        GA.baseUrl = App.preferences.getString(BaseUrlKey, defaultBaseUrl);
        GA.trackingId = GA.enabled? trackingId : null;
    }

    /**
     * The screen fields are set before the request so that buildTrackViewParams, and every later
     * event or timing hit, carries this screen.
     */
    public static void trackView(String feature, String screen, String screenDisplayName){
        try {
            if (!TextUtils.isEmpty(trackingId)) {
                GA.screenName = screen;
                GA.featureTitle = feature;
                GA.screenTitle = screenDisplayName;
                RequestHelper rh = RequestHelper.getInstance();
                rh.getResponseFromUrl(baseUrl, buildTrackViewParams(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("GA", "GA Error in trackView(): " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Closing the response releases the connection; the body is never read.
                        response.close();
                    }
                });
            }
        }catch(Exception e){
            Log.d("GA", "GA Error : " + e);
        }
    }

    /**
     * The hit carries whichever screen trackView stored last.
     */
    public static void trackEvent(String category, String action, String label){
        try {
            if (!TextUtils.isEmpty(trackingId)) {
                RequestHelper rh = RequestHelper.getInstance();
                rh.getResponseFromUrl(baseUrl, buildTrackEventParams(category, action, label), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("GA", "GA Error in trackEvent(): " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                    }
                });
            }
        }catch(Exception e){
            Log.d("GA", "GA Error : " + e);
        }
    }

    /**
     * loadTime is a start timestamp in milliseconds, and zero means it was never set. The elapsed
     * time is computed separately for the log and for the hit, e.g. a start of 1000 with a current
     * time of 3500 logs 2.5s and sends utt 2500.
     */
    public static void trackTime(String variable, String name, long loadTime) {
        if(loadTime == 0)
            return;

        try {
            if (!TextUtils.isEmpty(trackingId)) {
                Log.i("GA", "Seconds till opening dashboard: "+ ((System.currentTimeMillis() - loadTime) * 0.001) + "s");

                RequestHelper rh = RequestHelper.getInstance();
                // The category is always the main-menu timer constant; the variable and name
                // parameters fill utv and utl.
                rh.getResponseFromUrl(baseUrl
                        , buildTrackTimeParams(MLFGaIntStrings.MainMenuTimer_MainMenuVisibleCategory, System.currentTimeMillis() - loadTime, variable, name)
                        , new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("GA", "GA Error in trackTime(): " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                    }
                });
            }
        }catch(Exception e){
            Log.d("GA", "GA Error : " + e);
        }
    }

    private static HashMap<String, String> buildTrackViewParams()
    {
        HashMap<String, String> params = new HashMap<>();
        fillCommonTrackParams(params);
        params.put("t", "pageview");
        return params;
    }

    private static HashMap<String, String> buildTrackEventParams(String category, String action, String label)
    {
        HashMap<String, String> params = new HashMap<>();
        fillCommonTrackParams(params);
        params.put("t", "event");
        params.put("ec", category);
        params.put("ea", action);
        params.put("el", label);
        return params;
    }

    private static HashMap<String, String> buildTrackTimeParams(String category, long loadTime, String variableName, String label)
    {
        HashMap<String, String> params = new HashMap<>();
        fillCommonTrackParams(params);
        params.put("t", "timing");
        params.put("utc", category);
        params.put("utv", variableName);
        params.put("utt", String.valueOf(loadTime));
        params.put("utl", label);
        // The same elapsed time is sent both as the user timing and as the page load time.
        params.put("plt", String.valueOf(loadTime));    //loading time of page
        return params;
    }

    private static void fillCommonTrackParams(HashMap<String, String> params)
    {
        // Every key is overwritten, so the hit-specific keys must be put after this call, as the
        // builders do.
        if (params != null) {
            params.put("dp", screenName);
            params.put("dt", screenTitle);
            params.put("cd1", featureTitle);
            params.put("cd2", screenTitle);
            params.put("ds", "app"); //datasource
            params.put("v", protocolVersion);
            params.put("cid", clientId);
            params.put("sr", screenResolution);
            params.put("an", appName);
            // Cache buster: nextInt gives 0 to MAX_VALUE minus 1, so adding 1 gives 1 to MAX_VALUE
            // without overflow.
            params.put("z", String.valueOf(random.nextInt(Integer.MAX_VALUE) + 1));
            params.put("ul", localCulture);
            params.put("av", appVersion);
            params.put("tid", trackingId);
            params.put("aid", appId);
            // Asks the service to anonymize the sender's IP address.
            params.put("aip", "1");
            params.put("ua", AGENT);
        }
    }
}
