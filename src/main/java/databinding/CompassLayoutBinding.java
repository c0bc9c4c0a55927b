/*
 * Holds the heading text and compass view found inside an already inflated compass_layout.
 * FragmentCompassBinding creates it through bind with the root of its include, so this class never
 * inflates anything itself.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.pririvo.physicstoolboxsuite.CompassView;
import com.pririvo.physicstoolboxsuite.R;

/**
 * View binding of layout compass_layout, as included in fragment_compass.
 */
public final class CompassLayoutBinding implements ViewBinding {
    private final View rootView;
    public final TextView headingText;
    public final CompassView compassView;

    /**
     * Each view is looked up once here, so later reads of the fields do no search.
     */
    private CompassLayoutBinding(View rootView) {
        this.rootView = rootView;
        this.headingText = rootView.findViewById(R.id.heading_text);
        this.compassView = rootView.findViewById(R.id.compass_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static CompassLayoutBinding bind(View rootView) {
        return new CompassLayoutBinding(rootView);
    }
}
