// Stand-in for MMKV (com.tencent.mmkv). The registry serves MMKV, but its key-value store lives in a
// native library that cannot load on the JVM host under Robolectric, so every app start (which
// calls MMKV.initialize) would crash. This keeps the four members the app calls and stores the
// values in SharedPreferences instead.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    private static final String DEFAULT_ID = "mmkv.default";

    private static Context appContext;
    private static MMKV defaultInstance;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Must run before {@link #defaultMMKV()}; returns the folder that holds the store. */
    public static synchronized String initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The folder returned is the app_mmkv directory that getDir makes, unlike MMKV, which
        // returns the mmkv folder under getFilesDir.
        return appContext.getDir("mmkv", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static synchronized MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(appContext.getSharedPreferences(DEFAULT_ID, Context.MODE_PRIVATE));
        }
        return defaultInstance;
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public String decodeString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
