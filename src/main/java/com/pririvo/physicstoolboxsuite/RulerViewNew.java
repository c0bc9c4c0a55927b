package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ruler of RulerFragment, whose unit is picked by RulerType; it starts in centimetres.
 */
public class RulerViewNew extends RulerView {

    public enum RulerType {CM, INCH}

    public RulerViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRulerType(RulerType rulerType) {
        setUnitType(rulerType == RulerType.CM ? 0 : 1);
    }
}
