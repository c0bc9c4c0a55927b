/*
 * Runs the stroboscope through the shared StroboscopeTask instance on background threads, but only
 * once camera permission is held. On Android M and later a dialog asks for the permission when it
 * is missing. When permission is already granted as the view is created, an app folder on external
 * storage is made if absent, the task gets this fragment, and a thread starts on it. Without
 * permission strobeTask stays null; the pause button, seek bar and onPause check for that, and
 * onResume only restarts after onPause stopped a running task. The mode button swaps in
 * StableStroboscopeFragment.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.text.DecimalFormat;

public class StroboscopeFragment extends Fragment {

    boolean strobing;
    /**
     * Null until onCreateView finds camera permission granted.
     */
    StroboscopeTask strobeTask;
    Thread thread;

    Camera camera;

    // Number format - set to nearest hundredth
    DecimalFormat format = new DecimalFormat("0.00");

    TextView input;

    /**
     * 1 while running and 0 while paused: each press adds 1, reaching 1 starts a thread, and
     * reaching 2 requests a stop and drops back to 0.
     */
    int pauseCount = 1;

    /**
     * Set only by onPause after it stops a running task, so onResume never sees it true while
     * strobeTask is null.
     */
    boolean stoppedOnPause;

    TextView milliseconds;

    public  StroboscopeFragment() {
        strobing = false;
    }

    public final Handler handler = new Handler();

    public final Runnable idleTask = new Runnable() {

        public void run() {
        }
    };

    /**
     * Shows the explanation only when CAMERA is not granted; OK asks the system for it with
     * request code 1. onCreateView does not wait for the answer, so the task starts only if a
     * later onCreateView finds the permission granted.
     */
    public void requestCameraPermission(){

        if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder permissionAlert = new AlertDialog.Builder(getActivity(),
                    R.style.AppCompatAlertDialogStyle);
            permissionAlert.setTitle(getString(R.string.permission_required));
            permissionAlert.setMessage(R.string.camera_permission);
            permissionAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    // Request permission
                    ActivityCompat.requestPermissions(
                            getActivity(),
                            new String[]{ Manifest.permission.CAMERA },
                            1
                    );

                }
            });
            permissionAlert.show();
        }
    }

    @Override
    public View onCreateView(
            android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_stroboscope, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final FloatingActionButton pause = rootView.findViewById(R.id.fab);
        pause.setImageDrawable(getResources().getDrawable(R.drawable.pause1));

        milliseconds = rootView.findViewById(R.id.miliseconds);
        input = rootView.findViewById(R.id.editText1);

        Button modeButton = rootView.findViewById(R.id.beta);
        modeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                StableStroboscopeFragment stroboscopeFragment = new StableStroboscopeFragment();
                // The replace is not added to the back stack, so Back does not return to this
                // fragment.
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_frame,stroboscopeFragment);
                transaction.commit();

            }
        });

        // Runtime permissions exist from Android M; on older versions the check that follows sees
        // the install-time grant.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){

            requestCameraPermission();
        }

        if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {

            // The folder sits at the root of external storage, and mkdir creates only that last
            // level.
            File appDir = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");

            if (!appDir.exists()) {

                appDir.mkdir();
            }

            strobeTask = StroboscopeTask.getInstance();

            // Pass reference of StroboscopeFragment to StroboscopeTask
            strobeTask.fragment = this;

            // The camera is only opened and released when the task is not already running; a
            // RuntimeException from Camera.open, such as when the camera is busy, is ignored.
            if(!strobeTask.running) {

                try {

                    camera = Camera.open();
                    camera.release();

                } catch (RuntimeException e) {
                }
            }

            // Create and start Strobe Task thread
            thread = new Thread(strobeTask);
            thread.start();
        }

        pause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // With no task, the button does nothing and pauseCount stays as it was.
                if (strobeTask == null) return;
                pauseCount++;

                if (pauseCount == 1) {

                    thread = new Thread(strobeTask);
                    thread.start();
                    pause.setImageDrawable(getResources().getDrawable(R.drawable.pause1));
                }

                if (pauseCount == 2) {

                    strobeTask.stopRequested = true;
                    pause.setImageDrawable(getResources().getDrawable(R.drawable.play1));
                    // With 0 stored, the next press makes it 1 and restarts the task.
                    pauseCount = 0;
                }
            }

        });

        // Set up Seek Bar
        SeekBar seekBar = rootView.findViewById(R.id.SeekBar01);
        seekBar.incrementProgressBy(1);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Each seek step removes 10 ms. Progress 0 gives 1000 ms (1.00 per second), 50
                // gives 500 ms (2.00) and 99 gives 10 ms (100.00). Progress 100 stays at 10 ms.
                if (strobeTask == null) return;
                strobeTask.delayMs = Math.max(10, 1000 - (10 * progress));
                // The rate is 1000 / delayMs per second.
                float fps = 1.0f/strobeTask.delayMs * 1000;
                String text = format.format(fps);
                input.setText("" + text);
                milliseconds.setText(""+strobeTask.delayMs);

                // The labels are capped at 100 and 10 ms, like delayMs.
                if(fps >= 100){

                    input.setText("100");
                }

                if(fps >= 100){

                    milliseconds.setText("10");
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) { }

            public void onStopTrackingTouch(SeekBar seekBar) { }

        });

        // Listener for keyboard
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning false leaves the editor action to the default handling.
                return false;
            }

        });

        // Listener when number in text box is changed
        input.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

        });

        return rootView;
    }

    @Override
    public void onPause(){

        // The task only exists once camera permission was granted
        if(strobeTask != null && strobeTask.running==true) {

            if (camera != null) camera.release();
            // The flag is set on the shared instance, so it also applies to any thread still
            // running on it.
            strobeTask.stopRequested = true;
            // A strobe the user paused just before leaving stays paused.
            stoppedOnPause = pauseCount == 1;
        }

        super.onPause();
    }

    @Override
    public void onResume(){

        super.onResume();

        // A new thread is started for the same task, and the flag is cleared first so a later
        // resume does not start another thread on its own.
        if(stoppedOnPause) {

            stoppedOnPause = false;
            thread = new Thread(strobeTask);
            thread.start();
        }
    }
}
