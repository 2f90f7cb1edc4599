package com.FenvaTo.flashlight.util;

import android.hardware.Camera;

/**
 * The camera torch that all screens share. getController(), getTorch() and getFlash() give this
 * one torch. The camera is opened by the first on() and kept, in torch or off flash mode, until
 * release() frees it.
 */
@SuppressWarnings("deprecation")
public class FlashController2 {

    private static FlashController2 instance;

    private Camera camera;

    public static synchronized FlashController2 getInstance() {
        if (instance == null) {
            instance = new FlashController2();
        }
        return instance;
    }

    public FlashController2 getController() {
        return this;
    }

    public FlashController2 getTorch() {
        return this;
    }

    public FlashController2 getFlash() {
        return this;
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
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
