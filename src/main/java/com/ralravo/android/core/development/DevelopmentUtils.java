package com.ralravo.android.core.development;

/** Development-device switch; off in released builds. */
public final class DevelopmentUtils {

    public static boolean IS_DEVELOPMENT_DEVICE = false;

    private DevelopmentUtils() {
    }
}
