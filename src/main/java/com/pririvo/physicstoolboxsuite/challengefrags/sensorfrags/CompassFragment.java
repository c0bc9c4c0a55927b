/*
 * Runs a compass challenge. A listener reads azimuth, pitch and roll from one sensor into target
 * fields, and a Handler loop eases the drawn compass toward those targets every 20 ms. At most
 * once per 250 ms the listener also records the absolute azimuth and passes it to a child
 * task-state fragment, in a form that depends on the current completion stage. attachReceiver and
 * detachReceiver register and drop the listener, onCreateView starts the redraw loop, and
 * onDestroyView stops it. The target fields are written by the sensor callback and read by the
 * loop.
 */
package com.pririvo.physicstoolboxsuite.challengefrags.sensorfrags;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.pririvo.physicstoolboxsuite.R;
import com.pririvo.physicstoolboxsuite.challengefrags.SensorFragment;
import com.pririvo.physicstoolboxsuite.challengefrags.TaskStateFragment;

public class CompassFragment extends SensorFragment {

    private static final String TAG = "CompassFragment";

    CompassView compassView;
    Sensor mOrientationSensor;
    private SensorManager mSensorManager;
    private AccelerateInterpolator mInterpolator;
    private TaskStateFragment taskStateFragment;
    private float mDirection;
    private float mTargetDirection;
    private float mTargetPitch;
    private float mPitch;
    private float mTargetRoll;
    private float mRoll;
    private boolean mStopDrawing;
    int accuracy = 0;
    /** Threshold at which the per-step rotation difference is clamped. */
    private final float MAX_ROTA_DEGREE = 1.0f;

