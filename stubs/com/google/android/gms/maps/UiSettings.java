/*
 * Stand-in for Play Services Maps' UiSettings. The stand-in's map is a plain view with neither
 * zoom controls nor a compass, so these settings change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
