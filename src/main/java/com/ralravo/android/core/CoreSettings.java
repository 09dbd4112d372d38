/*
 * Holds app-wide settings in static fields: theme colours and sizes, navigation and naming
 * strings, a font name and a sender id, plus process-level flags for saved data and offline mode.
 * The theming values have plain static accessors and are also public, so writes made either way
 * land in the same field. The session token helper reads the first Token row through the shared
 * database context. The network checks query the platform connectivity service and clear
 * CoreContext's offline flag when they find a connection.
 */
package com.ralravo.android.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Token;

import java.util.List;

public class CoreSettings {

    /**
     * Set only by setNewSessionToken. getNewSessionToken reads the Token table rather than this
     * field.
     */
    public static String SESSION_TOKEN;

    public static String BUTTON_TEXT_COLOR;

    public static String BUTTON_ACTIVE_TEXT_COLOR;

    public static String BUTTON_BG_COLOR;

    /**
     * Zero until set, as with any unassigned static int.
     */
    public static int    BASE_TEXT_SIZE;

    public static String PRIMARY_COLOR;

    public static String PRIMARY_TEXT_COLOR;

    public static String BODY_TEXT_COLOR;

    public static String BODY_BG_COLOR;

    public static String TOP_BAR_BG_COLOR;

    public static String TOP_BAR_TEXT_COLOR;

    public static String BANNER_BG_COLOR;

    public static String BANNER_TEXT_COLOR;

    public static String HTML_WRAPPER;

    public static String NAVIGATION_MODE;

    public static String APP_NAME;

    public static String BODY_BG_IMAGE;

    public static String FONT_NAME           = null;

    public static String GCM_SENDER_ID;

    /**
     * Kept in memory only, so it starts false in every new process.
     */
    private static boolean isDataSaved       = false;

    /**
     * Separate from the offline flag in CoreContext. setOffLineMode here does not change that one.
     */
    private static boolean isOffLine         = false;

    public static boolean isDataSaved() {
        return isDataSaved;
    }

    public static void setIsDataSaved(boolean isDataSaved) {
        CoreSettings.isDataSaved = isDataSaved;
    }

    public static String getNewSessionToken() {
        // Used when the Token table is empty. CoreContext treats this exact string as an
        // unregistered device.
        String sessionToken = "DEFAULT_SESSION_TOKEN_PLACEHOLDER";
        List<Token> tokenList = DatabaseContext.getInstance().getDaoSession().getTokenDao().loadAll();
        if (tokenList.size() > 0) {
            Token token = tokenList.get(0);
            // The first row wins even if its value is null.
            sessionToken = token.getValue();
        }
        return sessionToken;
    }

    public static void setNewSessionToken(final String sessionToken) {
        CoreSettings.SESSION_TOKEN = sessionToken;
    }

    public static boolean isOfflineMode() {
        return isOffLine;
    }

    public static void setOffLineMode(boolean isOffline) {
        isOffLine = isOffline;
    }

