package com.pririvo.physicstoolboxsuite;

import android.Manifest;

import androidx.fragment.app.Fragment;

/**
 * Fragment to show when the tone detector is opened without the record audio permission. Its button
 * asks for the permission; once it is held, the tone detector replaces this fragment.
 */
public class PitchPermissionFragment extends PermissionNoticeFragment
{
    public PitchPermissionFragment()
    {
        super(Manifest.permission.RECORD_AUDIO, R.string.permission_explanation_recorder);
    }

    @Override
    Fragment tool()
    {
        return new PitchFragment();
    }
}
