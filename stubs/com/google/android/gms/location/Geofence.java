/*
 * Stand-in for Play Services' Geofence: a circular region known by its request id. The stand-in
 * keeps the id alone, since no region is watched here (see GeofencingApi).
 */
package com.google.android.gms.location;

public interface Geofence {

    String getRequestId();

    final class Builder {
        private String requestId;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            return this;
        }

        /**
         * Keeps no region, transition types or expiration and never checks that they were set,
         * unlike Play Services, whose build() rejects a geofence missing any of them.
         */
        public Geofence build() {
            final String id = requestId;
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }
            };
        }
    }
}
