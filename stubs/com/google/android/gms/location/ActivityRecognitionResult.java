/*
 * Stand-in for Play Services' ActivityRecognitionResult: the activities detected at one time. It
 * travels in the update intent as the extra EXTRA_ACTIVITY_RESULT.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult implements Serializable {

    private static final String EXTRA_ACTIVITY_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final ArrayList<DetectedActivity> probableActivities;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        // The time and elapsed realtime are dropped here; Play Services keeps both and returns
        // them from getTime() and getElapsedRealtimeMillis().
        this.probableActivities = new ArrayList<>(probableActivities);
    }

    /** The result the intent carries, or null. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        return (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_ACTIVITY_RESULT);
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }
}
