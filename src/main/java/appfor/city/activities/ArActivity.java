/*
 * Shows a GLB model in an AR scene, anchored on the terrain at a fixed latitude and longitude.
 * onCreate reads the model URL from the "link" intent extra, then setData, only when the device is
 * online, starts loading the model asynchronously and registers a per-frame listener on the
 * fragment's scene. Each frame with a live session calls placeObjectWithGeospatialCoordinates,
 * which waits for Earth tracking and asks ARCore to resolve a terrain anchor; the anchor callback
 * attaches a selectable node showing the loaded model. The hasPlacedObject flag, shared by the
 * listener and the placement method, keeps later frames from starting another request.
 */
package appfor.city.activities;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import appfor.city.classes.AppStatus;
import appfor.city.demo.R;

import com.google.ar.core.Anchor;
import com.google.ar.core.Earth;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.NotTrackingException;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.assets.RenderableSource;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.ux.ArFragment;
import com.google.ar.sceneform.ux.TransformableNode;

public class ArActivity extends BaseActivity {
    /**
     * Replaced in onCreate by the intent extra, so it becomes null when the extra is absent.
     */
    private String link = "";
    private ArFragment arFragment;
    /**
     * Set only from the load future's success callback; it stays null until loading completes, and
     * stays null after a failure.
     */
    private ModelRenderable modelRenderable;
    private boolean hasPlacedObject = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);
        setColors();
        setLoading();

        link = getIntent().getStringExtra("link");
        setData();
    }

    public void setData() {
        // When offline, no model is loaded and no listener is registered, so the scene stays
        // empty.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

            ModelRenderable.builder()
                    .setSource(this, RenderableSource.builder().setSource(
                            this,
                            Uri.parse(link),
                            RenderableSource.SourceType.GLB)
                            .setScale(0.8f)
                            .build())
                    .setRegistryId("1.glb")
                    .build()
                    .thenAccept(renderable -> modelRenderable = renderable)
                    .exceptionally(throwable -> {
                        // The failure is only logged and modelRenderable keeps its previous value.
                        Log.e("APC", "Unable to load Renderable.", throwable);
                        return null;
                    });

            arFragment = (ArFragment) getSupportFragmentManager().findFragmentById(R.id.arFragment);
            double latitude = 48.306637008316244;
            double longitude = 18.176802794982947;
            double altitude = 200;

            // The fragment creates its session when it resumes, so the object is placed from a
            // frame update once the session exists.
            arFragment.getArSceneView().getScene().addOnUpdateListener(frameTime -> {
                Session session = arFragment.getArSceneView().getSession();
                if (!hasPlacedObject && session != null)
                    placeObjectWithGeospatialCoordinates(session, latitude, longitude, altitude);
            });

        }
    }

    private void placeObjectWithGeospatialCoordinates(Session session, double latitude, double longitude, double altitude) {
        Earth earth = session.getEarth();
        // Returns without placing anything unless Earth is tracking; the next frame tries again.
        if (earth == null || earth.getTrackingState() != TrackingState.TRACKING) {
            return;
        }
        // Set before the asynchronous resolve, so later frames never start another request,
        // whatever the resolve outcome.
        hasPlacedObject = true;

        double latPlacement = latitude;
        double lngPlacement = longitude;
        float qx = 3f;
        float qy = 3f;
        float qz = 3f;
        float qw = 3f;

        try {
            // The result arrives later through the callback. The anchor returned by
            // getResultAnchor is discarded, so the node is built only in the callback.
            earth.resolveAnchorOnTerrainAsync(
                            latPlacement,
                            lngPlacement,
                            0,
                            qx,
                            qy,
                            qz,
                            qw,
                            (resolvedAnchor, state) -> {
                                // Any state other than SUCCESS leaves the scene without a node.
                                if (state == Anchor.TerrainAnchorState.SUCCESS) {
                                    AnchorNode anchorNode = new AnchorNode(resolvedAnchor);
                                    anchorNode.setParent(arFragment.getArSceneView().getScene());

                                    // Built on the fragment's transformation system so the user
                                    // can move, rotate and scale it; select() makes it the
                                    // currently selected node.
                                    TransformableNode model = new TransformableNode(arFragment.getTransformationSystem());
                                    model.setParent(anchorNode);
                                    model.setRenderable(modelRenderable);
                                    model.select();
                                }
                            })
                    .getResultAnchor();
        } catch (NotTrackingException e) {
            // Logged and returned, with hasPlacedObject already true, so no later frame retries.
            Log.e("APC","ARCore nie je vo stave sledovania, anchor nebol vytvorený.", e);
            return;
        }
    }
}
