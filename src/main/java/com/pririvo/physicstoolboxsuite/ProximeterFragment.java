/*
 * Reports whether something is close to the proximity sensor by changing a status text and the
 * activity's background color, and offers two buttons that swap in PendulumFragment. onCreateView
 * looks up the sensor, checks the proximity feature and takes a proximity wake lock with a
 * timeout. onResume registers for sensor events, and onPause unregisters and releases the lock if
 * it is held. Each sensor event only compares the first reading with 0.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ProximeterFragment extends Fragment implements SensorEventListener {

    protected View rootView;
    private SensorManager sensorManager;
    TextView statusText;
    /**
     * This is replaced by a new lock object in onResume, so onPause releases whichever lock is
     * current.
     */
    private PowerManager.WakeLock wakeLock = null;
    private NumberFormat numberFormat = new DecimalFormat();
    /**
     * This holds the latest raw reading; only the value 0 is treated as near.
     */
    float proximityValue = 0;
    private Sensor proximitySensor;
    boolean hasProximitySensor;
    PowerManager powerManager = null;

    public ProximeterFragment() {
        // EMPTY CONSTRUCTOR
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_proximeter_main, container, false);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // This comes from the package feature list and is separate from the getDefaultSensor
        // lookup above, which returns null when no proximity sensor exists.
        hasProximitySensor = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
        powerManager = (PowerManager) getActivity().getSystemService(getActivity().POWER_SERVICE);
        // While held, this kind of lock turns the screen off when an object is near. The 60*1000L
        // timeout is 60000 ms, so the lock lapses by itself after one minute.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,"tag");
        wakeLock.acquire(60*1000L);

        statusText = rootView.findViewById(R.id.textView1);

        // Without the feature, only the dialog is shown and pendulumButton gets no listener; the
        // FAB below is wired either way.
        if (!hasProximitySensor) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.no_proximity));
            builder.setMessage(getString(R.string.device_no_proximity));
            builder.setPositiveButton("OK", null);
            builder.show();
        }
        else {
            Button pendulumButton = rootView.findViewById(R.id.pendulumButton);
            pendulumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //CALL PENDULUMfragment;
                    Fragment newPendulum = new PendulumFragment();

                    // The replace is not added to the back stack, so pressing back does not return
                    // to this fragment.
                    getFragmentManager().beginTransaction().replace(R.id.fragment_frame, newPendulum).commit();
                }
            });
        }

        FloatingActionButton fabPendulum = rootView.findViewById(R.id.fab);
        fabPendulum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //CALL PENDULUMfragment;
                Fragment newPendulum = new PendulumFragment();

                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, newPendulum).commit();
            }
        });

        // This repeats the dialog's message in the status text so it stays visible after the
        // dialog is dismissed.
        if (!hasProximitySensor)
            statusText.setText(getString(R.string.device_no_proximity));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering stops onSensorChanged, which calls getActivity() and touches views, while
        // the fragment is not in the foreground.
        sensorManager.unregisterListener(this);

        // The timed acquire may already have run out after 60 s, so the lock is released only if
        // it is still held.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);

        // This creates a fresh lock object, which is not held when it is created.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,"tag");
        if (wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock.acquire(60*1000L);
        }

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        proximityValue = event.values[0];
        // The comparison is exact: any nonzero reading, such as a sensor's far value, takes the
        // else branch.
        if (proximityValue == 0)
        {
            statusText.setText(R.string.object_near_proximity);
            statusText.setTextColor(Color.WHITE);

            // The layout is looked up in the activity's view tree on every event, not in rootView.
            RelativeLayout relativeLayout = getActivity().findViewById(R.id.relative);
            relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_primary));
        }
    else {
        statusText.setText(R.string.no_object_near);
        statusText.setTextColor(Color.WHITE);

        RelativeLayout relativeLayout = getActivity().findViewById(R.id.relative);
        relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.proximeterBackground));
        }

    }
}
