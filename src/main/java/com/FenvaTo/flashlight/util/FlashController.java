/*
 * One Camera serves the whole process through a lazily created singleton whose methods are all
 * synchronized, so calls from a blink task's thread and from the UI thread never interleave. on()
 * opens the camera if needed and sets torch mode. off() only switches the mode, and release() is
 * the only call that gives the camera up.
 */
package com.FenvaTo.flashlight.util;

import android.hardware.Camera;

/**
 * The camera torch that all screens share. The camera is opened by the first on() and kept, in
 * torch or off flash mode, until release() frees it.
 */
@SuppressWarnings("deprecation")
public class FlashController {

    private static FlashController instance;

    private Camera camera;

    public static synchronized FlashController getInstance() {
        // The instance is created on first use, under the class lock.
        if (instance == null) {
            instance = new FlashController();
        }
        return instance;
    }

    public synchronized void on() {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.startPreview();
        } catch (RuntimeException e) {
            // No back camera, a camera held by another app, or no torch mode: the light stays off.
            e.printStackTrace();
        }
    }

    public synchronized void off() {
        // Before any on() there is no camera, so off() does nothing.
        if (camera != null) {
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    public synchronized void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void setFlashMode(String mode) {
        // Parameters take effect only through setParameters, hence the read, change and write
        // back.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
