// Stand-in for ARCore's ResolveAnchorOnTerrainFuture: holds the anchor being resolved.
package com.google.ar.core;

public class ResolveAnchorOnTerrainFuture {
    private final Anchor anchor;

    ResolveAnchorOnTerrainFuture(Anchor anchor) {
        this.anchor = anchor;
    }

    public Anchor getResultAnchor() {
        return anchor;
    }
}
