/*
 * onCreate wires the screen in a fixed order: the permission check and rate prompt, then ads, then
 * the compass, then exactly one blink task started paused on its own executor, and last the
 * controls. Apart from blacking the screen on switch-off, the toggle and the strobe selector only
 * change AppState or the task's durations and then wake the task. The compass listens only between
 * onResume and onPause. onResume also reloads the stored colour and wakes the task. Back goes
 * through the interstitial, whose listener finishes the screen, and onDestroy sets muted to end
 * the task.
 */
package com.FenvaTo.flashlight.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.FenvaTo.flashlight.R;
import com.FenvaTo.flashlight.callbacks.ToggleListener;
import com.FenvaTo.flashlight.callbacks.ValueListener;
import com.FenvaTo.flashlight.state.AppState;
import com.FenvaTo.flashlight.util.AdManager;
import com.FenvaTo.flashlight.util.ColorBlinkTask;
import com.FenvaTo.flashlight.util.CompassController;
import com.FenvaTo.flashlight.util.DialogUtil;
import com.FenvaTo.flashlight.util.FlashBlinkTask;
import com.FenvaTo.flashlight.util.PreferenceStore;
import com.FenvaTo.flashlight.util.RateDialogHelper;
import com.FenvaTo.flashlight.widget.CompassView;
import com.FenvaTo.flashlight.widget.HertzSelector;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main screen: the light toggle, the strobe steps, the compass and the way to the other screens.
 * The light is the camera torch, driven by FlashBlinkTask, or on a device without a camera flash
 * the screen itself, blinked by ColorBlinkTask. Both run on one AppState: paused holds the
 * light off, and every change is followed by notifyAll on it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set by AdManager when the interstitial failed to load four times; the next resume loads it
     * again and clears it.
     */
    public static boolean pendingAdShow = false;

    /**
     * This is the object the blink task waits on, so every notify must use this same instance and
     * hold its lock.
     */
    private final AppState state = new AppState();
    /**
     * A cached pool gives the task, which runs until muted, a thread of its own; onDestroy shuts
     * the pool down.
     */
    private ExecutorService executor;
    /**
     * onCreate sets exactly one of flashTask and colorTask; the handlers test flashTask to tell
     * which light is in use.
     */
    private FlashBlinkTask flashTask;
    private ColorBlinkTask colorTask;
    private CompassController compassController;
    private Button lightToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The stored flag gates every torch call; the answer to any request made with code 1
        // arrives in onRequestPermissionsResult.
        checkCameraPermission();
        new RateDialogHelper().onLaunch(this);

        AdManager.initAds(this, null);
        // Leaving the screen waits for the interstitial: closed (onOn) or none to show (onOff).
        AdManager.setAdListener(new ToggleListener() {
            @Override
            public void onOn() {
                finish();
            }

            @Override
            public void onOff() {
                finish();
            }
        });

        CompassView compassView = new CompassView(this);
        compassView.setImageResource(R.mipmap.compass);
        ((FrameLayout) findViewById(R.id.compass_frame)).addView(compassView);
        // There is no cover view and no angle listener here; CompassController skips the null
        // entries, so only compassView turns.
        compassController = new CompassController(this, null, compassView, null);

        // paused is set before the task starts, so the light stays off until the first tap.
        state.paused = true;
        executor = Executors.newCachedThreadPool();
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashTask = new FlashBlinkTask(getApplicationContext(), 0, 0, state);
            flashTask.executeOnExecutor(executor);
        } else {
            // The colour is read once here and reloaded in onResume, with white used when none is
            // stored.
            colorTask = new ColorBlinkTask((ViewGroup) findViewById(R.id.main_container),
                    PreferenceStore.loadInt(this, "COLOR", Color.WHITE), 0, 0, state);
            colorTask.executeOnExecutor(executor);
        }

        lightToggle = findViewById(R.id.light_toggle);
        lightToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's activated flag is the on/off record, and openOnClick reads it too.
                boolean on = !v.isActivated();
                v.setActivated(on);
                // The label names the next action, so it reads off while the light is on.
                lightToggle.setText(on ? R.string.morse_off : R.string.morse_on);
                if (on && flashTask != null) {
                    // The permission is checked again on each switch-on, so a grant made in the
                    // meantime is stored before paused is cleared and the task is woken.
                    checkCameraPermission();
                } else if (!on && colorTask != null) {
                    // A steady screen light keeps its colour when the task stops: black is off.
                    findViewById(R.id.main_container).setBackgroundColor(Color.BLACK);
                }
                // paused is written after the background change, and then notifyState wakes the
                // task to act on it.
                state.paused = !on;
                notifyState();
            }
        });

        ((HertzSelector) findViewById(R.id.hertz_selector)).setHertzListener(new ValueListener() {
            @Override
            public void onValueChanged(int value) {
                // Step 0 lights steadily; step n gives n flashes a second, 500 / n ms on and off.
                long duration = value == 0 ? 0 : 500 / value;
                if (flashTask != null) {
                    flashTask.setOnDuration(duration);
                    flashTask.setOffDuration(duration);
                } else {
                    colorTask.setOnDuration(duration);
                    colorTask.setOffDuration(duration);
                }
                // This wakes a task waiting on state, so it reads the new durations.
                notifyState();
            }
        });

        openOnClick(R.id.open_color, ColorActivity.class);
        openOnClick(R.id.open_morse, MorseActivity.class);
        openOnClick(R.id.open_screen_morse, ScreenMorseActivity.class);
        openOnClick(R.id.open_map, MapActivity.class);
    }

    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, screen);
                // The extra is true only while the torch is on; on a device without flash it is
                // always false.
                intent.putExtra("INTENT_KEY_INIT_FLASH_STATUS", flashTask != null && lightToggle.isActivated());
                startActivity(intent);
            }
        });
    }

    /** Stores whether the camera may be used; every torch call is gated on it. */
    private void checkCameraPermission() {
        // Request code 1 is the one onRequestPermissionsResult handles.
        PreferenceStore.saveBoolean(this, "HAS_PERMISSION_CAMERA",
                DialogUtil.checkPermission(this, 1, Manifest.permission.CAMERA));
    }

    private void notifyState() {
        // notifyAll needs the monitor held, and outside this block it throws
        // IllegalMonitorStateException.
        synchronized (state) {
            state.notifyAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sensor updates arrive only while the screen is in front, because onPause unregisters.
        compassController.start();
        if (colorTask != null) {
            // The colour screen may have stored a new "COLOR" meanwhile.
            colorTask.setColor(PreferenceStore.loadInt(this, "COLOR", Color.WHITE));
        }
        // The other screens leave the torch off: the task lights it again if the toggle is on.
        notifyState();
        if (pendingAdShow) {
            pendingAdShow = false;
            AdManager.loadAd();
        }
    }

    @Override
    protected void onPause() {
        compassController.stop();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen stays until the ad listener set in onCreate finishes
        // it.
        AdManager.showInterstitial(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty result, as when the request is cancelled, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // After a refusal, a false rationale answer means the system will not prompt again,
            // and only then is the dialog shown.
            if (!granted && permissions.length > 0
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                DialogUtil.showDialog(this, R.string.permission_denied_dialog_title,
                        R.string.permission_denied_dialog_message, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
            }
            // The outcome is stored whether granted or not, replacing what checkCameraPermission
            // saved.
            PreferenceStore.saveBoolean(this, "HAS_PERMISSION_CAMERA", granted);
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the blink task, which switches the torch off and releases the camera.
        synchronized (state) {
            // muted is set and notified under the lock, so a task blocked in wait wakes and sees
            // it.
            state.muted = true;
            state.notifyAll();
        }
        // shutdown takes no new work and does not wait; the task's thread ends once it has seen
        // muted.
        executor.shutdown();
        super.onDestroy();
    }
}
