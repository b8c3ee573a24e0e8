/*
 * Wraps one private SharedPreferences file named hybrid_sp in static getters and setters; init
 * must run first, because every accessor dereferences the field it sets.
 */
package cn.sydador.aideshenghuo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取数据
 */

public class PrefsUtil {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("hybrid_sp", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // apply writes to disk in the background, so this method doesn't report whether the write
        // succeeded.
        edit.apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.apply();
    }
}
