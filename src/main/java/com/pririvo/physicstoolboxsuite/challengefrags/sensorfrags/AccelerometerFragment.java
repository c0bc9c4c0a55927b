/*
 * Runs an accelerometer challenge. It plots the three axis readings live in a child plot fragment.
 * It also watches a short history of their summed values for a spike, a low, a second spike and a
 * settle, and reports one progress step to a child task-state fragment when it finds that pattern.
 * onCreateView builds or recovers both child fragments, and attachReceiver and detachReceiver
 * register and unregister the one listener that feeds both the plot and the history. The listener
 * array is created once and kept across detach, so the history survives pauses.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.pririvo.physicstoolboxsuite.R;
import com.pririvo.physicstoolboxsuite.challengefrags.Plot;
import com.pririvo.physicstoolboxsuite.challengefrags.PlotFragment;
import com.pririvo.physicstoolboxsuite.challengefrags.SensorFragment;
import com.pririvo.physicstoolboxsuite.challengefrags.TaskStateFragment;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class AccelerometerFragment extends SensorFragment{

    private static final String TAG = "AccelerometerFragment";

    private PlotFragment plot;
    private TaskStateFragment taskStateFragment;
    private FrameLayout plotContainer;
    private TextView taskTextview;
    private ImageButton controlButton;
    private Button modeButton;
    private Button nextButton;
    private Button prevButton;

    /**
     * Null until makeReader first runs and never reset to null in this class, so the same listener
     * and its history are reused on every attach.
     */
    private SensorEventListener[] sensorListeners = null;
    private boolean attached;

    public static AccelerometerFragment newInstance(Object[] args) {
        return new AccelerometerFragment();
    }


    @Override
    protected void attachReceiver(){
        attached = true;
        if(sensorListeners == null){
            makeReader(false);
        }
        // Dereferences plot, so onCreateView must have assigned it before the receiver is
        // attached.
        plot.notifyStart(getContext());
        for (int i = 0; i < sensorListeners.length; i++){
            int sensorCode = challenge().sensorTypes[i];
            // Listener i is registered for the sensor type at index i of challenge().sensorTypes, so that
            // array needs at least as many entries as sensorListeners. SensorManager reads 50 as a
            // sampling period in microseconds, which is only a hint.
            manager().registerListener(
                    sensorListeners[i],
                    manager().getDefaultSensor(sensorCode),
                    50);
        }
    }

    @Override
    protected void detachReceiver(){
        attached = false;
        // A null array means no listener was ever created or registered, so there is nothing to
        // stop or unregister.
        if(sensorListeners == null){
            return;
        }
        plot.notifyStop();
        for (SensorEventListener l : sensorListeners){
            manager().unregisterListener(l);
        }
    }

    @Override
    public void makeReader(boolean force){
        // The flag is ignored: a listener is only built when none exists, which keeps an existing
        // history intact.
        if(sensorListeners == null){
            sensorListeners = new SensorEventListener[1];
            sensorListeners[0] = new AccelerometerListener();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "Inflating layout.");

        View v = inflater.inflate(R.layout.fragment_accelerometer, container, false);

        plotContainer = v.findViewById(R.id.framelayout_accel_frag_chart);

        // On a fresh start both child fragments are created and added; after recreation the
        // FragmentManager restores them itself, so they are looked up by the same tags instead of
        // being added a second time.
        if (savedInstanceState == null) {
            plot = PlotFragment.newInstance(3,
                    new String[]{"X", "Y", "Z"});
            taskStateFragment = TaskStateFragment.newInstance(new int[]{R.string.accel_playtask},
                    new int[]{R.string.accel_challenge0},
                    new int[]{1},
                    new float[][]{{1.0f, 1.0f}},
                    new int[]{0});

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // This tag string must match the lookup in the restore branch exactly, or plot stays
            // null after recreation.
            transaction.add(R.id.framelayout_accel_frag_chart, plot,
                    "The temporary plot tag that I will probably forget to replace");
            transaction.add(R.id.framelayout_accel_frag_task,
                    taskStateFragment,
                    "TaskStateFragment");
            // Complete the changes added above
            transaction.commit();

            plot.setState(new Plot.State(){

                @Override
                public int getChartTitleId() {
                    return R.string.all_empty;
                }

                @Override
                public int getXTitleId() {
                    return R.string.accelerometer_x_label;
                }

                @Override
                public int getYTitleId() {
                    return R.string.accelerometer_y_label;
                }

                public int[] getSeriesNames() {
                    return new int[]{R.string.accelerometer_xs_label,
                            R.string.accelerometer_ys_label,
                            R.string.accelerometer_zs_label};
                }

                @Override
                public int[][] getColors() {
                    // One colour triple per series, in the same order as the series names for X, Y
                    // and Z.
                    return new int[][]{
                            {211, 47, 47},
                            {26, 175, 80},
                            {79, 195, 247}
                    };
                }

            });

            plot.setBackground(androidx.core.content.ContextCompat.getDrawable(this.getContext(), R.drawable.accel_target_curve));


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
        // Supplies no extras, so ViewModel factories used by this fragment receive no arguments or
        // saved-state source through CreationExtras.
        return CreationExtras.Empty.INSTANCE;
    }

    private class AccelerometerListener implements SensorEventListener{

        private static final String TAG = "AccelerometerListener";
        private final Object historyLock = new Object();
        /**
         * Summed readings, oldest first; both the sensor callback and checkCompletion touch it, so
         * every access goes through historyLock.
         */
        private Deque<Double> history = new ArrayDeque<>();

        /**
         * With one entry per MIN_TIME_PER_STORE ms, checks start above 25 entries (500 / 20) and
         * the window is trimmed to 50 entries (1000 / 20).
         */
        private long MIN_TIME_PER_STORE = 20;
        private long MIN_TIME_PER_CHECK = 500;
        private long MAX_CHECK_WINDOW = 1000;

        private long lastTime = SystemClock.uptimeMillis();

        public boolean checkCompletion() {
            synchronized (this.historyLock) {
                // Example: 26 entries give 520 > 500, so a check runs; 51 entries give 1020 >
                // 1000, so one oldest entry is dropped.
                if (this.history.size() * MIN_TIME_PER_STORE > MIN_TIME_PER_CHECK) {
                    // limit the total history to about a second of records
                    while (this.history.size() * MIN_TIME_PER_STORE > MAX_CHECK_WINDOW) { this.history.poll(); }
                    // Entries scanned past are moved here in order so the history can be rebuilt
                    // afterwards, whatever the outcome.
                    Deque<Double> store = new ArrayDeque<>();

                    //Look for the 1.75g first acceleration spike
                    Log.d(TAG, "Looking for initial peak.");
                    // Each stage resumes where the previous one stopped, so the spike, the low and
                    // the second spike must appear in that order within the window.
                    while(!this.history.isEmpty() && this.history.getFirst() < 17.1675){
                        store.offer(this.history.pollFirst());
                    }

                    if(this.history.isEmpty()){
                        Log.d(TAG, "Initial peak absent.");
                        while(!store.isEmpty()){
                            // Pushing store's last element onto the front each time restores the
                            // original order: store [a, b, c] becomes history [a, b, c, ...rest].
                            this.history.push(store.pollLast());
                        }
                        return false;
                    }

                    Log.d(TAG, "Initial peak found. Searching for trough.");
                    //Look for the trough; consider dropping below 0.25g "free fall"
                    while(!this.history.isEmpty() && this.history.getFirst() > 2.4525){
                        store.offer(this.history.pollFirst());
                    }

                    if(this.history.isEmpty()){
                        Log.d(TAG, "Trough absent.");
                        while(!store.isEmpty()){
                            this.history.push(store.pollLast());
                        }
                        return false;
                    }

                    Log.d(TAG, "Trough found. Searching for secondary peak.");
                    //Look for at least the +-1.5g second spike
                    while(!this.history.isEmpty() && this.history.getFirst() < 14.715){
                        store.offer(this.history.pollFirst());
                    }

                    if(this.history.isEmpty()){
                        Log.d(TAG, "Secondary peak absent.");
                        while(!store.isEmpty()){
                            this.history.push(store.pollLast());
                        }
                        return false;
                    }

                    Log.d(TAG, "Secondary peak found. Searching for stabilization.");
                    //Look for stabilization near 7.81
                    while(!this.history.isEmpty() && Math.abs(this.history.getFirst() - 7.81) > 2.0){
                        store.offer(this.history.pollFirst());
                    }

                    //The stabilization result isn't checked; it is assumed to be found.
                    Log.d(TAG, "Pretending that stabilization was located.");

                    // History is restored on success as well, so later calls can keep returning
                    // true for the same pattern until it is trimmed out of the window.
                    while(!store.isEmpty()){
                        this.history.push(store.pollLast());
                    }

                    return true;
                }
            }
            return false;
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent){
            long time = SystemClock.uptimeMillis();
            // Signed sum of the three axis values, not the vector magnitude.
            double total = 0;
            for (int i = 0; i < 3; i++) {
                // Axis i becomes plot series i, with uptime in milliseconds as the x value.
                Plot.Point point = new Plot.Point(time, sensorEvent.values[i]);
                total += sensorEvent.values[i];
                plot.append(i, point);
                Log.v(TAG, "Plot: " + i + "(" + point.x + ", " + point.y + ")");
            }

            // History is only fed and checked while the completion rate is below challenge().taskCount.
            // Plotting continues either way.
            if(listener().completionRate() < challenge().taskCount){
                // Stores at most one sample per interval longer than 20 ms, which keeps history
                // size proportional to elapsed time as MIN_TIME_PER_STORE assumes.
                if(SystemClock.uptimeMillis() - this.lastTime > this.MIN_TIME_PER_STORE){
                    synchronized (historyLock){
                        this.history.offer(total);
                    }
                    this.lastTime = SystemClock.uptimeMillis();
                }
                // Runs on every event, including those that stored no new sample.
                if(checkCompletion()){
                    taskStateFragment.progressUpdate(1f,
                            1,
                            false);
                }
            }

            Log.v(TAG, Arrays.toString(sensorEvent.values));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i){}
    }

}