    /**
     * Created with the constructing thread's Looper, so the updater runs on the thread that built
     * the fragment.
     */
    protected final Handler mHandler = new Handler();
    protected Runnable mCompassViewUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop reposts itself only while the view exists and drawing is allowed; once
            // either check fails, the chain ends.
            if (compassView != null && !mStopDrawing) {
                /** make rotation gentler*/
                if (mDirection != mTargetDirection || mTargetRoll != mRoll || mTargetPitch != mPitch) {
                    float to = mTargetDirection;
                    // Unwraps the target so the turn takes the shorter way round: from 350 toward
                    // 10, the gap of -340 becomes to = 370, a gap of +20.
                    if (to - mDirection > 180) {
                        to -= 360;
                    } else if (to - mDirection < -180) {
                        to += 360;
                    }
                    float diff = to - mDirection;
                    if (Math.abs(diff) > MAX_ROTA_DEGREE)
                        diff = diff > 0 ? 1 : -1;
                    // Each tick moves a fixed fraction of the remaining gap.
                    // AccelerateInterpolator's default curve squares its input, so 0.3 gives 0.09,
                    // and the example above moves 350 + 20 × 0.09 = 351.8.
                    mDirection = normalizeDegree(mDirection
                            + ((to - mDirection)
                            * mInterpolator.getInterpolation(Math.abs(diff) > MAX_ROTA_DEGREE ? 0.4f : 0.3f)));

                    /** make pitch and roll gentler also*/
                    float toPitch = mTargetPitch;
                    diff = toPitch - mPitch;
                    if (Math.abs(diff) > MAX_ROTA_DEGREE)
                        diff = diff > 0 ? MAX_ROTA_DEGREE : -1 * MAX_ROTA_DEGREE;
                    // Pitch and roll are not normalised, so they approach their targets directly
                    // with no wrap-around.
                    mPitch = mPitch
                            + ((toPitch - mPitch)
                            * mInterpolator.getInterpolation(Math.abs(diff) > MAX_ROTA_DEGREE ? 0.4f : 0.3f));
                    float toRoll = mTargetRoll;
                    diff = toRoll - mRoll;
                    if (Math.abs(diff) > MAX_ROTA_DEGREE)
                        diff = diff > 0 ? MAX_ROTA_DEGREE : -1 * MAX_ROTA_DEGREE;
                    mRoll = mRoll
                            + ((toRoll - mRoll)
                            * mInterpolator.getInterpolation(Math.abs(diff) > MAX_ROTA_DEGREE ? 0.4f : 0.3f));

                    compassView.updateDegree(mDirection, mPitch, mRoll);
                }
                mHandler.postDelayed(mCompassViewUpdater, 20);
            }
        }
    };

    /**
     * Null while detached; a new listener is built on each attach.
     */
    private SensorEventListener[] sensorListeners = null;
    private boolean attached = false;

    public static CompassFragment newInstance(Object... args){
        return new CompassFragment();
    }


    @Override
    protected void attachReceiver() {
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
                manager().unregisterListener(this.sensorListeners[i],
                                             manager().getDefaultSensor(sensorCode));
            }
            sensorListeners = null;
        }
    }

    @Override
    public void makeReader(boolean overrideDetachReset){
        if(sensorListeners == null || overrideDetachReset) {
            sensorListeners = new SensorEventListener[1];
            sensorListeners[0] = new CompassEventListener();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.compass_main_new, container, false);

        mDirection = 0;
        mTargetDirection = 0;

        // Drawing is blocked while the view and child fragment are being set up, then allowed
        // again just before the loop is first posted.
        mStopDrawing = true;


        compassView = v.findViewById(R.id.compass);
        mInterpolator = new AccelerateInterpolator();

        // After recreation the FragmentManager restores the child fragment itself, so it is found
        // by tag rather than added twice.
        if (savedInstanceState == null) {
            taskStateFragment = TaskStateFragment.newInstance(
                    new int[]{R.string.compass_playtask0, R.string.compass_playtask1},
                    new int[]{R.string.compass_challenge0, R.string.compass_challenge1, R.string.compass_challenge2},
                    new int[]{1000, 5000, 5000, 5000},
                    new float[][]{{-10.0f, 10.0f},
                                  {305.0f, 315.0f},
                                  {125.0f, 135.0f}},
                    new int[]{0, 0, 0, 0});

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            transaction.add(R.id.framelayout_compass_frag_task,
                    taskStateFragment,
                    "TaskStateFragment");
            // Complete the changes added above
            transaction.commit();
        }
        else {
            taskStateFragment = (TaskStateFragment) getChildFragmentManager()
                    .findFragmentByTag("TaskStateFragment");
        }

        mStopDrawing = false;

        mHandler.postDelayed(mCompassViewUpdater, 1);
        // the updater reposts itself to keep the compass rotation current

        return v;
    }

    @Override
    public void onDestroyView() {
        // Removing the pending updater stops the redraw loop from touching the compass view after
        // the view is gone.
        mHandler.removeCallbacks(mCompassViewUpdater);
        super.onDestroyView();
    }

    private float normalizeDegree(float degree) {
        // Adding 720 keeps inputs down to -720 non-negative before the remainder, so -30 gives 690
        // % 360 = 330.
        return (degree + 720) % 360;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    private class CompassEventListener implements SensorEventListener {

        private static final String TAG = "CompassEventListener";
        private static final float LOW_PASS_DELTA = .7f;

        private float[] accelVals = null;
        private float[] magnetVals = null;
        private Float aziVal = null;


        //Compass step registers
        private long lastOccurence = SystemClock.uptimeMillis();
        /**
         * Minimum gap in ms between progress updates; the rotation animation lasts this long less
         * 40 ms.
         */
        private final long PERIOD = 250;
        /**
         * Last absolute azimuth recorded by fetchAnim; checkCurrentState reports this value.
         */
        private float lastAzimuth = 0f;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent){

            // The event's three values are used as azimuth, pitch and roll, in that order.
            float azimuth = sensorEvent.values[0];

                // target direction is the negated azimuth, normalized to [0, 360)
                mTargetDirection = normalizeDegree(azimuth * -1);

                mTargetPitch = sensorEvent.values[1];
                mTargetRoll = sensorEvent.values[2];

                fetchValues(sensorEvent);

                if(isUpdateTime()){


                    Log.d(TAG, "Rotation triggered.");

                    // fetchAnim stores this value in lastAzimuth before checkCurrentState reads
                    // it, so these calls must stay in this order.
                    Float absAzimuth = Math.abs(azimuth);

                    if(absAzimuth != null) {
                        fetchAnim(absAzimuth);

                        doOnUI(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                        checkCurrentState();
                    }
                }
        }

        private void checkCurrentState(){
            // Stage 0 shifts readings above 350 down by 360 (355 becomes -5), so headings near
            // north form one range around 0. Stages 1 and 2 pass the azimuth unchanged, and later
            // stages send nothing.
            switch(listener().completionRate()){
                case 0:
                    taskStateFragment.progressUpdate(lastAzimuth > 350 ? lastAzimuth-360 : lastAzimuth, 45, false);
                    break;
                case 1: case 2:
                    taskStateFragment.progressUpdate(lastAzimuth, (int) PERIOD, false);
                    break;
                default:
            }
        }

        private RotateAnimation fetchAnim(float absAzimuth){

            // Pivots on the view's centre and runs linearly from the previous azimuth to the new
            // one, lasting 210 ms so it ends before the next 250 ms update.
            RotateAnimation animation = new RotateAnimation(lastAzimuth,
                    absAzimuth,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            animation.setDuration(PERIOD-40);
            animation.setFillAfter(true);
            animation.setInterpolator(new LinearInterpolator());

            Log.d(TAG, String.format("Rotation set as %f.", absAzimuth));

            lastAzimuth = absAzimuth;

            return animation;
        }

        private Float fetchAzi(){
            Float temp = aziVal;
            aziVal = null;
            return -1*temp;
        }

        private void fetchValues(SensorEvent sensorEvent){
            aziVal = sensorEvent.values[0];

        }

        private boolean isUpdateTime(){
            // True at most once per interval longer than PERIOD, and the timestamp is reset only
            // when it fires.
            boolean due = SystemClock.uptimeMillis() - lastOccurence > PERIOD;
            if(due){
                lastOccurence = SystemClock.uptimeMillis();
            }

            return due;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i){}

    }
}
