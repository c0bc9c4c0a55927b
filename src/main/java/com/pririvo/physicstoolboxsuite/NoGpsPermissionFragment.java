package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Fragment to show when the GPS tool is opened without the fine location permission. Its button
 * asks for the permission; once it is held, the GPS logger replaces this fragment.
 */
public class NoGpsPermissionFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view =  inflater.inflate(R.layout.fragment_permission_notice, container, false);

        TextView titleTextView = (TextView) view.findViewById(R.id.permission_title);
        TextView textView = (TextView) view.findViewById(R.id.permission_text);
        Button grantButton = (Button) view.findViewById(R.id.permission_button);

        titleTextView.setText(R.string.permission_required);
        textView.setText(R.string.this_mode_requires_the_gps_permission_to_be_enabled_to_display_the_latitude_and_longitude);

        grantButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The answer comes back through onResume, which runs again once the system dialog
                // closes.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        });

        return view;

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Also moves on when the permission was granted elsewhere while this fragment was away.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            Fragment gpsFragment = new GpsLoggerFragment();
            getParentFragmentManager().beginTransaction().replace(R.id.fragment_frame, gpsFragment).commit();
        }
    }
}
