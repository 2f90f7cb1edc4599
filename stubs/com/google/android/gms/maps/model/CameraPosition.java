package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps camera position: the target, the zoom and the bearing in degrees.
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float bearing;

    CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static class Builder {

        /**
         * Defaults to 0,0, where the real builder leaves it null and build then throws.
         */
        private LatLng target = new LatLng(0, 0);
        private float zoom;
        private float bearing;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
