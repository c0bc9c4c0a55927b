package com.pririvo.physicstoolboxsuite;

import android.os.SystemClock;
import android.util.Log;

/** Counts average number of frames per second, and outputs results to Logcat */
class FpsCounter {
    private String tag; // Tag for logging
    private long intervalMillis;
    private long lastUpdateMillis;
    private long frameCount;

    private double fps;

    FpsCounter(String tag) {
        this.tag = tag;
        intervalMillis = 2000;
        frameCount = 0;
        lastUpdateMillis = SystemClock.uptimeMillis();
    }

    // Count number of frames. Compute FPS at time interval intervalMillis, output to Logcat
    void countFrame() {
        frameCount++;
        long currentTime = SystemClock.uptimeMillis();
        // Reports at most once per window. The rate uses the real elapsed time, which can exceed
        // intervalMillis.
        if(lastUpdateMillis + intervalMillis <= currentTime) {

            // For example, 120 frames over 2000 ms gives 60.0. The divisor is at least
            // intervalMillis, so it is never zero.
            fps = (frameCount * 1000.0) / (currentTime - lastUpdateMillis);
            Log.d(tag, "FPS: " + Math.round(fps * 100.0) / 100.0 + " (" + frameCount + "/" + (currentTime - lastUpdateMillis) + "ms)");
            lastUpdateMillis = currentTime;
            frameCount = 0;
        }
    }
}
