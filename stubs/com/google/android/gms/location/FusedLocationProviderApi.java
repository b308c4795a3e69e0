/*
 * Stand-in for Play Services' FusedLocationProviderApi: the last location is the newest one the
 * platform LocationManager knows; an update request is kept with its listener and succeeds.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    /** The request of each listener that asked for updates. */
    public final Map<LocationListener, LocationRequest> requests = new HashMap<>();

    /** The newest last known location of the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
        // Only stored: no location is ever sent to the listener, whereas Play Services delivers
        // updates to it.
        requests.put(listener, request);
        return new PendingResult<>(new Status(0));
    }
}
