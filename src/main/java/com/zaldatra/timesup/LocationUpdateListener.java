package com.zaldatra.timesup;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

class LocationUpdateListener implements com.google.android.gms.maps.c.c_2
{
    final MapsActivity activity;

    LocationUpdateListener(MapsActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void a(Location location)
    {
        activity.map.b();
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        activity.map.a(com.google.android.gms.maps.b.a(position, 15.0F));
        // The casts to c_2 and a_2 pick which overload of a takes the null.
        activity.map.a((com.google.android.gms.maps.c.c_2) null);
        activity.map.a((com.google.android.gms.maps.c.a_2) null);
    }
}
