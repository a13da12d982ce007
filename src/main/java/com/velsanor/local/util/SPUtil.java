/*
 * Static helpers that store and read int, long, String and boolean values by key in one private
 * SharedPreferences file. The file is opened once in the static initializer through the
 * application instance, so that instance must be set before this class is first used, or class
 * initialization fails. Setters use apply, which updates memory at once and writes to disk in the
 * background. Getters return the given default when the key is absent.
 */
package com.velsanor.local.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsanor.MainApplication;

public class SPUtil {

    private static final String preferenceName = "sp_config";    // 文件名
    private static SharedPreferences preferences;   // 系统键值存储器

    static {
        Context context = MainApplication.instance.getApplicationContext();
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * Putting int to SharedPreferences
     */
    public static void setInt(String key, int value){
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Putting long to SharedPreferences
     */
    public static void setLong(String key, long value){
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Putting String to SharedPreferences
     */
    public static void setString(String key, String value){
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Putting boolean to SharedPreferences
     */
    public static void setBoolean(String key, boolean value){
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Getting Int from SharedPreferences
     */
    public static int getInt(String key, int defValue){
        // As with SharedPreferences in general, reading a key that was stored under a different
        // type throws ClassCastException.
        return preferences.getInt(key, defValue);
    }

    /**
     * Getting long from SharedPreferences
     */
    public static long getLong(String key, long defValue){
        return preferences.getLong(key, defValue);
    }

    /**
     * Getting string from SharedPreferences
     */
    public static String getString(String key, String defValue){
        return preferences.getString(key, defValue);
    }

    /**
     * Getting boolean from SharedPreferences
     */
    public static boolean getBoolean(String key, boolean defValue){
        return preferences.getBoolean(key, defValue);

    }
}
