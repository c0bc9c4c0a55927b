// Stand-in for CameraKit (com.wonderkiln.camerakit), not served by the registry:
// a recorded video file, handed to CameraKitEventListener.onVideo. This stand-in records none.
package com.wonderkiln.camerakit;

import java.io.File;

public class CameraKitVideo {
    private final File videoFile;

    public CameraKitVideo(File videoFile) {
        this.videoFile = videoFile;
    }

    public File getVideoFile() {
        return videoFile;
    }
}
