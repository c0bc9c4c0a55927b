/*
 * Shows a notice that the device has no barometer.
 */
package com.pririvo.physicstoolboxsuite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Fragment to show whenever a barometer is not available on the device.
 */
public class NoBarometerFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the no-gyroscope layout and overwrites its two text views, found by their layout
        // ids, with the barometer title and message.
        View view =  inflater.inflate(R.layout.fragment_no_gyroscope, container, false);


        TextView titleTextView = view.findViewById(R.id.tv_illuminance);
        TextView textView = view.findViewById(R.id.tv_total);

        titleTextView.setText(R.string.barometer_not);
        textView.setText(R.string.device_no_barometer);

        return view;

    }
}
