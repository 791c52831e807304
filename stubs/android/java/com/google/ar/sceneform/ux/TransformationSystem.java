// Stand-in for Sceneform's TransformationSystem: no gestures here; remembers the selected node.
package com.google.ar.sceneform.ux;

public class TransformationSystem {
    TransformableNode selectedNode;

    public TransformableNode getSelectedNode() {
        return selectedNode;
    }
}
