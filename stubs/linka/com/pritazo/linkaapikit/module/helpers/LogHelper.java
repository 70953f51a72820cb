// Stand-in for the Linka kit's helpers.LogHelper: level-filtered logging to android.util.Log.
package com.pritazo.linkaapikit.module.helpers;

import android.util.Log;

public class LogHelper {
    public enum LogLevel { DEBUG, INFO, ERROR, NONE }

    public static LogLevel logLevel = LogLevel.DEBUG;

    public static void d(String tag, String message) {
        if (logLevel == LogLevel.DEBUG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (logLevel == LogLevel.DEBUG || logLevel == LogLevel.INFO) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        if (logLevel != LogLevel.NONE) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
