package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.DecimalFormat;

/**
 * Shows the x and y components of linear acceleration (gravity removed) as a vector on a
 * GaugeVector. The bottom bar switches to the graph views.
 */
public class LinearVectorFragment extends Fragment
        implements SensorEventListener{

    private SensorManager sensorManager;
    Sensor sensor;

    DecimalFormat format;
    float vectorX, vectorY;
    private GaugeVector gaugeView;

    public LinearVectorFragment () {

        format = new DecimalFormat("0.000");
    }

    @Override
    public View onCreateView(
            android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_linear_vector, container, false);

        gaugeView = rootView.findViewById(R.id.gauge_vector);

        sensorManager = (SensorManager) getActivity().getApplicationContext().
                getSystemService(Context.SENSOR_SERVICE);

        // Linear acceleration sensor
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        Button question = rootView.findViewById(R.id.question);
        question.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                AlertDialog.Builder description = new AlertDialog.Builder(getActivity(),
                        R.style.AppCompatAlertDialogStyle);
                description.setTitle(getResources().getString(R.string.info));
                description.setMessage(getResources().getString(R.string.linear_vector_description));
                description.setPositiveButton("OK", null);
                description.show();
            }
        });

        BottomNavigationView bottomNavigationView =
                rootView.findViewById(R.id.bottom_navigation);

        bottomNavigationView.setOnNavigationItemSelectedListener(

                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    public boolean onNavigationItemSelected(MenuItem item) {

                        switch (item.getItemId()) {

                            // Linear acceleration
                            case R.id.graph:

                                // Linear acceleration
                                // Create new fragment and transaction
                                Fragment linearFragment = new LinearAccelerationFragment();
                                // addToBackStack lets Back return to this vector view.
                                FragmentTransaction transactionLinear =
                                        getActivity().getSupportFragmentManager().beginTransaction();
                                // Replace whatever is in the fragment_container view with this fragment,
                                // and add the transaction to the back stack
                                transactionLinear.replace(R.id.fragment_frame, linearFragment);
                                transactionLinear.addToBackStack(null);

                                // Commit the transaction
                                transactionLinear.commit();

                                break;

                            // Multi-axis linear acceleration
                            case R.id.multichart:

                                // Create new fragment and transaction
                                Fragment multiLinearFragment = new MultiLinearGxyzFragment();
                                // This is also on the back stack, so Back returns here from the
                                // multi-axis view.
                                FragmentTransaction multiLinearTransaction =
                                        getActivity().getSupportFragmentManager().beginTransaction();
                                // Replace whatever is in the fragment_container view with this
                                // fragment, and add the transaction to the back stack
                                multiLinearTransaction.replace(R.id.fragment_frame, multiLinearFragment);
                                multiLinearTransaction.addToBackStack(null);

                                // Commit the transaction
                                multiLinearTransaction.commit();
                                break;
                        }

                        // Returning false tells BottomNavigationView not to mark the tapped item
                        // as selected.
                        return false;
                    }
                }
        );

        return rootView;
    }

    /**
     * Pairs with the registration in onResume, so no events are delivered while the fragment is
     * paused.
     */
    @Override
    public void onPause() {

        // Unregister this as a listener for the sensor
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * Registration happens here rather than in onCreateView, so each resume matches one unregister
     * in onPause.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Get updates from the linear acceleration sensor
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                SensorManager.SENSOR_DELAY_FASTEST);

        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .getBoolean("vector_data_display_linear", false);
    }

    /**
     * Values arrive in m/s². Only indexes 0 and 1 are used, and z is ignored.
     */
    public void onSensorChanged(SensorEvent event) {

        // The coordinate system of the values:
        // X is horizontal and points to the right
        // Y is vertical and points up
        // Z points towards you

        // Capture measurement values
        float acceleration [] = event.values;

        // Vector components
        vectorX = (acceleration[0])*-1;
        // Both axes are negated before drawing. A reading of x = 2.0, y = -1.5 reaches the gauge
        // as (-2.0, 1.5).
        vectorY = (acceleration[1])*-1;

        // Draw the vector
        gaugeView.setAcceleration(vectorX, vectorY);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
