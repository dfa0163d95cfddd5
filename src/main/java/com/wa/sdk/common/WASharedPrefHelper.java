/*
 * Wraps one private SharedPreferences file chosen by name. Each save writes synchronously through
 * commit and returns whether the write reached storage. Each get returns the given default when
 * the key is missing.
 */
package com.wa.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file.
 */
public class WASharedPrefHelper {

    private final SharedPreferences mPreferences;

    private WASharedPrefHelper(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app, and helpers created with the same
        // name share one underlying file.
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static WASharedPrefHelper newInstance(Context context, String name) {
        return new WASharedPrefHelper(context, name);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean saveString(String key, String value) {
        // commit blocks the calling thread until the write finishes, unlike apply, and returns
        // false when the write fails.
        return mPreferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public boolean saveBoolean(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        // Reading a key that was stored with another type throws ClassCastException instead of
        // returning the default.
        return mPreferences.getInt(key, defValue);
    }

    public boolean saveInt(String key, int value) {
        return mPreferences.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public boolean saveLong(String key, long value) {
        return mPreferences.edit().putLong(key, value).commit();
    }

    public boolean remove(String key) {
        return mPreferences.edit().remove(key).commit();
    }
}
