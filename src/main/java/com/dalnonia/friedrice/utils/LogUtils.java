/*
 * Thin wrappers over android.util.Log at error, warn and info level. The Class overloads use the
 * class's simple name as the tag.
 */
package com.dalnonia.friedrice.utils;

import android.util.Log;

/**
 * 日志工具，msg 可以为 null（android.util.Log 不接受 null）
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Class<?> clazz, String msg) {
        e(clazz.getSimpleName(), msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(Class<?> clazz, String msg) {
        w(clazz.getSimpleName(), msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
