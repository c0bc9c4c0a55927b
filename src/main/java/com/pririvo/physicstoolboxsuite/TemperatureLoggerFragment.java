/*
 * Displays live ambient temperature readings and, on request, logs them to a CSV file that the
 * user then names and shares. onCreateView wires a record button and a pause button. onResume
 * registers the fragment as sensor listener and reloads unit and display settings. onSensorChanged
 * formats each reading, shows it and, while recording, buffers time/value rows that are written in
 * batches. The fields recordState and pauseState are shared by all of these: a record press moves
 * recording from 0 to 1 (start) and 1 to 2 (stop), and rows are buffered only while pauseState is
 * 0.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 */
public class TemperatureLoggerFragment extends Fragment implements SensorEventListener {
    /**
     * Opened when recording starts; onSensorChanged appends batches to it, and it is closed on
     * stop or in onDestroy.
     */
    private BufferedWriter logWriter;
    private boolean commaPref;

    public TemperatureLoggerFragment() {
        // Required empty public constructor
    }

    TextView temperatureView;
    /**
     * Two-decimal format used both for display and for logged values, e.g. 21.456 becomes 21.46.
     */
    DecimalFormat valueFormat = new DecimalFormat("0.00");
    private SensorManager sensorManager;
    Sensor tempSensor;

