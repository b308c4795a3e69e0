/*
 * Stand-in for Play Services Maps' CircleOptions: how to draw a circle.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    /**
     * This starts at 0, which is fully transparent, unlike Play Services' default of black.
     */
    int strokeColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }
}
