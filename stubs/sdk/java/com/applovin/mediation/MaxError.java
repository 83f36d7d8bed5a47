// Plain stand-in for the AppLovin MAX SDK, which cannot be had here.
package com.applovin.mediation;

public class MaxError {

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The failure every stand-in load reports: code 204, no fill. */
    public static MaxError noFill() {
        return new MaxError(204, "No fill: ads are not available in this build");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** There is no waterfall; always null. */
    public Object getWaterfall() {
        return null;
    }
}
