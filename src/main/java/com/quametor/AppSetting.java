/*
 * Shows the main wallpaper settings screen from an XML preference resource, with a banner ad at
 * the top and an interstitial ad that may appear when the screen is paused. Preference changes
 * arrive through the shared-preference listener registered in onCreate. That listener re-creates
 * the activity for a language change and passes the other known keys to recordEvent. Taps on two
 * preference keys open the advanced screen or a reset dialog. requestFullAd must run before
 * isFullAdDue or showFullAd, because it sets adPrefs, and the interstitial is shown at most once
 * per 20-second window kept in the AdShow preferences file.
 */
package com.quametor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lang.LocaleHelper;
import com.livewallpaperkkpicture.cat4.R;
import com.orzapp.alpha.AppConstants;
import com.preference.BasePreferenceActivity;

import java.util.Arrays;

public class AppSetting extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    Context context;
    /**
     * defaultPrefs holds the default preferences that back this screen; adPrefs is the separate
     * private file AdShow, which here only stores the last interstitial time under fullTime.
     */
    SharedPreferences defaultPrefs, adPrefs;
    String tag = "AppSetting";

    LinearLayout adContainer;
    private AdView bannerAd = null;
    /**
     * Stays null unless an interstitial was due when onCreate ran; in that case showFullAd does
     * nothing for the life of this activity instance.
     */
    private InterstitialAd fullAd = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate so the activity is built with the language stored under
        // setting_lang_key; onSharedPreferenceChanged repeats it before recreate, which brings
        // control back through here.
        LocaleHelper.applyLanguage(this, "setting_lang_key");
        super.onCreate(savedInstanceState);
        context = this;
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this); // activity instance
        // The listener is registered here and unregistered in onDestroy.
        defaultPrefs.registerOnSharedPreferenceChangeListener(this);

        addPreferencesFromResource(R.xml.settings);
        // With readAgain false, defaults from the XML are written only on the first call, so
        // values the user already set are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);


        //  build in ad
        setContentView(R.layout.settings_adview_banners);
        // The container lives in the layout set just above, so this lookup must follow
        // setContentView; loadBannerAd dereferences it without a null check.
        adContainer = findViewById(R.id.ad_top_settings);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        loadBannerAd();
        // Also opens the AdShow preferences that isFullAdDue and showFullAd read, so it must run
        // before the first onPause.
        requestFullAd();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    protected void onPause()
    {
        // Every pause, including the one caused by starting the advanced screen, is a chance to
        // show the interstitial; the time check inside showFullAd limits how often that happens.
        showFullAd();
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // language refresh
        if ("setting_lang_key".equals(key))
        {
            LocaleHelper.applyLanguage(this, "setting_lang_key");
            this.recreate();
        }

        // A null key makes the String switch throw NullPointerException, and a non-numeric
        // selection makes parseInt throw; the empty catch absorbs both, so no event is recorded in
        // those cases.
        try {
            switch (key) {
                case "settings_parallax_key": {
                    // Boolean keys are logged as name plus value, for example parallax_true; the
                    // getBoolean fallback only matters if the key is absent.
                    recordEvent("settings", "parallax_" + String.valueOf(sharedPreferences.getBoolean("settings_parallax_key", false)));
                    break;
                }

                case "settings_ripple_key": {
                    recordEvent("settings", "ripple_" + String.valueOf(sharedPreferences.getBoolean("settings_ripple_key", false)));
                    break;
                }

                case "settings_scroll_key": {
                    recordEvent("settings", "scroll_" + String.valueOf(sharedPreferences.getBoolean("settings_scroll_key", false)));
                    break;
                }

                case "settings_items_key": {
                    recordEvent("settings", "items_" + String.valueOf(sharedPreferences.getBoolean("settings_items_key", true)));
                    break;
                }

                case "settings_bg_iconselect_key": {
                    String selections = sharedPreferences.getString("settings_bg_iconselect_key", "");
                    String[] selectnum = selections.split(",");

                    // check overflow or user selection none
                    Arrays.sort(selectnum);
                    // Example: "3,1,5" splits and sorts to [1,3,5]; the last entry is 5, under 8,
                    // so the event is bg_135. An empty string splits to one empty entry and is
                    // replaced by 0 through 7, giving bg_01234567, as is a list of more than eight
                    // entries or one whose last sorted entry is 8 or more.
                    if (selectnum[0].equals("") || selectnum.length > 8 || Integer.parseInt(selectnum[selectnum.length - 1]) >= 8) {
                        selectnum = new String[8];
                        for (int s = 0; s < selectnum.length; s++) {
                            selectnum[s] = Integer.toString(s);
                        }
                    }

                    // Values are joined with no separator, so the event only records which digits
                    // were selected.
                    StringBuffer selectnumBuff = new StringBuffer();
                    for (String value : selectnum) {
                        selectnumBuff.append(value);
                    }

                    // log multiple selection
                    recordEvent("bg_multiselect", "bg_" + selectnumBuff.toString());
                    break;
                }

                case "settings_invert_color_key": {
                    recordEvent("settings", "invert_color_" + String.valueOf(sharedPreferences.getBoolean("settings_invert_color_key", false)));
                    break;
                }

                case "settings_slideshow_select": {
                    recordEvent("settings", "slideshow_" + sharedPreferences.getString("settings_slideshow_select", "fade"));
                    break;
                }

                case "settings_color_select_key": {
                    recordEvent("settings", "color_select_" + sharedPreferences.getString("settings_color_select_key", "0"));
                    break;
                }

                case "settings_particle_key": {
                    recordEvent("settings", "particle_" + String.valueOf(sharedPreferences.getBoolean("settings_particle_key", false)));
                    break;
                }

                case "settings_filters_select": {
                    recordEvent("settings", "filters_" + sharedPreferences.getString("settings_filters_select", "none"));
                    break;
                }

            }
        } catch (Exception e) {
        }
    }

    public void showResetDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.settings_reset));

        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog,
                                final int id) {
                try {
                    recordEvent("settings", "reset_ok");
                } catch (Exception e) {
                }

                // reset except externals
                SharedPreferences dfprefs = PreferenceManager.getDefaultSharedPreferences(AppSetting.this);
                // Saving externals before clear keeps it across the reset; if it was absent,
                // putString with null removes the key, so it stays absent.
                final SharedPreferences.Editor prefEd = dfprefs.edit();
                String externals = dfprefs.getString("externals", null);
                prefEd.clear();
                prefEd.putString("externals", externals);
                prefEd.apply();

                // apply writes asynchronously; the static flag is set for code outside this class
                // before finish closes the screen.
                AppConstants.settingsReset = true;

                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        recordEvent("settings", "reset_cancel");
                    }
                });

        builder.create().show();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen prefScreen, Preference pref) {

        // go to advanced setting activity
        if (pref.getKey() != null) {
            try {
                // Returning true marks the click as handled; an exception while starting the
                // advanced activity returns false, as does any key other than the two checked
                // here.
                if (pref.getKey().equals("settings_advanced")) {
                    final Intent intent = new Intent(this, AppSettingAdvanced.class);
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }


            try {
                if (pref.getKey().equals("settings_reset")) {
                    this.showResetDialog();
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }

        return false;

    }

    /**
     * The view is added to the container at once, and when onAdLoaded fires the container is
     * cleared and the same view re-added, so it ends as the container's only child.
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

    /**
     * Loads an interstitial only when one is due at creation time; it is shown later from onPause
     * through showFullAd.
     */
    private void requestFullAd() {

        adPrefs = getSharedPreferences("AdShow", Context.MODE_PRIVATE); // save timer from last show

        if (isFullAdDue()) {
            AppUtils.log(tag, "requestAdsFull Google");
            fullAd = new InterstitialAd(this);
            fullAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
            fullAd.loadAd(new AdRequest.Builder().build());
        }

    }


    public void showFullAd() {

        AppUtils.log(tag, "showFullAd");

        if (isFullAdDue() && fullAd != null && fullAd.isLoaded()) {
            fullAd.show();
            // Storing the current time under fullTime restarts the 20-second wait checked by
            // isFullAdDue.
            AppUtils.putPref(adPrefs, "fullTime", System.currentTimeMillis());
        }
    }



    /**
     * Due when more than 20000 ms have passed since fullTime; with no stored time the value is 0,
     * so the first check is due. Example: shown at t, a check at t+15000 gives false and one at
     * t+25000 gives true.
     */
    public boolean isFullAdDue() {
        long lastFullTime = AppUtils.getPref(adPrefs, "fullTime", 0L);
        AppUtils.log(tag, " fulltime: " + lastFullTime);
        return System.currentTimeMillis() - lastFullTime > 20000;
    }


    // analytics hook, currently a no-op
    private void recordEvent(String category, String action) {
    }
}
