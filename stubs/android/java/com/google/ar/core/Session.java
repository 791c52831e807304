// Stand-in for ARCore's Session: ArFragment sets it up when it resumes; gives its Earth.
package com.google.ar.core;

public class Session {
    private final Earth earth = new Earth();

    public Earth getEarth() {
        return earth;
    }
}
