/*
 * Runs the stroboscope through the shared StableStroboscopeTask instance on background threads and
 * lets the user pause it, set its period with a seek bar, or switch to StroboscopeFragment.
 * onCreateView hands the task a reference to this fragment and starts a thread on it. The pause
 * button and onPause set the task's stopRequested flag, and each restart wraps the same task in a
 * new Thread. pauseCount and stoppedOnPause carry the pause state between the button, onPause and
 * onResume. The seek bar writes delayMs on the task and shows it with the matching rate per
 * second.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;

public class StableStroboscopeFragment extends Fragment {

    boolean strobing;

    /**
     * One instance shared through getInstance; each start wraps it in a new Thread.
     */
    StableStroboscopeTask strobeTask;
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
     * Set by onPause when it stopped a running task, so onResume knows to start it again.
     */
    boolean stoppedOnPause;

    TextView milliseconds;

    public  StableStroboscopeFragment() {
        strobing = false;
    }

    public final Handler handler = new Handler();

    public final Runnable idleTask = new Runnable() {

        public void run() {

            // Do nothing
        }

    };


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
        modeButton.setText("Back to stable stroboscope mode.");
        modeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The replace is not added to the back stack, so Back does not return to this
                // fragment.
                StroboscopeFragment stroboscopeFragment = new StroboscopeFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_frame,stroboscopeFragment);
                transaction.commit();

            }
        });

        strobeTask = StableStroboscopeTask.getInstance();

        // Pass reference of StableStroboscopeFragment to StableStroboscopeTask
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

        pause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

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

                // The delay is 1000 - 10 * progress ms. For example, 25 gives 750 ms, or 1.33 per
                // second. It stops at 10 ms, so 100 flashes at 10 ms and the labels show 100 and 10.
                strobeTask.delayMs = Math.max(10, 1000 - (10 * progress));
                // The rate is 1000 / delayMs per second, so 1000 ms gives 1.00 and 10 ms gives
                // 100.00.
                float fps = 1.0f/strobeTask.delayMs * 1000;
                String text = format.format(fps);
                input.setText("" + text);
                milliseconds.setText(""+strobeTask.delayMs);

                // Only the 10 ms floor reaches 100, so these checks swap "100.00" for "100" and
                // rewrite the same "10".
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

        // When the task is not running, stoppedOnPause keeps its earlier value.
        if(strobeTask.running==true) {

            strobeTask.stopRequested = true;
            // A strobe the user paused just before leaving stays paused.
            stoppedOnPause = pauseCount == 1;
        }

        super.onPause();
    }

    @Override
    public void onResume(){

        super.onResume();

        // The flag is cleared before the restart so a later resume does not start another thread
        // on its own.
        if(stoppedOnPause) {

            stoppedOnPause = false;
            thread = new Thread(strobeTask);
            thread.start();
        }
    }
}
