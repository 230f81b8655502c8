/*
 * Robolectric tests of the main settings screen. They cover the top banner and a switch that is
 * stored on click, a language choice that rebuilds the screen in that locale, the reset dialog's
 * two buttons, the advanced row's navigation, and the 20-second spacing of the interstitial shown
 * on pause. click drives rows as a touch does, and the advanced-screen tests reuse it. State lives
 * in the default SharedPreferences and in the "AdShow" file, whose "fullTime" holds the time of
 * the last interstitial.
 */
package com.quametor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.livewallpaperkkpicture.cat4.R;
import com.orzapp.alpha.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {

    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Clicks the preference's row in the screen's list, as a finger would. */
    static void click(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Category headers are Preferences too, so the cast holds for every row; a header with
            // a null key simply doesn't match.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    @Test
    public void opensWithBannerAndKeepsChangedValues() {
        AppSetting activity = Robolectric.buildActivity(AppSetting.class).setup().get();
        // Idling lets the banner's posted load run before the banner is checked.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout banner = activity.findViewById(R.id.ad_top_settings);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // This is a lower bound on the row count, so the check still passes when rows are added.
        assertTrue(activity.getListView().getAdapter().getCount() >= 13);

        // With true as the default, this passes only if false is actually stored, which shows the
        // screen wrote the switch's default when it opened.
        assertFalse(prefs.getBoolean("settings_parallax_key", true));
        click(activity, "settings_parallax_key");
        assertTrue(prefs.getBoolean("settings_parallax_key", false));
    }

    @Test
    public void languageChoiceRecreatesTheScreenInThatLocale() {
        ActivityController<AppSetting> controller = Robolectric.buildActivity(AppSetting.class).setup();
        ((ListPreference) controller.get().findPreference("setting_lang_key")).setValue("de");
        // Idling lets the screen rebuild in the new locale before its title is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sprache", controller.get().findPreference("setting_lang_key").getTitle());

        ((ListPreference) controller.get().findPreference("setting_lang_key")).setValue("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Language", controller.get().findPreference("setting_lang_key").getTitle());
    }

    @Test
    public void resetClearsAllButExternalsOnOkAndNothingOnCancel() {
        AppSetting activity = Robolectric.buildActivity(AppSetting.class).setup().get();
        // "externals" is the one key a reset must keep; parallax is turned on so a reset can be
        // seen to clear it.
        prefs.edit().putString("externals", "kept").putBoolean("settings_parallax_key", true).commit();

        click(activity, "settings_reset");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel must leave the values alone and keep the screen open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("settings_parallax_key", false));
        assertFalse(activity.isFinishing());

        // Cleared first, so the flag checked below can only come from this reset.
        AppConstants.settingsReset = false;
        click(activity, "settings_reset");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After OK, only "externals" is left.
        assertEquals(1, prefs.getAll().size());
        assertEquals("kept", prefs.getString("externals", null));
        assertTrue(AppConstants.settingsReset);
        // OK also closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void advancedPreferenceOpensTheAdvancedScreen() {
        AppSetting activity = Robolectric.buildActivity(AppSetting.class).setup().get();
        click(activity, "settings_advanced");
        // Only the component name of the recorded intent is checked; nothing is actually launched.
        assertEquals(AppSettingAdvanced.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingShowsTheInterstitialAtMostOnceIn20Seconds() {
        SharedPreferences adPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("AdShow", Context.MODE_PRIVATE);
        long before = System.currentTimeMillis();
        // The first pause, with no time stored yet, shows the ad and stamps the current time.
        Robolectric.buildActivity(AppSetting.class).setup().pause();
        long shown = adPrefs.getLong("fullTime", 0);
        assertTrue(shown >= before);

        // 15 seconds ago is inside the 20-second window, so this pause leaves the stored time
        // unchanged.
        adPrefs.edit().putLong("fullTime", shown - 15000).commit();
        Robolectric.buildActivity(AppSetting.class).setup().pause();
        assertEquals(shown - 15000, adPrefs.getLong("fullTime", 0));

        // 25 seconds ago is past the window, so the ad shows again and the time moves to now.
        adPrefs.edit().putLong("fullTime", shown - 25000).commit();
        Robolectric.buildActivity(AppSetting.class).setup().pause();
        assertTrue(adPrefs.getLong("fullTime", 0) >= shown);
    }
}
