/*
 * Shows a sensor reading formatted as lux and reports it to a TaskStateFragment child that tracks
 * play tasks and challenges. attachReceiver builds one PhotometerListener and registers it with
 * manager() for the sensor type at challenge().sensorTypes[0], and detachReceiver unregisters it
 * and drops it. Each event rewrites the value text and, depending on listener().completionRate(),
 * forwards the reading either throttled with the elapsed time as its second argument or on every
 * event with 1. The listener relies on onCreateView having already set valueTextview and
 * taskStateFragment.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.pririvo.physicstoolboxsuite.R;
import com.pririvo.physicstoolboxsuite.challengefrags.SensorFragment;
import com.pririvo.physicstoolboxsuite.challengefrags.TaskStateFragment;

import java.util.Locale;

public class PhotometerFragment extends SensorFragment {
    public static final String TAG = "PhotometerFragment";
    /**
     * Keeps attachReceiver and detachReceiver idempotent, so a listener is never registered twice
     * or unregistered when none is held.
     */
    private boolean attached = false;
    private TaskStateFragment taskStateFragment;
    private SensorEventListener[] readers;
    private TextView
            valueTextview;
    private ImageButton
            controlButton;



    public PhotometerFragment() {
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment. The arguments are ignored.
     *
     * @return A new instance of fragment PhotometerFragment.
     */
    public static PhotometerFragment newInstance(Object... args) {
        return new PhotometerFragment();
    }


    @Override
    protected void attachReceiver() {
        if (!attached) {
            attached = true;
            // remake is true, so each attach gets a fresh listener whose throttle clock starts
            // now.
            makeReader(true);
            // The loop runs once per listener built by makeReader, currently one, so sensorTypes
            // must hold at least that many entries.
            for (int i = 0; i < readers.length; i++) {
                int type = challenge().sensorTypes[i];
                // Each listener is paired by index with the sensor type at the same index of
                // challenge().sensorTypes. The last argument is the sampling period in microseconds.
                manager().registerListener(readers[i], manager().getDefaultSensor(type), 50);
            }
        }
    }

    @Override
    protected void detachReceiver() {
        if (attached) {
            attached = false;
            for (SensorEventListener reader : readers) {
                manager().unregisterListener(reader);
            }
            // Dropping the array means the next attach, or makeReader(false), builds a new
            // listener.
            readers = null;
        }
    }

    @Override
    protected void makeReader(boolean remake) {
        if (readers == null || remake){
            readers = new SensorEventListener[]{new PhotometerListener()};
        }
    }

    private class PhotometerListener implements SensorEventListener {
        /**
         * PERIOD is in milliseconds. Because last starts at construction, the first throttled
         * report comes only after more than 300 ms.
         */
        private long PERIOD = 300, last = SystemClock.uptimeMillis();

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Locale.ROOT keeps '.' as the decimal mark, so 123.456 is shown as "123.46 lx".
            valueTextview.setText(String.format(Locale.ROOT, "%.02f lx", event.values[0]));
            // Rate 0 forwards at most one reading per window, passing the elapsed milliseconds: if
            // 350 ms have passed, progressUpdate(value, 350, false) runs and last is reset. Rate 1
            // forwards every event with 1, and any other rate only updates the text.
            if (listener().completionRate()==0) {
                if (SystemClock.uptimeMillis() - last > PERIOD) {
                    taskStateFragment.progressUpdate(event.values[0], (int) (SystemClock.uptimeMillis() - last), false);
                    last = SystemClock.uptimeMillis();
                }
            }else if (listener().completionRate()==1){
                taskStateFragment.progressUpdate(event.values[0], 1, false);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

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
        View returnView = inflater.inflate(R.layout.fragment_photometer, container, false);
        valueTextview = returnView.findViewById(R.id.textview_photo_frag_value);

        // A fresh start creates and adds the task child; after recreation, the fragment manager
        // has restored it, and it is found again by its tag.
        if (savedInstanceState == null) {

            // The challenge arrays are parallel, with index i describing challenge i; each
            // tolerances row holds the two bounds passed for that challenge.
            int[] playTaskStringIds = new int[]{R.string.photo_playtask0, R.string.photo_playtask1};
            int[] challengeStringIds = new int[]{R.string.photo_challenge0, R.string.photo_challenge1};
            int[] actualChallengeTimes = new int[]{5000, 30};
            float[][] tolerances = new float[][]{{5f, 15f}, {2000f, Float.MAX_VALUE}};
            int[] challengePointVals = new int[]{0, 0};

            taskStateFragment = TaskStateFragment.newInstance(playTaskStringIds, challengeStringIds, actualChallengeTimes,
                    tolerances, challengePointVals);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.framelayout_photo_frag_task, taskStateFragment, "TaskStateFragment");
            transaction.commit();
        } else {
            // The tag must match the one used when the child was added, or the lookup returns
            // null.
            taskStateFragment = (TaskStateFragment) getChildFragmentManager().findFragmentByTag("TaskStateFragment");
        }

        return returnView;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
}
