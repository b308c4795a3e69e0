package com.zaldatra.timesup;

import com.google.android.gms.maps.model.LatLng;

/**
 * Runs with the tapped LatLng, which is not used.
 */
class MapStopSearchListener implements com.google.android.gms.maps.c.a_2
{
    final MapsActivity activity;

    MapStopSearchListener(MapsActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void a(LatLng latLng)
    {
        activity.map.a((com.google.android.gms.maps.c.c_2) null);
        // The message is shown between the two null calls to map.a.
        activity.showMessage(activity.getString(R.string.searchStopped));
        activity.map.a((com.google.android.gms.maps.c.a_2) null);
    }
}
