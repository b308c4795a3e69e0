/*
 * Stand-in for Play Services' GeofencingApi: geofences are kept with the PendingIntent they were
 * added with, and every request succeeds. Nothing watches the regions here: transitions arrive as
 * the device would send them, through that PendingIntent (see GeofencingEvent).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    /** The geofences added with each PendingIntent. */
    public final Map<PendingIntent, List<Geofence>> geofences = new HashMap<>();

    /** Adds the request's geofences; one with the request id of a kept geofence replaces it. */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            for (List<Geofence> kept : geofences.values()) {
                for (int i = kept.size() - 1; i >= 0; i--) {
                    if (kept.get(i).getRequestId().equals(geofence.getRequestId())) {
                        kept.remove(i);
                    }
                }
            }
        }
        if (!geofences.containsKey(pendingIntent)) {
            geofences.put(pendingIntent, new ArrayList<Geofence>());
        }
        geofences.get(pendingIntent).addAll(request.getGeofences());
        // Succeeds whatever the client's state and however many geofences are kept, whereas Play
        // Services needs a connected client and caps the number of geofences per app.
        return new PendingResult<>(new Status(0));
    }

    /**
     * Removes the geofences with these request ids, whichever PendingIntent they were added with;
     * a PendingIntent left with none is forgotten.
     */
    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        for (Iterator<List<Geofence>> lists = geofences.values().iterator(); lists.hasNext(); ) {
            List<Geofence> kept = lists.next();
            for (int i = kept.size() - 1; i >= 0; i--) {
                if (geofenceRequestIds.contains(kept.get(i).getRequestId())) {
                    kept.remove(i);
                }
            }
            if (kept.isEmpty()) {
                lists.remove();
            }
        }
        return new PendingResult<>(new Status(0));
    }

    /** Removes every geofence added with this PendingIntent. */
    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        geofences.remove(pendingIntent);
        return new PendingResult<>(new Status(0));
    }
}
