package com.pririvo.physicstoolboxsuite;

import android.hardware.Camera;

/**
 * Flashes the camera torch: on for delayMs, off for delayMs, until stopRequested is set, then
 * turns it off and releases the camera. One instance serves the stroboscope screen; a thread
 * started while another still runs waits for that one to stop.
 */
public class StroboscopeTask implements Runnable {

    private static StroboscopeTask instance;

    public StroboscopeFragment fragment;
    public volatile boolean running = false;
    public volatile boolean stopRequested = false;
    public volatile int delayMs = 1000;

    public static synchronized StroboscopeTask getInstance() {
        if (instance == null) instance = new StroboscopeTask();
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
            // The screen that started the flashing going away ends it as well.
            while (!stopRequested && (fragment == null || fragment.isAdded())) {
                lit = !lit;
                parameters.setFlashMode(lit ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                try {
                    Thread.sleep(Math.max(0, delayMs));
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
