// Stand-in for CameraKit (com.wonderkiln.camerakit), not served by the registry:
// a captured picture as JPEG bytes, handed to CameraKitEventListener.onImage.
package com.wonderkiln.camerakit;

public class CameraKitImage {
    private final byte[] jpeg;

    CameraKitImage(byte[] jpeg) {
        this.jpeg = jpeg;
    }

    public byte[] getJpeg() {
        return jpeg;
    }
}
