/*
 * Keeps the slide-in menu's configuration module in one static field that is loaded when the class
 * is first used. Calling refresh reloads it from PEConfigReader. Each getter reads one key from
 * that shared module.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class SlideInMenuConfig {
    private static ConfigModule slideIn;

    private SlideInMenuConfig() {

    }

    static {
        // Runs on first use of the class, so the module is loaded before any getter can run.
        initialize();
    }

    private static void initialize() {
        slideIn = PEConfigReader.getModule(Feature.SlideInMenu);
    }

    /**
     * Replaces the shared module, so later getter calls see the newly loaded configuration.
     */
    public static void refresh() {
        initialize();
    }

    /**
     * Only this getter guards against a null module, so callers should check it before they use
     * the other getters.
     */
    public static boolean getEnabled() {
        return slideIn != null && slideIn.getBool("Enabled");
    }

    public static int getWidth() {
        // Stored as a float and truncated, e.g. 280.9 becomes 280.
        return (int) slideIn.getFloat("Width");
    }

    public static int getCellHeight() {
        return (int) slideIn.getFloat("CellHeight");
    }

    public static int getFontColor() {
        return slideIn.getColorAsInt("FontColor");
    }

    public static boolean getHideDashboardFeatures() {
        // A missing key gives false here.
        return slideIn.getBoolOrDefault("HideDashboardFeatures", false);
    }

    public static boolean getSlideInFromLeft()
    {
        return slideIn.getBool("SlideInFromLeft");
    }
}