    char decimalSeparator;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_thermometer_digital, container, false);
        viewCreatedTime = SystemClock.uptimeMillis();
        // Creates the app folder under external storage up front so later file paths point into an
        // existing directory; mkdir creates only this last level.
        File appDir = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
        if (!appDir.exists()) appDir.mkdir();
        temperatureView = rootView.findViewById(R.id.tv_total);
        temperatureView.setTextColor(Color.WHITE);

        final ImageButton pauseButton = rootView.findViewById(R.id.bt_pause);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext().getApplicationContext());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        gaussEnabled = settings.getBoolean("gauss", true);
        useLocalTime = settings.getBoolean("checkboxPrefLocal", false);
        // The current field value serves as the fallback when no orientation is stored.
        savedOrientation = prefs.getInt("orientation", savedOrientation);
        sensorManager = (SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        tempSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

        final FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On API 23 and above, a missing permission brings up an explanation dialog, which
                // does not block. The check below therefore sees the state before the user
                // answers, so a press without permission leaves recordState unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();

                }
                if ((getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

                    File appDir = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
                    if (!appDir.exists())
                        appDir.mkdir();
                    // Each granted press advances the cycle: 0 to 1 starts recording, 1 to 2 stops
                    // it, and the stop branch then sets it back to 0.
                    recordState++;

                }
                // Refreshes csvSeparator and useLocalTime before the header and rows are built.
                loadPreferences();
                // Every session writes to this same fixed name, and FileWriter truncates it. A
                // previous log therefore survives only if it was renamed through the naming
                // dialog.
                final File logFile = new File(storageDir + "/PhysicsToolboxSuite/" + "light_sensor_log" + ".csv");
                //Start recording data is recordState == 1
                if (recordState == 1) {
                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show();
                    // Wall-clock start time, from which onSensorChanged derives each row's elapsed
                    // seconds.
                    recordStartTime = System.currentTimeMillis();
                    try {
                        logWriter = new BufferedWriter(new FileWriter(storageDir + "/PhysicsToolboxSuite/" + "light_sensor_log" + ".csv"));
                        // The header uses the same separator as the data rows, e.g.
                        // "time,Temperature" when the locale uses a dot decimal.
                        logWriter.write("time" + csvSeparator + "Temperature\n");

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // On failure the writer is dropped and recordState reset to 0, so the next
                        // press tries to start again.
                        logWriter = null;
                        recordState = 0;
                        return;
                    }
                    fab.setImageResource(R.drawable.ic_action_av_stop);

                }
                //Stop recording data if recordState == 2
                if (recordState == 2) {
                    Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();
                    // Captured before the buffer is cleared below; this string becomes the share
                    // text.
                    final String sharedText = logBuffer.toString();

                    try {
                        StringBuilder sb = new StringBuilder();
                        // Rows still waiting for a batch write (fewer than 100 samples) are
                        // written out before the file is closed.
                        for (String s : logBuffer) {
                            sb.append(s);
                        }
                        logWriter.append(sb.toString());
                        logWriter.flush();
                        logWriter.close();
                        logBuffer.clear();
                        recordState = 0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(),
                            android.R.style.Theme_Holo_Dialog);

                    AlertDialog.Builder alertDialog2 =
                            new AlertDialog.Builder(getActivity(),
                                    android.R.style.Theme_Material_Dialog_Alert);

                    alertDialog2.setTitle(getString(R.string.file_name));

// Set an EditText view to get user input
                    final EditText input = new EditText(getActivity().getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    alertDialog2.setView(input);

                    alertDialog2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            fileName = input.getText().toString();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("fileName", fileName);
                            editor.apply();

                            final File namedFile = new File(storageDir + "/PhysicsToolboxSuite/" + fileName + ".csv");

                            // If the rename fails, nothing is shared and no saved message appears.
                            boolean success = logFile.renameTo(namedFile);
                            if (!success) {
                                System.out.println("File was not successfully renamed");
                                return;
                            }
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The share carries both the text and a content URI for the renamed
                            // file, and grants the receiving app read access to it.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.example.physicstoolboxsuite.provider", namedFile));
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_file_using)));
                            View.OnClickListener dismissListener =
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    };
                            // An indefinite snackbar stays until its action is pressed; the empty
                            // listener relies on the action's own dismissal.
                            Snackbar.make(getView(), getString(R.string.file_saved) + " " + Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/" + fileName + ".csv", Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getString(R.string.dismiss), dismissListener).show();

                        }
                    });

                    // show() does not wait for OK, so the reset below runs at once while the
                    // rename and share happen later in the OK handler.
                    alertDialog2.show();

                    fab.setImageResource(R.drawable.ic_action_add);
                    recordState = 0;
                    logBuffer.clear();
                    // A paused session is unpaused, so the next recording starts with live
                    // readings and the pause icon restored.
                    if (pauseState == 1) pauseButton.setImageResource(R.drawable.ic_av_pause);
                    pauseState = 0;

                }


            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pauseState moves 0 to 1 (paused) and then to 2. The value 2 is folded straight
                // back to 0, so between clicks it is only 0 or 1.
                pauseState++;
                if (pauseState == 1) {
                    pauseButton.setImageResource(R.drawable.ic_av_play_arrow);
                    pauseStartTime = SystemClock.uptimeMillis();
                    if (recordState == 1)
                        Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG).show();
                }
                //Resume/Unpause sampling
                if (pauseState == 2) {
                    pauseButton.setImageResource(R.drawable.ic_av_pause);
                    pauseState = 0;
                    resumeTime = SystemClock.uptimeMillis();

                    // Adds each pause length in ms. For example, pausing at 10,000 and resuming at
                    // 13,500 adds 3,500, giving totalPausedSeconds 3 if there were no earlier
                    // pauses.
                    totalPausedTime = totalPausedTime + (resumeTime - pauseStartTime);
                    totalPausedSeconds = totalPausedTime / 1000;
                    pauseStartTime = 0L;
                    resumeTime = 0L;
                    if (recordState == 1)
                        Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG).show();
                }

            }
        });


        return rootView;
    }

    public void onPause() {
        // While recording, the listener stays registered after the fragment pauses, so logging
        // continues in the background; otherwise readings stop until onResume.
        if (recordState != 1) {
            sensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        // Rows still buffered are appended, and close flushes them. A recording in progress at
        // destruction is kept under the fixed file name, without the naming or share step.
        if (recordState == 1 && logWriter != null) {
            try {
                for (String row : logBuffer) {
                    logWriter.append(row);
                }
                logWriter.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
            recordState = 0;
        }
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        // Looks the sensor up again rather than using tempSensor; at the fastest rate,
        // onSensorChanged may fire many times a second.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE), SensorManager.SENSOR_DELAY_FASTEST);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        gaussEnabled = settings.getBoolean("gauss", true);
        showGraph = settings.getBoolean("grapht", true);

        boolean keepScreenOn;
        keepScreenOn = settings.getBoolean("screen_on", false);
        if (keepScreenOn) {
            (getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            (getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // When the graph preference is on (default true), content_frame is replaced with a
        // ThermometerFragment on every resume.
        if (showGraph) {
            final ThermometerFragment thermometerFragment = new ThermometerFragment();
            getFragmentManager().beginTransaction().replace(R.id.content_frame, thermometerFragment).commit();
        }

        // onSensorChanged checks only kelvinUnit and fahrenheitUnit; with both false, readings
        // stay in °C.
        kelvinUnit = settings.getBoolean("kelvin", false);
        fahrenheitUnit = settings.getBoolean("farenheit", false);
        celsiusUnit = settings.getBoolean("celcius", false);
        useLocalTime = settings.getBoolean("checkboxPrefLocal", false);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        // values[0] is the ambient temperature in degrees Celsius; convertedValue starts as that
        // value and changes only in the unit branches below.
        float celsius = convertedValue = event.values[0];
        unitSuffix = "°C";
        if (kelvinUnit) {
            unitSuffix = "K";
            // Example: 25 °C becomes 298.15 K.
            convertedValue = (float) (celsius + 273.15);
        }
        if (fahrenheitUnit) {
            unitSuffix = "°F";
            // Example: 25 °C gives 25 × 1.8 = 45, plus 32 = 77 °F.
            convertedValue = (float) (convertedValue * 1.8);
            convertedValue = convertedValue + 32.0F;
        }

        formattedValue = valueFormat.format(convertedValue);
        // While paused, the display keeps the last shown value even though readings keep arriving.
        if (pauseState != 1)

            temperatureView.setText(formattedValue + " " + unitSuffix);


        // Elapsed-time mode adds two entries per sample. For example, 1,234 ms after the start
        // gives "1.234" plus the separator, then the value plus a newline, such as "21.46\n".
        if (recordState == 1 && pauseState == 0 && sampleOffset >= 0 && !useLocalTime) {
            elapsedSeconds = System.currentTimeMillis() - recordStartTime;
            elapsedSeconds = elapsedSeconds / 1000;


            elapsedText = elapsedFormat.format(elapsedSeconds);
            logBuffer.add(elapsedText + csvSeparator);


            logBuffer.add(formattedValue + "\n");
            pendingSampleCount++;
        }
        if (recordState == 1 && pauseState == 0 && sampleOffset >= 0 && useLocalTime) {
            // Local-time mode stamps rows with the time of day instead, as hours, minutes, seconds
            // and milliseconds separated by colons.
            String formattedTime = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
            logBuffer.add(formattedTime + csvSeparator);
            logBuffer.add(formattedValue + "\n");
            pendingSampleCount++;
        }
        // Every 100 samples (200 list entries), the buffer is joined, appended to the writer and
        // cleared; the BufferedWriter decides when bytes reach the file.
        if (pendingSampleCount == 100) {
            StringBuilder sb = new StringBuilder();
            for (String s : logBuffer) {
                sb.append(s);
            }
            try {
                logWriter.append(sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            pendingSampleCount = 0;
            logBuffer.clear();
        }

    }

    /**
     * Shows an explanation dialog only when the permission is missing; pressing OK starts the
     * system request with request code 1.
     */
    public void requestStoragePermission() {

        if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.permission_required));
            builder.setMessage(R.string.write_file_permission);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            });
            builder.show();
        }
    }


    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    private void loadPreferences() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();
        // Picks a CSV separator different from the locale's decimal mark: a comma decimal gives
        // ";" and a dot gives ",". Any other mark keeps the previous separator, initially ",".
        if (decimalSeparator == ',') {
            csvSeparator = ";";
        }
        if (decimalSeparator == '.') {
            csvSeparator = ",";
        }
        commaPref = prefs.getBoolean("comma", true);
        useLocalTime = prefs.getBoolean("checkboxPrefLocal", false);

    }

    String unitSuffix;
    boolean kelvinUnit;
    boolean fahrenheitUnit;
    boolean celsiusUnit;
    /**
     * Milliseconds since the epoch, held as a double so dividing the elapsed time by 1000 keeps
     * the fraction.
     */
    double recordStartTime = 0;
    double pendingTime = 0;
    /**
     * 0 means running and 1 means paused; onSensorChanged uses it to freeze the display and skip
     * logging.
     */
    public int pauseState = 0;
    private float lastValue = 0.0f;
    private float offsetValue = 0.0f;
    String formattedValue;
    private float convertedValue = 0.0f;
    double elapsedSeconds = 0;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    double sampleOffset;
    boolean gaussEnabled;
    boolean showGraph;
    String csvSeparator = ",";
    DecimalFormat elapsedFormat = new DecimalFormat("0.000");
    /**
     * Holds alternating time-plus-separator and value-plus-newline strings until the next batch
     * write.
     */
    ArrayList<String> logBuffer = new ArrayList<String>();
    String elapsedText;
    private String fileName = "";
    long pauseStartTime = 0L;
    long resumeTime = 0L;
    long totalPausedSeconds = 0L;
    long totalPausedTime = 0L;
    /**
     * Counts samples added since the last batch write; reaching 100 triggers the write.
     */
    private int pendingSampleCount = 0;
    /**
     * 0 means idle and 1 means recording; the value 2 exists only briefly inside the record button
     * handler.
     */
    int recordState = 0;
    String decimalPattern = "(\\d+),(\\d+)";
    long viewCreatedTime;
    boolean useLocalTime;
    /**
     * Base directory for the log file paths, read once when the fragment instance is created.
     */
    File storageDir = Environment.getExternalStorageDirectory();
    int retryCount = 0;
    int savedOrientation = 0;
}
