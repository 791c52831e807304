// Stand-in for ARCore's Anchor: no camera or pose here; a terrain anchor keeps the geospatial
// place it was resolved at.
package com.google.ar.core;

public class Anchor {
    public enum TerrainAnchorState {
        SUCCESS
    }

    public final double latitude;
    public final double longitude;
    public final double altitudeAboveTerrain;

    Anchor(double latitude, double longitude, double altitudeAboveTerrain) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitudeAboveTerrain = altitudeAboveTerrain;
    }
}
