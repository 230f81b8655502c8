/*
 * Shows the advanced settings screen from its own XML preference resource, with a banner ad at the
 * top. On creation it reads the current preferences to enable or disable the ripple and items
 * lists and to set the items-type icon and title. Preference changes come through the listener
 * registered in onCreate and removed in onDestroy; each known key is passed to recordEvent, and a
 * change of items type also refreshes that icon and title. A tap on privacy_policy opens a URL
 * from NameGenerator in a viewer app, and other taps go to the superclass.
 */
package com.quametor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.livewallpaperkkpicture.cat4.R;
import com.preference.BasePreferenceActivity;

public class AppSettingAdvanced extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    String tag = "AppSettingAdvanced";

    SharedPreferences preferences = null;
    /**
     * Holds the longer display edge in pixels once onCreate runs; 800 applies only before that.
     */
    int screenSize = 800;
    String packageName;

    LinearLayout adContainer;
    private AdView bannerAd = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = this.getPackageName();
        // get screen size
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1080 by 1920 display gives 1920 in either orientation.
        screenSize = (dm.heightPixels > dm.widthPixels) ? dm.heightPixels : dm.widthPixels;

        preferences = PreferenceManager
                .getDefaultSharedPreferences(this); // activity instance
        preferences.registerOnSharedPreferenceChangeListener(this);

        // load preferences from settings_advanced.xml
        addPreferencesFromResource(R.xml.settings_advanced);
        // readAgain false writes XML defaults only the first time, leaving values already stored
        // unchanged.
        PreferenceManager.setDefaultValues(this, R.xml.settings_advanced, false); // set default value if call first time

        //  build in ad
        setContentView(R.layout.settings_adview_banners);
        // Runs after the preferences are added because it looks them up with findPreference; it
        // runs only here in this class, so the enabled states reflect the values at creation.
        updatePreferenceStates(preferences);
        adContainer = findViewById(R.id.ad_top_settings);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        loadBannerAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }

    }

    @Override
    protected void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();

    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key makes the String switch throw, and the empty catch absorbs that along with
        // any failure inside updateItemsTypeIcon.
        try {
            switch (key) {
                case "settings_fg_key": {
                    recordEvent("settings", "fg_" + String.valueOf(sharedPreferences.getBoolean("settings_fg_key", false)));
                    break;
                }

                case "settings_ice_frame_key": {
                    recordEvent("settings", "ice_frame_" + String.valueOf(sharedPreferences.getBoolean("settings_ice_frame_key", false)));
                    break;
                }

                case "settings_ripple_size_key": {
                    // List preferences are stored as strings and logged as they are, for example
                    // ripple_size_30; the fallback strings apply only when a key is absent.
                    recordEvent("settings", "ripple_size_" + sharedPreferences.getString("settings_ripple_size_key", "30"));
                    break;
                }
                case "settings_ripple_sound_select": {
                    recordEvent("settings", "ripple_sound_select_" + sharedPreferences.getString("settings_ripple_sound_select", "0"));
                    break;
                }

                case "settings_items_type": {
                    // The stored value is already written when this listener fires, so the header
                    // is refreshed from the new type.
                    updateItemsTypeIcon();
                    recordEvent("settings", "items_select_" + sharedPreferences.getString("settings_items_type", "light"));
                    break;
                }

                case "settings_items_quantity": {
                    recordEvent("settings", "items_quantity_" + sharedPreferences.getString("settings_items_quantity", "200"));
                    break;
                }

                case "settings_items_size": {
                    recordEvent("settings", "items_size_" + sharedPreferences.getString("settings_items_size", "1.0"));
                    break;
                }
                case "settings_items_speed": {
                    recordEvent("settings", "items_speed_" + sharedPreferences.getString("settings_items_speed", "1.0"));
                    break;
                }
                case "settings_filter_hd_select": {
                    // Logged under the same filters_ prefix that the main settings screen uses for
                    // its filter key.
                    recordEvent("settings", "filters_" + sharedPreferences.getString("settings_filter_hd_select", "low"));
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen prefScreen, Preference pref) {
        // Returns true only after the view intent starts; if parsing or startActivity throws, for
        // example when no app handles the link, false is returned instead of calling the
        // superclass.
        if (pref.getKey() != null) {
            try {
                if (pref.getKey().equals("privacy_policy")) {
                    String url;
                    final Intent intent;

                    url = NameGenerator.privacyPolicyUrl();
                    final Uri uri = Uri.parse(url);
                    intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }


        }
        return super.onPreferenceTreeClick(prefScreen, pref);

    }

    /**
     * Reads the stored type rather than the list's own value, falling back to light; an unknown
     * value gets the light icon and title, and star maps to the ic_light drawable. The
     * findPreference result is cast to ListPreference, so the key must exist in the loaded
     * resource as a list preference.
     */
    public void updateItemsTypeIcon() {
        // set header icon depends on type of summary icons
        ListPreference itemspref = (ListPreference) findPreference("settings_items_type");

        String itemstype = preferences.getString("settings_items_type", "light");
        switch (itemstype) {
            case "star":
                itemspref.setIcon(R.drawable.ic_light);
                itemspref.setTitle(R.string.settings_star_title);
                break;
            case "light":
                itemspref.setIcon(R.drawable.ic_sun);
                itemspref.setTitle(R.string.settings_light_title);
                break;
            case "rain":
                itemspref.setIcon(R.drawable.ic_drop);
                itemspref.setTitle(R.string.settings_rain_title);
                break;
            case "snow":
                itemspref.setIcon(R.drawable.ic_snow);
                itemspref.setTitle(R.string.settings_snow_title);
                break;
            case "flower":
                itemspref.setIcon(R.drawable.ic_flower);
                itemspref.setTitle(R.string.settings_flower_title);
                break;
            default:
                itemspref.setIcon(R.drawable.ic_sun);
                itemspref.setTitle(R.string.settings_light_title);
        }
    }

    /**
     * The two ripple lists follow settings_ripple_key, which defaults to true when absent; the
     * four items lists follow settings_items_key, which defaults to false. Each findPreference
     * result is used without a null check, so all six keys must be in the loaded resource.
     */
    public void updatePreferenceStates(SharedPreferences sharedPreferences) {
        ListPreference rippleSizeList = (ListPreference) findPreference("settings_ripple_size_key");
        ListPreference rippleSoundList = (ListPreference) findPreference("settings_ripple_sound_select");

        ListPreference itemsTypeList = (ListPreference) findPreference("settings_items_type");
        ListPreference itemsQuantityList = (ListPreference) findPreference("settings_items_quantity");
        ListPreference itemsSizeList = (ListPreference) findPreference("settings_items_size");
        ListPreference itemsSpeedList = (ListPreference) findPreference("settings_items_speed");

        updateItemsTypeIcon();

        // switch on/off subscreen settings
        if (sharedPreferences.getBoolean("settings_ripple_key", true)) {
            rippleSizeList.setEnabled(true);
            rippleSoundList.setEnabled(true);
        } else {
            rippleSizeList.setEnabled(false);
            rippleSoundList.setEnabled(false);
        }


        if (sharedPreferences.getBoolean("settings_items_key", false)) {
            itemsTypeList.setEnabled(true);
            itemsQuantityList.setEnabled(true);
            itemsSizeList.setEnabled(true);
            itemsSpeedList.setEnabled(true);
        } else {
            itemsTypeList.setEnabled(false);
            itemsQuantityList.setEnabled(false);
            itemsSizeList.setEnabled(false);
            itemsSpeedList.setEnabled(false);
        }
    }



    /**
     * The view is added to the container at once, and when onAdLoaded fires the container is
     * cleared and the same view re-added, so the banner stays the container's only child.
     */
    private void loadBannerAd() {

        bannerAd = new AdView(this);
        bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.loadAd(new AdRequest.Builder().build());

        adContainer.addView(bannerAd);

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppUtils.log(tag, "showBanner onAdLoaded Google");
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(bannerAd);
                }
            }
        });
    }




    // analytics hook, currently a no-op
    private void recordEvent(String category, String action) {
    }

}
