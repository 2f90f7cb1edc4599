/*
 * Robolectric tests for the map screen's camera tracking, compass turning and permission flow.
 * Location updates go in through the shadow LocationManager, and compass readings through an
 * orientation sensor registered before the activity starts. The map is fetched through getMapAsync
 * plus a looper idle, so the assertions read its camera position directly. The permission tests
 * take the last recorded permission request and send answers back through
 * onRequestPermissionsResult.
 */
package com.FenvaTo.flashlight.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.FenvaTo.flashlight.R;
import com.FenvaTo.flashlight.util.PreferenceStore;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The one-slot array lets the anonymous callback hand back the map, and the idle lets the
     * callback run; if it has not run by then, null is returned.
     */
    private static GoogleMap map(MapActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap ready) {
                        map[0] = ready;
                    }
                });
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    /** A GPS fix a second after the last one (updates come at most every 100 ms). */
    private static Location fix(double latitude, double longitude) {
        // Moving the looper clock by a full second keeps each update well apart from the previous
        // one. The elapsed-realtime stamp is read after that move, so it matches the new clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void mapFollowsTheFixesAndTurnsWithTheCompass() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        // Runs whatever setup posted to the main looper before the map is fetched.
        shadowOf(getMainLooper()).idle();
        GoogleMap map = map(controller.get());

        shadowOf(locations).simulateLocation(fix(48.85, 2.35));
        shadowOf(getMainLooper()).idle();
        assertEquals(48.85, map.getCameraPosition().target.latitude, 1e-9);
        // The first location centres the camera on it and sets zoom level 16.
        assertEquals(16f, map.getCameraPosition().zoom, 0f);

        shadowOf(locations).simulateLocation(fix(-33.87, 151.21));
        shadowOf(getMainLooper()).idle();
        assertEquals(-33.87, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(151.21, map.getCameraPosition().target.longitude, 1e-9);

        // No idle follows the sensor event, so the first orientation value, 30, must reach the
        // camera's bearing directly, while the target from the last location stays.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[]{30, 0, 0}).build());
        CameraPosition turned = map.getCameraPosition();
        assertEquals(30f, turned.bearing, 0f);
        assertEquals(-33.87, turned.target.latitude, 1e-9);

        // Once paused, the activity no longer moves the map, so a location at 10, 10 leaves the
        // latitude at -33.87.
        controller.pause();
        shadowOf(locations).simulateLocation(fix(10, 10));
        shadowOf(getMainLooper()).idle();
        assertEquals(-33.87, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void deniedLocationLeavesTheCameraPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MapActivity activity = Robolectric.setupActivity(MapActivity.class);
        shadowOf(getMainLooper()).idle();

        // Only the camera permission is held, so the request asks for fine location first. Denying
        // it must keep HAS_PERMISSION_CAMERA stored as true and must show no dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();

        assertTrue(PreferenceStore.loadBoolean(app, "HAS_PERMISSION_CAMERA", false));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void grantedLocationTurnsOnTheMyLocationLayerAndLeavesTheCameraRefused() throws Exception {
        MapActivity activity = Robolectric.setupActivity(MapActivity.class);
        shadowOf(getMainLooper()).idle();
        GoogleMap map = map(activity);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The shadow is granted the permission before the callback, so turning on the my-location
        // layer can succeed. The camera permission was never granted, so its flag reads false even
        // with a default of true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertFalse(PreferenceStore.loadBoolean(app, "HAS_PERMISSION_CAMERA", true));
        // The map's private myLocationEnabled field is read by reflection to see whether the layer
        // was turned on.
        Field layer = GoogleMap.class.getDeclaredField("myLocationEnabled");
        layer.setAccessible(true);
        assertTrue(layer.getBoolean(map));
    }

    @Test
    public void refusingTheLocationRationaleClosesTheScreen() {
        // With a rationale requested, the activity shows a fragment tagged dialog instead of
        // asking directly. Its negative button must finish the activity and show the
        // permission_required_toast text.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION, true);
        MapActivity activity = Robolectric.setupActivity(MapActivity.class);
        shadowOf(getMainLooper()).idle();

        Fragment rationale = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((android.app.AlertDialog) ((DialogFragment) rationale).getDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.permission_required_toast), ShadowToast.getTextOfLatestToast());
    }
}
