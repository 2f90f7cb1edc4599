/*
 * Bridges the deprecated orientation sensor to up to three AngleListeners fixed at construction.
 * start() subscribes at the UI rate and stop() unsubscribes. Each reading is passed, negated, to
 * every listener that is not null, in array order.
 */
package com.FenvaTo.flashlight.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.FenvaTo.flashlight.callbacks.AngleListener;
import com.FenvaTo.flashlight.widget.CompassView;
import com.FenvaTo.flashlight.widget.MapCoverCompassView;

/**
 * Reads the heading from the orientation sensor between start() and stop(), and gives each
 * listener that is not null onAngleChanged(-azimuth), in degrees, so a view rotated by it keeps
 * pointing north.
 */
@SuppressWarnings("deprecation")
public class CompassController implements SensorEventListener {

    private final SensorManager sensorManager;
    private final AngleListener[] listeners;

    public CompassController(Context context, MapCoverCompassView coverCompassView, CompassView compassView,
                             AngleListener angleListener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The order is fixed as cover view, compass view, then the extra listener, and any of them
        // may be null.
        listeners = new AngleListener[]{coverCompassView, compassView, angleListener};
    }

    public void start() {
        // With no orientation sensor, getDefaultSensor returns null and no readings ever arrive.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        for (AngleListener listener : listeners) {
            if (listener != null) {
                // values[0] is the azimuth in degrees from north, so facing east it is 90 and each
                // listener gets -90.
                listener.onAngleChanged(-event.values[0]);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
