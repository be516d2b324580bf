package com.quavalio.powerapp.other_binary24.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class to wrap shared preferences
 */
public class PreferenceStore {
    static Context appContext;
    private final String prefName = "com.quavalio.powerapp.other_binary24.pref";

    public PreferenceStore(Context context) {
        // keep the application context for later preference access; an activity's would leak
        appContext = context.getApplicationContext();
    }

    public void saveString(String key, String value) {
        SharedPreferences pref = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void saveBoolean(String key, boolean value) {
        SharedPreferences pref = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveInt(String key, int value) {
        SharedPreferences pref = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences pref = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        String value = defaultValue;

        try {
            value = pref.getString(key, defaultValue);
        } catch (Exception e) {
        }

        return value;
    }

    public int getInt(String key, int defaultValue) {
        SharedPreferences pref = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        int value = defaultValue;

        try {
            value = pref.getInt(key, defaultValue);
        } catch (Exception e) {
        }

        return value;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences pref = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        boolean value = defaultValue;

        try {
            value = pref.getBoolean(key, defaultValue);
        } catch (Exception e) {
        }

        return value;
    }
}
