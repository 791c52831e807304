// Stand-in for Sceneform's ArSceneView: a plain FrameLayout (no camera feed or renderer) holding
// the ARCore session, once set up, and the scene, whose update listeners run each frame while resumed.
package com.google.ar.sceneform;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.ar.core.Session;

public class ArSceneView extends FrameLayout {
    private Session session;
    private final Scene scene = new Scene();
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            scene.update();
            // A fixed tick of about 30 per second (1000 / 33), not display frames.
            postDelayed(this, 33);
        }
    };

    public ArSceneView(Context context) {
        super(context);
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public void resume() {
        post(frame);
    }

    public void pause() {
        removeCallbacks(frame);
    }

    public Session getSession() {
        return session;
    }

    public Scene getScene() {
        return scene;
    }
}
