/*
 * Inflates the speedometer layout and keeps references to its bottom navigation and
 * SpeedometerView. Both are resolved once in the constructor from the inflated root that getRoot
 * returns.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pririvo.physicstoolboxsuite.R;

import speedometer.SpeedometerView;

/**
 * View binding of layout speedometer (the GPS speedometer screen).
 */
public final class SpeedometerBinding implements ViewBinding {
    private final View rootView;
    public final BottomNavigationView bottomNave;
    public final SpeedometerView speedometer;

    private SpeedometerBinding(View rootView) {
        this.rootView = rootView;
        this.bottomNave = rootView.findViewById(R.id.bottom_nave);
        this.speedometer = rootView.findViewById(R.id.speedometer);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static SpeedometerBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                             boolean attachToParent) {
        // Inflated without attaching, so the parent only supplies layout parameters. The root is
        // added by hand when asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.speedometer, parent, false);
        if (attachToParent) parent.addView(root);
        return new SpeedometerBinding(root);
    }
}
