/*
 * Inflates the roller description layout without attaching it to the container, because the
 * fragment manager attaches the returned view itself.
 */
package com.pririvo.physicstoolboxsuite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class RollerDescriptionFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_roller_description,
                container, false);
    }
}
