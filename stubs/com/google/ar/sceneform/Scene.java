// Stand-in for Sceneform (com.google.ar.sceneform), not served by the registry:
// the root of the node tree shown by a SceneView. It keeps every node added to it (addChild, or
// Node.setParent(scene)) with its position, rotation and scale, and has its view redraw when a
// node changes. Its camera is not among its children.
package com.google.ar.sceneform;

public class Scene extends NodeParent {
    private final SceneView view;
    private final Camera camera = new Camera();

    Scene(SceneView view) {
        this.view = view;
    }

    public Camera getCamera() {
        return camera;
    }

    @Override
    void changed() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
