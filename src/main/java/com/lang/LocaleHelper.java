package com.lang;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Applies the language code stored under key in the default preferences to the context's
     * resources; an empty or unset value means the system language.
     */
    public static void applyLanguage(Context context, String key) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        // An empty value takes the device's first locale from the system resources, so clearing
        // the choice undoes an earlier one.
        Locale locale = language.isEmpty()
                ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : new Locale(language);
        Resources resources = context.getResources();
        // Copying keeps the rest of the current configuration, so only the locale changes.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
