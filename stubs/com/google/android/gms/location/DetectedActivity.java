/*
 * Stand-in for Play Services' DetectedActivity: an activity type (0 vehicle, 1 bicycle, 2 on
 * foot, 3 still, 4 unknown, 5 tilting, 7 walking, 8 running) with its confidence (0 to 100).
 */
package com.google.android.gms.location;

import java.io.Serializable;

public class DetectedActivity implements Serializable {

    private final int type;
    private final int confidence;

    public DetectedActivity(int activityType, int confidence) {
        this.type = activityType;
        this.confidence = confidence;
    }

    public int getType() {
        return type;
    }

    public int getConfidence() {
        return confidence;
    }
}
