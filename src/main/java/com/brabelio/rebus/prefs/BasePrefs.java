/*
 * Wraps one private SharedPreferences file for a subclass. The constructor opens the file through
 * the application context, then calls setDefaultsOverride, where the subclass writes its first-run
 * values with the setDefault methods; these skip keys already present, so stored values win over
 * defaults. Every write uses apply, which updates memory at once and queues the disk write in the
 * background.
 */
package com.brabelio.rebus.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of one file. Defaults are stored only when missing; indexed values are stored
 * under the key followed by "_" and the index.
 */
public abstract class BasePrefs {
    protected Context mCtx;
    protected SharedPreferences mPrefs;

    public BasePrefs(Context ctx, String file) {
        mCtx = ctx.getApplicationContext();
        mPrefs = mCtx.getSharedPreferences(file, Context.MODE_PRIVATE);
        // Called from the base constructor, so an override runs before the subclass's own field
        // initialisers; it may rely only on mPrefs and mCtx.
        setDefaultsOverride();
    }

    public abstract void setDefaultsOverride();

    protected void setDefaultBoolean(String key, boolean value) {
        if (!mPrefs.contains(key)) {
            setBoolean(key, value);
        }
    }

    protected void setDefaultInt(String key, int value) {
        if (!mPrefs.contains(key)) {
            setInt(key, value);
        }
    }

    protected void setDefaultLong(String key, long value) {
        if (!mPrefs.contains(key)) {
            mPrefs.edit().putLong(key, value).apply();
        }
    }

    protected void setDefaultString(String key, String value) {
        if (!mPrefs.contains(key)) {
            setString(key, value);
        }
    }

    public boolean getBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }

    /**
     * Index 3 under key k reads "k_3"; a key that was never written reads as false.
     */
    public boolean getBoolean(String key, int index) {
        return getBoolean(key + "_" + index);
    }

    public void setBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void setBoolean(String key, int index, boolean value) {
        setBoolean(key + "_" + index, value);
    }

    public int getInt(String key) {
        return mPrefs.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        return mPrefs.getString(key, "");
    }

    public void setString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
