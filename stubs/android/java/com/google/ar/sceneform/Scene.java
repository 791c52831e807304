// Stand-in for Sceneform's Scene: the root of the node tree; nothing is rendered, but its update
// listeners are called for each frame of its ArSceneView.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final List<OnUpdateListener> listeners = new ArrayList<>();
    private final FrameTime frameTime = new FrameTime();

    public void addOnUpdateListener(OnUpdateListener listener) {
        listeners.add(listener);
    }

    void update() {
        for (OnUpdateListener listener : listeners) listener.onUpdate(frameTime);
    }
}
