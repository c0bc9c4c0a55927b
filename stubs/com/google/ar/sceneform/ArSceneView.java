// Stand-in for Sceneform (com.google.ar.sceneform), not served by the registry: the AR view of a
// Scene. There is no camera image behind it: a dark background stands in for it, and the scene is
// drawn over it as SceneView draws it.
package com.google.ar.sceneform;

import android.content.Context;
import android.graphics.Color;

public class ArSceneView extends SceneView {
    public ArSceneView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(48, 48, 48));
    }
}
