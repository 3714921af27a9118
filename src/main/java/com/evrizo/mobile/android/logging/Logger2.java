package com.evrizo.mobile.android.logging;

import android.util.Log;

import com.evrizo.engine.logger.LoggingSeverity;
import com.evrizo.mobile.android.DiagnosticLogger;

/**
 * The app's logger: writes to logcat and, once set, to the DiagnosticLogger sink. Messages may
 * carry "{}" placeholders, filled from the arguments in order.
 */
public final class Logger2 {
    private static DiagnosticLogger sink;

    private Logger2() {
    }

    public static void setLogger(DiagnosticLogger logger) {
        sink = logger;
    }

    public static void verbose(String tag, String message, Object... args) {
        write(Log.VERBOSE, LoggingSeverity.Trace, tag, message, args);
    }

    public static void debug(String tag, String message, Object... args) {
        write(Log.DEBUG, LoggingSeverity.Debug, tag, message, args);
    }

    public static void log(String tag, String message, Object... args) {
        write(Log.DEBUG, LoggingSeverity.Debug, tag, message, args);
    }

    public static void logDebug(String tag, String message, Object... args) {
        write(Log.DEBUG, LoggingSeverity.Debug, tag, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        write(Log.INFO, LoggingSeverity.Info, tag, message, args);
    }

    public static void logInfo(String tag, String message, Object... args) {
        write(Log.INFO, LoggingSeverity.Info, tag, message, args);
    }

    public static void error(String tag, String message, Object... args) {
        write(Log.ERROR, LoggingSeverity.Error, tag, message, args);
    }

    private static void write(int priority, LoggingSeverity severity, String tag, String message, Object[] args) {
        StringBuilder text = new StringBuilder(String.valueOf(message));
        int at = 0;
        for (Object arg : args) {
            at = text.indexOf("{}", at);
            if (at < 0) {
                break;
            }
            String value = String.valueOf(arg);
            text.replace(at, at + 2, value);
            at += value.length();
        }
        Log.println(priority, tag, text.toString());
        DiagnosticLogger target = sink;
        if (target != null) {
            target.log(severity, "[" + tag + "] " + text);
        }
    }
}
