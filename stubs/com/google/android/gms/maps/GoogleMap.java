package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for the Google map: there is no map renderer or tiles here. It keeps the state the
 * app sets, under the names the app calls: a() the camera position, a(CameraUpdate) moves the
 * camera, animateCamera moves it and reports the move finished (a()), a(boolean) the my-location
 * layer, b() the UI settings.
 */
public class GoogleMap {

    public interface CancelableCallback {
        /** The move finished. */
        void a();

        /** The move was cancelled. */
        void b();
    }

    private CameraPosition cameraPosition = new CameraPosition.Builder().a();
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;

    public CameraPosition a() {
        return cameraPosition;
    }

    public void a(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        a(update);
        if (callback != null) {
            callback.a();
        }
    }

    public void a(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings b() {
        return uiSettings;
    }
}
