/*
 * Measures the time between successive coverings of a proximity-style sensor: a covering is a
 * reading below the sensor's maximum range that follows an uncovered reading. Each covering shows
 * the gap since the previous one in seconds and reports it in milliseconds to a TaskStateFragment
 * child. Unless all tasks are complete, a background thread then waits 1.2 s and, if no new
 * covering interrupted it, reports -1 with weight 0. attachReceiver and detachReceiver register
 * and unregister one listener for challenge().sensorTypes[0], and a mode listener shows the gap
 * text only in task mode.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.pririvo.physicstoolboxsuite.R;
import com.pririvo.physicstoolboxsuite.challengefrags.SensorFragment;
import com.pririvo.physicstoolboxsuite.challengefrags.TaskStateFragment;

import java.util.Locale;

public class ProximeterFragment extends SensorFragment {

    private static final String TAG = "ProximeterFragment";
    private TextView stateTextView, delayTextView;
    private TaskStateFragment taskStateFragment;
    private SensorEventListener[] sensorListeners = null;
    /**
     * Prevents attachReceiver from registering again while a listener is already active.
     */
    private boolean attached = false;


    public ProximeterFragment() {
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment. The arguments are ignored.
     *
     * @return A new instance of fragment ProximeterFragment.
     */
    public static ProximeterFragment newInstance(Object... args) {
        return new ProximeterFragment();
    }

    @Override
    protected void attachReceiver() {
        if (!attached) {
            attached = true;
            makeReader(true);
            for (int i = 0; i < sensorListeners.length; i++) {
                Log.d(TAG, "Sensor " + i + " connected.");
                int type = challenge().sensorTypes[i];
                manager().registerListener(sensorListeners[i], manager().getDefaultSensor(type), 50);
            }

        }
    }

    @Override
    protected void detachReceiver() {
        // Keys on the listener array rather than on attached, and clears both, so a second detach
        // does nothing.
        if (sensorListeners != null) {
            attached = false;
            stateTextView.setText("Proximity sensor is off.");
            for (int i = 0; i < sensorListeners.length; i++) {
                Log.d(TAG, "Sensor " + i + " disconnected");
                int type = challenge().sensorTypes[i];
                // Unregisters from the specific default sensor of each type, matching how it was
                // registered.
                manager().unregisterListener(sensorListeners[i], manager().getDefaultSensor(type));
            }
            sensorListeners = null;
        }
    }

    @Override
    public void makeReader(boolean remake) {
        if (sensorListeners == null || remake) {
            sensorListeners = new SensorEventListener[]{new ProximeterSensorListener()};
        }
    }

    private class ProximeterSensorListener implements SensorEventListener {
        /**
         * Set when the listener is created during attach, so the first gap is measured from
         * attaching.
         */
        private long last = SystemClock.uptimeMillis();
        private Thread invalidationThread;
        /**
         * Edge flag: only the change from uncovered to covered is counted, and repeated covered
         * readings are ignored until an uncovered one arrives.
         */
        private boolean lastWasBlocked = false;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float max = sensorEvent.sensor.getMaximumRange();

            // A reading equal to the maximum range counts as uncovered.
            if (sensorEvent.values[0] < max) {
                if (!lastWasBlocked) {
                    // A new covering cancels the pending reset from the previous one, so only the
                    // latest covering can time out.
                    if (invalidationThread != null) invalidationThread.interrupt();
                    long delay = SystemClock.uptimeMillis() - last;
                    // Example: a gap of 1234 ms splits into 1 and 234 and is shown as "1.234
                    // seconds between swings."; %03d keeps 45 ms as ".045".
                    long seconds = delay / 1000, milliseconds = delay % 1000;
                    delayTextView.setText(String.format(Locale.ROOT, "%d.%03d seconds between swings.", seconds, milliseconds));
                    taskStateFragment.progressUpdate((float) delay, 1, false);
                    // The reset timer is skipped once completionRate equals taskCount, so finished
                    // progress is not cleared.
                    if (listener().completionRate() != challenge().taskCount)
                        (invalidationThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().interrupt();
                                }
                                // Thread.interrupted reads and clears the flag; only an
                                // uninterrupted 1.2 s wait reports -1 with weight 0.
                                if (!Thread.interrupted())
                                    taskStateFragment.progressUpdate(-1f, 0, false);
                            }
                        })).start();
                    // The next gap is measured from this covering, not from when the sensor was
                    // uncovered.
                    last = SystemClock.uptimeMillis();
                    stateTextView.setText(R.string.proxi_blocked);
                    lastWasBlocked = true;
                }
            } else {
                // Re-arms the edge flag, so the next covered reading counts as a new swing.
                lastWasBlocked = false;
                stateTextView.setText(R.string.proxi_unblocked);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View returnView = inflater.inflate(R.layout.fragment_proximeter, container, false);
        delayTextView = returnView.findViewById(R.id.textview_proxi_frag_time_since);
        stateTextView = returnView.findViewById(R.id.textview_proxi_frag_state);
        // Hidden at first; the mode listener shows it on switching to task mode and hides it again
        // in play mode.
        delayTextView.setVisibility(View.GONE);


        if (savedInstanceState == null) {

            int[] playTaskStringIds = new int[]{R.string.proxi_playtask0, R.string.proxi_playtask1};
            int[] challengeStringIds = new int[]{R.string.proxi_challenge0, R.string.proxi_challenge1};
            int[] actualChallengeTimes = new int[]{1, 10};
            // The first challenge has zero bounds and time 1; the second has bounds 500 to 1500
            // and time 10.
            float[][] tolerances = new float[][]{{0f, 0f},
                    {500f, 1500f}};
            // Passed in the same argument position that the other fragments use for
            // challengePointVals.
            int[] initialProgress = new int[]{1, 0};


            taskStateFragment = TaskStateFragment.newInstance(playTaskStringIds,
                    challengeStringIds, actualChallengeTimes, tolerances, initialProgress);
            // Attached only when the child is newly created; a child recovered by tag below gets
            // no listener from this code.
            taskStateFragment.setModeSwitchListener(new ModeSwitchListener() {
                @Override
                public void modeToPlay() {
                    delayTextView.setVisibility(View.GONE);
                }

                @Override
                public void modeToTask() {
                    delayTextView.setVisibility(View.VISIBLE);
                }
            });

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.framelayout_proxi_frag_task, taskStateFragment, "TaskStateFragment");
            transaction.commit();

        } else {
            taskStateFragment = (TaskStateFragment) getChildFragmentManager().findFragmentByTag("TaskStateFragment");
        }

        return returnView;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
}
