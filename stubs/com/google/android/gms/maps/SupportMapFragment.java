/*
 * Stand-in for Play Services Maps' SupportMapFragment, which no registry serves and which needs
 * the device's Play Services app: its view is the plain view of a GoogleMap stand-in, handed to
 * getMapAsync's callback on the main thread.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This passes null if no view has been made yet, while Play Services waits for the
                // map instead.
                callback.onMapReady(map);
            }
        });
    }
}
