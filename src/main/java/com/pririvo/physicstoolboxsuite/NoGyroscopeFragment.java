/*
 * Shows a fixed message screen with no sensor logic: the title view gets the
 * gyroscope_not_detected text and the other view a large linear_no_gyro message.
 */
package com.pririvo.physicstoolboxsuite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class NoGyroscopeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_no_gyroscope, container, false);

        TextView titleTextView = rootView.findViewById(R.id.tv_illuminance);
        TextView textView = rootView.findViewById(R.id.tv_total);
        titleTextView.setText(R.string.gyroscope_not_detected);
        // The size is in scaled pixels, the unit setTextSize(float) uses.
        textView.setTextSize(38);
        textView.setText(R.string.linear_no_gyro);

        return rootView;
    }
}
