/*
 * Logs at info, debug or error level under a tag; info and debug messages go through format first,
 * while error messages are logged as given.
 */
package com.ralravo.android.core.logging;

import android.util.Log;

import java.util.IllegalFormatException;

/** Thin wrapper over android.util.Log that formats the message when arguments are given. */
public final class LogManager {

    private LogManager() {
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    /**
     * With no arguments the text is returned unchanged, so a plain message containing '%' is
     * logged as is, and a null format logs "null". A bad pattern, e.g. "n=%d" with "x", throws
     * IllegalFormatException, and the raw pattern is logged instead.
     */
    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
