// Stand-in for Sceneform (com.google.ar.sceneform.rendering), not served by the registry:
// a shape made by ShapeFactory: a cylinder along the node's y axis, given by its radius, its
// height and its centre in the node's own axes (metres).
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.math.Vector3;

public class ModelRenderable extends Renderable {
    private final float radius;
    private final float height;
    private final Vector3 center;

    ModelRenderable(float radius, float height, Vector3 center, Material material) {
        super(material);
        this.radius = radius;
        this.height = height;
        this.center = new Vector3(center);
    }

    public float getRadius() {
        return radius;
    }

    public float getHeight() {
        return height;
    }

    public Vector3 getCenter() {
        return new Vector3(center);
    }
}
