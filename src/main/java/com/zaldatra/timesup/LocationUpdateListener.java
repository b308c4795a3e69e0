/*
 * One-shot handler for my-location updates. On the first fix it clears every map overlay and
 * centres the camera there at zoom 15.
 */
package com.zaldatra.timesup;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class LocationUpdateListener implements GoogleMap.OnMyLocationChangeListener
{
    final MapsActivity activity;

    LocationUpdateListener(MapsActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onMyLocationChange(Location location)
    {
        activity.map.clear();
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15.0F));
        // Removing itself and the map click listener ends the search, so later fixes no longer
        // move the camera.
        activity.map.setOnMyLocationChangeListener(null);
        activity.map.setOnMapClickListener(null);
    }
}
