// Stand-in for the chat SDK's logger (com.belrazo.util), which can't be had: Android's log with slf4j's "{}" placeholders.
package com.belrazo.util;

import org.slf4j.helpers.MessageFormatter;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String format, Object... args) {
        android.util.Log.d(tag, MessageFormatter.arrayFormat(format, args).getMessage());
    }

    public static void i(String tag, String format, Object... args) {
        android.util.Log.i(tag, MessageFormatter.arrayFormat(format, args).getMessage());
    }

    public static void w(String tag, String format, Object... args) {
        android.util.Log.w(tag, MessageFormatter.arrayFormat(format, args).getMessage());
    }

    public static void e(String tag, String format, Object... args) {
        android.util.Log.e(tag, MessageFormatter.arrayFormat(format, args).getMessage());
    }
}
