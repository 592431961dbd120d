package com.applovin.mediation;

/**
 * Stand-in for a MAX load or display error.
 */
public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
