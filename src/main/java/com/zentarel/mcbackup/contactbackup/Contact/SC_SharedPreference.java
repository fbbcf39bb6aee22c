/*
 * Thin wrapper over one private SharedPreferences file. Each getter forwards with a fixed default,
 * and each setter opens an editor and applies it at once. Because apply updates the in-memory
 * values immediately, a read right after a put in the same process sees the new value, even before
 * the disk write ends.
 */
package com.zentarel.mcbackup.contactbackup.Contact;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store, the SharedPreferences file named ConstantData.SharedPrefName. A
 * missing key reads as null, false or 0; putString of null removes the key.
 */
public class SC_SharedPreference {

    private SharedPreferences sharedPreferences;

    public SC_SharedPreference(Context context) {
        sharedPreferences = context.getSharedPreferences(ConstantData.SharedPrefName, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on every call rather than caching one.
     */
    public static SC_SharedPreference getInstance(Context context) {
        return new SC_SharedPreference(context);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * Unlike the other getters, this one has no overload that takes a default, so a missing key
     * always gives 0.
     */
    public long getLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public void putString(String key, String value) {
        // Each put uses its own editor, so several puts in a row are separate applies, not one
        // batch.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
