/*
 * Reads the accelerometer, passes the raw x and y values to the GaugeVector view, and converts all
 * three axes to units of g for optional text output. A button toggles showProportions, which
 * decides on every sensor event whether the component and magnitude labels are filled or blanked.
 * The bottom navigation replaces this fragment with one of two accelerometer fragments, adding the
 * change to the back stack. Sensor events arrive only between onResume, which registers the
 * listener, and onPause, which unregisters it.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.DecimalFormat;

public class VectorGaugeFragment extends Fragment implements SensorEventListener {

    private SensorManager sensorManager;
    private GaugeVector gaugeView;
    Sensor accelerometer;
    TextView xText;
    TextView yText;
    TextView zText;
    TextView totalText;
    /**
     * The pattern gives three decimals, so 0.12345 becomes "0.123" and 1 becomes "1.000".
     */
    DecimalFormat formatter = new DecimalFormat("0.000");
    /**
     * This starts false, so the labels stay blank until the button is first pressed.
     */
    boolean showProportions;
    float gx;
    float gy;
    float gz;
    /**
     * This is the magnitude of the g vector from the latest event, in g.
     */
    double totalG;
    /**
     * The label is read once here and reused as the prefix of the total line on every event.
     */
    String totalLabel;

    public VectorGaugeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_vector_gauge2, container, false);

        gaugeView = rootView.findViewById(R.id.gauge_vector);

        BottomNavigationView bottomNavigationView = rootView.findViewById(R.id.bottom_navigation);

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {

                        // Ids other than graph and multichart fall through and do nothing.
                        switch (item.getItemId()) {
                            case R.id.graph: {

                                AccelerometerFragment accelerometerFragment = new AccelerometerFragment();

                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                                fragmentTransaction.replace(R.id.fragment_frame, accelerometerFragment);
                                // Adding the change to the back stack lets back return to this
                                // gauge.
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                                break;
                            }

                            case R.id.multichart: {

                                AccelerometerFragment2 accelerometerFragment2 = new AccelerometerFragment2();

                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                                fragmentTransaction.replace(R.id.fragment_frame, accelerometerFragment2);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                                break;
                            }
                        }

                        // Returning false tells BottomNavigationView not to mark the tapped item
                        // as selected.
                        return false;
                    }
                }
        );

        // The sensor service is taken from the application context rather than directly from the
        // activity.
        sensorManager = (SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        xText = rootView.findViewById(R.id.x_values);
        yText = rootView.findViewById(R.id.y_values);
        zText = rootView.findViewById(R.id.z_values);
        totalText = rootView.findViewById(R.id.total);
        totalLabel = getResources().getString(R.string.total);

        final Button proportionsButton = rootView.findViewById(R.id.proportions);
        proportionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag and sets the button text to the action that the next tap
                // will perform.
                if (!showProportions) {
                    showProportions = true;
                    proportionsButton.setText(R.string.hide_components);
                }
                else {
                    showProportions = false;
                    proportionsButton.setText(R.string.show_proportions);
                }

            }
        });

        Button question = rootView.findViewById(R.id.question);
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getResources().getString(R.string.info));
                builder.setMessage(getResources().getString(R.string.gforce_vector_description));
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        // The listener is unregistered before super.onPause so that no event updates the views
        // after pausing.
        sensorManager.unregisterListener(this);
        super.onPause();

    }

    @Override
    public void onResume() {

        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        preferences.getBoolean("vector_data_display_gforce", false);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // The gauge gets the raw readings, in the sensor's units, before they are divided by 9.8;
        // z is not passed to it.
        gaugeView.setAcceleration(event.values[0], event.values[1]);

        // Acceleration in units of g
        gx = (float)(event.values[0]/9.8);
        // Dividing by 9.8 maps a reading of 4.9 to 0.500 g.
        gy = (float)(event.values[1]/9.8);
        gz = (float)(event.values[2]/9.8);

        final String gxText = formatter.format(gx);
        final String gyText = formatter.format(gy);
        final String gzText = formatter.format(gz);

        // Magnitude: components (0.6, 0.8, 0) give 1.000, and a device lying flat with gz near 1
        // also gives about 1.000.
        totalG = Math.sqrt(gx*gx + gy*gy + gz*gz);

        final String totalGText = formatter.format(totalG);

        // All values are still computed when hidden; the flag only chooses whether the labels are
        // written or blanked.
        if (showProportions) {
            xText.setText("x: " + gxText + " ");
            yText.setText("y: " + gyText + " ");
            zText.setText("z: " + gzText + " ");
            totalText.setText(totalLabel + ": " + totalGText + " ");
        }
        else {
            // The x label is set to an empty string, while the other three labels get a single
            // space.
            xText.setText("");
            yText.setText(" ");
            zText.setText(" ");
            totalText.setText(" ");
        }
    }
}
