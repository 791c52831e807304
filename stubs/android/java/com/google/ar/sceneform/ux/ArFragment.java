// Stand-in for Sceneform's ArFragment: no camera or ARCore install here; its view is the plain
// ArSceneView, made on first use. As on a device, the session is created when the fragment resumes
// and frames run while it is resumed.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;

public class ArFragment extends Fragment {
    private ArSceneView arSceneView;
    private final TransformationSystem transformationSystem = new TransformationSystem();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getArSceneView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArSceneView().getSession() == null) arSceneView.setupSession(new Session());
        arSceneView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getArSceneView().pause();
    }

    public ArSceneView getArSceneView() {
        if (arSceneView == null) arSceneView = new ArSceneView(requireContext());
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }
}
