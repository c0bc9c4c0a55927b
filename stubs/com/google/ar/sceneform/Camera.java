// Stand-in for Sceneform (com.google.ar.sceneform), not served by the registry:
// the device camera's node. There is no tracking behind it: it stays at the origin looking down -z
// with y up, so the device's axes are the scene's.
package com.google.ar.sceneform;

public class Camera extends Node {
    Camera() {
    }
}
