/*
 * Shows a map that follows the device location, turns with a compass reading and offers a flash
 * toggle and a locate button. onCreate saves the camera permission state, starts the compass
 * controller with this activity as its angle listener, requests the map asynchronously, builds the
 * location client and request, computes the layout units and then adds the ads, overlay and
 * buttons. The client connects in onStart; onConnected moves the camera to the last known fix and
 * starts high-rate updates, and each update moves the camera again. Angle changes rotate the map
 * through setBearing. onPause stops the compass and updates and turns the flash off, and onResume
 * restarts them; map stays null until onMapReady, and every camera method that checks for null
 * depends on that.
 */
package com.FenvaTo.flashlight.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.FenvaTo.flashlight.R;
import com.FenvaTo.flashlight.callbacks.AngleListener;
import com.FenvaTo.flashlight.util.CompassController;
import com.FenvaTo.flashlight.util.DialogUtil;
import com.FenvaTo.flashlight.util.FlashController;
import com.FenvaTo.flashlight.util.MathUtils;
import com.FenvaTo.flashlight.util.PermissionRequester;
import com.FenvaTo.flashlight.util.PreferenceStore;
import com.FenvaTo.flashlight.util.ScreenMetrics;
import com.FenvaTo.flashlight.util.StateDrawableFactory;
import com.FenvaTo.flashlight.widget.MapCoverCompassView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapActivity extends FullscreenActivity implements ConnectionCallbacks, OnConnectionFailedListener,
		LocationListener, OnMapReadyCallback, AngleListener {

	private static final String TAG = MapActivity.class.getSimpleName();

	private FrameLayout adLayout;

	private com.google.android.gms.ads.AdView adView;

	private MapCoverCompassView compassView;

	/**
	 * Null until onMapReady; moveCamera, checkLocationPermission and onAngleChanged test it before
	 * use.
	 */
	private GoogleMap map;

	/**
	 * Latest fix, from getLastLocation in onConnected or from onLocationChanged; null until one
	 * arrives.
	 */
	protected Location lastLocation;

	protected GoogleApiClient apiClient;

	protected LocationRequest locationRequest;

	private CompassController compassHelper;

	private float heightUnit;

	private float widthUnit;

	/**
	 * Computed from the shorter side over 720, exactly as widthUnit is, so both hold the same
	 * value.
	 */
	private float marginUnit;

	private void computeScale() {
		int deviceWidth = ScreenMetrics.getInstance(this).getWidthPixels();
		int deviceHeight = ScreenMetrics.getInstance(this).getHeightPixels();
		// The longer side maps to 1280 units and the shorter to 720 regardless of orientation; on
		// a 720×1280 screen every unit is 1.0.
		int heightPixels = deviceHeight > deviceWidth ? deviceHeight : deviceWidth;
		heightUnit = (heightPixels + 0.0f) / 1280;
		int widthPixels = deviceWidth < deviceHeight ? deviceWidth : deviceHeight;
		int lessPixels = deviceWidth > deviceHeight ? deviceHeight : deviceWidth;
		widthUnit = (widthPixels + 0.0f) / 720;
		marginUnit = (lessPixels + 0.0f) / 720;
	}

	/**
	 * Adds the same corner back control as the color screen: a clickable shield larger than the
	 * 81×63-unit icon by the margin dimension, which finishes the activity.
	 */
	private void buildOverlay() {
		RelativeLayout container;
		// add touch shield on back icon
		int marginWidth = (int) (getResources().getDimension(R.dimen.margin_morse_btn) + 0.5f);
		int marginHeight = (int) (getResources().getDimension(R.dimen.margin_morse_btn) + 0.5f);
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams((int) (marginWidth + 81 * widthUnit + 0.5f),
				(int) (marginHeight + 63 * heightUnit + 0.5f));
		RelativeLayout back = new RelativeLayout(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.show_color_picker, R.anim.hide_color_picker);
			}
		});
		container = findViewById(R.id.container);
		container.addView(back, l);

		// add back icon
		l = new RelativeLayout.LayoutParams((int) (81 * widthUnit + 0.5f), (int) (63 * heightUnit + 0.5f));
		l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView backImage = new ImageView(this);
		backImage.setBackgroundDrawable(getResources().getDrawable(R.mipmap.morse_back));
		backImage.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(this, backImage, -50));
		backImage.setLayoutParams(l);
		back.addView(backImage);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addButtons() {
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		l.addRule(RelativeLayout.CENTER_HORIZONTAL);
		l.addRule(RelativeLayout.ABOVE, R.id.ad_layout);
		// Keeps the button row 60 width units above the ad area.
		l.bottomMargin = (int) (60 * widthUnit + 0.5f);
		RelativeLayout container = findViewById(R.id.container);

		LinearLayout buttonsContainer = new LinearLayout(this);
		buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
		container.addView(buttonsContainer, l);

		LinearLayout.LayoutParams buttonsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonsLayout.weight = 1;
		buttonsLayout.rightMargin = (int) (30 * marginUnit + 0.5f);
		final Button toggle = new Button(this);
		// The starting flash state comes from the launching intent, false when the extra is
		// absent; an active button shows the "off" label.
		boolean initFlashStatus = getIntent().getBooleanExtra("INTENT_KEY_INIT_FLASH_STATUS", false);
		toggle.setActivated(initFlashStatus);
		if (initFlashStatus) {
			toggle.setText(getResources().getString(R.string.morse_off));
		} else {
			toggle.setText(getResources().getString(R.string.morse_on));
		}
		// setTextSize(float) reads its argument as sp, so the 28-unit pixel size is passed to
		// MathUtils.roundDivide together with the scaled density.
		toggle.setTextSize(MathUtils.roundDivide(28 * widthUnit,
				ScreenMetrics.getInstance(this).scaledDensity));
		toggle.setPadding(
				(int) (60 * widthUnit + 0.5f),
				(int) (10 * widthUnit + 0.5f),
				(int) (60 * widthUnit + 0.5f),
				(int) (10 * widthUnit + 0.5f));
		toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_morse_btn));
		toggle.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				// The activated flag records whether the flash is on; it is read before being
				// flipped, so true here means the tap turns the flash off.
				boolean activated = v.isActivated();
				v.setActivated(!activated);
				if (activated) {
					boolean hasPermission = PreferenceStore.loadBoolean(getApplicationContext(), "HAS_PERMISSION_CAMERA", false);
					if (hasPermission) {
						FlashController.getInstance().off();
					}
					toggle.setText(getResources().getString(R.string.morse_on));
				} else {
					// Checks the camera permission again with request code 1, which
					// onRequestPermissionsResult handles, and stores the result so the lines after
					// it and onPause can read it.
					if (DialogUtil.checkPermission(MapActivity.this, 1,
							Manifest.permission.CAMERA)) {
						PreferenceStore.saveBoolean(MapActivity.this, "HAS_PERMISSION_CAMERA", true);
					} else {
						PreferenceStore.saveBoolean(MapActivity.this, "HAS_PERMISSION_CAMERA", false);
					}
					boolean hasPermission = PreferenceStore.loadBoolean(getApplicationContext(), "HAS_PERMISSION_CAMERA", false);
					if (hasPermission) {
						// The flash is switched only when permission is recorded; the label
						// changes either way.
						FlashController.getInstance().off();
						FlashController.getInstance().on();
					}
					toggle.setText(getResources().getString(R.string.morse_off));
				}
			}
		});
		buttonsContainer.addView(toggle, buttonsLayout);

		buttonsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonsLayout.weight = 1;
		buttonsLayout.leftMargin = (int) (30 * marginUnit + 0.5f);
		Button locate = new Button(this);
		locate.setText(getResources().getString(R.string.locate));
		locate.setTextSize(MathUtils.roundDivide(28 * widthUnit,
				ScreenMetrics.getInstance(this).scaledDensity));
		locate.setPadding(
				(int) (60 * widthUnit + 0.5f),
				(int) (10 * widthUnit + 0.5f),
				(int) (60 * widthUnit + 0.5f),
				(int) (10 * widthUnit + 0.5f));
		locate.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_morse_btn));
		locate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until a first fix has arrived.
				if (lastLocation != null) {
					moveCamera(lastLocation.getLatitude(), lastLocation.getLongitude());
				}
			}
		});
		buttonsContainer.addView(locate, buttonsLayout);
	}

	private void checkLocationPermission() {
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		// When permission is missing, requests it with code 2; once it is granted,
		// onRequestPermissionsResult calls this method again, which then enables the my-location
		// layer if the map is ready.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			PermissionRequester.requestPermission(this, 2,
					Manifest.permission.ACCESS_FINE_LOCATION, true);
		} else {
			if (map != null) {
				map.setMyLocationEnabled(true);
			}
		}
	}

	public void moveCamera(double latitude, double longitude) {
		if (map == null) {
			return;
		}
		// Zooms to level 16 but keeps the current bearing, so moving to a fix does not undo the
		// compass rotation; the move animates over 500 ms.
		float zoom = 16;
		float bearing = map.getCameraPosition().bearing;
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(new LatLng(latitude, longitude))
				.zoom(zoom)
				.bearing(bearing)
				.build());
		map.animateCamera(update, 500, new GoogleMap.CancelableCallback() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Keeps the current target and zoom and only changes the rotation, without animation. Expects
	 * map to be non-null; onAngleChanged ensures this.
	 */
	public void setBearing(float bearing) {
		CameraPosition old = map.getCameraPosition();
		double latitude = old.target.latitude;
		double longitude = old.target.longitude;
		float zoom = old.zoom;
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(new LatLng(latitude, longitude))
				.zoom(zoom)
				.bearing(bearing)
				.build());
		map.moveCamera(update);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects right away after a suspension.
		apiClient.connect();
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
		moveCamera(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Provides a simple way of getting a device's location and is well suited for
		// applications that do not require a fine-grained location and that do not need location
		// updates. Gets the best and most recent location currently available, which may be null
		// in rare cases when a location is not available.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Runs only when fine or coarse location is granted; without either, neither the
			// camera move nor updates start until a later onResume finds the client connected and
			// the permission present.
			lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			if (lastLocation != null) {
				moveCamera(lastLocation.getLatitude(), lastLocation.getLongitude());
			} else {
				Toast.makeText(this, R.string.no_location_detected, Toast.LENGTH_LONG).show();
			}

			// Starts updates on each connection; onResume does the same only when the client is
			// already connected.
			startLocationUpdates();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		// The built-in controls are turned off, so location is reached through the locate button
		// and the compass view sits over the map.
		this.map.getUiSettings().setMyLocationButtonEnabled(false);
		this.map.getUiSettings().setZoomControlsEnabled(false);
		this.map.getUiSettings().setCompassEnabled(false);
		checkLocationPermission();
	}

	@Override
	public void onAngleChanged(final float angle) {
		if (map != null) {
			// The map bearing is the negated angle, so an angle of 30 gives a bearing of -30.
			setBearing(-angle);
		}
	}

	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
	}

	protected synchronized void buildApiClient() {
		apiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		// Builds the location request as well, so locationRequest exists before onStart connects
		// and startLocationUpdates uses it.
		createLocationRequest();
	}

	protected void createLocationRequest() {
		locationRequest = new LocationRequest();
		// Requests fixes every 100 ms, accepts them as often as every 50 ms, and asks for high
		// accuracy.
		locationRequest.setInterval(100L);
		locationRequest.setFastestInterval(50L);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// use for asking permission for android 6.0
		if (DialogUtil.checkPermission(this,
				1,
				Manifest.permission.CAMERA)) {
			PreferenceStore.saveBoolean(this, "HAS_PERMISSION_CAMERA", true);
		} else {
			PreferenceStore.saveBoolean(this, "HAS_PERMISSION_CAMERA", false);
		}

		// init compass listener
		compassView = findViewById(R.id.map_cover_compass_view);
		// This activity is passed as the angle listener; the third argument is null.
		compassHelper = new CompassController(this, compassView, /*compass not used*/null, this);

		// get map
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

		buildApiClient(); // prodrive better quality of LocationAPI

		// calculate scala
		computeScale();

		// Ads are set up only while "adblk" is false; otherwise adView stays null, which onDestroy
		// checks.
		if (!PreferenceStore.loadBoolean(getApplicationContext(), "adblk", false)) {
			// display ads
			adLayout = findViewById(R.id.ad_layout);
			adView = new com.google.android.gms.ads.AdView(this);
			adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adLayout.addView(adView);
			com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
		}
		
		buildOverlay();

		addButtons();
	}

	@Override
	protected void onPause() {
		compassHelper.stop();

		// Updates are removed only while connected, since they can only have been requested while
		// connected.
		if (apiClient.isConnected()) {
			stopLocationUpdates();
		}

		// Turns the flash off when leaving the screen, but only if camera permission was recorded.
		boolean hasPermission = PreferenceStore.loadBoolean(getApplicationContext(), "HAS_PERMISSION_CAMERA", false);
		if (hasPermission) {
			FlashController.getInstance().off();
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 1: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				PreferenceStore.saveBoolean(this, "HAS_PERMISSION_CAMERA", true);
			} else {
				// When the system will not show a rationale for the denied camera permission, a
				// dialog is shown instead; the permission is recorded as missing either way.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
					DialogUtil.showDialog(this,
							R.string.permission_denied_dialog_title,
							R.string.permission_denied_dialog_message,
							Integer.MIN_VALUE,
							Integer.MIN_VALUE,
							null);
				}
				PreferenceStore.saveBoolean(this,
						"HAS_PERMISSION_CAMERA", false);
			}
		}
			break;
		case 2:
			// Location granted: the check now finds it and turns on the map's my-location layer.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkLocationPermission();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// Restarts the compass stopped in onPause.
		compassHelper.start();
		if (apiClient.isConnected()) {
			startLocationUpdates();
		}

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connects on every start; the result comes back through onConnected or
		// onConnectionFailed.
		apiClient.connect();
	}

	@Override
	protected void onStop() {
		// Disconnects on every stop, matching the connect in onStart.
		apiClient.disconnect();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// adView stays null when the adblk preference is set.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	protected void startLocationUpdates() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
		}
	}

}
