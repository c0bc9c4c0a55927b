/*
 * Plots three-axis sensor readings as g values and feeds one raw axis at a time to a task panel.
 * onCreateView builds or recovers two child fragments, a three-series PlotFragment and a
 * TaskStateFragment, and the sensor callback later writes into both. The superclass drives
 * attachReceiver and detachReceiver, which register and unregister the listeners that makeReader
 * builds. attachReceiver calls plot.notifyStart, so onCreateView must have run before it. Each
 * GForceReceiver converts every event to g for the plot and reports to the task no more than once
 * per 500 ms.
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
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.pririvo.physicstoolboxsuite.R;
import com.pririvo.physicstoolboxsuite.challengefrags.Plot;
import com.pririvo.physicstoolboxsuite.challengefrags.PlotFragment;
import com.pririvo.physicstoolboxsuite.challengefrags.SensorFragment;
import com.pririvo.physicstoolboxsuite.challengefrags.TaskStateFragment;

import java.util.Arrays;

/**
 * A fragment that shows and logs the g force in all three spatial dimensions
 *    ^ y
 *    |   - z
 *    |  /
 *    * - -> x
 *             |
 * SensorEvent |
 *             ∨
 *            Plot
 */
public class GForceMeterFragment extends SensorFragment {

    private static final String TAG = "GForceMeterFragment";


    private PlotFragment plot;
    private ImageButton controlButton;
    private TaskStateFragment taskStateFragment;



    private boolean attached = false;
    /**
     * Null whenever no listeners are registered. detachReceiver clears it, so the next attach
     * builds a fresh receiver whose timer starts again.
     */
    private SensorEventListener []sensorListeners =null;

    public GForceMeterFragment() {
    }

    public static GForceMeterFragment newInstance(Object... args) {
        return new GForceMeterFragment();
    }

    /* ----------------------- Superclass Methods ----------------------- */

    @Override
    protected void attachReceiver() {
        // The listener at index i is registered for the sensor type at challenge().sensorTypes[i], so
        // sensorTypes needs at least as many entries as there are listeners. SensorManager reads 50 as a
        // sampling period in microseconds, which the system treats only as a hint.
        attached = true;

        // An existing array is reused. Otherwise makeReader builds a single GForceReceiver, which
        // leaves one entry to register.
        if(sensorListeners== null)
            makeReader(false);

        plot.notifyStart(getContext());

        for(int i=0;i<sensorListeners.length;i++) {
            int type=super.challenge().sensorTypes[i];
            super.manager().registerListener(
                    sensorListeners[i],
                    super.manager().getDefaultSensor(type),
                    /* data rate */ 50
            );
        }
    }


    @Override
    protected void detachReceiver() {
        attached = false;
        // The null check makes a second detach, or a detach with no attach before it, do nothing,
        // so notifyStop and the unregister calls run once per attach.
        if (sensorListeners != null) {
            plot.notifyStop();
            for(SensorEventListener sl:sensorListeners)
                super.manager().unregisterListener(sl);
            sensorListeners =null;
        }
    }

    /**
     * Ignores reset: an existing array is kept, and a new one-element array is built only when the
     * field is null.
     */
    @Override
    public void makeReader(boolean reset){
        if(sensorListeners== null){
            sensorListeners=new SensorEventListener[1];
            sensorListeners[0]=new GForceReceiver();}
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
        View v = inflater.inflate(R.layout.fragment_gforce, container, false);


        // A fresh start builds both child fragments. After recreation the child fragment manager
        // has already restored them, so they are looked up by the tags used in add, which must
        // stay the same in both branches.
        if (savedInstanceState == null) {
            // Three series in the order X, Y, Z, matching the index i that the receiver passes to
            // plot.append.
            plot = PlotFragment.newInstance(3, new String[] {"X", "Y", "Z"});
            plot.setState(new Plot.State() {
                @Override
                public int getChartTitleId() {
                    return R.string.all_empty;
                }

                @Override
                public int getXTitleId() {
                    return R.string.g_force_x_label;
                }

                @Override
                public int getYTitleId() {
                    return R.string.g_force_y_label;
                }

                @Override
                public int[][] getColors() {
                    return new int[][] {
                            /* X: Dark red */ {211, 47, 47},
                            /* Y: Dark green */ {26, 175, 80},
                            /* Z: Light blue */ {79, 195, 247},
                    };
                }

                @Override
                public int[] getSeriesNames() {
                    return new int[] { R.string.g_force_xs_label, R.string.g_force_ys_label, R.string.g_force_zs_label };
                }
            });
            // All three tasks use the 9.7 to 9.9 range. The receiver reports raw event values, not
            // the g values it plots, so these bounds are in the sensor's own units.
            taskStateFragment = TaskStateFragment.newInstance(
                    new int[] {R.string.g_force_info, R.string.g_force_info2, R.string.g_force_playtask},
                    new int[] {R.string.g_force_challenge0,R.string.g_force_challenge1,R.string.g_force_challenge2},
                    new int[] {5000,5000,5000},
                    new float[][] {{9.7f, 9.9f},{9.7f, 9.9f},{9.7f, 9.9f}},
                    new int[]{0,0,0}
            );

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(
                    R.id.framelayout_g_force_frag_chart, plot,
                    "The temporary plot tag that I will probably forget to replace"
            );
            transaction.add(
                    R.id.framelayout_g_force_frag_task, taskStateFragment,
                    "TaskStateFragment"
            );

            transaction.commit();
        } else {
            plot = (PlotFragment) getChildFragmentManager()
                    .findFragmentByTag("The temporary plot tag that I will probably forget to replace");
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
     * A SensorEventListener that puts values into the plot and updates the task state.
     */
    private class GForceReceiver implements SensorEventListener {
        // The timestamp of the last task update.
        private long last = SystemClock.uptimeMillis();

        @Override
        public void onSensorChanged(SensorEvent e) {
            Log.d(TAG, "Data: " + Arrays.toString(e.values));

            long now = SystemClock.uptimeMillis();

            // For each dimension, convert to g and plot it.
            for (int i = 0; i < 3; i++) {
                // Dividing by 9.8 turns a reading into g: 19.6 becomes 2.0 and -4.9 becomes -0.5.
                // The loop reads indices 0 to 2, so each event needs at least three values.
                Plot.Point point = new Plot.Point(now, (e.values[i] / 9.8 /* m/s^2 */));

                plot.append(i, point);

                Log.v(TAG, "Plot: " + i + "(" + point.x + ", " + point.y + ")");


            }
            // Update the task fragment
            if (GForceMeterFragment.super.listener().completionRate() <= 2 &&now - last > 500) {
                taskStateFragment.progressUpdate(e.values[GForceMeterFragment.super.listener().completionRate()], (int) (now - last), false);
                last = now;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }
}
