/*
 * Sends the user on to a stroboscope screen once camera permission is held. On Android M or later
 * it picks StroboscopeFragment2 when the first camera reports a FULL, LIMITED or LEVEL_3 hardware
 * level, and StroboscopeFragment otherwise; earlier releases always get StroboscopeFragment. The
 * same selection runs in three places: in checkCameraPermission, in the button handler right after
 * it calls that method, and in onResume. So the swap happens both on a tap and whenever the
 * fragment resumes with permission already granted. Without permission, only checkCameraPermission
 * acts, showing a dialog whose OK button asks for the camera permission.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Fragment to show when Flash is not supported
 */
public class FlashFragment extends Fragment
{
    /**
     * The level of the first camera in the list, the one whose torch StroboscopeFragment2 switches.
     */
    int hardwareLevel = 0;
    /**
     * Only inflates the layout and wires the button; the camera check itself waits for a tap or
     * for onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_no_flash, container, false);

        // Once camera permission is granted, the button chooses between StroboscopeFragment2 and
        // StroboscopeFragment.
        Button stroboscopeButton = view.findViewById(R.id.button6);

        stroboscopeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // With permission already held, this call commits its own replacement first, and
                // the block below then commits a second one chosen the same way. Without
                // permission it only shows the dialog, and the check below fails.
                checkCameraPermission();

                // Rechecked here because the dialog returns at once; the permission request's
                // answer arrives later, so a first tap without permission ends at this check.
                if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                {
                    // Camera2 characteristics are only queried from Android M on; anything older
                    // goes straight to StroboscopeFragment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CameraManager cameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);

                        try {
                            String[] cameraList = cameraManager.getCameraIdList();
                            // Only the first camera decides between StroboscopeFragment2 and
                            // StroboscopeFragment. An empty list creates neither.
                            for(String cameraID: cameraList) {
                                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraID);
                                Log.d("Img", "INFO_SUPPORTED_HARDWARE_LEVEL " + characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
                                // LEVEL_3, LIMITED and FULL go to StroboscopeFragment2. Any other level,
                                // such as LEGACY or EXTERNAL, goes to the stroboscope with a
                                // toast.
                                hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                                // For example, a LEGACY camera fails all three comparisons and
                                // gets the toast and StroboscopeFragment.
                                if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 || hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED || hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                                    final StroboscopeFragment2 camera2Fragment = new StroboscopeFragment2();
                                    getFragmentManager().beginTransaction().replace(R.id.fragment_frame, camera2Fragment).commit();
                                }

                                else
                                {
                                    Toast.makeText(getActivity(), getString(R.string.camera_api_2_not_supported), Toast.LENGTH_LONG).show();

                                    // Change to Stroboscope
                                    final StroboscopeFragment stroboscopeFragment = new StroboscopeFragment();
                                    getFragmentManager().beginTransaction().replace(R.id.fragment_frame, stroboscopeFragment).commit();
                                }
                                break;
                            }
                        } catch (CameraAccessException e) {

                        }

                    }
                    else
                    {
                        final StroboscopeFragment stroboscopeFragment = new StroboscopeFragment();
                        getFragmentManager().beginTransaction().replace(R.id.fragment_frame, stroboscopeFragment).commit();
                    }

                }

            }
        });

        return view;

    }

    /**
     * Runs each time the fragment resumes, including the first time it is shown. If permission is
     * already granted, this screen is replaced immediately, and it also moves on by itself after
     * the user grants permission and returns.
     */
    @Override
    public void onResume(){
        super.onResume();

        // Without permission nothing happens here; the user has to tap the button to see the
        // permission dialog.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);

                try {
                    String[] cameraList = cameraManager.getCameraIdList();
                    // The loop ends at the break after its first pass, so only the first camera's
                    // level counts.
                    for(String cameraID: cameraList) {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraID);
                        Log.d("Img", "INFO_SUPPORTED_HARDWARE_LEVEL " + characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
                        // The same three levels as in the button handler select
                        // StroboscopeFragment2; every other level shows the toast and falls back.
                        hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                        if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 || hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED || hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                            final StroboscopeFragment2 camera2Fragment = new StroboscopeFragment2();
                            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, camera2Fragment).commit();
                        }

                        else
                        {
                            Toast.makeText(getActivity(), getString(R.string.camera_api_2_not_supported), Toast.LENGTH_LONG).show();

                            // Change to Stroboscope
                            final StroboscopeFragment stroboscopeFragment = new StroboscopeFragment();
                            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, stroboscopeFragment).commit();
                        }
                        break;
                    }
                } catch (CameraAccessException e) {

                }

            }
            else
            {
                // Below Android M the hardware level is never read, and hardwareLevel stays at its
                // last value.
                final StroboscopeFragment stroboscopeFragment = new StroboscopeFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, stroboscopeFragment).commit();
            }
        }


    }

    /**
     * Either asks for the camera permission or, when it is already granted, performs the same
     * fragment selection as onResume. Callers that also run the selection themselves end up
     * committing two replacements in a row.
     */
    public void checkCameraPermission()
    {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // The dialog only explains and asks; dismissing it without pressing OK requests
            // nothing.
            final AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);


            builder.setTitle(getString(R.string.permission_required));
            builder.setMessage(R.string.camera_permission_stroboscope);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Requests CAMERA with request code 1, using the activity rather than the
                    // fragment.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                }
            });

            builder.show();
        }
        else
        {
            // Detect if the camera API level is supported
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                CameraManager cameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);

                try {

                    String[] cameraList = cameraManager.getCameraIdList();
                    for(String cameraID: cameraList) {

                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraID);

                        Log.d("Img", "INFO_SUPPORTED_HARDWARE_LEVEL " + characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));

                        // Stored in the field, so after a call hardwareLevel holds the first
                        // camera's level.
                        hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                        if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 || hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED || hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                            final StroboscopeFragment2 camera2Fragment = new StroboscopeFragment2();
                            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, camera2Fragment).commit();
                        }

                        else
                        {
                            Toast.makeText(getActivity(), getString(R.string.camera_api_2_not_supported), Toast.LENGTH_LONG).show();

                            final StroboscopeFragment stroboscopeFragment = new StroboscopeFragment();
                            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, stroboscopeFragment).commit();
                        }
                        // Stops after the first camera; with an empty camera list neither fragment
                        // is created.
                        break;


                    }
                } catch (CameraAccessException e) {

                }

            }

            else
            {
                // Pre-M devices skip the hardware query and always get StroboscopeFragment.
                final StroboscopeFragment stroboscopeFragment = new StroboscopeFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, stroboscopeFragment).commit();
            }
        }
    }




}
