/*
 * Robolectric tests of the advanced settings screen. They cover which sub-options are enabled
 * under their parent switches, how the item-type row's title and icon follow the chosen type, and
 * that the privacy row opens the policy address. Each test builds a fresh activity and seeds or
 * reads the default SharedPreferences that the screen also uses.
 */
package com.quametor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.livewallpaperkkpicture.cat4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingAdvancedTest {

    /**
     * These are the screen's own default preferences, so values committed here before an activity
     * is built set that activity's starting state.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    static void assertEnabled(AppSettingAdvanced activity, boolean enabled, String... keys) {
        // The key is passed as the failure message, so a failed check names the preference.
        for (String key : keys) assertEquals(key, enabled, activity.findPreference(key).isEnabled());
    }

    static void assertItemsType(AppSettingAdvanced activity, int title, int icon) {
        ListPreference type = (ListPreference) activity.findPreference("settings_items_type");
        assertEquals(activity.getString(title), type.getTitle());
        // The pixels are compared because getIcon and getDrawable return different drawable
        // objects.
        assertTrue(((BitmapDrawable) type.getIcon()).getBitmap()
                .sameAs(((BitmapDrawable) activity.getDrawable(icon)).getBitmap()));
    }

    @Test
    public void subOptionsFollowTheirParentSwitches() {
        // Unset, ripple counts as on and items as off.
        AppSettingAdvanced activity = Robolectric.buildActivity(AppSettingAdvanced.class).setup().get();
        assertEnabled(activity, true, "settings_ripple_size_key", "settings_ripple_sound_select");
        assertEnabled(activity, false, "settings_items_type", "settings_items_quantity", "settings_items_size", "settings_items_speed");

        // commit() writes synchronously, so the values are stored before the next activity is
        // built and reads them.
        prefs.edit().putBoolean("settings_ripple_key", false).putBoolean("settings_items_key", true).commit();
        activity = Robolectric.buildActivity(AppSettingAdvanced.class).setup().get();
        assertEnabled(activity, false, "settings_ripple_size_key", "settings_ripple_sound_select");
        assertEnabled(activity, true, "settings_items_type", "settings_items_quantity", "settings_items_size", "settings_items_speed");
    }

    @Test
    public void itemsTypeIconAndTitleFollowTheChosenType() {
        // An unknown stored type falls back to the light title with the sun icon.
        prefs.edit().putString("settings_items_type", "unknown").commit();
        AppSettingAdvanced activity = Robolectric.buildActivity(AppSettingAdvanced.class).setup().get();
        assertItemsType(activity, R.string.settings_light_title, R.drawable.ic_sun);

        ListPreference type = (ListPreference) activity.findPreference("settings_items_type");
        // Setting the value from code is enough for the row to update; no click or looper idling
        // is needed. Note that "star" pairs with ic_light.
        type.setValue("star");
        assertItemsType(activity, R.string.settings_star_title, R.drawable.ic_light);
        type.setValue("rain");
        assertItemsType(activity, R.string.settings_rain_title, R.drawable.ic_drop);
        type.setValue("snow");
        assertItemsType(activity, R.string.settings_snow_title, R.drawable.ic_snow);
        type.setValue("flower");
        assertItemsType(activity, R.string.settings_flower_title, R.drawable.ic_flower);
    }

    @Test
    public void privacyPolicyOpensInABrowser() {
        AppSettingAdvanced activity = Robolectric.buildActivity(AppSettingAdvanced.class).setup().get();
        // Uses the row-click helper from AppSettingTest, which clicks through the list and idles
        // the looper.
        AppSettingTest.click(activity, "privacy_policy");
        // Robolectric records started intents instead of launching them, so the test reads the
        // next one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(NameGenerator.privacyPolicyUrl(), intent.getDataString());
    }
}
