/*
 * Stand-in for Play Services Maps' OnMapReadyCallback.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
