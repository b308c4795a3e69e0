/*
 * Stand-in for Play Services' Status: the outcome of a request, a success when its code is 0 or
 * less.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
