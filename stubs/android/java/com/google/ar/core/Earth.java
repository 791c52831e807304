// Stand-in for ARCore's Earth (Geospatial API): no device or Google servers here; it reports
// TRACKING once its session runs and resolves terrain anchors on the next main-looper turn.
package com.google.ar.core;

import android.os.Handler;
import android.os.Looper;

import java.util.function.BiConsumer;

public class Earth {
    public TrackingState getTrackingState() {
        return TrackingState.TRACKING;
    }

    public ResolveAnchorOnTerrainFuture resolveAnchorOnTerrainAsync(double latitude, double longitude, double altitudeAboveTerrain,
            float qx, float qy, float qz, float qw, BiConsumer<Anchor, Anchor.TerrainAnchorState> callback) {
        Anchor anchor = new Anchor(latitude, longitude, altitudeAboveTerrain);
        // Always SUCCESS; the rotation is ignored.
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(anchor, Anchor.TerrainAnchorState.SUCCESS));
        return new ResolveAnchorOnTerrainFuture(anchor);
    }
}
