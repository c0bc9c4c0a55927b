// Stand-in for Sceneform UX (com.google.ar.sceneform.ux), not served by the registry:
// the fragment that shows an ArSceneView; it asks for no AR session or camera.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.sceneform.ArSceneView;

public class ArFragment extends Fragment {
    private ArSceneView arSceneView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arSceneView = new ArSceneView(inflater.getContext());
        return arSceneView;
    }

    /** The view made by onCreateView; null before it. */
    public ArSceneView getArSceneView() {
        return arSceneView;
    }
}
