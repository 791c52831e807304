// Stand-in for Google Maps SDK's LatLngBounds: the map stand-in moves no camera, so it holds nothing.
package com.google.android.gms.maps.model;

public class LatLngBounds {
    public static final class Builder {
        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            // Builds even with no points, where the SDK's builder throws.
            return new LatLngBounds();
        }
    }
}
