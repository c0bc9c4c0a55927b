/*
 * Shows only the intro layout, inflated without attaching to the container, since the fragment
 * framework adds the returned view itself.
 */
package com.pririvo.physicstoolboxsuite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class IntroFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.activity_intro, container, false);
    }
}
