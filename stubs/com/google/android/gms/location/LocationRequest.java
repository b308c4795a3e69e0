/*
 * Stand-in for Play Services' LocationRequest: how often and how precisely a listener wants
 * locations.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    private int priority;
    private long interval;

    public static LocationRequest create() {
        // Both fields start at 0 here, unlike Play Services' nonzero defaults.
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }
}
