// Stand-in for CameraKit (com.wonderkiln.camerakit), not served by the registry:
// told what a CameraView did.
package com.wonderkiln.camerakit;

public interface CameraKitEventListener {
    void onEvent(CameraKitEvent event);

    void onError(CameraKitError error);

    void onImage(CameraKitImage image);

    void onVideo(CameraKitVideo video);
}
