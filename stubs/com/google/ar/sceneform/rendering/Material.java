// Stand-in for Sceneform (com.google.ar.sceneform.rendering), not served by the registry:
// a surface of one colour (no shading).
package com.google.ar.sceneform.rendering;

public class Material {
    private final Color color;

    Material(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
