// Stand-in for ARCore's Session: runs from the moment its scene view exists; gives its Earth.
package com.google.ar.core;

public class Session {
    private final Earth earth = new Earth();

    public Earth getEarth() {
        return earth;
    }
}
