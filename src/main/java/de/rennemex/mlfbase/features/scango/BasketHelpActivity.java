/*
 * A single boolean extra chooses all the content: the start-code help or the basket help image,
 * title and text from ScanGoConfig. The view is tracked once in onCreate with a suffix for the
 * chosen variant. Texts and background are coloured from AppConfig. Title and text are rendered
 * from HTML after escaped newlines are turned into real ones. Nothing changes after onCreate.
 */
package de.rennemex.mlfbase.features.scango;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

/**
 * Static help screen of the empty basket, or of the start code when the extra
 * SCANGO_START_CODE_HELP is true: an optional configured image, then a title and text rendered
 * from HTML.
 */
public class BasketHelpActivity extends BaseAppCompatActivity {

    private String featureName;

    private AppConfig appConfig;
    private ScanGoConfig config;
    private LoadImageUtil loadImageUtil;

    private TextView title;
    private TextView text;

    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scango_help);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new ScanGoConfig(featureName);
        appConfig = new AppConfig();
        loadImageUtil = new LoadImageUtil();
        // Defaults to false, so a caller that leaves out the extra gets the basket help.
        boolean startCode = getIntent().getBooleanExtra("SCANGO_START_CODE_HELP", false);
        // One suffix serves both the tracked view name and the tracked title, so the two variants
        // are counted apart.
        String suffix = startCode ? MLFGaIntStrings.ScanGo_StartCode_Help_Suffix : MLFGaIntStrings.ScanGo_Basket_Help_Suffix;

        setTitle(config.getTitle());
        GA.trackView(config.getTitleAnalytics(),
                config.getTitleAnalytics() + suffix,
                config.getTitle() + suffix);

        title = findViewById(R.id.title);
        title.setTextColor(appConfig.getFontColor());
        text = findViewById(R.id.text);
        text.setTextColor(appConfig.getFontColor());

        image = findViewById(R.id.image);

        View wrapper = findViewById(R.id.wrapper);
        wrapper.setBackgroundColor(appConfig.getBackgroundColor());

        String imageId = startCode ? config.getStartCodeHelpImageId() : config.getBasketHelpImageId();

        if (!TextUtils.isEmpty(imageId)) {
            // A square image request, display width on both sides, e.g. 1080 by 1080.
            String url = PEModulesUrlHelper.getImageUrlForPEImageService(config.getImageService(), imageId, App.getInstance().DisplayWidth, App.getInstance().DisplayWidth);
            loadImageUtil.loadImage(url, image, true);
        } else {
            // Without an image id the view is removed from the layout, so no empty gap stays above
            // the title.
            image.setVisibility(View.GONE);
        }

        // A literal backslash followed by n in the config becomes a line break.
        String headline = (startCode ? config.getStartCodeHelpTitle() : config.getBasketHelpTitle()).replaceAll("\\\\n","\n");
        title.setText(HtmlUtil.fromHtml(headline));

        // The config getters must return non-null text here, because replaceAll would throw on
        // null.
        String help = (startCode ? config.getStartCodeHelpText() : config.getBasketHelpText()).replaceAll("\\\\n","\n");
        text.setText(HtmlUtil.fromHtml(help));
    }
}
