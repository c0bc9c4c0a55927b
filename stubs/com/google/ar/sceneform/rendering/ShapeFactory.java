// Stand-in for Sceneform (com.google.ar.sceneform.rendering), not served by the registry:
// makes shapes as plain descriptions (ModelRenderable) for SceneView to draw.
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.math.Vector3;

public class ShapeFactory {
    private ShapeFactory() {
    }

    /** An upright cylinder (along y) of radius and height, centred at center. */
    public static ModelRenderable makeCylinder(float radius, float height, Vector3 center, Material material) {
        return new ModelRenderable(radius, height, center, material);
    }
}
