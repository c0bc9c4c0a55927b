/*
 * Fills the screen with a button coloured from the "Color" argument; tapping it swaps a
 * ColorGeneratorFragment into fragment_frame.
 */
package com.pririvo.physicstoolboxsuite;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class ColorFragment extends Fragment {

    private int defaultColor = Color.WHITE;
    public int color = Color.RED;

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_color, container, false);


        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // Arguments must be set, or getArguments returns null and this throws; a missing "Color"
        // key gives 0, fully transparent black.
        color = getArguments().getInt("Color");

        // Hides the navigation and status bars for a full-screen view.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        Button button = rootView.findViewById(R.id.button);
        button.setBackgroundColor(color);

        button.setOnClickListener(new View.OnClickListener() {
            //handle the button click
            @Override
            public void onClick(View v) {
                // Replacing rather than adding removes this fragment from fragment_frame.
                Fragment generatorFragment = new ColorGeneratorFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_frame, generatorFragment)
                        .commit();
            }
        });

        return rootView;
    }

}
