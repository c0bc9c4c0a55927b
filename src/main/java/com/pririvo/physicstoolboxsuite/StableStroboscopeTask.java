package com.pririvo.physicstoolboxsuite;

import android.hardware.Camera;
import android.os.SystemClock;

/**
 * Like StroboscopeTask, but each switch of the torch is timed from a fixed clock, so the time
 * taken to switch the torch does not add to the period and the flash rate does not drift.
 */
public class StableStroboscopeTask implements Runnable {

    private static StableStroboscopeTask instance;

    public StableStroboscopeFragment fragment;
    public volatile boolean running = false;
    public volatile boolean stopRequested = false;
    public volatile int delayMs = 1000;

    public static synchronized StableStroboscopeTask getInstance() {
        if (instance == null) instance = new StableStroboscopeTask();
        return instance;
    }

    @Override
    public synchronized void run() {
        stopRequested = false;
        Camera camera;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            return;
        }
        if (camera == null) return;
        running = true;
        try {
            Camera.Parameters parameters = camera.getParameters();
            boolean lit = false;
            long next = SystemClock.uptimeMillis();
            while (!stopRequested && (fragment == null || fragment.isAdded())) {
                lit = !lit;
                parameters.setFlashMode(lit ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                next += Math.max(0, delayMs);
                long wait = next - SystemClock.uptimeMillis();
                // After a stall longer than a period the schedule restarts from now rather than
                // flashing quickly to catch up.
                if (wait < 0) {
                    next = SystemClock.uptimeMillis();
                    wait = 0;
                }
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    break;
                }
            }
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            camera.release();
            running = false;
        }
    }
}
