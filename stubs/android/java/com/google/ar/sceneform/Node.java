// Stand-in for Sceneform's Node: a place in the scene tree holding a renderable; nothing is drawn.
package com.google.ar.sceneform;

import com.google.ar.sceneform.rendering.ModelRenderable;

public class Node extends NodeParent {
    private ModelRenderable renderable;

    public void setParent(NodeParent parent) {
        // Null throws here; in Sceneform it detaches the node.
        parent.children.add(this);
    }

    public void setRenderable(ModelRenderable renderable) {
        this.renderable = renderable;
    }

    public ModelRenderable getRenderable() {
        return renderable;
    }
}
