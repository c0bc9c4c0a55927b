// Stand-in for Sceneform (com.google.ar.sceneform.rendering), not served by the registry:
// what a node shows: a plain description of a shape and its material, drawn by SceneView.
package com.google.ar.sceneform.rendering;

public abstract class Renderable {
    private final Material material;

    Renderable(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }
}
