/*
 * Lets the user pick a circular area on a map and saves it as a place to watch. A fixed circle
 * overlay sits at the centre of the screen while the map pans underneath. The add-location menu
 * action reads the camera centre, converts the overlay's pixel width into a ground radius, and
 * starts an address lookup service. When the lookup replies, the receiver saves radius,
 * coordinates and address to preferences, builds and registers a geofence, requests location
 * updates and closes the activity. The Google API client connects in onCreate and onStart and
 * disconnects in onStop and on back; the map itself arrives asynchronously through onMapReady.
 */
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
import android.support.v7.app.AppCompatActivity;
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
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * The activity itself receives the API client's connection callbacks, the geofence-add result,
 * location updates and the map-ready callback, so all of these run against this one instance's
 * fields.
 */
public class MapsActivity extends AppCompatActivity
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>,
        LocationListener,
        OnMapReadyCallback {
	SharedPreferences appPrefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Being static, this keeps its value across instances of the activity; onMapReady replaces it
	 * only when the intent carries a radius, and otherwise moves the camera to whatever value it
	 * already holds.
	 */
	public static LatLng selectedLatLng = new LatLng(0.0, 0.0);
	GoogleMap map;
	/**
	 * Default camera zoom, used unless onMapReady derives one from an incoming radius.
	 */
	public float zoomLevel = 4.0F;
    public double currentLatitude;
    public double currentLongitude;
	
	ActivityRepository activityRepository;
	TimesDbHelper timesDb = new TimesDbHelper(this);
	/**
	 * 1 when the USING_BUSINESS preference is set, otherwise 0.
	 */
	int businessFlag;
	Resources resources;
	
	View circleView;
	TimerManager prefsHolder;
	
	protected String locationAddress;
    private AddressResultReceiver addressReceiver;
    protected boolean addressRequestPending;
    protected Location lastLocation;
    
    LatLng mapCenter;
    /**
     * Null until updateCenterAndRadius runs; addGeofence unboxes it, so the menu action must
     * compute it before any address result is handled.
     */
    Float radius;
    LocationRequest locationRequest;
    
    /**
     * Each handled address result appends one geofence here, and buildGeofencingRequest sends the
     * whole list.
     */
    protected ArrayList<Geofence> geofences;
    /**
     * Mirrored in geofencePrefs, so the last add result is read back when the activity is next
     * created.
     */
    private boolean geofencesAdded;
    private PendingIntent geofencePendingIntent;
    private SharedPreferences geofencePrefs;
    
    protected GoogleApiClient googleApiClient;

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
        // Guarded because onStop may already have disconnected the client.
        if (googleApiClient.isConnected())
            googleApiClient.disconnect();
	    finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        activityRepository = new ActivityRepository(this);
		resources = this.getApplicationContext().getResources();
		// The editor taken from the shared TimerManager instance is the one saveSettings writes
		// through.
		prefsHolder = TimerManager.getInstance(this);
		appPrefs = prefsHolder.prefs;
		prefsEditor = prefsHolder.editor;
		setContentView(R.layout.activity_maps);
		if (appPrefs.getBoolean("USING_BUSINESS", false)) {
			businessFlag = 1;
		} else businessFlag = 0;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.chooseLocation);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

        if (appPrefs.getBoolean("USING_BUSINESS", false)) {
        	toolbar.setBackgroundColor(resources.getColor(R.color.color_primary_business));
        	// setStatusBarColor exists only from Lollipop on, so older devices keep the default
        	// status bar.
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
        // The overlay is a square 65% of the shorter screen side, e.g. 1080x1920 gives 702 px; its
        // on-screen width later defines the saved radius.
        circleView.setLayoutParams(new FrameLayout.LayoutParams((int) (Math.min(width, height) * 0.65f), (int) (Math.min(width, height) * 0.65f), Gravity.CENTER));
        circleView.setBackgroundResource(R.drawable.circlefinal);
        
        linearLayout.addView(circleView);
        layout.addView(linearLayout);
        
        SupportMapFragment mapFragment =  (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Until onMapReady fires, map stays null and the add-location action does nothing.
        mapFragment.getMapAsync(this);


        // A Handler created here on the UI thread makes the receiver's results arrive on that
        // thread.
        addressReceiver = new AddressResultReceiver(new Handler());
        addressRequestPending = false;
        locationAddress = "";
        
        // Restores the pending flag and address after a configuration change, replacing the
        // defaults just set.
        restoreState(savedInstanceState);
        
        geofences = new ArrayList<Geofence>(1);
        
        geofencePendingIntent = null;
        geofencePrefs = getSharedPreferences("com.zaldatra.timesup.SHARED_PREFERENCES_NAME", MODE_PRIVATE);
        geofencesAdded = geofencePrefs.getBoolean("com.zaldatra.timesup.GEOFENCES_ADDED_KEY", false);
        
        buildGoogleApiClient();
        
        // connect returns before the connection completes, so the state logged next is the state
        // at the moment of the call; onConnected fires later.
        googleApiClient.connect();
        
        logDebug(googleApiClient.isConnected());
	}
	
	/**
	 * The request carries every geofence accumulated so far, so addGeofence must have appended one
	 * before this is built.
	 */
	private GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        builder.setInitialTrigger(1);

        builder.addGeofences(geofences);

        return builder.build();
    }

    /**
     * Silently does nothing while the client is disconnected; otherwise the outcome arrives in
     * onResult. The coordinates only feed the PendingIntent's request code.
     */
    public void addGeofences(double latitude, double longitude) {
        if (!googleApiClient.isConnected()) {
            return;
        }

        try {
            LocationServices.GeofencingApi.addGeofences(
                    googleApiClient,
                    buildGeofencingRequest(),
                    getGeofencePendingIntent(latitude, longitude)
            ).setResultCallback(this);
        } catch (SecurityException securityException) {
            
            // Thrown when location permission is missing at the moment of the call; it is logged
            // and no geofence is registered.
            logPermissionError(securityException);
        }
    }
    
    private void logPermissionError(SecurityException securityException) {
        Log.e("ERROR", "Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
    }

    @Override
    public void onResult(Status status) {
        // The result of adding geofences: the persisted flag follows its status.
        geofencesAdded = status.isSuccess();

        // commit writes synchronously, so the flag is on disk before the activity finishes.
        SharedPreferences.Editor editor = geofencePrefs.edit();
        editor.putBoolean("com.zaldatra.timesup.GEOFENCES_ADDED_KEY", geofencesAdded);
        editor.commit();
    }

    /**
     * Returns the cached intent when one is set; otherwise builds a broadcast for the geofence
     * action. The request code truncates the coordinate sum, e.g. 48.85 + 2.35 = 51.2 gives 51, so
     * any two centres whose sums truncate alike match the same PendingIntent, and
     * FLAG_UPDATE_CURRENT reuses it.
     */
    private PendingIntent getGeofencePendingIntent(double latitude, double longitude) {
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        return PendingIntent.getBroadcast(
            this, (int)(latitude + longitude), 
            new Intent("com.zaldatra.timesup.ACTION_RECEIVE_GEOFENCE"),
            PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
    /**
     * Builds one geofence from lastLocation, which updateLocationFromMap set to the map centre,
     * and the computed radius. The request id is the three values concatenated as text, e.g.
     * 48.85, 2.35 and 120.5 give "48.852.35120.5". The loitering delay is 60000 ms, one minute.
     */
    public void addGeofence() {
    	geofences.add(new Geofence.Builder()
        .setRequestId(String.valueOf(lastLocation.getLatitude())+String.valueOf(lastLocation.getLongitude()) + radius)

        .setCircularRegion(lastLocation.getLatitude(), lastLocation.getLongitude(), radius)

        .setTransitionTypes(7)

        .setExpirationDuration(-1L)

        .setLoiteringDelay(60000)

        .build());
    }
    
    /**
     * Each key is checked first, so values missing from the bundle keep the defaults set in
     * onCreate.
     */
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
    
    /**
     * Receives the reply from FetchAddressIntentService started by startAddressService.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // If the client has disconnected, nothing is saved or registered, yet the activity
            // still finishes below.
            if (googleApiClient.isConnected()) {
                locationAddress = resultData.getString("com.zaldatra.timesup.RESULT_DATA_KEY");
                // Fall back to coordinates when no address was resolved
                if (locationAddress == null || locationAddress.equals("") || resultCode != 0) {
                    // String.format uses the default locale, e.g. 48.8566, 2.3522 becomes
                    // "48.8566000, 2.3522000" where the decimal separator is a dot.
                    locationAddress = String.format("%.7f, %.7f", mapCenter.latitude, mapCenter.longitude);
                }

            	// The stored address has each apostrophe replaced by the marker sequence, so
            	// anything reading NEW_ST_ADD sees that form.
            	MapsActivity.this.saveSettings(radius, mapCenter.latitude, mapCenter.longitude, locationAddress.replace("'", "@@@@@@@"));
            	
            	// The order matters: the new geofence must be in the list before addGeofences
            	// builds the request from it.
            	addGeofence();
            	addGeofences(mapCenter.latitude, mapCenter.longitude);
            	
            	startLocationUpdates();
            	
            	addressRequestPending = false;
            }
            finish();
        }
    }
    
    /**
     * Only the location services API is added; this must run before any connect call, since every
     * other method dereferences the client.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
    
    /**
     * Replaces lastLocation with the map centre under an empty provider name, discarding the fused
     * last location from onConnected. Without a Geocoder it returns with the pending flag still
     * true, so no address arrives and the activity stays open.
     */
    public void updateLocationFromMap() {
		addressRequestPending = true;
		lastLocation = new Location("");
		lastLocation.setLatitude(mapCenter.latitude);
		lastLocation.setLongitude(mapCenter.longitude);
	    if (!Geocoder.isPresent()) {
            return;
        }

        if (lastLocation != null && addressRequestPending) {
            startAddressService();
        }
    }

	@Override
	public void onConnected(Bundle connectionHint) {
		// May be null when no fix is known; updateLocationFromMap overwrites it before it is used
		// for a geofence.
		lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
	}

	/**
	 * Hands the service both the receiver and the location, so the reply comes back to
	 * AddressResultReceiver.
	 */
	protected void startAddressService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.zaldatra.timesup.RECEIVER", addressReceiver);
        intent.putExtra("com.zaldatra.timesup.LOCATION_DATA_EXTRA", lastLocation);
        startService(intent);
    }
	
	@Override
	public void onConnectionSuspended(int cause) {
        googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys match those read in restoreState.
        savedInstanceState.putBoolean("address-request-pending", addressRequestPending);
        savedInstanceState.putString("location-address", locationAddress);
        super.onSaveInstanceState(savedInstanceState);
    }

	@Override
	public void onLocationChanged(Location location) {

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
        // Every branch falls through to the superclass result.
        switch (item.getItemId()) {

        case android.R.id.home:
        	finish();
        	break;
            
        case R.id.action_add_location:
        	// Until the map is delivered there is no centre to read.
        	if (map == null) break;

        	// The centre and radius must be computed before updateLocationFromMap, which copies
        	// mapCenter into lastLocation and starts the lookup.
        	updateCenterAndRadius();
            logDebug(mapCenter.latitude);
            logDebug(mapCenter.longitude);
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
    
    /**
     * Reads the camera target and converts half the overlay's pixel width into metres. Web
     * Mercator gives 2π·6378137·cos(lat) metres per 256 dp tile width at zoom 0, halved per zoom
     * step. At density 2, width 700 px, latitude 0, zoom 15: 350 × 40075017 / (512 × 32768) ≈ 836
     * m.
     */
    public void updateCenterAndRadius() {
    	logDebug(circleView.getWidth());
    	
    	mapCenter = map.getCameraPosition().target;

    	// Ground distance covered by half the circle view's width at the current zoom
    	radius = (float) ((circleView.getWidth()*0.5 * 2 * Math.PI * 6378137 * (Math.cos(mapCenter.latitude * Math.PI/180))
				/ (dpToPx(256) * Math.pow(2, map.getCameraPosition().zoom))));

    }
    
    /**
     * Truncates toward zero, e.g. 256 dp at density 2.625 gives 672 px.
     */
    public int dpToPx(float x){
        return (int) (x  * resources.getDisplayMetrics().density);
    }
	
	@Override 
	protected void onStop() {
	    if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
	    super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reconnects each time the activity becomes visible, pairing with the disconnect in
		// onStop.
		googleApiClient.connect();
	}

	/**
	 * Requires a connected client; it is only called from the receiver's connected branch. Updates
	 * are delivered to this activity's onLocationChanged every 100000 ms.
	 */
	public void startLocationUpdates() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        locationRequest.setInterval(100000L); // 100 seconds

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }
		
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		     
		map.setContentDescription("Add geofences");
        showToast(getString(R.string.searchingForCurrLoc));
        
        map.getUiSettings().setCompassEnabled(false);
		LocationUpdateListener listener = new LocationUpdateListener(this);	
		map.setMyLocationEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(true);

		map.setOnMapClickListener(new MapStopSearchListener(this));
		map.setOnMyLocationButtonClickListener(new MyLocationButtonListener(this, listener));
		// Right after the map is ready no fix is usually known, leaving both coordinates at 0.
		if ((map.getMyLocation())!=null) {
			currentLatitude = (map.getMyLocation()).getLatitude();
			currentLongitude = (map.getMyLocation()).getLongitude();
		} else {
			currentLatitude = 0;
			currentLongitude = 0;
		}

		// An incoming radius centres the map on the given point; missing LAT or LON default to -1.
		if (getIntent().hasExtra("RAD")) {
			float rad = getIntent().getFloatExtra("RAD", -1);
			double lat = getIntent().getDoubleExtra("LAT", -1);
			double lon = getIntent().getDoubleExtra("LON", -1);
			selectedLatLng = new LatLng(lat, lon);
			zoomLevel = computeZoomForRadius(rad, lat, lon);
			
		} else {
	        // Without extras the listener follows the device location instead.
	        map.setOnMyLocationChangeListener(listener);
	        showToast(getString(R.string.searchingForCurrLoc));
		}
		
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, zoomLevel));

	}
	
	/**
	 * The temporary circle carries the radius scaled by 1/0.335, is hidden and removed again; the
	 * zoom depends only on the radius, the coordinates just place the circle. E.g. 167.5 m gives a
	 * 500 m circle and zoom 16.
	 */
	public float computeZoomForRadius(float radius, double lat, double lng) {
		Circle radiusCircle = 
				map.addCircle(new CircleOptions()
		        .center(new LatLng(lat, lng))
		        .radius(radius / 0.335f)
		        .strokeColor(0xffff0000));
		radiusCircle.setVisible(false);
		float zoom = computeZoomForRadius(radiusCircle);
		radiusCircle.remove();
		return zoom;
	}
	
	/**
	 * Zoom 16 fits 500 m; each doubling of the radius lowers zoom by one, e.g. 2000 m gives 16 − 2
	 * = 14. A radius of 0 gives positive infinity and a negative one gives NaN.
	 */
	public float computeZoomForRadius(Circle mapDrawnCircle) {
		double referenceRadius = 500; // reference radius for zoom level 16
		double radius = mapDrawnCircle.getRadius();
		double y = radius / referenceRadius;
		float zoom = (float) (16 - Math.log(y)/Math.log(2));
		return zoom;
	}

	/**
	 * Doubles are stored as long bits, so readers must decode NEW_ST_LAT and NEW_ST_LON with
	 * Double.longBitsToDouble on getLong.
	 */
	public void saveSettings(float rad, double lat, double lng, String address) {
		prefsEditor.putFloat("NEW_ST_RAD", rad);
		putDouble(prefsEditor, "NEW_ST_LAT", lat);
		putDouble(prefsEditor, "NEW_ST_LON", lng);
		prefsEditor.putString("NEW_ST_ADD", address);
		prefsEditor.commit();
	}
	
	/**
	 * SharedPreferences has no double type; the raw bit pattern keeps the value exact.
	 */
	void putDouble(final SharedPreferences.Editor edit, final String key,
	        final double value) {
	   edit.putLong(key, Double.doubleToRawLongBits(value));
	}

	
	/**
	 * A null argument throws NullPointerException from toString.
	 */
	public void logDebug(Object key) {
		Log.d("DEBUG", this.getClass().getSimpleName() + ": " + key.toString());
	}
}
