/*
 * Measures and stores offsets for the linear acceleration sensor, using the same flow and layout
 * as the g-force calibration screen. Each event overwrites the raw fields, and a calibrate press
 * schedules a task 3.2 seconds later that copies the latest reading as the offsets. That task then
 * shows them in a dialog. Unlike the g-force screen, it does not divide by 9.8 or take off
 * gravity, so the offsets stay in the sensor's own m/s² units. Saving uses the keys offsetxl,
 * offsetyl and offsetzl, and the zero button also cancels any pending calibration task.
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

public class CalibrateLinearActivity extends AppCompatActivity implements SensorEventListener {
    Sensor sensor;
    private SensorManager sensorManager;
    Handler handler;
    /**
     * Only tested for zero in onBackPressed, where a nonzero value means the handler exists.
     */
    int calibrationStarts;

    /**
     * The offsets stay in m/s² because they are copied straight from the raw readings.
     */
    float linearOffsetX;
    float linearOffsetY;
    float linearOffsetZ;
    float rawLinearX;
    float rawLinearY;
    float rawLinearZ;

    @Override
    public void onBackPressed() {
        // Cancels a pending results dialog so it cannot open after the user backs out.
        if (calibrationStarts != 0) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the g-force layout, so both buttons are looked up by the same ids.
        setContentView(R.layout.fragment_calibrate_gforce);

        sensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        // Registers for linear acceleration at the fastest rate. onDestroy unregisters it.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_FASTEST);

        //get references to shared preferenced of applications as whole
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Button calibrateButton = findViewById(R.id.calibratebutton);
        calibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibrationStarts++;
                Snackbar.make(findViewById(R.id.calibratebutton), "Calibration started do not move device", Snackbar.LENGTH_LONG).show();
                Toast.makeText(CalibrateLinearActivity.this,"Calibration in progress",Toast.LENGTH_SHORT).show();

                // The handler is created on the first press and reused, and each press posts a
                // separate delayed task.
                if (handler == null) {
                    handler=new Handler();
                }
                handler.postDelayed(new Runnable(){
                    public void run(){
                        // Example: a still device reading (0.02, -0.01, 0.03) m/s² gets exactly
                        // those offsets, with no conversion.
                        linearOffsetX = rawLinearX;
                        linearOffsetY = rawLinearY;
                        linearOffsetZ = rawLinearZ;
                        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(CalibrateLinearActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        alertDialogBuilder.setTitle(R.string.calibration_complete);
                        alertDialogBuilder.setMessage(getApplicationContext().getString(R.string.offset_values) + " \n\nx: " + linearOffsetX + "" + "\n\ny: " + linearOffsetY + "" + "\n\nz: " + linearOffsetZ);
                        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {

                                // Only this button persists the offsets. apply() writes
                                // asynchronously before finish() closes the screen.
                                final SharedPreferences.Editor editor = prefs.edit();
                                editor.putFloat("offsetxl", linearOffsetX);
                                editor.putFloat("offsetyl", linearOffsetY);
                                editor.putFloat("offsetzl", linearOffsetZ);
                                editor.apply();
                                finish();
                            }
                        });

                        // Declining just dismisses the dialog and leaves preferences unchanged.
                        alertDialogBuilder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {

                            }
                        });

                        alertDialogBuilder.create().show();
                    }
                },3200);
            }
        });
        Button zeroButton = findViewById(R.id.button2);
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing pending tasks first stops a scheduled calibration dialog from opening
                // after the zeros are saved and the screen finishes.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                linearOffsetX = 0;
                linearOffsetY = 0;
                linearOffsetZ = 0;
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat("offsetxl", linearOffsetX);
                editor.putFloat("offsetyl", linearOffsetY);
                editor.putFloat("offsetzl", linearOffsetZ);
                editor.apply();
                finish();
                Toast.makeText(CalibrateLinearActivity.this,"Calibration offset values disabled", Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Stops sensor delivery and drops any pending calibration task when the activity is
        // destroyed.
        sensorManager.unregisterListener(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // Indexes 0 to 2 are the device x, y and z axes.
        rawLinearX = values[0];
        rawLinearY = values[1];
        rawLinearZ = values[2];
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}
