package com.pririvo.physicstoolboxsuite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment showing the ARCore layout
 */
public class ArcoreFragment extends Fragment
{
    /**
     * Only inflates the layout. attachToRoot is false because the fragment host adds the returned
     * view to its container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_arcore, container, false);

    }
}
