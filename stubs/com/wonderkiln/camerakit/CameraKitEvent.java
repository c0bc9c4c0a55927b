// Stand-in for CameraKit (com.wonderkiln.camerakit), not served by the registry:
// something the camera did (opened, closed), handed to CameraKitEventListener.onEvent.
package com.wonderkiln.camerakit;

public class CameraKitEvent {
    public static final String TYPE_CAMERA_OPEN = "CameraKitEvent.TYPE_CAMERA_OPEN";
    public static final String TYPE_CAMERA_CLOSE = "CameraKitEvent.TYPE_CAMERA_CLOSE";

    private final String type;

    public CameraKitEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
