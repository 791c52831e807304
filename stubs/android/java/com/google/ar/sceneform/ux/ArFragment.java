// Stand-in for Sceneform's ArFragment: no camera or ARCore install here; its view is the plain
// ArSceneView, made on first use so the activity can reach the session right after setContentView.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.sceneform.ArSceneView;

public class ArFragment extends Fragment {
    private ArSceneView arSceneView;
    private final TransformationSystem transformationSystem = new TransformationSystem();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getArSceneView();
    }

    public ArSceneView getArSceneView() {
        if (arSceneView == null) arSceneView = new ArSceneView(requireContext());
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }
}
