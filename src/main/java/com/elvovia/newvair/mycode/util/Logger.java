/*
 * Wraps android.util.Log at five levels, verbose through error, and sends every message under the
 * one fixed TAG so all output can be filtered together.
 */
package com.elvovia.newvair.mycode.util;

import android.util.Log;

/**
 * 日志输出. Each message carries its own "tag: " prefix; all go out under one tag.
 */
public class Logger {
    private static final String TAG = "elvovia";

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
