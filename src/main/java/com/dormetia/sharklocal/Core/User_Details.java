package com.dormetia.sharklocal.Core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every setting of the app (token, isLocal, intranet, switch states, names and labels) is kept as
 * a string in this one preferences file.
 */
public class User_Details {

    private static final String PREFERENCES_FILE = "user_details";

    public static String getPreference(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void saveToPreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }
}
