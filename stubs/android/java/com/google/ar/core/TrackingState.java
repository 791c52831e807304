// Stand-in for ARCore's TrackingState.
package com.google.ar.core;

public enum TrackingState {
    TRACKING
}
