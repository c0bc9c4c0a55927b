// Stand-in for CameraKit (com.wonderkiln.camerakit), not served by the registry:
// a recorded video, the type CameraKitEventListener.onVideo takes. This stand-in records none.
package com.wonderkiln.camerakit;

public class CameraKitVideo {
}
