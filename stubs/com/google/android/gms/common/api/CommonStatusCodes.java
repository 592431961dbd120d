package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services status codes that the sign-in stand-in reports.
 */
public class CommonStatusCodes {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int NETWORK_ERROR = 7;
    public static final int CANCELED = 16;

    static String name(int statusCode) {
        switch (statusCode) {
            case SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED";
            case NETWORK_ERROR:
                return "NETWORK_ERROR";
            case CANCELED:
                return "CANCELED";
            default:
                return "ERROR";
        }
    }
}
