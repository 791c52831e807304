// Stand-in for Sceneform's FrameTime: handed to scene update listeners; nothing here reads it.
package com.google.ar.sceneform;

public class FrameTime {
}
