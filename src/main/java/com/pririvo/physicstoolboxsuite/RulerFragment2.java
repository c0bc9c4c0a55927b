/*
 * Shows a ruler whose units follow the shared "cm" preference, reading it again on every resume so
 * that a change made elsewhere applies when the screen comes back.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class RulerFragment2 extends Fragment {

    public RulerView rulerView;
    public boolean metricUnits;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(
                R.layout.fragment_ruler, container, false);
        rulerView = rootView.findViewById(R.id.ruler_view);
        // Unit type 0 is shown until onResume reads the preference.
        rulerView.setUnitType(0);
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext());
        // A missing preference counts as true, so unit type 0 is the default and false selects
        // type 1.
        metricUnits = prefs.getBoolean("cm", true);

        if(metricUnits){
            rulerView.setUnitType(0);
        }
        else{
            rulerView.setUnitType(1);
        }

    }
}
