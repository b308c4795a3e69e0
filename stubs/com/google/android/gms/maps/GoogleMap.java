/*
 * Stand-in for Play Services Maps' GoogleMap, which needs the device's Play Services app. The map
 * is a plain view that draws no tiles: its camera is a centre point and a zoom, a tap is turned
 * into a point by simple arithmetic (a world 256 dp wide at zoom 0, twice as wide at each zoom
 * level, on a plain latitude/longitude grid), and the my-location layer takes its fixes from the
 * platform LocationManager and shows a button that centres the camera on the last one.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    private final FrameLayout view;
    private final Button myLocationButton;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationManager locationManager;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private Location myLocation;
    private float touchX, touchY;
    private OnMapClickListener mapClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap(FrameLayout view) {
        this.view = view;
        Context context = view.getContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(pointAt(touchX, touchY));
                }
            }
        });
        myLocationButton = new Button(context);
        myLocationButton.setText("My location");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on the device, a listener that returns false leaves the camera to the button.
                if ((myLocationButtonClickListener == null || !myLocationButtonClickListener.onMyLocationButtonClick())
                        && myLocation != null) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), cameraPosition.zoom));
                }
            }
        });
        view.addView(myLocationButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    private LatLng pointAt(float x, float y) {
        double degreesPerPixel = 360 / (256 * view.getResources().getDisplayMetrics().density
                * Math.pow(2, cameraPosition.zoom));
        return new LatLng(cameraPosition.target.latitude - (y - view.getHeight() / 2f) * degreesPerPixel,
                cameraPosition.target.longitude + (x - view.getWidth() / 2f) * degreesPerPixel);
    }

    public void setContentDescription(String description) {
        view.setContentDescription(description);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Follows the enabled providers of the LocationManager while enabled. */
    public void setMyLocationEnabled(boolean enabled) {
        locationManager.removeUpdates(locationListener);
        if (enabled) {
            // Only the providers enabled at the time of this call are followed, through
            // LocationManager, while Play Services' layer takes its fixes from its fused provider.
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        }
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** The last fix of the my-location layer, or null before the first one. */
    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /** The plain view draws no shapes, so there is nothing to clear. */
    public void clear() {
    }

    public void moveCamera(CameraUpdate update) {
        // Any zoom is kept as given, unlike Play Services, which clamps it to the map's minimum
        // and maximum zoom.
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
