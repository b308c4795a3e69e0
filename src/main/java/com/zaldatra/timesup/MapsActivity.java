package com.zaldatra.timesup;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MapsActivity extends android.support.v7.a.p
        implements
        com.google.android.gms.common.api.c.b,
        com.google.android.gms.common.api.c.c_2,
        com.google.android.gms.common.api.g<Status>,
        com.google.android.gms.location.n,
        com.google.android.gms.maps.h {
	SharedPreferences appPrefs;
	SharedPreferences.Editor prefsEditor;
	public static LatLng selectedLatLng = new LatLng(0.0, 0.0);
	com.google.android.gms.maps.c map;
	public float zoomLevel = 4.0F;
    public double currentLatitude;
    public double currentLongitude;
	
	ActivityRepository permissionChecker;
	TimesDbHelper presenter = new TimesDbHelper(this);
	int businessFlag;
	Resources resources;
	
	View circleView;
	TimerManager prefsHolder;
	
	protected String locationAddress;
    private AddressResultReceiver addressReceiver;
    protected boolean addressRequestPending;
    protected Location lastLocation;
    
    LatLng mapCenter;
    Float radius;
    LocationRequest locationRequest;
    
    protected ArrayList<com.google.android.gms.location.i> geofences;
    private boolean geofencesAdded;
    private PendingIntent geofencePendingIntent;
    private SharedPreferences geofencePrefs;
    
    protected com.google.android.gms.common.api.c googleApiClient;

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
        // The client is disconnected before the activity finishes.
        if (googleApiClient.d())
            googleApiClient.c();
	    finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        permissionChecker = new ActivityRepository(this);
		resources = this.getApplicationContext().getResources();
		prefsHolder = TimerManager.getInstance(this);
		appPrefs = prefsHolder.prefs;
		prefsEditor = prefsHolder.editor;
		setContentView(R.layout.activity_maps);
		if (appPrefs.getBoolean("USING_BUSINESS", false)) {
			businessFlag = 1;
		} else businessFlag = 0;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        a(toolbar);
        g().a(R.string.chooseLocation);
        g().b(true);
        g().a(true);
        g().b(R.drawable.ic_close_white_24dp);

        if (appPrefs.getBoolean("USING_BUSINESS", false)) {
        	toolbar.setBackgroundColor(resources.getColor(R.color.color_primary_business));
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        	    Window window = this.getWindow();
        	    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        	    window.setStatusBarColor(resources.getColor(R.color.color_primary_dark_business));
        	}
        } else {
        	toolbar.setBackgroundColor(resources.getColor(R.color.color_primary));
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        	    Window window = this.getWindow();
        	    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        	    window.setStatusBarColor(resources.getColor(R.color.color_primary_dark));
        	}
        }

        DisplayMetrics metrics = resources.getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;

        FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayoutMaps);
        
        LinearLayout linearLayout = new LinearLayout(this.getApplicationContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linearLayout.setGravity(Gravity.CENTER);
        
        circleView = new View(this.getApplicationContext()); 
        // The circle is 65% of the shorter screen side. For example, 1080x1920 gives 702 px.
        circleView.setLayoutParams(new FrameLayout.LayoutParams((int) (Math.min(width, height) * 0.65f), (int) (Math.min(width, height) * 0.65f), Gravity.CENTER));
        circleView.setBackgroundResource(R.drawable.circlefinal);
        
        linearLayout.addView(circleView);
        layout.addView(linearLayout);
        
        SupportMapFragment mapFragment =  (SupportMapFragment) f().a(R.id.map);
        mapFragment.a((com.google.android.gms.maps.h) this);


        addressReceiver = new AddressResultReceiver(new Handler());
        addressRequestPending = false;
        locationAddress = "";
        
        restoreState(savedInstanceState);
        
        // There is room for one geofence, which is added per saved location.
        geofences = new ArrayList<com.google.android.gms.location.i>(1);
        
        geofencePendingIntent = null;
        geofencePrefs = getSharedPreferences("com.zaldatra.timesup.SHARED_PREFERENCES_NAME", MODE_PRIVATE);
        geofencesAdded = geofencePrefs.getBoolean("com.zaldatra.timesup.GEOFENCES_ADDED_KEY", false);
        
        buildGoogleApiClient();
        
        // The client also connects in onStart, so this call may repeat that connect.
        googleApiClient.b();
        
        logDebug(googleApiClient.d());
	}
	
	private GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.a_2 builder = new GeofencingRequest.a_2();

        builder.a(1);

        builder.a(geofences);

        return builder.a();
    }

    public void addGeofences(double latitude, double longitude) {
        // Geofences are dropped without notice when the client is not connected.
        if (!googleApiClient.d()) {
            return;
        }

        try {
            com.google.android.gms.location.p.c.a(
                    googleApiClient,
                    buildGeofencingRequest(),
                    getGeofencePendingIntent(latitude, longitude)
            ).a(this);
        } catch (SecurityException securityException) {
            
            logPermissionError(securityException);
        }
    }
    
    private void logPermissionError(SecurityException securityException) {
        Log.e("ERROR", "Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
    }

    @Override
    public void a(Status status) {
        // Every result flips the persisted flag instead of setting it, whatever the status says.
        geofencesAdded = !geofencesAdded;

        SharedPreferences.Editor editor = geofencePrefs.edit();
        editor.putBoolean("com.zaldatra.timesup.GEOFENCES_ADDED_KEY", geofencesAdded);
        editor.commit();
    }

    private PendingIntent getGeofencePendingIntent(double latitude, double longitude) {
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        // The request code is the sum truncated to int. For example, 51.5 + -0.12 gives 51, so
        // nearby points share one code. FLAG_UPDATE_CURRENT then updates the existing intent.
        return PendingIntent.getBroadcast(
            this, (int)(latitude + longitude), 
            new Intent("com.zaldatra.timesup.ACTION_RECEIVE_GEOFENCE"),
            PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
    public void addGeofence() {
    	// The request id is lat, lon and radius concatenated with no separator. For example, 51.5,
    	// -0.12 and 250.0 give "51.5-0.12250.0". Both lastLocation and radius must be set first,
    	// and radius must not be null because it is unboxed here.
    	geofences.add(new com.google.android.gms.location.i.a_2()
        .a(String.valueOf(lastLocation.getLatitude())+String.valueOf(lastLocation.getLongitude()) + radius)

        .a(lastLocation.getLatitude(), lastLocation.getLongitude(), radius)

        .a(7)

        .a(-1L)

        .b(60000)

        .a());
    }
    
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains("address-request-pending")) {
                addressRequestPending = savedInstanceState.getBoolean("address-request-pending");
            }
            if (savedInstanceState.keySet().contains("location-address")) {
                locationAddress = savedInstanceState.getString("location-address");
            }
        }
    }
    
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            if (googleApiClient.d()) {
                locationAddress = resultData.getString("com.zaldatra.timesup.RESULT_DATA_KEY");
                // Fall back to coordinates when no address was resolved
                if (locationAddress == null || locationAddress.equals("") || resultCode != 0) {
                    // The fallback is used when there is no address or on any non-zero result
                    // code. It is formatted with the default locale, for example "51.5000000,
                    // -0.1200000".
                    locationAddress = String.format("%.7f, %.7f", mapCenter.a, mapCenter.b);
                }

            	// Every apostrophe is stored as the "@@@@@@@" marker, so readers of NEW_ST_ADD
            	// must reverse this.
            	MapsActivity.this.saveSettings(radius, mapCenter.a, mapCenter.b, locationAddress.replace("'", "@@@@@@@"));
            	
            	addGeofence();
            	addGeofences(mapCenter.a, mapCenter.b);
            	
            	startLocationUpdates();
            	
            	addressRequestPending = false;
            }
            // The activity finishes even when the client is disconnected, and then nothing is
            // saved.
            finish();
        }
    }
    
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new com.google.android.gms.common.api.c.a_2(this)
                .a((com.google.android.gms.common.api.c.b)this)
                .a((com.google.android.gms.common.api.c.c_2)this)
                .a(com.google.android.gms.location.p.a)
                .b();
    }
    
    public void updateLocationFromMap() {
		addressRequestPending = true;
		// The provider name is left empty because this location comes from the map centre, not
		// from a provider.
		lastLocation = new Location("");
		lastLocation.setLatitude(mapCenter.a);
		lastLocation.setLongitude(mapCenter.b);
	    // Without a geocoder the address service never starts, so no settings are saved and the
	    // activity stays open.
	    if (!Geocoder.isPresent()) {
            return;
        }

        if (lastLocation != null && addressRequestPending) {
            startAddressService();
        }
    }

	@Override
	public void a(Bundle arg0) {
		// This may be null when no fix exists. updateLocationFromMap replaces it before the
		// address lookup.
		lastLocation = com.google.android.gms.location.p.b.a(googleApiClient);
	}

	protected void startAddressService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.zaldatra.timesup.RECEIVER", addressReceiver);
        intent.putExtra("com.zaldatra.timesup.LOCATION_DATA_EXTRA", lastLocation);
        startService(intent);
    }
	
	@Override
	public void b_(int arg0) {
        // Reconnect after a suspension.
        googleApiClient.b();
	}

	@Override
	public void a(ConnectionResult arg0) {
		
	}

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones read in restoreState.
        savedInstanceState.putBoolean("address-request-pending", addressRequestPending);
        savedInstanceState.putString("location-address", locationAddress);
        super.onSaveInstanceState(savedInstanceState);
    }

	@Override
	public void a(Location location) {

	}

	protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
         getMenuInflater().inflate(R.menu.location, menu);
         return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case android.R.id.home:
        	finish();
        	break;
            
        case R.id.action_add_location:

        	// The centre and radius must be computed before updateLocationFromMap, which reads
        	// mapCenter.
        	updateCenterAndRadius();
            logDebug(mapCenter.a);
            logDebug(mapCenter.b);
            logDebug(radius);
            updateLocationFromMap();
            Toast.makeText(this, resources.getString(R.string.findingAddress),
                    Toast.LENGTH_LONG).show();

        	break;

        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    public void updateCenterAndRadius() {
    	logDebug(circleView.getWidth());
    	
    	mapCenter = map.a().a;

    	// Ground distance covered by half the circle view's width at the current zoom
    	radius = (float) ((circleView.getWidth()*0.5 * 2 * Math.PI * 6378137 * (Math.cos(mapCenter.a * Math.PI/180))
				/ (dpToPx(256) * Math.pow(2, map.a().b))));

    }
    
    public int dpToPx(float x){
        return (int) (x  * resources.getDisplayMetrics().density);
    }
	
	@Override 
	protected void onStop() {
	    if (googleApiClient.d()) {
            googleApiClient.c();
        }
	    super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		googleApiClient.b();
	}

	public void startLocationUpdates() {
        locationRequest = LocationRequest.a();
        locationRequest.a(100);
        locationRequest.a(100000L); // 100 seconds

        com.google.android.gms.location.p.b.a(googleApiClient, locationRequest, this);
    }
		
	
	@Override
	public void a(com.google.android.gms.maps.c arg0) {
		map = arg0;
		     
		map.a("Add geofences");
        showToast(getString(R.string.searchingForCurrLoc));
        
        map.d().b(false);
		LocationUpdateListener listener = new LocationUpdateListener(this);	
		map.a(true);
		map.d().a(true);

		map.a(new MapStopSearchListener(this));
		map.a(new MyLocationButtonListener(this, listener));
		// The position is 0,0 when the map has no location fix yet.
		if ((map.c())!=null) {
			currentLatitude = (map.c()).getLatitude();
			currentLongitude = (map.c()).getLongitude();
		} else {
			currentLatitude = 0;
			currentLongitude = 0;
		}

		if (getIntent().hasExtra("RAD")) {
			// Only RAD is checked. A missing LAT or LON reads as -1.
			float rad = getIntent().getFloatExtra("RAD", -1);
			double lat = getIntent().getDoubleExtra("LAT", -1);
			double lon = getIntent().getDoubleExtra("LON", -1);
			selectedLatLng = new LatLng(lat, lon);
			zoomLevel = computeZoomForRadius(rad, lat, lon);
			
		} else {
	        map.a(listener);
	        showToast(getString(R.string.searchingForCurrLoc));
		}
		
		// Without extras the camera uses the static selectedLatLng, which is (0,0) until some
		// earlier intent has set it.
		map.a(com.google.android.gms.maps.b.a(selectedLatLng, zoomLevel));

	}
	
	public float computeZoomForRadius(float radius, double lat, double lng) {
		com.google.android.gms.maps.model.c radiusCircle = 
				map.a(new CircleOptions()
		        .a(new LatLng(lat, lng))
		        .a(radius / 0.335f)
		        .a(0xffff0000));
		// The circle is hidden, used only to read its radius, then removed below.
		radiusCircle.a(false);
		float zoom = computeZoomForRadius(radiusCircle);
		radiusCircle.a();
		return zoom;
	}
	
	/**
	 * Radius 500 m maps to zoom 16, and each doubling of the radius lowers the zoom by one. For
	 * example, 1000 m gives 15 and 250 m gives 17.
	 */
	public float computeZoomForRadius(com.google.android.gms.maps.model.c mapDrawnCircle) {
		double data = 500; // reference radius for zoom level 16
		double radius = mapDrawnCircle.b();
		double y = radius / data;
		float zoom = (float) (16 - Math.log(y)/Math.log(2));
		return zoom;
	}

	public void saveSettings(float rad, double lat, double lng, String add) {
		prefsEditor.putFloat("NEW_ST_RAD", rad);
		putDouble(prefsEditor, "NEW_ST_LAT", lat);
		putDouble(prefsEditor, "NEW_ST_LON", lng);
		prefsEditor.putString("NEW_ST_ADD", add);
		// commit writes synchronously, so the values are on disk before finish runs.
		prefsEditor.commit();
	}
	
	void putDouble(final SharedPreferences.Editor edit, final String key,
	        final double value) {
	   // The double is stored as its raw long bits, so readers must use getLong and
	   // Double.longBitsToDouble.
	   edit.putLong(key, Double.doubleToRawLongBits(value));
	}

	
	public void logDebug(Object key) {
		Log.d("DEBUG", this.getClass().getSimpleName() + ": " + key.toString());
	}
}
