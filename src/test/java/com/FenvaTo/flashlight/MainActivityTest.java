/*
 * Drives MainActivity through Robolectric, setting the camera-flash feature and the camera
 * permission for each test. The torch is checked through the flash mode the shadow camera reports,
 * and the screen light through the root's background colour. The blink task runs on a real
 * background thread, so results are awaited by polling or by short sleeps rather than by idling
 * the looper. tearDown destroys the activity so the task's thread ends before the next test.
 */
package com.FenvaTo.flashlight;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.FenvaTo.flashlight.activity.ColorActivity;
import com.FenvaTo.flashlight.activity.MainActivity;
import com.FenvaTo.flashlight.activity.MapActivity;
import com.FenvaTo.flashlight.activity.MorseActivity;
import com.FenvaTo.flashlight.activity.ScreenMorseActivity;
import com.FenvaTo.flashlight.util.PreferenceStore;
import com.FenvaTo.flashlight.widget.CompassView;
import com.FenvaTo.flashlight.widget.HertzSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.HashSet;
import java.util.Set;

import static com.FenvaTo.flashlight.TestSupport.awaitFlashMode;
import static com.FenvaTo.flashlight.TestSupport.flashMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * start() sets this; it stays null if a test never starts the activity, which tearDown checks.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetCamera();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Destroying runs onDestroy, which sets muted and so ends the blink task.
            controller.pause().stop().destroy();
        }
    }

    private void start(boolean hasFlash, boolean cameraGranted) {
        // This decides which task onCreate starts: the torch task with flash, the screen task
        // without.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
        if (cameraGranted) {
            // Without this grant, the check in onCreate stores false.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // The activity is launched through the launcher intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // As a user's first tap would, come after the blink task has reached its wait: a notify
        // before that (paused read, then the lock taken) is lost.
        TestSupport.sleep(100);
    }

    private Button toggle() {
        return (Button) activity.findViewById(R.id.light_toggle);
    }

    private HertzSelector selector() {
        HertzSelector selector = (HertzSelector) activity.findViewById(R.id.hertz_selector);
        TestSupport.draw(selector);
        return selector;
    }

    @Test
    public void launcherOpensTheMainScreenWithItsControls() {
        start(true, true);

        // The manifest's launcher activity must be MainActivity.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        // The label On means the light is off, since paused starts true.
        assertEquals("On", toggle().getText().toString());
        assertTrue(selector().isShown());
        assertTrue(((FrameLayout) activity.findViewById(R.id.compass_frame)).getChildAt(0) instanceof CompassView);
        for (int id : new int[]{R.id.open_color, R.id.open_morse, R.id.open_screen_morse, R.id.open_map}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void toggleTurnsTheTorchOnAndOff() {
        start(true, true);

        toggle().performClick();
        // The test awaits the mode because the torch changes on the task's thread, not on the main
        // one.
        awaitFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        assertEquals("Off", toggle().getText().toString());

        toggle().performClick();
        awaitFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        assertEquals("On", toggle().getText().toString());
    }

    @Test
    public void strobeStepBlinksTheTorchAndStepZeroHoldsItOn() {
        start(true, true);
        toggle().performClick();
        HertzSelector selector = selector();

        // A drag from x 10 to the full width lands on step 10, which is 500 / 10 = 50 ms on and 50
        // ms off.
        TestSupport.drag(selector, 10, selector.getWidth());
        final Set<String> seen = new HashSet<String>();
        TestSupport.await(2000, "torch blinking", new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // Seeing two distinct modes, torch and off, shows the torch is blinking.
                seen.add(flashMode());
                return seen.size() == 2;
            }
        });

        // Back at step 0 both durations are 0, which gives a steady light.
        TestSupport.drag(selector, selector.getWidth(), 0);
        // The blink cycle under way (50 + 50 ms at step 10) ends before the new step is seen.
        TestSupport.sleep(200);
        // Twenty samples 10 ms apart, about 200 ms in all, must all read torch.
        for (int i = 0; i < 20; i++) {
            TestSupport.sleep(10);
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        }
    }

    @Test
    public void withoutFlashTheScreenBlinksInTheStoredColour() {
        // The colour is stored before start, so onCreate reads red as the screen colour.
        PreferenceStore.saveInt(app, "COLOR", Color.RED);
        start(false, false);
        final View root = activity.findViewById(R.id.main_container);
        // This is the flash mode before any use; if it is unchanged at the end, the camera was
        // never touched.
        String untouched = flashMode();

        toggle().performClick();
        // At step 10 the screen alternates between the colour and black.
        TestSupport.drag(selector(), 10, selector().getWidth());
        final Set<Integer> seen = new HashSet<Integer>();
        TestSupport.await(2000, "screen blinking", new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // setBackgroundColor leaves a ColorDrawable as the background, so its colour can
                // be read.
                seen.add(((ColorDrawable) root.getBackground()).getColor());
                return seen.contains(Color.RED) && seen.contains(Color.BLACK);
            }
        });

        // A colour picked on the colour screen shows when the user comes back.
        controller.pause();
        PreferenceStore.saveInt(app, "COLOR", Color.GREEN);
        // onResume reloads COLOR, so the resumed screen blinks green.
        controller.resume();
        TestSupport.await(2000, "screen blinking in green", new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return ((ColorDrawable) root.getBackground()).getColor() == Color.GREEN;
            }
        });

        // Switching off paints the root black and pauses the task.
        toggle().performClick();
        TestSupport.sleep(150);
        // Any main-thread work still queued runs before the colour is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(untouched, flashMode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compassTurnsWithTheHeading() {
        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        // Registering the sensor lets getDefaultSensor find an orientation sensor, so start()
        // subscribes to it.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        start(true, true);
        View compass = ((FrameLayout) activity.findViewById(R.id.compass_frame)).getChildAt(0);
        // This reads a pixel at the top centre, a tenth of the way down, before any heading
        // arrives.
        int topCentre = TestSupport.draw(compass).getPixel(compass.getWidth() / 2, compass.getHeight() / 10);

        // An azimuth of 90 makes the compass receive -90.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[]{90, 0, 0}).build());

        assertNotEquals(topCentre, TestSupport.draw(compass).getPixel(compass.getWidth() / 2, compass.getHeight() / 10));
        // Heading 90 (east) turns north to the left: the art's top now points left.
        assertEquals(topCentre, TestSupport.draw(compass).getPixel(compass.getWidth() / 10, compass.getHeight() / 2));
    }

    @Test
    public void buttonsOpenTheScreensWithTheTorchState() {
        start(true, true);
        // The torch is on, so each started screen gets a true extra.
        toggle().performClick();
        int[] buttons = {R.id.open_color, R.id.open_morse, R.id.open_screen_morse, R.id.open_map};
        Class<?>[] screens = {ColorActivity.class, MorseActivity.class, ScreenMorseActivity.class, MapActivity.class};

        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each click starts one screen, and the shadow hands back the started intents in
            // order.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra("INTENT_KEY_INIT_FLASH_STATUS", false));
        }
    }

    @Test
    public void refusedCameraPermissionKeepsTheTorchOffAndShowsTheDeniedDialog() {
        start(true, false);
        // The default is true, so reading false here means the denial was stored.
        assertFalse(PreferenceStore.loadBoolean(app, "HAS_PERMISSION_CAMERA", true));

        String untouched = flashMode();
        toggle().performClick();
        // This gives the task time to act on the tap, were it going to.
        TestSupport.sleep(200);
        assertEquals(untouched, flashMode());

        // Delivers a denial for request code 1, the way the system would after its prompt.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_denied_dialog_title), shadowOf(dialog).getTitle().toString());
        assertFalse(PreferenceStore.loadBoolean(app, "HAS_PERMISSION_CAMERA", true));
    }

    @Test
    public void backWithNoAdFinishesTheScreen() {
        start(true, true);

        // No interstitial is loaded, so AdManager reports onOff and the listener finishes the
        // screen.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }
}
