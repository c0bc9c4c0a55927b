// Stand-in for CameraKit (com.wonderkiln.camerakit), not served by the registry:
// a failed camera action (a capture while stopped or given no picture), handed to
// CameraKitEventListener.onError. The code reads nothing from it, so it holds nothing.
package com.wonderkiln.camerakit;

public class CameraKitError {
    CameraKitError() {
    }
}
