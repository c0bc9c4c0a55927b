package com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The compass rose of the compass challenge; the challenge fragment turns it with updateDegree.
 */
public class CompassView extends com.pririvo.physicstoolboxsuite.CompassView {

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateDegree(float azimuth, float pitch, float roll) {
        updateOrientation(azimuth, pitch, roll);
    }
}
