package com.preference;

import android.preference.PreferenceActivity;

/**
 * Common base of the settings screens.
 */
public class BasePreferenceActivity extends PreferenceActivity {
}
