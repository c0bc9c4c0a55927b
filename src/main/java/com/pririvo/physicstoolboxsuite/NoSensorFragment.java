package com.pririvo.physicstoolboxsuite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Fragment to show whenever a tool's sensor, the gyroscope or the gravity sensor, is not available
 * on the device.
 */
public class NoSensorFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // This reuses the no-gyroscope layout and replaces its title and body text below.
        View view =  inflater.inflate(R.layout.fragment_no_gyroscope, container, false);


        TextView titleTextView = view.findViewById(R.id.tv_illuminance);
        TextView textView = view.findViewById(R.id.tv_total);

        titleTextView.setText(R.string.sensor_not_detected);
        textView.setText(R.string.device_no_sensor);

        return view;

    }
}
