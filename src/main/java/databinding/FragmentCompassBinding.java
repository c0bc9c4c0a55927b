/*
 * Inflates fragment_compass and exposes its calibrate button plus a nested CompassLayoutBinding
 * for the included compass layout. Callers reach the heading text and compass view through
 * compassLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewbinding.ViewBinding;

import com.pririvo.physicstoolboxsuite.R;

/**
 * View binding of layout fragment_compass; compassLayout binds its compass_layout include.
 */
public final class FragmentCompassBinding implements ViewBinding {
    private final View rootView;
    public final CompassLayoutBinding compassLayout;
    public final Button calibrateButton;

    private FragmentCompassBinding(View rootView) {
        this.rootView = rootView;
        // The include's root is found by its id and handed to CompassLayoutBinding, which then
        // looks up heading_text and compass_view within that subtree only.
        this.compassLayout = CompassLayoutBinding.bind(rootView.findViewById(R.id.compass_layout));
        this.calibrateButton = rootView.findViewById(R.id.calibrate_button);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentCompassBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_compass, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentCompassBinding(root);
    }
}
