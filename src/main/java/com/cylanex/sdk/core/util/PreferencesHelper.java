/*
 * Single shared wrapper over one private preferences file named cylanex_sdk. Each call fetches the
 * file through ApplicationWrapper.context(), so it works before any activity is registered. Writes
 * use apply, which updates memory at once and saves to disk in the background.
 */
package com.cylanex.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

public class PreferencesHelper {
    private static final PreferencesHelper instance = new PreferencesHelper();

    public static PreferencesHelper getDefault() {
        return instance;
    }

    private SharedPreferences preferences() {
        return ApplicationWrapper.context().getSharedPreferences("cylanex_sdk", Context.MODE_PRIVATE);
    }

    public void put(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }
}
