package com.orzapp.alpha;

public class AppConstants {
    // Set when the settings are reset, so that other screens can notice it.
    public static boolean settingsReset = false;

    // The picture of item n is the asset ITEM_PATH_PREFIX + n + ITEM_PATH_SUFFIX.
    public static final String ITEM_PATH_PREFIX = "items/item";
    /**
     * For example, item 3 is the asset items/item3.png.
     */
    public static final String ITEM_PATH_SUFFIX = ".png";
}
