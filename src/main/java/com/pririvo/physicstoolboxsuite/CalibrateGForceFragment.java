/*
 * Lets the user measure and store accelerometer offsets. Readings stream into the raw fields, and
 * a button waits 3.2 seconds before turning the latest reading into g and taking gravity off z. It
 * then asks for confirmation before saving. The listener is registered in onCreate at the fastest
 * rate and removed in onDestroy, so the raw fields track the newest sample while the screen
 * exists. Confirmed offsets go to the default shared preferences under offsetx, offsety and
 * offsetz. A second button writes zeros under the same keys, and both save paths close the screen.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

public class CalibrateGForceFragment extends AppCompatActivity implements SensorEventListener {
    Sensor sensor;
    private SensorManager sensorManager;
    boolean calibrating = false;
    Handler handler;
    /**
     * Counts calibrate presses; it only decides whether onBackPressed clears pending callbacks.
     */
    int calibrationStarts;
    float offsetY;
    float offsetX;
    float offsetZ;
    /**
     * Raw fields are in m/s², overwritten by every sensor event, and stay 0 until the first event
     * arrives.
     */
    float rawAccelX;
    float rawAccelY;
    float rawAccelZ;

    @Override
    public void onBackPressed() {
        // A nonzero count means the click handler has already created the handler before posting.
        // Clearing it stops a pending results dialog from opening after the user leaves.
        if (calibrationStarts != 0) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the fastest-rate updates registered in onCreate so no events arrive after the
        // screen is gone.
        sensorManager.unregisterListener(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_calibrate_gforce);
        sensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The fastest rate keeps the raw fields close to current when the delayed task samples
        // them.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        //get references to shared preferenced of applications as whole
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Button calibrateButton = findViewById(R.id.calibratebutton);
        calibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibrationStarts++;
                Snackbar.make(findViewById(R.id.calibratebutton), R.string.calibration_started_dont_move, Snackbar.LENGTH_LONG).show();
                Toast.makeText(CalibrateGForceFragment.this, "" + getString(R.string.calibration_in_progress), Toast.LENGTH_SHORT).show();
                // The handler is created on the first press and reused, and each press posts its
                // own delayed task.
                if (handler == null) {
                    handler = new Handler();
                }
                // The task reads the single latest sample at that moment, not an average, so the
                // device must stay still when the delay ends.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // readings in g; at rest z still carries 1 g of gravity, which is removed
                        offsetX = (float) (rawAccelX / 9.8);
                        offsetY = (float) (rawAccelY / 9.8);
                        offsetZ = (float) (rawAccelZ / 9.8);
                        // Example: a device lying flat reads (0.49, 0, 9.8) m/s², which gives x =
                        // 0.05, y = 0 and z = 1.0, and then z = 0 after this step.
                        offsetZ--;
                        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(CalibrateGForceFragment.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        alertDialogBuilder.setTitle(R.string.calibration_complete);
                        alertDialogBuilder.setMessage(getApplicationContext().getString(R.string.offset_values) + " \n\nx: " + offsetX + "" + "\n\ny: " + offsetY + "" + "\n\nz: " + offsetZ);
                        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Offsets reach preferences only through this button. apply()
                                // writes asynchronously, and finish() then closes the screen.
                                final SharedPreferences.Editor editor = prefs.edit();
                                editor.putFloat("offsetx", offsetX);
                                editor.putFloat("offsety", offsetY);
                                editor.putFloat("offsetz", offsetZ);
                                editor.apply();
                                finish();
                            }
                        });
                        // Declining only dismisses the dialog; the computed offsets stay unsaved,
                        // and the user may calibrate again.
                        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialogBuilder.create().show();
                    }
                }, 3200);
                calibrating = false;
            }
        });
        Button zeroButton = findViewById(R.id.button2);
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroing disables the correction wherever these keys are read, without taking any
                // sensor reading.
                offsetX = 0;
                offsetY = 0;
                offsetZ = 0;
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat("offsetx", offsetX);
                editor.putFloat("offsety", offsetY);
                editor.putFloat("offsetz", offsetZ);
                editor.apply();
                finish();
                Toast.makeText(CalibrateGForceFragment.this,"Calibration offset values disabled", Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // Indexes 0, 1 and 2 are the device x, y and z axes.
        rawAccelX = values[0];
        rawAccelY = values[1];
        rawAccelZ = values[2];

    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}
