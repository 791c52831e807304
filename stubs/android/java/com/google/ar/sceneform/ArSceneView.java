// Stand-in for Sceneform's ArSceneView: a plain FrameLayout (no camera feed or renderer) holding
// the ARCore session and the scene.
package com.google.ar.sceneform;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.ar.core.Session;

public class ArSceneView extends FrameLayout {
    private final Session session = new Session();
    private final Scene scene = new Scene();

    public ArSceneView(Context context) {
        super(context);
    }

    public Session getSession() {
        return session;
    }

    public Scene getScene() {
        return scene;
    }
}
