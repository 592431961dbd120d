package com.google.android.gms.common.api;

/**
 * Stand-in for a Play services API failure: its status code is one of {@link CommonStatusCodes}.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": " + CommonStatusCodes.name(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
