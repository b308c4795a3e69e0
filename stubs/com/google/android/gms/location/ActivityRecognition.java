/*
 * Stand-in for Play Services' ActivityRecognition, which no registry serves and which needs the
 * device's Play Services app to detect anything.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class ActivityRecognition {
    public static final Api API = new Api("ActivityRecognition.API");
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();
}
