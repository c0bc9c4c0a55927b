/*
 * Shows a compass that turns smoothly. Sensor callbacks only set the target azimuth, pitch and
 * roll. updateTask reposts itself every 20 ms, eases the shown angles toward those targets, writes
 * the heading with a compass-point label and passes the angles to CompassView. onCreate picks the
 * sensor mode, and onResume registers listeners and starts the loop after one second. onPause
 * unregisters the listeners and sets paused, which ends the loop.
 */
package net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.pririvo.physicstoolboxsuite.ar.R;

import java.text.DecimalFormat;

/**
 * Has two modes. With an orientation sensor, events set target angles that updateTask eases
 * toward. Without one, gravity and magnetic readings set the target angles likewise.
 */
public class CompassActivity extends androidx.appcompat.app.AppCompatActivity implements SensorEventListener {

    CompassView compassView;
    TextView headingText;
    private SensorManager sensorManager;
    Sensor orientationSensor;
    Sensor gravitySensor;
    Sensor magneticSensor;
    /**
     * Latest fallback-mode readings; each stays null until its sensor's first event, and both are
     * needed before a rotation matrix is built.
     */
    float[] gravity;
    float[] geomagnetic;
    int sampleCount = 0;
    DecimalFormat headingFormat = new DecimalFormat("0.0");
    int lastHeadingBin = 0;
    boolean firstRun = true;
    int accuracy = 0;

    private AccelerateInterpolator interpolator;
    // Direction-smoothed position
    private float azimuth = 0;
    private float pitch = 0;
    private float roll = 0;
    // Target direction
    private float targetAzimuth = 0;
    private float targetPitch = 0;
    private float targetRoll = 0;
    private final float interpolationSpeed = 1.0f;
    private boolean paused;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.compass_main2);
        compassView = findViewById(R.id.compass);
        headingText = findViewById(R.id.headingTextView);

        //put zeros for the direction
        azimuth = 0.0f;
        targetAzimuth = 0.0f;

        // Starting paused keeps updateTask idle until onResume clears the flag.
        paused = true;

        compassView = findViewById(R.id.compass);


        interpolator = new AccelerateInterpolator();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // The result here fixes the mode: registration, unregistration and onSensorChanged all
        // branch on whether orientationSensor is null.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (orientationSensor==null){
            gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        PackageManager packageManager = getPackageManager();
        packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

    }



    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // With paused set, the next updateTask run returns without reposting, so the 20 ms loop
        // stops.
        paused = true;

        if(orientationSensor==null) {
            sensorManager.unregisterListener(this, gravitySensor);
            sensorManager.unregisterListener(this, magneticSensor);
        }
        else
            sensorManager.unregisterListener(this, orientationSensor);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(orientationSensor==null){
            sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        else
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_FASTEST);

        paused = false;
        // Removing any pending run first keeps a single loop. This matters when a pause is
        // followed by a resume before the old task has seen the flag.
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask, 1000);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if(orientationSensor == null) {
            if(event.sensor.getType() == Sensor.TYPE_GRAVITY)
                gravity = event.values;
            if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                geomagnetic = event.values;

            // getRotationMatrix returns false when it cannot build a matrix, such as in free fall;
            // the targets then keep their old values.
            if(gravity != null && geomagnetic != null) {
                float[] R = new float[9];
                float[] I = new float[9];
                boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
                if (success) {
                    float[] orientation = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    // getOrientation gives radians. Azimuth is converted and negated but not
                    // wrapped, so it lies in [-180, 180]; the shortest-turn wrap and
                    // normalizeAngle in updateTask handle that range.
                    targetAzimuth = (float) Math.toDegrees(orientation[0])*(-1); // orientation
                    targetPitch = (float) Math.toDegrees(orientation[1]);
                    targetRoll = (float) Math.toDegrees(orientation[2]);
                }
            }
        }
        else {
            // get the angle around the z-axis rotated
            targetAzimuth = normalizeAngle(event.values[0] * (-1));
            targetPitch = event.values[1];
            targetRoll = event.values[2];
        }

    }

    /**
     * Java's % keeps the dividend's sign, so adding 720 first gives [0, 360) for any input from
     * -720 upward. For example, -90 gives 630 % 360 = 270, and 370 gives 10.
     */
    private float normalizeAngle(float angle){
        return ((angle + 720) % 360);
    }

    /**
     * Handler() binds to the looper of the thread that creates the activity, and updateTask runs
     * on that thread, where it updates views.
     */
    protected final Handler handler = new Handler();

    protected Runnable updateTask = new Runnable() {

        @Override
        public void run() {
            // A missing view or a paused state ends the loop here, since neither path reposts;
            // onResume starts it again.
            if (compassView == null) {
                return;
            }
            if(paused)
                return;

            if (azimuth != targetAzimuth || targetRoll != roll || targetPitch != pitch) {
                float move = targetAzimuth - azimuth;
                // Wraps the difference into [-180, 180] for the shortest turn. For example,
                // azimuth 350 and target 10 give -340, corrected to +20.
                if  (move > 180)
                    move -= 360;
                else if (move < -180)
                    move += 360;

                // The clamped step only selects the interpolation input; the full difference is applied
                float step = Math.abs(move) > 1f ? (move > 0 ? 1f : -1f) : move;
                // Each tick closes a fixed fraction of the remaining gap: getInterpolation of 0.3
                // or 0.4, which is 0.09 or 0.16 under AccelerateInterpolator's default t² curve. A
                // 20° gap at 0.09 shrinks by 1.8°, so the angle approaches its target
                // geometrically.
                float newPosition = azimuth + move * interpolator.getInterpolation(Math.abs(step) > 1f ? 0.4f : 0.3f);
                azimuth = normalizeAngle(newPosition);
                
                move = targetPitch - pitch;
                step = Math.abs(move) > 1f ? (move > 0 ? 1f : -1f) : move;
                newPosition = pitch + move * interpolator.getInterpolation(Math.abs(step) > 1f ? 0.4f : 0.3f);
                pitch = newPosition;
                
                move = targetRoll - roll;
                step = Math.abs(move) > 1f ? (move > 0 ? 1f : -1f) : move;
                newPosition = roll + move * interpolator.getInterpolation(Math.abs(step) > 1f ? 0.4f : 0.3f);
                roll = newPosition;

                // azimuth holds the negated sensor angle in [0, 360), so 360 minus it restores the
                // bearing. A sensor azimuth of 90 is stored as 270 and shown as 90° E; azimuth 0
                // shows as 360, which is in the N range.
                int heading = (int) Math.abs(azimuth-360);
                headingText.setText(heading + "°");
                // The eight ranges are disjoint and cover 0 to 360, so exactly one label is
                // appended; each if below is tested on its own.
                if(heading >= 335 || heading <= 22)
                    headingText.append(" N");
                    if(heading >= 293 && heading <= 334)
                        headingText.append(" NW");
                    if(heading >= 248 && heading <= 292)
                        headingText.append(" W");
                    if(heading >= 202 && heading <= 247)
                        headingText.append(" SW");
                    if(heading >= 158 && heading <= 201)
                        headingText.append(" S");
                    if(heading >= 112 && heading <= 157)
                        headingText.append(" SE");
                    if(heading >= 67 && heading <= 111)
                        headingText.append(" E");
                    if(heading >= 23 && heading <= 66)
                        headingText.append(" NE");

                compassView.updateOrientation(azimuth, pitch, roll);
            }
            // Reposts about every 20 ms, roughly 50 runs a second, even when the angles have
            // settled.
            handler.postDelayed(updateTask, 20);
        }
    };


}
