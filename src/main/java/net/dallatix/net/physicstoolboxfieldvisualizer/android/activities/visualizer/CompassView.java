package net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The compass rose of the visualizer's compass screen, turned with updateOrientation.
 */
public class CompassView extends com.pririvo.physicstoolboxsuite.CompassView {

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
