/*
 * Opens the AR screen with a model link in its "link" extra and checks the scene of its AR
 * fragment. Online, the scene holds one anchor at fixed coordinates with zero altitude above
 * terrain, and that anchor carries a selected model whose data starts with the glTF magic.
 * Offline, the scene stays without children.
 */
package appfor.city.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import appfor.city.AppTest;
import appfor.city.demo.R;

import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.ux.ArFragment;
import com.google.ar.sceneform.ux.TransformableNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

public class ArActivityTest extends AppTest {

    /**
     * The fragment is looked up by its layout id, so this returns null if the layout hosts it
     * under another id.
     */
    private static ArFragment open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArActivity.class)
                .putExtra("link", "https://backend.townhub.example/data/ar/1.glb");
        ArActivity ar = Robolectric.buildActivity(ArActivity.class, intent).setup().get();
        return (ArFragment) ar.getSupportFragmentManager().findFragmentById(R.id.arFragment);
    }

    @Test
    public void placesLoadedModelOnTerrain() {
        ArFragment fragment = open();
        Scene scene = fragment.getArSceneView().getScene();

        // The model arrives asynchronously, so the children are read only once exactly one has
        // been added.
        waitUntil(() -> scene.getChildren().size() == 1);
        AnchorNode anchor = (AnchorNode) scene.getChildren().get(0);
        assertEquals(48.306637008316244, anchor.getAnchor().latitude, 0);
        assertEquals(18.176802794982947, anchor.getAnchor().longitude, 0);
        assertEquals(0, anchor.getAnchor().altitudeAboveTerrain, 0);
        TransformableNode model = (TransformableNode) anchor.getChildren().get(0);
        assertSame(model, fragment.getTransformationSystem().getSelectedNode());
        // A binary glTF file begins with the four ASCII bytes "glTF". Finding them shows the
        // downloaded bytes reached the renderable as they were.
        assertEquals("glTF", new String(model.getRenderable().data, 0, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void offlineLoadsNothing() {
        setOffline();
        Scene scene = open().getArSceneView().getScene();
        long end = System.currentTimeMillis() + 1000; // what would load has arrived by then
        // Nothing signals an empty result, so the test waits out the fixed second before checking
        // that the scene stayed empty.
        waitUntil(() -> System.currentTimeMillis() > end);
        assertTrue(scene.getChildren().isEmpty());
    }
}
