// Stand-in for CameraKit (com.wonderkiln.camerakit), not served by the registry:
// a failed camera action, handed to CameraKitEventListener.onError.
package com.wonderkiln.camerakit;

public class CameraKitError {
    private final String message;

    public CameraKitError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
