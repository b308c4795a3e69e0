/*
 * Stand-in for Play Services Maps' Circle, a circle on the map. The stand-in's map is a plain view
 * that draws no shapes, so a circle only keeps its options.
 */
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;
    private boolean visible = true;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        visible = false;
    }

    public double getRadius() {
        return options.radius;
    }
}
