/*
 * Stand-in for Play Services' ActivityRecognition, which no registry serves and which needs the
 * device's Play Services app to detect anything.
 */
package com.google.android.gms.location;

public final class ActivityRecognition {
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();
}
