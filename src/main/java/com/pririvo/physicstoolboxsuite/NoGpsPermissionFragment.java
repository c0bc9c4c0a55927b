package com.pririvo.physicstoolboxsuite;

import android.Manifest;

import androidx.fragment.app.Fragment;

/**
 * Fragment to show when the GPS tool is opened without the fine location permission. Its button
 * asks for the permission; once it is held, the GPS logger replaces this fragment.
 */
public class NoGpsPermissionFragment extends PermissionNoticeFragment
{
    public NoGpsPermissionFragment()
    {
        super(Manifest.permission.ACCESS_FINE_LOCATION, R.string.this_mode_requires_the_gps_permission_to_be_enabled_to_display_the_latitude_and_longitude);
    }

    @Override
    Fragment tool()
    {
        return new GpsLoggerFragment();
    }
}