    public static boolean isNetworkAvailable(Activity activity) {
        // A null activity gives false before any service lookup.
        if (activity == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Connecting counts as available, so a network that is still coming up returns
                // true.
                boolean isNetworkAvailible = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                // Only a positive result changes state, by clearing the offline flag. A false
                // result leaves that flag as it was.
                if (isNetworkAvailible) {
                    CoreContext.getInstance().setOffLineMode(false);
                }
                return isNetworkAvailible;
            } else {
                return false;
            }
        }
    }

    private static boolean verifyNetworkAfterSleep(ConnectivityManager connectivityManager) {
        try {
            // Blocks the calling thread for 1.5 s before checking. An interrupt during the wait
            // returns false at once.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            return false;
        }
        NetworkInfo[] infoArray = connectivityManager.getAllNetworkInfo();
        if (infoArray != null) {
            // One network that is both connected and available is enough. The first such match
            // clears the offline flag and returns true, and an array with no such entry falls
            // through to false.
            for (int i = 0; i < infoArray.length; i++) {
                if (infoArray[i].isConnected() && infoArray[i].isAvailable()) {
                    CoreContext.getInstance().setOffLineMode(false);
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * FONT_NAME is public, so it can also be written directly.
     */
    public static void setFontName(final String fontName) {
        FONT_NAME = fontName;
    }

    public static String getFontName() {
        return FONT_NAME;
    }

    /**
     * Each getter and setter pair below only reads or writes its public static field, with no
     * checks or defaults, so a null or empty value passed in is stored as given.
     */
    public static String getBUTTON_TEXT_COLOR() {
        return BUTTON_TEXT_COLOR;
    }

    public static void setBUTTON_TEXT_COLOR(String bUTTON_TEXT_COLOR) {
        BUTTON_TEXT_COLOR = bUTTON_TEXT_COLOR;
    }

    public static String getBUTTON_ACTIVE_TEXT_COLOR() {
        return BUTTON_ACTIVE_TEXT_COLOR;
    }

    public static void setBUTTON_ACTIVE_TEXT_COLOR(String bUTTON_ACTIVE_TEXT_COLOR) {
        BUTTON_ACTIVE_TEXT_COLOR = bUTTON_ACTIVE_TEXT_COLOR;
    }

    public static String getBUTTON_BG_COLOR() {
        return BUTTON_BG_COLOR;
    }

    public static void setBUTTON_BG_COLOR(String bUTTON_BG_COLOR) {
        BUTTON_BG_COLOR = bUTTON_BG_COLOR;
    }

    public static int getBASE_TEXT_SIZE() {
        return BASE_TEXT_SIZE;
    }

    public static void setBASE_TEXT_SIZE(int bASE_TEXT_SIZE) {
        BASE_TEXT_SIZE = bASE_TEXT_SIZE;
    }

    public static String getPRIMARY_TEXT_COLOR() {
        return PRIMARY_TEXT_COLOR;
    }

    public static void setPRIMARY_TEXT_COLOR(String pRIMARY_TEXT_COLOR) {
        PRIMARY_TEXT_COLOR = pRIMARY_TEXT_COLOR;
    }

    public static String getBODY_TEXT_COLOR() {
        return BODY_TEXT_COLOR;
    }

    public static void setBODY_TEXT_COLOR(String bODY_TEXT_COLOR) {
        BODY_TEXT_COLOR = bODY_TEXT_COLOR;
    }

    public static String getBODY_BG_COLOR() {
        return BODY_BG_COLOR;
    }

    public static void setBODY_BG_COLOR(String bODY_BG_COLOR) {
        BODY_BG_COLOR = bODY_BG_COLOR;
    }

    public static String getTOP_BAR_BG_COLOR() {
        return TOP_BAR_BG_COLOR;
    }

    public static void setTOP_BAR_BG_COLOR(String tOP_BAR_BG_COLOR) {
        TOP_BAR_BG_COLOR = tOP_BAR_BG_COLOR;
    }

    public static String getTOP_BAR_TEXT_COLOR() {
        return TOP_BAR_TEXT_COLOR;
    }

    public static void setTOP_BAR_TEXT_COLOR(String tOP_BAR_TEXT_COLOR) {
        TOP_BAR_TEXT_COLOR = tOP_BAR_TEXT_COLOR;
    }

    public static String getNAVIGATION_MODE() {
        return NAVIGATION_MODE;
    }

    public static void setNAVIGATION_MODE(String nAVIGATION_MODE) {
        NAVIGATION_MODE = nAVIGATION_MODE;
    }

    public static String getAPP_NAME() {
        return APP_NAME;
    }

    public static void setAPP_NAME(String aPP_NAME) {
        APP_NAME = aPP_NAME;
    }

    public static String getBODY_BG_IMAGE() {
        return BODY_BG_IMAGE;
    }

    public static void setBODY_BG_IMAGE(String bODY_BG_IMAGE) {
        BODY_BG_IMAGE = bODY_BG_IMAGE;
    }

    public static String getHTML_WRAPPER() {
        return HTML_WRAPPER;
    }

    public static void setHTML_WRAPPER(String hTML_WRAPPER) {
        HTML_WRAPPER = hTML_WRAPPER;
    }

    public static String getPRIMARY_COLOR() {
        return PRIMARY_COLOR;
    }

    public static void setPRIMARY_COLOR(String pRIMARY_COLOR) {
        PRIMARY_COLOR = pRIMARY_COLOR;
    }

    /**
     * Null until set, and nothing in this class assigns it except the setter.
     */
    public static String getGCM_SENDER_ID() {
        return GCM_SENDER_ID;
    }

    public static void setGCM_SENDER_ID(String gCM_SENDER_ID) {
        GCM_SENDER_ID = gCM_SENDER_ID;
    }

}
