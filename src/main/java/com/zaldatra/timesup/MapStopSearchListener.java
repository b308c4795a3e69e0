/*
 * Map click handler that stops a running location search. Any tap removes the location-change
 * listener, shows the search-stopped message, then removes itself as the click listener.
 */
package com.zaldatra.timesup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MapStopSearchListener implements GoogleMap.OnMapClickListener
{
    final MapsActivity activity;

    MapStopSearchListener(MapsActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        activity.map.setOnMyLocationChangeListener(null);
        // The message is shown between the two listeners being cleared.
        activity.showToast(activity.getString(R.string.searchStopped));
        activity.map.setOnMapClickListener(null);
    }
}
