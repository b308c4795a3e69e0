package com.zaldatra.timesup;

import com.google.android.gms.maps.GoogleMap;

class MyLocationButtonListener implements GoogleMap.OnMyLocationButtonClickListener
{
    final MapsActivity activity;
    final GoogleMap.OnMyLocationChangeListener searchListener;

    MyLocationButtonListener(MapsActivity _activity, GoogleMap.OnMyLocationChangeListener _search)
    {
        activity = _activity;
        searchListener = _search;
    }

    /**
     * Sets the search listener given at construction as the map's location listener and shows the
     * searching message.
     */
    @Override
    public boolean onMyLocationButtonClick()
    {
        activity.map.setOnMyLocationChangeListener(searchListener);
        activity.showToast(activity.getString(R.string.searchingForCurrLoc));
        activity.map.setOnMapClickListener(null);
        // Returns false every time.
        return false;
    }
}
