// Stand-in for CameraKit (com.wonderkiln.camerakit), not served by the registry:
// something the camera did (opened on start, closed on stop), handed to
// CameraKitEventListener.onEvent. The code reads nothing from it, so it holds nothing.
package com.wonderkiln.camerakit;

public class CameraKitEvent {
    CameraKitEvent() {
    }
}
