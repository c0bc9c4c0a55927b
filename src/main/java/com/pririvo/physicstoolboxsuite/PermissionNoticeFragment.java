package com.pririvo.physicstoolboxsuite;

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
 * Notice shown when a tool is opened without the permission it needs. Its button asks for the
 * permission; once it is held, the tool replaces this fragment.
 */
public abstract class PermissionNoticeFragment extends Fragment
{
    private final String permission;
    private final int explanation;

    PermissionNoticeFragment(String permission, int explanation)
    {
        this.permission = permission;
        this.explanation = explanation;
    }

    /** The tool that takes over once the permission is held. */
    abstract Fragment tool();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view =  inflater.inflate(R.layout.fragment_permission_notice, container, false);

        TextView titleTextView = view.findViewById(R.id.permission_title);
        TextView textView = view.findViewById(R.id.permission_text);
        Button grantButton = view.findViewById(R.id.permission_button);

        titleTextView.setText(R.string.permission_required);
        textView.setText(explanation);

        grantButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The answer comes back through onResume, which runs again once the system dialog
                // closes.
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, 1);
            }
        });

        return view;

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Also moves on when the permission was granted elsewhere while this fragment was away.
        if (getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
        {
            getParentFragmentManager().beginTransaction().replace(R.id.fragment_frame, tool()).commit();
        }
    }
}
