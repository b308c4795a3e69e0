/*
 * Stand-in for Play Services' ActivityRecognitionApi: it records each request's PendingIntent
 * with its interval and reports success, and forgets it when its updates are removed. Nothing detects activities here, so no update is sent.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionApi {

    /** The PendingIntent of each request, with its detection interval in ms. */
    public final Map<PendingIntent, Long> requests = new HashMap<>();

    public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis,
                                                        PendingIntent callbackIntent) {
        requests.put(callbackIntent, detectionIntervalMillis);
        // Succeeds without checking the client; Play Services needs a connected client for this
        // call.
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        requests.remove(callbackIntent);
        return new PendingResult<>(new Status(0));
    }
}
