/*
 * Stand-in for Play Services' PendingResult: the stand-in services answer at once, so the result
 * is known when it is made and goes to the callback as soon as one is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Called synchronously here; Play Services delivers the result later, once the request
        // completes.
        callback.onResult(result);
    }
}
