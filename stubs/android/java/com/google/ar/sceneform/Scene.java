// Stand-in for Sceneform's Scene: the root of the node tree; nothing is rendered.
package com.google.ar.sceneform;

public class Scene extends NodeParent {
}
