/*
 * Inflates the digital layout and keeps direct references to its record and pause buttons, bottom
 * navigation and lux text, so the light meter's code reads fields instead of searching the view
 * tree. inflate creates the root view and attaches it only on request, then the constructor
 * resolves every field from that root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pririvo.physicstoolboxsuite.R;

/**
 * View binding of layout digital (the light meter's digital screen).
 */
public final class DigitalBinding implements ViewBinding {
    private final View rootView;
    public final FloatingActionButton recordFab;
    public final FloatingActionButton pauseFab;
    public final BottomNavigationView bottomNavigation;
    public final TextView luxTextView;

    private DigitalBinding(View rootView) {
        this.rootView = rootView;
        this.recordFab = rootView.findViewById(R.id.record_fab);
        this.pauseFab = rootView.findViewById(R.id.pause_fab);
        this.bottomNavigation = rootView.findViewById(R.id.bottom_navigation);
        this.luxTextView = rootView.findViewById(R.id.lux_text_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * The parent is passed so the root gets layout parameters from it, but attaching is done
     * separately. The parent must not be null when attachToParent is true.
     */
    public static DigitalBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                         boolean attachToParent) {
        View root = inflater.inflate(R.layout.digital, parent, false);
        if (attachToParent) parent.addView(root);
        return new DigitalBinding(root);
    }
}
