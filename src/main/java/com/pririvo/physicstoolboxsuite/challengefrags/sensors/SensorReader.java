/*
 * Runnable sensor source that also accepts an Android Context through setContext.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensors;

import android.content.Context;

public interface SensorReader extends Runnable {

    void setContext(Context context);
}
