/*
 * Shows a fixed description screen: the fragment only inflates the fragment_multi_description
 * layout, with no arguments, state or listeners, and returns that view to its container.
 */
package com.pririvo.physicstoolboxsuite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class MultiDescriptionFragment extends Fragment {



    public MultiDescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_multi_description, container, false);
    }

}
