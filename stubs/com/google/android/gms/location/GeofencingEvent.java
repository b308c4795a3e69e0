/*
 * Stand-in for Play Services' GeofencingEvent: what the device put in the geofence PendingIntent's
 * intent: the extra gms_error_code (an int, absent when there is no error),
 * com.google.android.location.intent.extra.transition (1 enter, 2 exit, 4 dwell) and
 * com.google.android.location.intent.extra.geofence_list (the triggering geofences' request ids,
 * a string ArrayList).
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra("gms_error_code", -1);
        transition = intent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
        List<String> ids = intent.getStringArrayListExtra("com.google.android.location.intent.extra.geofence_list");
        if (ids != null) {
            for (String id : ids) {
                // Rebuilt from request ids alone, so only getRequestId() means anything; Play
                // Services hands back the full triggering geofences.
                triggeringGeofences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
