/*
 * Shows two buttons, one for fine location and one for audio recording, that lead to permission
 * requests. Each request first shows an explanation dialog, and only its OK button triggers the
 * system request. A button is painted in the primary color once its permission is held. Each time
 * the fragment resumes, it checks both permissions and, when both are granted, replaces the
 * content of the fragment_frame container with MultiSensorSetupFragment.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.Objects;

public class PermissionRequestFragment extends Fragment {
    /**
     * These fields are assigned in onCreateView, so both request methods must only run after the
     * view has been created.
     */
    Button locationButton;
    Button audioButton;

    /**
     * If RECORD_AUDIO is already held, this only recolors the audio button. Otherwise it shows a
     * dialog, and dismissing that dialog without pressing OK requests nothing.
     */
    public void requestAudioPermission(){
        int permissionState = getContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        if(permissionState == PackageManager.PERMISSION_GRANTED) {
            audioButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.permission_required));
            builder.setMessage(R.string.permission_explanation_recorder);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses request code 1, the same code the location request passes.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                }
            });
            builder.show();
        }
    }

    /**
     * Works like requestAudioPermission, but for ACCESS_FINE_LOCATION and the location button.
     */
    public void requestLocationPermission(){
        int permissionState = getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if(permissionState == PackageManager.PERMISSION_GRANTED) {
            locationButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.permission_required));
            builder.setMessage(R.string.this_mode_requires_the_gps_permission_to_be_enabled_to_display_the_latitude_and_longitude);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // requireNonNull throws if the fragment has no activity when OK is tapped.
                    ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            });
            builder.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.all_permissions_request_fragment,container,false);

        locationButton = v.findViewById(R.id.button7);
        audioButton = v.findViewById(R.id.button8);

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocationPermission();
                // show() returns without waiting for the user's answer, so this check sees the
                // state from before the dialog. The button is recolored here only if the
                // permission was already held.
                int permissionStateGps = getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if(permissionStateGps == PackageManager.PERMISSION_GRANTED) {
                    locationButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAudioPermission();
                int permissionStateRecorder = getContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
                if(permissionStateRecorder == PackageManager.PERMISSION_GRANTED){
                    audioButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The permissions are checked on every resume, so the switch happens as soon as both are
        // held, whichever order they were granted in.
        int permissionStateGps = getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionStateRecorder = getContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        // If either permission is missing, this fragment stays on screen so the user can tap the
        // remaining button.
        if((permissionStateGps == PackageManager.PERMISSION_GRANTED) &&
           (permissionStateRecorder == PackageManager.PERMISSION_GRANTED)){
            // Instantiate a new fragment.
            Fragment newFragment = new MultiSensorSetupFragment();
            // Replace the content of the 'fragment_frame' container with the new fragment

            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, newFragment).commit();
        }
    }
}
