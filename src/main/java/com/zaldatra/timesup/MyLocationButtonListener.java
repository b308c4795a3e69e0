package com.zaldatra.timesup;

class MyLocationButtonListener implements com.google.android.gms.maps.c.b
{
    final MapsActivity activity;
    final com.google.android.gms.maps.c.c_2 searchListener;

    MyLocationButtonListener(MapsActivity _activity, com.google.android.gms.maps.c.c_2 _search)
    {
        activity = _activity;
        searchListener = _search;
    }

    /**
     * Passes the search listener given at construction to map.a and shows the searching message.
     */
    @Override
    public boolean a()
    {
        activity.map.a(searchListener);
        activity.showMessage(activity.getString(R.string.searchingForCurrLoc));
        activity.map.a((com.google.android.gms.maps.c.a_2) null);
        // Returns false every time.
        return false;
    }
}
