/*
 * Runs a barometer challenge. It shows the current pressure in hPa and reports to a child
 * task-state fragment how far the pressure has moved from the first reading. attachReceiver builds
 * and registers a fresh listener on each attach, and detachReceiver unregisters and drops it, so
 * the baseline pressure resets with every attach.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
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

public class BarometerFragment extends SensorFragment{

    private static final String TAG = "BarometerFragment";

    private TaskStateFragment taskStateFragment;
    private ImageButton controlButton;
    private TextView stateTextView;
    /**
     * Null while detached; replaced on each attach, which also discards the previous baseline.
     */
    private SensorEventListener sensorListeners[] = null;
    private boolean attached = false;

    public static BarometerFragment newInstance(Object... args){
        return new BarometerFragment();
    }

    @Override
    protected void attachReceiver() {
        // The attached flag stops a repeated attach from registering a second listener.
        if(!attached) {
            attached = true;
            makeReader(true);
            for (int i = 0; i < this.sensorListeners.length; i++) {
                Log.d(TAG, "Sensor " + i + " connected.");
                int sensorCode = challenge().sensorTypes[i];
                manager().registerListener(this.sensorListeners[i],
                        manager().getDefaultSensor(sensorCode),
                        50);
            }
        }
    }

    @Override
    protected void detachReceiver(){
        if(this.sensorListeners != null){
            this.attached = false;
            for (int i = 0; i < this.sensorListeners.length; i++){
                Log.d(TAG, "Sensor " + i + " disconnected");
                int sensorCode = challenge().sensorTypes[i];
                // Unregisters the listener only from the default sensor of the type it was
                // registered for.
                manager().unregisterListener(this.sensorListeners[i],
                        manager().getDefaultSensor(sensorCode));
            }
            sensorListeners = null;
        }
    }

    @Override
    public void makeReader(boolean overrideDetachReset){
        // Passing true always yields a new listener, and so a new baseline.
        if(sensorListeners == null || overrideDetachReset) {
            sensorListeners = new SensorEventListener[1];
            sensorListeners[0] = new BarometerListener();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_barometer_play, container, false);

        stateTextView = v.findViewById(R.id.textview_baro_frag_state);

        // After recreation the FragmentManager restores the child fragment itself, so it is found
        // by tag rather than added twice.
        if(savedInstanceState == null){
            taskStateFragment = TaskStateFragment.newInstance(
                    new int[]{R.string.baro_playtask0, R.string.baro_playtask1},
                    new int[]{R.string.baro_challenge0},
                    new int[]{5000},
                    new float[][]{{5.0f, Float.MAX_VALUE}},
                    new int[]{0});

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.framelayout_baro_frag_task,
                    taskStateFragment,
                    "TaskStateFragment");
            transaction.commit();
        }
        else {
            taskStateFragment = (TaskStateFragment) getChildFragmentManager()
                    .findFragmentByTag("TaskStateFragment");
        }
        return v;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    private class BarometerListener implements SensorEventListener {

        private final long PERIOD = 300;

        private long last = SystemClock.uptimeMillis();
        /**
         * Boxed so that null marks "no baseline yet"; the first event's pressure becomes the
         * baseline.
         */
        private Float initial = null;

        public void onSensorChanged(SensorEvent sensorEvent){
            if(initial == null){
                initial = sensorEvent.values[0];
            }
            // The overload of Html.fromHtml that takes flags exists from API 24 on, and older
            // releases use the one-argument form. Locale.ROOT keeps a dot as the decimal
            // separator, so 1013.2467 shows as 1013.25 with a smaller unit.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                stateTextView.setText(Html.fromHtml(
                        String.format(Locale.ROOT,
                                "%.02f <small>hPa</small>",
                                sensorEvent.values[0]),
                        Html.FROM_HTML_MODE_COMPACT));
            } else {
                stateTextView.setText(Html.fromHtml(
                        String.format(Locale.ROOT,
                                "%.02f <small>hPa</small>",
                                sensorEvent.values[0])));
            }
            // Reports at most once per interval longer than 300 ms, passing the change from the
            // baseline in hPa (1008.0 - 1013.0 = -5.0) and the period as an int.
            if(SystemClock.uptimeMillis() - last > PERIOD){
                taskStateFragment.progressUpdate(sensorEvent.values[0] - initial, (int) PERIOD, false);
                last = SystemClock.uptimeMillis();
            }
        }

        public void onAccuracyChanged(Sensor sensor, int i){

        }

    }
}
