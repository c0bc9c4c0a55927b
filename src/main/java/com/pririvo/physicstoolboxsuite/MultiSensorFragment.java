/*
 * Shows a checkbox for each device sensor, the microphone and GPS, and records the checked ones to
 * a CSV file when the floating button is pressed. Sensor, location and microphone callbacks keep
 * the latest reading of each source in fields. writeSensorRow turns those fields into one row,
 * either on every sensor event or once a second in normal mode, and buffers it in rows. Rows are
 * appended to the writer every 50 rows, and the remainder when recording stops; the file is then
 * renamed and shared. onResume registers the listeners and starts the microphone, onPause releases
 * them, and a background thread refreshes the dB level every 300 ms through the handler.
 */
package com.pririvo.physicstoolboxsuite;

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
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MultiSensorFragment extends Fragment implements LocationListener,  SensorEventListener {

    boolean activeFlag=true, unusedFlagQ=false;
    boolean hasBarometer, hasGps, hasMicrophone, hasGyroscope, hasProximity, hasLight, hasCompass;
    boolean useLocalTime, hasHygrometer, hasThermometer;
    /**
     * Decimal separator of the default locale. loadPreferences uses it to choose listSeparator;
     * onCreateView reads it again the same way.
     */
    char decimalSeparator;
    double recordingStarted;
    /**
     * Seconds since recordStartMillis, recomputed for every row that uses relative time.
     */
    double elapsedSeconds;
    /**
     * Latest raw accelerometer and magnetic event arrays, kept in m/s² and microtesla rather than
     * g so writeSensorRow can pass them to SensorManager.getRotationMatrix. Both stay null until
     * the first matching event arrives while the matching record flag is set.
     */
    float[] magneticValues, accelerometerValues;
    TextView accelerometerText;
    TextView linearText;
    TextView hygrometerText;
    TextView statusText;
    /**
     * Created by onResume only in normal mode, to call writeSensorRow once a second. It is
     * interrupted by onStop and before a replacement is started.
     */
    Thread sensorThread;
    /**
     * Posts updateRunnable every 300 ms. onDestroyView sets this field to null.
     */
    Thread pollThread;
    long startUptime;
    /**
     * Wall-clock milliseconds at the moment recording started; the relative time column is
     * measured from it.
     */
    double recordStartMillis;
    String timeText;
    /**
     * Microphone recorder, used only for its peak amplitude readings. It is null whenever it is
     * not running, and both startRecorder and stopRecorder test for that.
     */
    MediaRecorder recorder;
    /**
     * Latest microphone level in dB, written into the Gain column of each row and refreshed by
     * updateAmplitudeDb. The initializer runs soundDb during construction while recorder is still
     * null, so getAmplitude feeds 0 into the shared average; if that average is 0, Math.log10
     * gives negative infinity.
     */
    private float amplitudeDb = (float) (soundDb(0.00911881965) -40);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    InputMethodManager inputMethodManager;
    /**
     * Last fix delivered to onLocationChanged. These stay 0 until the first fix arrives, so early
     * rows show zeros.
     */
    double latitude = 0, longitude = 0, speed = 0;
    /**
     * Orientation angles in degrees and their text form. The texts start null and keep their
     * previous value whenever no rotation matrix can be computed, so rows written before the first
     * success contain the text null.
     */
    float azimuthDegrees, pitchDegrees, rollDegrees;
    String azimuthText, pitchText, rollText;
    boolean unusedFlagB=false, unusedFlagC=false, unusedFlagD=false, unusedFlagE=false;
    boolean unusedFlagF=false, unusedFlagG=false, unusedFlagH=false, unusedFlagI=false;
    boolean unusedFlagJ=false, unusedFlagK=false, unusedFlagL=false, unusedFlagM=false;
    boolean unusedFlagN=false, unusedFlagO=false, unusedFlagP=false, unusedFlagQU=false;
    boolean unusedFlagR=false, unusedFlagS=false, unusedFlagT=false, unusedFlagU=false;
    boolean unusedFlagV=false, unusedFlagW=false, unusedFlagX=false, unusedFlagY=false;
    boolean unusedFlagZ=false;
    boolean unusedFlagLowerA0=false,unusedFlagLowerB0=false,unusedFlagLowerC0=false;
    boolean unusedFlagLowerD0=false,unusedFlagLowerE0 =false,unusedFlagLowerF0=false;
    boolean unusedFlagLowerG0=false,unusedFlagLowerH0 =false,unusedFlagLowerI0=false;
    boolean unusedFlagLowerJ0=false,unusedFlagLowerK0 =false,unusedFlagLowerL0=false;
    boolean unusedFlagLowerM0=false,unusedFlagLowerN0 =false,unusedFlagLowerO0=false;
    boolean unusedFlagLowerP0=false,unusedFlagLowerQ0 =false,unusedFlagLowerR0=false;
    boolean unusedFlagLowerS0=false,unusedFlagLowerT0 =false,unusedFlagLowerU0=false;
    boolean unusedFlagLowerV0=false,unusedFlagLowerW0 =false,unusedFlagLowerX0=false;
    boolean unusedFlagLowerY0=false,unusedFlagLowerZ0 =false;
    boolean unusedFlagA0=false,unusedFlagB0=false,unusedFlagC0=false,unusedFlagD0=false;
    boolean unusedFlagE0=false,unusedFlagF0=false,unusedFlagG0=false,unusedFlagH0=false;
    boolean unusedFlagI0=false,unusedFlagJ0=false,unusedFlagK0=false,unusedFlagL0=false;
    boolean unusedFlagM0=false,unusedFlagN0=false,unusedFlagO0=false,unusedFlagP0=false;
    boolean unusedFlagQ0=false,unusedFlagR0=false,unusedFlagS0=false;
    /**
     * Precision per column group: three decimals for orientation angles, four for most readings
     * and the relative time, eight for GPS coordinates and speed.
     */
    DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");
    DecimalFormat fourDecimalFormat = new DecimalFormat("0.0000");
    DecimalFormat eightDecimalFormat = new DecimalFormat("0.00000000");
    String decimalCommaPattern = "(\\d+),(\\d+)";
    /**
     * CSV column separator. It is ',' by default and ';' when the locale writes decimals with a
     * comma, so a value such as 1,5 does not split a cell.
     */
    String listSeparator = ",";
    private boolean useCommaDecimal;
    /**
     * recordingState is 0 while idle and 1 while recording. A button press that would raise it to
     * 2 runs the stop branch, which puts it back to 0.
     */
    int unusedCounterV1 = 0, recordingState=0;
    File storageDir = Environment.getExternalStorageDirectory();
    /**
     * All three managers come from the same SENSOR_SERVICE lookup.
     */
    private SensorManager sensorManager;
    private SensorManager linearSensorManager;
    private SensorManager gyroSensorManager;
    /**
     * Accelerometer readings converted to g. The other fields below hold the raw SI values from
     * the events.
     */
    private double accelX = 0, accelY = 0, accelZ = 0;
    private double gyroX = 0, gyroY = 0, gyroZ = 0;
    private double magneticX = 0, magneticY = 0, magneticZ = 0;
    private double pressure = 0;
    private double linearX = 0, linearY = 0, linearZ = 0;
    private double light = 0;
    private double hygrometerValue = 0;
    private double thermometerValue = 0;
    /**
     * Static, so the average is shared by every instance and carries over a fragment restart; a
     * new fragment's average starts from the previous one's value.
     */
    private static double smoothedAmplitude = 0;
    /**
     * Pending CSV cells, each already ending in listSeparator, with a "\n" cell ending each row.
     * They are appended to csvWriter every 50 rows, and on stop or destroy.
     */
    ArrayList<String> rows = new ArrayList<String>();
    /**
     * Opened when recording starts; closed by the stop branch or by onDestroy.
     */
    private BufferedWriter csvWriter;
    /**
     * Defaults to a timestamp taken when recording starts; replaced by the name the user enters in
     * the save dialog.
     */
    private String fileName = "";
    long unusedTimeT1=0, unusedTimeU1=0, unusedTimeV1=0, unusedTimeW1=0;
    /**
     * Rows added to rows since the last append to csvWriter.
     */
    private int rowCount = 0;
    /**
     * Sampling preferences. Only normalMode changes behaviour in this class: listeners get a 1000
     * microsecond period, and rows come from a once-a-second thread rather than from every event.
     */
    private boolean fastestMode, gameMode, uiMode, normalMode;
    int unusedCounterZ1 = 0;
    /**
     * One flag per checkbox, set from the click listeners and cleared in onCreateView for absent
     * hardware. onSensorChanged stores a sensor's values only while its flag is set. The header
     * and each row include a column group only for the flags set at that moment, so columns line
     * up with the header only while the flags stay as they were when it was written.
     */
    boolean recordAmplitude, recordGForce, recordGyro, recordBarometer, recordLight, recordHygrometer, recordThermometer, recordMagnetometer, recordGps, recordOrientation, recordLinearAccel;
    boolean unusedFlagN2=false, unusedFlagO2=false, unusedFlagP2=false, unusedFlagQ2=false;

    /**
     * Posted by pollThread every 300 ms; runs the dB refresh on the handler's thread.
     */
    final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateAmplitudeDb();
        }};

    /**
     * Bound to the looper of the thread that constructs the fragment, so updateAmplitudeDb runs
     * there rather than on pollThread.
     */
    final Handler handler = new Handler();


    /**
     * Called before every button action and in onResume, so a locale or settings change takes
     * effect at the next recording. A decimal separator other than ',' or '.' leaves listSeparator
     * as it was.
     */
    private void loadPreferences() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();
        if (decimalSeparator == ',') {
            listSeparator = ";";
        }
        if (decimalSeparator == '.') {
            listSeparator = ",";
        }
        // Missing keys default to comma on, local time off, and fastest mode on.
        useCommaDecimal = preferences.getBoolean("comma", true);
        useLocalTime = preferences.getBoolean("checkboxPrefLocal", false);
        fastestMode = preferences.getBoolean("fastest", true);
        gameMode = preferences.getBoolean("game", false);
        uiMode = preferences.getBoolean("ui", false);
        normalMode = preferences.getBoolean("normal", false);

    }

    /**
     * Swaps a fresh instance into fragment_frame, then stops the recorder. It is used when
     * startRecorder throws IllegalStateException. The transaction commit is scheduled, so
     * stopRecorder runs before the replacement takes effect.
     */
    private void restartFragment()
    {
        Fragment fragment;
        fragment = new MultiSensorFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_frame, fragment)
                .commit();
        stopRecorder();
    }

    /**
     * MediaRecorder.getMaxAmplitude reports the peak absolute sample since its previous call, so
     * each call covers the interval since the last one. Returns 0 when no recorder is running.
     */
    public double getAmplitude() {
        if (recorder != null)
            return (recorder.getMaxAmplitude());
        else
            return 0;

    }
    /**
     * Exponential moving average with weight 0.6 on the new peak. Example: a previous value of
     * 1000 and a new peak of 2000 give 0.6*2000 + 0.4*1000 = 1600. Each call also consumes one
     * getMaxAmplitude interval.
     */
    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        double ALPHA = 0.6;
        smoothedAmplitude = ALPHA * (amp) + (1.0 - ALPHA) * smoothedAmplitude;
        return smoothedAmplitude;
    }


    /**
     * Inflates the layout, starts the amplitude poll thread, and disables the checkbox of each
     * missing sensor. It also ties each checkbox to its record flag and installs the start/stop
     * handler on the floating button. Sensor listeners are registered later, in onResume.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_multi, container, false);
        statusText = view.findViewById(R.id.textView11);
        accelerometerText = view.findViewById(R.id.accelerometer_values_textView);
        accelerometerText.setTextColor(Color.WHITE);
        linearText = view.findViewById(R.id.linearTextview);
        linearText.setTextColor(Color.WHITE);
        hygrometerText = view.findViewById(R.id.hygrometerTextView);     hygrometerText.setTextColor(Color.WHITE);
        Locale.getDefault();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();
        startUptime = SystemClock.uptimeMillis();
        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(
                        getActivity().getApplicationContext());
        useLocalTime = preferences.getBoolean("checkboxPrefLocal", false);



        // The loop ends once pollThread no longer refers to this thread. An interrupt during
        // sleep is swallowed and the loop keeps posting.
        if (pollThread == null) {
            pollThread = new Thread() {
                public void run() {

                    //noinspection InfiniteLoopStatement
                    while (pollThread == this) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {

                        }
                        handler.post(updateRunnable);
                    }
                }
            };
            pollThread.start();
            Log.d("Noise", "start runner()");
        }

        // Most sensor presence comes from declared system features. Hygrometer and thermometer
        // presence comes from the sensor list scanned below.
        PackageManager pm = getActivity().getPackageManager();
        hasBarometer = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER);
        hasGyroscope = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        hasProximity = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
        hasLight = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
        hasCompass = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        hasGps = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        hasMicrophone = pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        // Both are reset before the scan, so only the current sensor list can set them.
        hasHygrometer = false;
        hasThermometer = false;

        sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        linearSensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        gyroSensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        // A hygrometer is considered present if a relative-humidity sensor is listed, and a
        // thermometer if an ambient-temperature sensor is listed. Each result enables or disables
        // its own checkbox.
        List<Sensor> allSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for(int i = 0;i<allSensors.size();i++)
        {if (allSensors.get(i).getType() == (Sensor.TYPE_RELATIVE_HUMIDITY))
        {hasHygrometer = true;}
        if (allSensors.get(i).getType() == (Sensor.TYPE_AMBIENT_TEMPERATURE))
        {hasThermometer = true;}}
        // A missing sensor gets its checkbox unchecked and disabled, its flag cleared, and a label
        // saying it is not available. The other sensors below follow the same pattern.
        if (!hasHygrometer) {
            CheckBox hygrometer = view.findViewById(R.id.checkBox9);
            recordHygrometer = false;
            hygrometer.setChecked(false);
            hygrometer.setEnabled(false);
            String sensor_error = getString(R.string.hygrometer) + "   - "+ getString(R.string.sensor_not_available);
            hygrometer.setText(sensor_error);
        }
        if (!hasThermometer) {
            recordThermometer = false;
            CheckBox thermometer = view.findViewById(R.id.checkBox10);
            thermometer.setChecked(false);
            thermometer.setEnabled(false);
            String sensor_error2 = getString(R.string.thermometer) + "   - "+ getString(R.string.sensor_not_available);
            thermometer.setText(sensor_error2);
        }


        if (!hasBarometer) {
            CheckBox checkBox8 = view.findViewById(R.id.checkBox8);
            checkBox8.setEnabled(false);
            checkBox8.setChecked(false);
            recordBarometer = false;
            String sensor_error = getString(R.string.barometer) + "   - "+ getString(R.string.sensor_not_available);
            checkBox8.setText(sensor_error);
        }


        // A missing light sensor hides its checkbox rather than disabling it; the label is still
        // changed.
        if (!hasLight) {
            CheckBox checkBox12 = view.findViewById(R.id.checkBox12);
            checkBox12.setVisibility(View.INVISIBLE);
            String sensor_error = getString(R.string.light_sensor) + "   - "+ getString(R.string.sensor_not_available);
            checkBox12.setText(sensor_error);
            recordLight = false;

        }
        CheckBox checkBox6a = view.findViewById(R.id.checkBox6);

        // Both the gyroscope box and the linear-acceleration box depend on the gyroscope feature,
        // so both are unchecked and disabled when it is missing. Of the two flags, only recordGyro
        // is cleared here.
        if (!hasGyroscope) {
            CheckBox checkBox7 = view.findViewById(R.id.checkBox7);
            recordGyro=false;
            checkBox7.setEnabled(false);
            checkBox7.setChecked(false);
            checkBox6a.setChecked(false);
            checkBox6a.setEnabled(false);
            String sensor_error = getString(R.string.gyroscope) + "   - "+ getString(R.string.sensor_not_available);
            checkBox7.setText(sensor_error);
            String sensor_error2 = getString(R.string.linear_acceleration) + "   - "+ getString(R.string.sensor_not_available);
            checkBox6a.setText(sensor_error2);
        }

        final CheckBox checkboxInclinometer = view.findViewById(R.id.checkBox13);
        // The inclinometer needs magnetic field values for its rotation matrix, so it is disabled
        // together with the magnetometer when no compass exists.
        if (!hasCompass) {
            CheckBox checkBox = view.findViewById(R.id.checkBox11);
            checkBox.setEnabled(false);
            checkBox.setChecked(false);
            recordMagnetometer=false;
            recordOrientation=false;
            checkboxInclinometer.setEnabled(false);
            checkboxInclinometer.setChecked(false);
            String sensor_error = getString(R.string.magnetometer) + "   - "+ getString(R.string.sensor_not_available);
            String sensor_error2 = getString(R.string.inclinometer) + "   - "+ getString(R.string.sensor_not_available);
            checkBox.setText(sensor_error);
            checkboxInclinometer.setText(sensor_error2);
        }

        final CheckBox checkboxGps = view.findViewById(R.id.checkBox2);
        if (!hasGps) {
            checkboxGps.setEnabled(false);
            checkboxGps.setChecked(false);
            recordGps=false;
        }

        final CheckBox checkboxMicrophone =  view.findViewById(R.id.checkBox);
        if (!hasMicrophone) {
            checkboxMicrophone.setEnabled(false);
            checkboxMicrophone.setChecked(false);
            recordAmplitude=false;
        }


        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Each listener copies its box's checked state into the matching record flag. The flags
        // start false and change only on click, so recording follows clicks rather than a box's
        // initial state.
        checkboxInclinometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordOrientation = ((CheckBox) v).isChecked();

            }
        });

        CheckBox checkboxAccelerometer = view.findViewById(R.id.checkBox5);
        checkboxAccelerometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordGForce = ((CheckBox) v).isChecked();

            }
        });

        checkBox6a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordLinearAccel = ((CheckBox) v).isChecked();

            }
        });

        CheckBox checkBox7 = view.findViewById(R.id.checkBox7);
        checkBox7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordGyro = ((CheckBox) v).isChecked();

            }
        });

        CheckBox checkBox8 = view.findViewById(R.id.checkBox8);
        checkBox8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordBarometer = ((CheckBox) v).isChecked();

            }
        });

        CheckBox checkBox9 = view.findViewById(R.id.checkBox9);
        checkBox9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordHygrometer = ((CheckBox) v).isChecked();

            }
        });

        CheckBox checkBox10 = view.findViewById(R.id.checkBox10);
        checkBox10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordThermometer = ((CheckBox) v).isChecked();

            }
        });

        CheckBox checkBox11 = view.findViewById(R.id.checkBox11);
        checkBox11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordMagnetometer = ((CheckBox) v).isChecked();

            }
        });

        final CheckBox checkBox12 = view.findViewById(R.id.checkBox12);
        checkBox12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordLight = ((CheckBox) v).isChecked();

            }
        });

        checkboxMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordAmplitude = ((CheckBox) v).isChecked();

            }
        });

        checkboxGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordGps = ((CheckBox) v).isChecked();
            }
        });


        final FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**Write File**/
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                    // requestStoragePermission only shows a dialog and returns at once. The check
                    // below therefore runs before the user answers, and a first press without
                    // permission does not start recording.
                    requestStoragePermission();

                }
                // recordingState advances only while write permission is held. Without it, a press
                // leaves the state unchanged; on an idle fragment neither branch below runs.
                if (getContext().checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    File physicsToolboxSuiteDirectory = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
                    if (!physicsToolboxSuiteDirectory.exists()) {
                        physicsToolboxSuiteDirectory.mkdir();
                    }
                recordingState++;

                }
                // Reloaded here so the header and rows of this recording use the current separator
                // and time mode.
                loadPreferences();


                /*Reference to the temporary report file*/
                final File file = new File(storageDir + "/PhysicsToolboxSuite/multi_report.csv");

                // Start branch: takes the default file name, opens the writer, writes one header
                // cell group per set flag, and starts the microphone and GPS where needed.
                if (recordingState==1) {
                    /**Create Unique File names**/
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    String formattedDate = df.format(c.getTime());
                    fileName = formattedDate;
                    // Removing whitespace drops the space between the date and time parts of the
                    // pattern, so the default name has no spaces.
                    fileName = fileName.replaceAll("\\s+", "");

                    /**Say file name is being Created**/
                    statusText.setText(R.string.data_recording_started);
                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show();
                    recordStartMillis = System.currentTimeMillis();
                    fab.setImageResource(R.drawable.ic_action_av_stop);
                    /**Create CSV file**/
                    try {csvWriter = new BufferedWriter(new FileWriter(storageDir + "/PhysicsToolboxSuite/multi_report.csv"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        recordingState = 0;
                        statusText.setText(R.string.choose_sensors);
                        fab.setImageResource(R.drawable.ic_action_add);
                        return;
                    }

                    try {
                        // The file starts with an empty line, and the header row follows.
                        csvWriter.newLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The header groups are written in the same order as the row cells in
                        // writeSensorRow: time, gF, a, w, p, hygrometer, thermometer, B, I,
                        // orientation, gain, GPS. Changing one order without the other shifts
                        // every column.
                        csvWriter.write("time" + listSeparator);
                    } catch (IOException e) {e.printStackTrace();
                    }
                    if(recordGForce) {
                        try {
                            csvWriter.write("gFx" + listSeparator + "gFy" + listSeparator + "gFz" + listSeparator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(recordLinearAccel) {
                        try {
                            csvWriter.write("ax" + listSeparator + "ay" + listSeparator + "az" + listSeparator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(recordGyro) {try {csvWriter.write("wx"+ listSeparator+"wy"+listSeparator+"wz"+listSeparator);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    }
                    if (recordBarometer) {
                        try {
                            csvWriter.write("p" + listSeparator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (recordHygrometer) {
                        try {
                            csvWriter.write("Hygrometer" + listSeparator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (recordThermometer) {
                        try {
                            csvWriter.write("Thermometer" + listSeparator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (recordMagnetometer) {
                        try {
                            csvWriter.write("Bx" + listSeparator + "By" + listSeparator + "Bz" + listSeparator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (recordLight) {
                        try {
                            csvWriter.write("I" + listSeparator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (recordOrientation) {
                        try {
                            csvWriter.write("Azimuth" + listSeparator +
                                    "Pitch" +listSeparator+
                                    "Roll" +listSeparator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The recorder is started only when audio permission is held, but the Gain
                    // column is written whenever the flag is set. An IllegalStateException from
                    // the recorder replaces the whole fragment.
                    if(recordAmplitude)
                    {if (getContext().checkCallingOrSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            startRecorder();
                        } catch (IllegalStateException e) {
                            restartFragment(); }
                    }
                    try {csvWriter.write("Gain" + listSeparator);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    }
                    // Location updates begin now and are removed in the stop branch and in
                    // onPause.
                    if(recordGps) {
                        requestGpsUpdates();
                        try {
                            csvWriter.write("Latitude" + listSeparator + "Longitude" + listSeparator +
                                    "Speed (m/s)" +listSeparator);
                        } catch (IOException e) {e.printStackTrace();
                        }
                    }

                    try {
                        csvWriter.write("\n");
                    } catch (IOException e) {        e.printStackTrace();
                    }
                }

                // Stop branch: stops GPS and the microphone, writes the buffered rows, closes the
                // file, then asks for a file name before renaming and sharing.
                if (recordingState==2) {
                    Snackbar.make(getView(), getString(R.string.data_recording_stopped), Snackbar.LENGTH_SHORT).show();
                    statusText.setText(R.string.choose_sensors);
                    if (recordGps) {
                        stopGpsUpdates();
                    }
                    if (recordAmplitude) { stopRecorder(); }
                    // Captured before the buffer is written, so it holds only the rows not yet
                    // appended, in List.toString form: cells in brackets, joined by a comma and a
                    // space.
                    final String sharedText = rows.toString();

                    StringBuilder sb = new StringBuilder();
                    for (String s : rows) {
                        sb.append(s);
                    }

                    // Rows not yet appended go out with this single append, and flush and close
                    // finish the file. On IOException the state stays 2 here, but it is set to 0
                    // further down anyway.
                    try {
                        csvWriter.append(sb.toString());
                        csvWriter.flush();
                        csvWriter.close();
                        rows.clear();
                        recordingState=0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }

                    //building dialog
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),
                            android.R.style.Theme_Holo_Dialog);
                    // This builder replaces the Holo-themed one built just above.
                    alert = new AlertDialog.Builder(getActivity(),
                            android.R.style.Theme_Material_Dialog_Alert);
                    alert.setTitle(getString(R.string.file_name));
                    // Set an EditText view to get user input
                    final EditText nameInput = new EditText(getActivity().getApplicationContext());
                    nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The new EditText is empty, so the suggestion is just the timestamp fileName.
                    String suggestedName = (nameInput.getText().toString()) + fileName;
                    nameInput.setText("");
                    nameInput.append(suggestedName);

                    alert.setView(nameInput);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Runs when OK is pressed, after the code below alert.show has already
                            // run.
                            fileName = nameInput.getText().toString();

                            /**Save fileName in preferences**/
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("fileName", fileName);
                            editor.apply();

                            /**Rename File**/
                            File to = new File(storageDir+"/PhysicsToolboxSuite/"+(nameInput.getText().toString())+".csv");
                            // A failed rename is printed, and the temporary file is shared
                            // instead of the target path.
                            boolean success = file.renameTo(to);
                            if (!success) {
                                System.out.println("File was not successfully renamed");
                                to = file;
                            }

                            /**Open Share Intent**/
                            Uri uri = FileProvider.getUriForFile(getContext(),
                                    "com.pririvo.physicstoolboxsuite.provider",
                                    to);
                            // The send intent grants read access to the file URI and also carries
                            // the captured unflushed rows as plain text.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_file_using)));



                            // The action only needs to exist so the indefinite Snackbar shows a
                            // dismiss button; Snackbar dismisses itself when its action is
                            // clicked.
                            View.OnClickListener dismissListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            };
                            Snackbar.make(getView(), getString(R.string.file_saved) + " /PhysicsToolboxSuite/" + to.getName(),
                                    Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getString(R.string.dismiss), dismissListener)
                                    .show();



                            //Hide keyboard
                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            inputManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

                        }
                    });
                    // show returns at once, so the keyboard request, icon reset and state reset
                    // below happen before the user confirms a name.
                    alert.show();
                    //Force Enable keyboard
                    nameInput.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    fab.setImageResource(R.drawable.ic_action_add);
                    recordingState = 0;
                    rows.clear(); }
            }

        });

        return view;
    }


    /**
     * Location.getSpeed is in m/s and is 0 when the fix carries no speed.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        speed = location.getSpeed();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Unregisters this listener from sensorManager and releases the microphone. Location updates
     * are removed whether or not GPS recording was on.
     */
    @Override
    public void onPause() {
        sensorManager.unregisterListener(this);
        stopRecorder();
        stopGpsUpdates();
        super.onPause();
    }

    /**
     * The microphone is started whenever audio permission is held, not only while recording, so
     * Gain readings keep updating while idle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getContext().checkCallingOrSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            try {
                startRecorder();
            } catch (IllegalStateException e) {
              restartFragment();  }
        }

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(
                        getActivity().getApplicationContext());
        loadPreferences();
        useLocalTime = preferences.getBoolean("checkboxPrefLocal", false);

        /**Wake Lock Screen On**/
        Boolean screenOn = preferences.getBoolean("screen_on", false);
        if(screenOn){getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
        else{getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}



        // Normal mode registers a 1000 microsecond sampling period and writes rows from a thread
        // once a second instead of on each event.
        if(normalMode)
        { sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 1000);
        // The previous thread is interrupted first, so only one once-a-second writer runs.
        if (sensorThread != null) { sensorThread.interrupt(); }
            sensorThread = new Thread() {
                public void run() {
                    try {
                        while (!isInterrupted()) {
                            Thread.sleep(1000);
                            // Once the fragment is detached there is no activity to post to, so
                            // the thread ends.
                            if (getActivity() == null) {
                                return; }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    writeSensorRow(); }
                            });}
                    } catch (InterruptedException e) {
                        // An interrupt during sleep ends the loop, which is how onStop and
                        // onResume stop this thread.
                        System.out.println("missing activity");
                    } }
            };
            sensorThread.start();}
        else
        {  sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI); }

        // Gyroscope and linear acceleration are both registered only when the gyroscope feature
        // exists.
        if (hasGyroscope) {
            if(normalMode)
            {gyroSensorManager.registerListener(this, gyroSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 1000);
                linearSensorManager.registerListener(this, linearSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), 1000);}
            else
            {       gyroSensorManager.registerListener(this, gyroSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
                linearSensorManager.registerListener(this, linearSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_UI);}
        }
        if (hasBarometer) {
            if(normalMode)
            {  sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), 1000);    }
            else
            { sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_UI);     }
        }
        // Humidity and temperature are both registered when either one exists, always with
        // SENSOR_DELAY_NORMAL.
        if(hasHygrometer || hasThermometer)
        {   sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY), SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE), SensorManager.SENSOR_DELAY_NORMAL);}

        // The light sensor uses SENSOR_DELAY_UI in every mode.
        if (hasLight) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_UI);

        }

        if (hasCompass) {
            if(normalMode)
            {   sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 1000);}
            else
            {    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);}
        }

    }

    /**
     * Stores the event's values in the fields for its sensor type, but only while the matching
     * flag is set; other sensors keep their last values. Outside normal mode a row is written for
     * each event from any registered sensor, so the row rate follows the combined event rate of
     * all registered sensors.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(recordGForce||recordOrientation) {
            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Dividing by 9.8 turns m/s² into g: 9.8 gives 1.0 and 4.9 gives 0.5.
                final double grav = 9.8;

                float[] values = event.values;
                accelX = values[0] / grav;
                accelY = values[1] / grav;
                accelZ = values[2] / grav;
                // The unscaled array is kept for the rotation matrix, which expects m/s².
                accelerometerValues = values;
            }
        }
        if(recordGyro) {
            if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                float[] values = event.values;
                gyroX = values[0];
                gyroY = values[1];
                gyroZ = values[2];
            }
        }
        if(recordBarometer) {
            if(event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                pressure = event.values[0];}
        }

        if(recordLinearAccel) {
            if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {

                float[] values = event.values;
                linearX = values[0];
                linearY = values[1];
                linearZ = values[2];
            }
        }

        if(recordLight) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {

                light = event.values[0]; }
        }

        // Magnetic values are kept for the inclinometer as well, so orientation works even when
        // the magnetometer column is off.
        if(recordMagnetometer||recordOrientation) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                float[] values = event.values;
                magneticX = values[0];
                magneticY = values[1];
                magneticZ = values[2];
                magneticValues = values;
            }
        }

        if(recordThermometer){
            if(event.sensor.getType()==Sensor.TYPE_AMBIENT_TEMPERATURE){
                thermometerValue = event.values[0];  }
        }

        if(recordHygrometer){
            if(event.sensor.getType()==Sensor.TYPE_RELATIVE_HUMIDITY){
                hygrometerValue=event.values[0];       }
        }

        // In normal mode sensorThread writes rows instead, so events only update fields.
        if (!normalMode)
        {writeSensorRow(); }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onStop() {
        // Interrupting sensorThread ends its once-a-second writing until onResume starts a new
        // one.
        super.onStop();
        if (sensorThread != null) {
            sensorThread.interrupt();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the field ends pollThread's loop after its current sleep. removeCallbacks drops
        // dates already queued for updateRunnable.
        pollThread = null;
        handler.removeCallbacks(updateRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A recording still open when the screen goes away is written out and closed here.
        if (recordingState == 1 && csvWriter != null) {
            try {
                for (String s : rows) {
                    csvWriter.append(s);
                }
                // close flushes the BufferedWriter before releasing the file.
                csvWriter.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
        }
        super.onDestroy();
    }

    /**
     * Asks the GPS provider for fixes at most every 1000 ms and after at least 1 m of movement,
     * delivered to onLocationChanged.
     */
    public void requestGpsUpdates() {

        LocationManager locationManager =
                (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
    }

    /**
     * Does nothing if a recorder already exists. The calls are made in the order MediaRecorder
     * requires: source, format, encoder, output, prepare, start; any other order throws
     * IllegalStateException, which callers answer with restartFragment.
     */
    public void startRecorder(){

        if (recorder==null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Audio goes to /dev/null, since only peak amplitude readings are used.
            recorder.setOutputFile("/dev/null"); 
            try
            {
                // IOException and SecurityException from prepare or start are logged, and the
                // recorder object is kept.
                recorder.prepare();
            }
            catch (java.io.IOException ioe) {
                Log.e("[Monkey]", "IOException: " + Log.getStackTraceString(ioe));

            }
            catch (java.lang.SecurityException e) {
                Log.e("[Monkey]", "SecurityException: " + Log.getStackTraceString(e));
            }
            try
            {
                recorder.start();
            }
            catch (java.lang.SecurityException e) {
                Log.e("[Monkey]", "SecurityException: " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Returns 20·log10(smoothed / ampl). A tenfold rise in the smoothed peak adds 20 dB, and
     * doubling adds about 6.02 dB.
     */
    public double soundDb(double ampl){
        double smoothed = getAmplitudeEMA();
        return Math.log10(smoothed / ampl) * 20.0;
    }

    public void stopGpsUpdates() {
        LocationManager locationManager =
                (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this);
    }

    /**
     * stop, then release, then null, so startRecorder can build a new recorder on the next call.
     */
    public void stopRecorder() {
        if(recorder!=null){
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Runs on the UI thread, called from onSensorChanged or from sensorThread via runOnUiThread.
     * It formats every latest value, recomputes orientation when needed, and while recording adds
     * one row of cells in header order. Every 50th row it appends the buffer to csvWriter.
     */
    public void writeSensorRow() {
        String accelXText = fourDecimalFormat.format(accelX);
        String accelYText = fourDecimalFormat.format(accelY);
        String accelZText = fourDecimalFormat.format(accelZ);
        String gyroXText = fourDecimalFormat.format(gyroX);
        String gyroYText = fourDecimalFormat.format(gyroY);
        String gyroZText = fourDecimalFormat.format(gyroZ);
        String linearXText = fourDecimalFormat.format(linearX);
        String linearYText = fourDecimalFormat.format(linearY);
        String linearZText = fourDecimalFormat.format(linearZ);
        String pressureText = fourDecimalFormat.format(pressure);
        String lightText = fourDecimalFormat.format(light);
        String magneticXText = fourDecimalFormat.format(magneticX);
        String magneticYText = fourDecimalFormat.format(magneticY);
        String magneticZText = fourDecimalFormat.format(magneticZ);
        String thermometerValueText = fourDecimalFormat.format(thermometerValue);
        String hygrometerValueText = fourDecimalFormat.format(hygrometerValue);
        String amplitudeText = fourDecimalFormat.format(amplitudeDb);
        String speedText = eightDecimalFormat.format(speed);
        String longitudeText = eightDecimalFormat.format(longitude);
        String latitudeText =  eightDecimalFormat.format(latitude);


        // Orientation needs both raw arrays. getRotationMatrix returns false when no matrix can be
        // formed, for example in free fall, and then the previous angle texts stay.
        if(recordOrientation){
            if (accelerometerValues != null && magneticValues != null) {
                float[] values = new float[3];
                float[] rot = new float[9];
                if (SensorManager.getRotationMatrix(rot, new float[9],
                        accelerometerValues, magneticValues)) {
                    SensorManager.getOrientation(rot, values);
                    azimuthDegrees = (float)Math.toDegrees(values[0]);
                    pitchDegrees = (float)Math.toDegrees(values[1]);
                    rollDegrees = (float)Math.toDegrees(values[2]);
                    azimuthText = threeDecimalFormat.format(azimuthDegrees);
                    pitchText = threeDecimalFormat.format(pitchDegrees);
                    rollText = threeDecimalFormat.format(rollDegrees);
                }
            }
        }

            // Relative-time rows. Example: 1234 ms after recordStartMillis, elapsedSeconds is
            // 1.234, written as 1.2340 with the locale's decimal separator.
            if (recordingState == 1 && recordingStarted>=0 && !useLocalTime) {
                elapsedSeconds= (System.currentTimeMillis()- recordStartMillis)/1000.0;
                timeText = fourDecimalFormat.format(elapsedSeconds);
                rows.add(timeText + listSeparator);
                if(recordGForce) {
                    rows.add(accelXText + listSeparator);
                    rows.add(accelYText + listSeparator);
                    rows.add(accelZText + listSeparator);
                }
                if (recordLinearAccel)
                {
                    rows.add(linearXText + listSeparator);
                    rows.add(linearYText + listSeparator);
                    rows.add(linearZText + listSeparator);
                }
                if (recordGyro)
                {
                    rows.add(gyroXText + listSeparator);
                    rows.add(gyroYText + listSeparator);
                    rows.add(gyroZText + listSeparator);
                }
                if (recordBarometer)
                {
                    rows.add(pressureText + listSeparator);
                }
                if (recordHygrometer)
                {
                    rows.add(hygrometerValueText + listSeparator);
                }
                if (recordThermometer)
                {
                    rows.add(thermometerValueText + listSeparator);
                }
                if (recordMagnetometer)
                {
                    rows.add(magneticXText + listSeparator);
                    rows.add(magneticYText + listSeparator);
                    rows.add(magneticZText + listSeparator);
                }
                if (recordLight)
                {
                    rows.add(lightText + listSeparator);
                }
                if (recordOrientation)
                {
                    rows.add(azimuthText + listSeparator);
                    rows.add(pitchText + listSeparator);
                    rows.add(rollText + listSeparator);
                }
                if (recordAmplitude)
                {
                    rows.add(amplitudeText + listSeparator);
                }
                if (recordGps)
                {
                    rows.add(latitudeText + listSeparator);
                    rows.add(longitudeText + listSeparator);
                    rows.add(speedText + listSeparator);
                }
                rows.add("\n");
                rowCount++;
            }

            // Local-time rows use the current wall clock, with a colon before the milliseconds.
            // Apart from that first cell, they have the same cells as the relative-time branch.
            if (recordingState == 1 && recordingStarted>=0 && useLocalTime) {
                String timestamp = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
                rows.add(timestamp + listSeparator);
                if(recordGForce) {
                    rows.add(accelXText + listSeparator);
                    rows.add(accelYText + listSeparator);
                    rows.add(accelZText + listSeparator);
                }
                if (recordLinearAccel)
                {
                    rows.add(linearXText + listSeparator);
                    rows.add(linearYText + listSeparator);
                    rows.add(linearZText + listSeparator);
                }
                if (recordGyro)
                {
                    rows.add(gyroXText + listSeparator);
                    rows.add(gyroYText + listSeparator);
                    rows.add(gyroZText + listSeparator);
                }
                if (recordBarometer)
                {
                    rows.add(pressureText + listSeparator);
                }
                if (recordHygrometer)
                {
                    rows.add(hygrometerValueText + listSeparator);
                }
                if (recordThermometer)
                {
                    rows.add(thermometerValueText + listSeparator);
                }
                if (recordMagnetometer)
                {
                    rows.add(magneticXText + listSeparator);
                    rows.add(magneticYText + listSeparator);
                    rows.add(magneticZText + listSeparator);
                }
                if (recordLight)
                {
                    rows.add(lightText + listSeparator);
                }
                if (recordOrientation)
                {
                    rows.add(azimuthText + listSeparator);
                    rows.add(pitchText + listSeparator);
                    rows.add(rollText + listSeparator);
                }
                if (recordAmplitude)
                {
                    rows.add(amplitudeText + listSeparator);
                }
                if (recordGps)
                {
                    rows.add(latitudeText + listSeparator);
                    rows.add(longitudeText + listSeparator);
                    rows.add(speedText + listSeparator);
                }
                rows.add("\n");
                rowCount++;
            }

            // rowCount rises only while recording. At 50 the buffer is appended and both counters
            // reset, so memory holds at most 50 rows between appends.
            if (rowCount == 50) {
                StringBuilder sb = new StringBuilder();
                for (String s : rows) {
                    sb.append(s);
                }
                try {
                    csvWriter.append(sb.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                rowCount = 0;
                rows.clear();
            }
    }

    /**
     * Run every 300 ms through the handler. It subtracts 30 from soundDb, while the field
     * initializer subtracts 40.
     */
    public void updateAmplitudeDb() {
        // Updates the estimated microphone dB level
        double ampl = 0.00911881965;
        amplitudeDb = (float) (soundDb(ampl) - 30);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String dB = decimalFormat.format(amplitudeDb);
    }

    /**
     * Shows an explanation dialog only when write permission is missing. OK then asks the system
     * for it with request code 1; the result arrives asynchronously.
     */
    public void requestStoragePermission() {

        if (getContext().checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            alertBuilder.setTitle(getString(R.string.permission_required));
            alertBuilder.setMessage(R.string.write_file_permission);
            alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                }
            });

            alertBuilder.show();
        }

    }

}
