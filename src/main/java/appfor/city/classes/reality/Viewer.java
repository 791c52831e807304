package appfor.city.classes.reality;

import android.content.Context;
import android.view.SurfaceView;

import com.google.android.filament.Engine;
import com.google.android.filament.Scene;

public class Viewer {

    private Engine engine;
    private Scene scene;

    /**
     * Each call creates a new Filament Engine and Scene, destroying the previous ones held in the
     * fields.
     */
    public ObjectViewer view(Context context, SurfaceView surfaceView, String glb) {
        System.out.println("3D View init");
        if (engine != null) {
            engine.destroyScene(scene);
            engine.destroy();
        }
        engine = Engine.create();
        scene = engine.createScene();


        return new ObjectViewer();
    }


}
