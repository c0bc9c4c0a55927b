/*
 * Declares two callbacks, one switching to task mode, one to play.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags;

public interface ModeSwitchListener {
    void modeToTask();
    void modeToPlay();

}
