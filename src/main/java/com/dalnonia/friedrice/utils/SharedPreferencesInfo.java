/*
 * Reads and writes string values in private SharedPreferences files named by the caller.
 */
package com.dalnonia.friedrice.utils;

import android.content.Context;

/**
 * SharedPreferences 中字符串的读写
 */
public class SharedPreferencesInfo {

    /** 读取 file 中 key 的值，没有时返回 "0" */
    public static String getSharePreStr(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "0");
    }

    public static void putSharePre(Context context, String file, String key, String value) {
        // commit() writes synchronously on the calling thread and returns whether it succeeded;
        // that result is not used here.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
