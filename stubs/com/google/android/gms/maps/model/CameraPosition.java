package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps camera position, with the members under the names the app uses: a the
 * target, b the zoom, d the bearing in degrees; the Builder's a(float) sets the zoom, c(float)
 * the bearing and a() builds.
 */
public class CameraPosition {

    public final LatLng a;
    public final float b;
    public final float d;

    CameraPosition(LatLng target, float zoom, float bearing) {
        this.a = target;
        this.b = zoom;
        this.d = bearing;
    }

    public static class Builder {

        private LatLng target = new LatLng(0, 0);
        private float zoom;
        private float bearing;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder c(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition a() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
