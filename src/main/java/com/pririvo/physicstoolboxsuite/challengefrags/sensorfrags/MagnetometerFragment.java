/*
 * Shows the magnitude of a three-component magnetic reading in a text view and feeds it to a
 * one-challenge task panel. onCreateView inflates the layout, binds the value TextView, and builds
 * or recovers the TaskStateFragment by tag. The superclass calls attachReceiver and
 * detachReceiver, and the attached flag makes a repeated call of either one do nothing. Every
 * attach builds a new MagnetometerListener through makeReader(true). The listener updates the text
 * on every event and sends a task update only after more than 500 ms, so onCreateView must have
 * run before attach.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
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

/**This fragment enables its host to use the phone as a Magnetometer.*/
public class MagnetometerFragment extends SensorFragment {

    private final String TAG="MagnetometerFragment";







    private ImageButton controlButton;
    private TaskStateFragment taskStateFragment;
    private TextView valueTextview;

    /**
     * Pairs attach with detach: detach only unregisters readers that a matching attach registered,
     * and a second attach in a row is ignored.
     */
    private boolean attached = false;
    private SensorEventListener[] readers;

    public MagnetometerFragment() {}

    /**
     * @return the constructed fragment.
     */
    public static MagnetometerFragment newInstance(
            Object... args ) {

        return new MagnetometerFragment();
    }


    /* ----------------------- Superclass Methods ----------------------- */

    @Override
    protected void attachReceiver() {
        if(!attached){

            attached = true;
            // reset is true, so a new listener replaces any earlier one and its timer restarts
            // from the time of attach.
            makeReader(true);
            for(int i=0;i<readers.length;i++) {
                // The listener at index i uses sensor type challenge().sensorTypes[i], and 50 is a sampling
                // period in microseconds.
                int type=super.challenge().sensorTypes[i];
                super.manager().registerListener(
                        readers[i],
                        super.manager().getDefaultSensor(type),
                        /* data rate */ 50
                );
            }
        }
    }

    @Override
    protected void detachReceiver() {
        if(attached){
            attached = false;
            for(SensorEventListener sl:readers)
                super.manager().unregisterListener(sl);
            readers =null;

        }
    }

    @Override
    protected void makeReader(boolean reset){
        // With reset false an existing array is kept. With reset true, or when the field is null,
        // a one-element array holding a new listener is built.
        if(readers== null||reset){
            readers=new SensorEventListener[1];
            readers[0]=new MagnetometerListener();}
    }



    /* ----------------------- Fragment Lifecycle ----------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_magnetometer_play, container, false);

        valueTextview = v.findViewById(R.id.textview_magnet_frag_value);


        // One challenge whose range runs from 500 to Float.MAX_VALUE, which leaves it open above
        // 500 in the same units as the magnitude shown in µT.
        if(savedInstanceState==null) {
            taskStateFragment = TaskStateFragment.newInstance(
                    new int[] {R.string.magnetometer_playtask0,R.string.magnetometer_playtask1,R.string.magnetometer_playtask2},
                    new int[] {R.string.magnetometer_challenge0},
                    new int[] {5000},
                    new float[][] {{500f, Float.MAX_VALUE}},
                    new int[]{0});

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(
                    R.id.framelayout_magnet_frag_task, taskStateFragment,
                    "TaskStateFragment"
            );

            transaction.commit();
        }else {
            // After recreation the child manager has restored the task fragment, so it is found by
            // the tag that add used.
            taskStateFragment = (TaskStateFragment) getChildFragmentManager()
                    .findFragmentByTag("TaskStateFragment");
        }

        return v;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /* ----------------------- Listener Subclass ----------------------- */

    /**
     * Shows the magnetic field strength and reports it to the task.
     */
    private class MagnetometerListener implements SensorEventListener {
        // Minimum interval between task updates.
        private final long PERIOD = 500; // ms
        private long last;

        private Float initial = null;

        private MagnetometerListener() { last = SystemClock.uptimeMillis(); }

        @Override
        public void onSensorChanged(SensorEvent e) {

            float x = e.values[0];
            float y = e.values[1];
            float z = e.values[2];

            // Euclidean length of the vector. For x=30, y=40, z=0 it is sqrt(900+1600)=50, which
            // shows as 50.00 µT.
            float magnitude = (float) Math.sqrt(x*x + y*y + z*z);
            if (initial == null) initial = magnitude;

            // We then set the value TextView to the data (microtesla µT)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the overload with flags is used. Older releases take the
                // one-argument fromHtml below. Locale.ROOT keeps the decimal separator a dot in
                // every locale.
                valueTextview.setText(
                        Html.fromHtml(
                                String.format(Locale.ROOT, "%.02f <small>µT</small>", magnitude),
                                Html.FROM_HTML_MODE_COMPACT
                        )
                );
            } else {
                //noinspection deprecation
                valueTextview.setText(
                        Html.fromHtml(
                                String.format(Locale.ROOT, "%.02f <small>µT</small>", magnitude)
                        )
                );
            }

            // PERIOD is sent instead of the real gap, so a 700 ms pause is still reported as 500.
            // last is read again after the update, so time spent in progressUpdate is not counted
            // toward the next interval.
            if (SystemClock.uptimeMillis() - last > PERIOD) {
                taskStateFragment.progressUpdate(
                        magnitude, (int) PERIOD, false
                );
                last = SystemClock.uptimeMillis();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }// end MagnetometerListener


}
