/*
 * Holds application-wide constants: sign-in area codes 0 to 4, string keys for user and launch
 * values, permission request codes 100 to 103, and shared-preference names.
 */
package com.ralravo.android.application;

/**
 * This is a Utility class to support the Application
 */
public class AppConstants {
    public static final int MAIN_SIGN_IN = 0;
    public static final int PLAYLIST_SIGNIN = 1;
    public static final int BUSINESS_LIST_SIGNIN = 2;
    public static final int BUSINESS_TAB_SIGNIN = 3;
    public static final int CHANNEL_DETAILS_SIGNIN = 4;
    /**
     * Unlike the constants above, this field is mutable; its starting value of -1 matches none of
     * the sign-in codes 0 to 4 until it is assigned.
     */
    public static int SIGN_IN_AREA = -1;

    public static final String EMAIL_ID = "emailId";
    public static final String FIRST_NAME = "userFirstname";
    public static final String LAST_NAME = "userLastname";
    public static final String LAUNCHED_BUSINESS_ID = "launchedBusinessId";
    public static final String HOME_IMAGE_REQUIRED = "isHomeImageRequired";

    /**
     * Each request code differs, so a permission result can be matched to its request by code.
     */
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 100;
    public static final int PERMISSIONS_REQUEST_CAMERA = 101;
    public static final int PERMISSIONS_REQUEST_READ_LOCATION = 102;
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 103;

    public static final String GS_SHARED_PREFERENCES = "gadgetGlobalSharedPrefs";
    public static final String SINGLE_BUSINESS_SINGLE_VPUB = "singleBusinessWIthSingleVpub";
    public static final String SINGLE_BUSINESS_MULTI_VPUB = "singleBusinessWIthMultiVpub";
}
