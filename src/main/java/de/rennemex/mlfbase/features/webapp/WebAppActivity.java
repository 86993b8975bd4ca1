/*
 * Resolves an address and a title, then either shows the page in an embedded web view or downloads
 * a PDF and hands it to another app. onCreate chooses the source: the explicit URL and TITLE
 * extras, or else a cached list item found by ARTICLEGUID in the CALLER_FEATURENAME feature. The
 * progress indicator shown in onCreate is hidden when the page finishes loading or when the
 * download ends. Analytics are sent only for the list features mapped in getItemScreenSuffix.
 */
package de.rennemex.mlfbase.features.webapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AdvancedWebView;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.FileDownloadHelper;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.io.File;

/**
 * Shows URL with TITLE in the web view. Started as the detail screen of a list item
 * (AppRouter.getDetailActivity) it gets ARTICLEGUID instead: the item's field named by UrlField
 * is the address and its list text the title. A PDF is downloaded and handed to a viewer app,
 * because the web view does not show PDFs.
 */
public class WebAppActivity extends BaseAppCompatActivity {

    private AdvancedWebView webView;
    private ProgressBarHandler progressDialog;
    /**
     * Name of the calling module, used both for the item lookup and for analytics.
     */
    private String featureName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        String url = getIntent().getStringExtra("URL");
        String title = getIntent().getStringExtra("TITLE");

        // An empty URL extra selects the item path even when TITLE was given; the title is then
        // also taken from the item.
        if (TextUtils.isEmpty(url)) {
            ConfigModule module = PEConfigReader.getModuleByString(featureName);
            JsonObject item = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(PEConfigReader.getFeature(featureName), featureName), getIntent().getStringExtra("ARTICLEGUID"));
            url = JsonUtils.getString(item, module.getString("UrlField"));
            // ListTextField is used when the module has it; otherwise ItemTextField names the
            // title field.
            title = JsonUtils.getString(item, module.getString(module.hasKey("ListTextField") ? "ListTextField" : "ItemTextField"));
        }

        setTitle(title);
        setBackgroundColor();
        trackViewGA(title);

        webView = findViewById(R.id.webView);
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();

        if (isPdf(url)) {
            openPdf(url);
        } else {
            runWebView(url);
        }
    }

    /**
     * Items of the list features are tracked with their list's item suffix. The other callers
     * track their own screens.
     */
    private void trackViewGA(String title) {
        // getFeature maps the module name to its feature type; a null or unmapped feature gives no
        // suffix and no tracking.
        String suffix = getItemScreenSuffix(PEConfigReader.getFeature(featureName));
        if (suffix != null) {
            ConfigModuleWrapper wrapper = new ConfigModuleWrapper(featureName);
            // The second argument is the analytics title with the suffix appended, so analytics
            // title T and suffix S give TS; the page title goes last.
            GA.trackView(wrapper.getTitleAnalytics(), wrapper.getTitleAnalytics() + suffix, title);
        }
    }

    private static String getItemScreenSuffix(Feature feature) {
        if (feature == null) {
            return null;
        }
        switch (feature) {
            case GroupedTable_Web:
                return MLFGaIntStrings.GroupedTableWebItemSuffix;
            case GroupedTable_App:
                return MLFGaIntStrings.GroupedTableAppItemSuffix;
            case Flyer:
                return MLFGaIntStrings.Flyer_Detail_ScreenSuffix;
            case FilteredList_Article:
                return MLFGaIntStrings.FilteredListArticle_Detail_ScreenSuffix;
            default:
                return null;
        }
    }

    private static boolean isPdf(String url) {
        // Only the URL path is inspected, so a query string does not hide the extension: for a URL
        // ending in /doc.PDF?x=1 the path /doc.PDF lowercases to /doc.pdf and matches. An empty
        // URL yields null and counts as no PDF.
        String path = TextUtils.isEmpty(url) ? null : Uri.parse(url).getPath();
        return path != null && path.toLowerCase().endsWith(".pdf");
    }

    /**
     * The web view stays hidden behind the progress indicator until the page has loaded. Links
     * open in the same view.
     */
    private void runWebView(String url) {
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this web view load the clicked address itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once, for example on redirects; repeating
                // these two changes does no harm.
                runOnUiThread(() -> {
                    webView.setVisibility(View.VISIBLE);
                    progressDialog.hide();
                });
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Downloads off the UI thread, then opens the file through the app's FileProvider and closes
     * this screen.
     */
    private void openPdf(final String url) {
        new Thread(() -> {
            // A null file means the download did not succeed; the screen then just closes.
            final File file = new FileDownloadHelper().tryDownloadingPDF(WebAppActivity.this, url);
            runOnUiThread(() -> {
                progressDialog.hide();
                if (file != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The authority is the package name plus .fileprovider, which has to match the
                    // provider declared for the app, or getUriForFile throws.
                    intent.setDataAndType(FileProvider.getUriForFile(WebAppActivity.this, getPackageName() + ".fileprovider", file), "application/pdf");
                    // Gives the receiving viewer read access to this content URI, which it could
                    // not open otherwise.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {}
                }
                // Runs in every case, so this screen never stays behind as an empty web view after
                // a PDF.
                finish();
            });
        }).start();
    }
}
