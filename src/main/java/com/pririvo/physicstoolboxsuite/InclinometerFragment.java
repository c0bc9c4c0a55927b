/*
 * Shows the device's azimuth, pitch and roll as three colored text readouts and as an animated
 * level view, and can record them to a CSV file that the user then renames and shares. Sensor
 * callbacks write two sets of shared fields: target angles for the level view, and formatted text
 * for the readouts and the log. A Handler runnable eases the level view's displayed angles toward
 * the targets every 20 ms. updateReadings refreshes the text and buffers log rows, either on each
 * fused sensor event or on a one-second background ticker, depending on the rate preferences. The
 * floating button advances recordingState, the pause button advances pauseState, and the lifecycle
 * methods start and stop the listeners, the runnable and the ticker, keeping sensors live while a
 * recording runs.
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
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Calendar;
import java.util.Date;

public class InclinometerFragment extends Fragment implements SensorEventListener {

    /**
     * Latest gravity or accelerometer vector and latest magnetic field vector. Both must be
     * non-null before a rotation matrix is computed, so no angle is derived until each sensor has
     * reported once.
     */
    float[] gravity;
    float[] geomagnetic;
    float azimuth;
    float pitch;
    float roll;
    /**
     * Seconds since recording started, measured from recordStartNanos with System.nanoTime. Paused
     * spans are not subtracted, so a pause shows as a jump in the time column.
     */
    double elapsedSeconds = 0;
    double recordStartNanos = 0;
    //comma and time vars
    boolean useLocalTime;
    private boolean commaEnabled;
    char decimalSeparator;
    String separator = ",";
    String decimalPattern = "(\\d+),(\\d+)";
    /**
     * These formats use the default locale, so angle text can contain a comma as its decimal mark.
     * loadPreferences switches the column separator to a semicolon in that case.
     */
    DecimalFormat angleFormat = new DecimalFormat("0.000");
    DecimalFormat preciseFormat = new DecimalFormat("0.000000");
    //logging vars
    long viewCreatedMillis;
    /**
     * Pending CSV text, four entries per row: time, azimuth, pitch, and roll with a trailing
     * newline. It is flushed to logWriter every 200 rows, and on stop or destroy.
     */
    ArrayList<String> recordBuffer = new ArrayList<>();
    //pause vars
    long pauseStartMillis = 0;
    long resumeMillis = 0;
    long pausedSeconds = 0;
    long pausedMillis = 0;
    Sensor accelerometer;
    Sensor magnetometer;
    Sensor orientationSensor;
    TextView rollView;
    TextView pitchView;
    TextView azimuthView;
    String formattedValue;
    String rollText;
    String pitchText;
    String rollLabel;
    String pitchLabel;
    String azimuthLabel;
    String azimuthText;
    private BufferedWriter logWriter;
    private boolean fastestRate, normalRate, uiRate;
    private int bufferedLines = 0;
    private SensorManager sensorManager;
    /**
     * The displayed angles are what the level view currently shows, and the target angles are set
     * from sensor events. updateRunnable moves the first toward the second in small steps, so the
     * bubble animates instead of jumping.
     */
    private float displayedAzimuth;
    private float displayedRoll;
    private float displayedPitch;
    private float targetAzimuth;
    private float targetRoll;
    private float targetPitch;
    private final float unitScale = 1f;
    LevelToolView levelView;
    private AccelerateInterpolator interpolator;
    private boolean stopped;

    private String fileName = "";
    File externalDir = Environment.getExternalStorageDirectory();
    InputMethodManager inputMethodManager;
    /**
     * 0 when idle and 1 while recording. The record button increments it, a value of 2 means stop,
     * and it is then reset to 0.
     */
    int recordingState = 0;
    int extraCount = 0;
    /**
     * 0 when running and 1 while paused. The pause button increments it and turns 2 back into 0.
     */
    public int pauseState = 0;
    boolean graphEnabled;
    Thread sensorThread;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Defaults to 0.0, which satisfies the offset >= 0 guards in updateReadings.
     */
    double offset;

    /**
     * The Handler that will manage the update
     */
    protected final Handler handler = new Handler();
    /**
     * The Runnable that moves the displayed angles toward the sensor targets
     */
    protected Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // onPause sets stopped and onResume clears it. Checking the flag here lets a tick that
            // is already running end the loop without rescheduling.
            if (levelView != null && !stopped) {
                if (displayedAzimuth != targetAzimuth || targetRoll != displayedRoll || targetPitch != displayedPitch) {
                    float actualTarget = targetAzimuth;
                    // Picks the shorter way around the circle. Example: target 350 and displayed
                    // 10 differ by 340, so actualTarget becomes -10 and the view turns 20 degrees
                    // backward instead of 340 forward.
                    if (targetAzimuth - displayedAzimuth > 180) {
                        actualTarget -= 360;
                    } else if (targetAzimuth - displayedAzimuth < -180) {
                        actualTarget += 360;
                    }

                    float deltaAzimuth = actualTarget - displayedAzimuth;
                    // After this clamp the absolute delta is at most 1, so the ratio below comes
                    // out as 0.3. AccelerateInterpolator with its default factor returns the input
                    // squared, 0.09, so each tick covers 9 percent of the remaining gap.
                    // Continuing the example, 10 + (-20 × 0.09) = 8.2 degrees.
                    if (Math.abs(deltaAzimuth) > 1) deltaAzimuth = deltaAzimuth > 0 ? 1 : -1;
                    float scrollRelocationRatio = Math.abs(deltaAzimuth) > 1 ? 0.4f : 0.3f;
                    // normalizeDegree brings a result that crossed zero back into the range 0 to
                    // 360; for example, -0.5 becomes 359.5.
                    displayedAzimuth = normalizeDegree(displayedAzimuth + (actualTarget - displayedAzimuth) * interpolator.getInterpolation(scrollRelocationRatio));

                    float deltaPitch = targetPitch - displayedPitch;
                    if (Math.abs(deltaPitch) > 1) deltaPitch = deltaPitch > 0 ? 1 : -1;
                    // Pitch and roll use the same 9 percent easing but are not wrapped around 360.
                    displayedPitch += (targetPitch - displayedPitch) * interpolator.getInterpolation(Math.abs(deltaPitch) > 1 ? 0.4f : 0.3f);

                    float deltaRoll = targetRoll - displayedRoll;
                    if (Math.abs(deltaRoll) > 1) deltaRoll = deltaRoll > 0 ? 1 : -1;
                    displayedRoll += (targetRoll - displayedRoll) * interpolator.getInterpolation(Math.abs(deltaRoll) > 1 ? 0.4f : 0.3f);

                    // The view is redrawn only while some angle differs from its target. Once all
                    // three match exactly, ticks keep running but skip this call.
                    levelView.setAngles(displayedAzimuth, displayedPitch, displayedRoll);
                }
                // Reschedules itself every 20 ms, about 50 updates a second, until onPause removes
                // it.
                handler.postDelayed(updateRunnable, 20);
            }

        }
    };


    public InclinometerFragment() {
        super();
    }

    /**
     * Called from onResume and at each record button press, so a changed preference takes effect
     * at the next resume or the next recording start.
     */
    private void loadPreferences() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        decimalSeparator = otherSymbols.getDecimalSeparator();
        // Keeps the CSV parseable: with a comma decimal mark, a value such as 12,345 would
        // otherwise split into two columns.
        if (decimalSeparator == ',') separator = ";";
        if (decimalSeparator == '.') separator = ",";
        commaEnabled = prefs.getBoolean("comma", true);
        useLocalTime = prefs.getBoolean("checkboxPrefLocal", false);
        fastestRate = prefs.getBoolean("fastest", true);
        normalRate = prefs.getBoolean("normal", false);
    }

    /**
     * Called from onSensorChanged or from the one-second ticker, both on the main thread, since it
     * touches views and the shared buffer.
     */
    private void updateReadings() {

        // While paused, the readouts keep their last text, although the angle strings keep
        // updating.
        if (pauseState != 1) {
            azimuthView.setText(azimuthLabel + " " + azimuthText + " ");
            pitchView.setText(pitchLabel + " " + pitchText + " ");
            rollView.setText(rollLabel + " " + rollText + " ");
        }
        // Rows are buffered only while recording and not paused. The two blocks below are mutually
        // exclusive by useLocalTime, so each call adds at most one row.
        if (recordingState == 1 && pauseState == 0 && offset >= 0) {
            if (!useLocalTime) {
                // Example: 1.5 s after the start, the time cell reads 1.500000 followed by the
                // separator.
                elapsedSeconds = (System.nanoTime() - recordStartNanos) / 1000000000.0;
                formattedValue = preciseFormat.format(elapsedSeconds);
                recordBuffer.add(formattedValue + separator);
                recordBuffer.add(azimuthText + separator);
                recordBuffer.add(pitchText + separator);
                recordBuffer.add(rollText + "\n");
                bufferedLines = bufferedLines + 1;
            }
        }
        if (recordingState == 1 && pauseState == 0 && (offset >= 0)) {
            if (useLocalTime) {
                Date date = new Date();
                // Puts a colon before the milliseconds, unlike the timeFormat field.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
                String localTime = sdf.format(date);
                recordBuffer.add(localTime + separator);
                recordBuffer.add(azimuthText + separator);
                recordBuffer.add(pitchText + separator);
                recordBuffer.add(rollText + "\n");
                bufferedLines = bufferedLines + 1;
            }
        }

        // Each row increments bufferedLines once, so this writes in batches of 200 rows. The
        // counter and the buffer are reset together, so no row is written twice.
        if (bufferedLines == 200) {
            StringBuilder data = new StringBuilder();
            for (String str : recordBuffer) {
                data.append(str);
            }
            try {
                logWriter.append(data.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            bufferedLines = 0;
            recordBuffer.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inclinometer, container, false);
        levelView = rootView.findViewById(R.id.bubble);
        interpolator = new AccelerateInterpolator();
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // On first creation orientationSensor is still null, so these lookups run. The lookups
        // below run regardless and replace both values.
        if (orientationSensor == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        viewCreatedMillis = SystemClock.uptimeMillis();
        ImageButton pauseButton = rootView.findViewById(R.id.pause_button);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        useLocalTime = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("checkboxPrefLocal", false);

        azimuthLabel = getResources().getString(R.string.azimuth);
        pitchLabel = getResources().getString(R.string.pitch);
        rollLabel = getResources().getString(R.string.roll);
        //This fragment uses a sensor event listener to retrieve the orientation values and write them to a text view

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // accelerometer ends up as the raw accelerometer, which matches the TYPE_ACCELEROMETER
        // branch in onSensorChanged. getDefaultSensor returns null for a type the device lacks.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Whether this is null decides, in onSensorChanged, whether the gravity-based fallback
        // path runs.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        //These are the three main textviews
        azimuthView = rootView.findViewById(R.id.azimuth_value);
        rollView = rootView.findViewById(R.id.roll_value);
        pitchView = rootView.findViewById(R.id.pitch_value);

        azimuthView.setTextColor(Color.rgb(211, 47, 47));
        pitchView.setTextColor(Color.rgb(76, 175, 80));
        rollView.setTextColor(Color.rgb(79, 195, 247));

        final FloatingActionButton fab = rootView.findViewById(R.id.fab);
        // Only warns; listeners are still registered. Without magnetic field events, the
        // accelerometer-plus-magnetometer angles are never computed.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            alertDialog.setTitle(getString(R.string.magnetometer_not_detected));

            alertDialog.setMessage(getString(R.string.no_magnetometer));
            alertDialog.setPositiveButton("OK", null);
            alertDialog.show();


        }
        // Each press advances recordingState. The first press starts a recording; the second stops
        // it and opens a rename-and-share dialog.
        fab.setOnClickListener(new View.OnClickListener() {
            //Recording data dialog box
            @Override
            public void onClick(View v) {
                recordingState = recordingState + 1;
                loadPreferences();


                // Every recording uses this same fixed name in app-private storage, and FileWriter
                // truncates the file at each start. Only the rename in the share dialog gives a
                // recording a lasting name.
                File logFile = new File(requireContext().getFilesDir(), "accelerometer_log.csv");

                if (recordingState == 1) {
                    Calendar calendar = Calendar.getInstance();
                    // The timestamp becomes the suggested file name, and the regex then removes
                    // the space between date and time.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    String currentDateandTime = dateFormat.format(calendar.getTime());
                    fileName = currentDateandTime;
                    fileName = fileName.replaceAll("\\s+", "");
                    fab.setImageResource(R.drawable.ic_action_av_stop);
                    // Origin for the elapsed-time column computed in updateReadings.
                    recordStartNanos = System.nanoTime();
                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show();
                    try {
                        logWriter = new BufferedWriter(new FileWriter(logFile));
                        // The header row uses the same separator as the data rows, so the columns
                        // line up.
                        logWriter.write("time" + separator + getString(R.string.azimuth) + separator + getString(R.string.pitch) + separator + getString(R.string.roll) + "\n");
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // Resets to idle, so the next press tries to start a recording again
                        // rather than stop one.
                        logWriter = null;
                        recordingState = 0;
                        fab.setImageResource(R.drawable.ic_action_add);
                        return;
                    }
                }
                if (recordingState == 2) {
                    Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();
                    // Captured before the final write, so it holds only rows added since the last
                    // 200-row batch, in ArrayList's bracketed, comma-joined form. It becomes the
                    // share text.
                    final String sharedText = recordBuffer.toString();
                    try {
                        StringBuilder data = new StringBuilder();
                        for (String str : recordBuffer) {
                            data.append(str);
                        }
                        // Writes the remaining partial batch before closing, so the file holds
                        // every buffered row.
                        logWriter.append(data.toString());
                        logWriter.flush();
                        logWriter.close();
                        recordBuffer.clear();
                        recordingState = 0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
                    builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);

                    builder.setTitle(getString(R.string.file_name));

                    final EditText input = new EditText(getActivity().getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The EditText is new and empty, so the preset is just the timestamp name.
                    String presetName = input.getText().toString() + fileName;
                    input.setText("");
                    input.append(presetName);

                    builder.setView(input);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ".csv" is appended to whatever the user typed, and the result is
                            // also saved under the "fileName" preference.
                            fileName = input.getText().toString() + ".csv";
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("fileName", fileName);
                            editor.apply();

                            File newFile = new File(requireContext().getFilesDir(), fileName);
                            // The file is renamed before sharing, so the shared URI points to the
                            // user's chosen name, or to the original file if the rename fails.
                            File sharedFile = logFile.renameTo(newFile) ? newFile : logFile;
                            // FileProvider turns the file into a content URI, and the read-grant
                            // flag lets the receiving app open it.
                            Uri fileUri = FileProvider.getUriForFile(getContext(), "com.example.physicstoolboxsuite.provider", sharedFile);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, fileName);
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
                            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            startActivity(Intent.createChooser(intent, getString(R.string.share_file_using)));
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    });


                    builder.show();
                    input.requestFocus();
                    // Forces the keyboard open so the name can be edited at once; the OK handler
                    // hides it again.
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    fab.setImageResource(R.drawable.ic_action_add);
                    // The state is reset right after the dialog is shown, not when it closes, so a
                    // new recording can begin while the dialog is still open.
                    recordingState = 0;
                    recordBuffer.clear();
                }
            }

        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cycles 0 to 1 (pause), then 1 to 2, which is handled below as resume and set
                // back to 0.
                pauseState = pauseState + 1;
                if (pauseState == 1) {
                    pauseButton.setImageResource(R.drawable.ic_av_play_arrow);
                    pauseStartMillis = SystemClock.uptimeMillis();
                    if (recordingState == 1) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.recording_paused, Toast.LENGTH_SHORT).show();
                    }
                }
                if (pauseState == 2) {
                    pauseButton.setImageResource(R.drawable.ic_av_pause);
                    pauseState = 0;
                    resumeMillis = SystemClock.uptimeMillis();
                    // Integer division truncates to whole seconds. Example: a 2500 ms pause with
                    // pausedMillis at 0 gives pausedSeconds 2.
                    pausedSeconds = ((resumeMillis - pauseStartMillis) + pausedMillis) / 1000;
                    pauseStartMillis = 0;
                    resumeMillis = 0;
                    pausedMillis = pausedSeconds + pausedMillis;
                    if (recordingState == 1) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.recording_resumed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops updateRunnable: removeCallbacks drops a queued tick, and the flag ends a tick
        // already in progress.
        stopped = true;
        handler.removeCallbacks(updateRunnable);
        // While recording, the listener stays registered so rows keep being logged in the
        // background; otherwise the sensors are released.
        if (recordingState != 1) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPreferences();
        stopped = false;
        // The first animation tick runs one second after resuming.
        handler.postDelayed(updateRunnable, 1000);
        if (fastestRate || normalRate || uiRate) {
            if (fastestRate) {
                // The fastest preference registers at SENSOR_DELAY_NORMAL and relies on
                // onSensorChanged calling updateReadings on each event.
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (normalRate) {
                // A plain integer here is a sampling period in microseconds, so 1000 asks for
                // events about every millisecond. Text and log updates are paced instead by the
                // ticker thread below.
                sensorManager.registerListener(this, accelerometer, 1000);
                sensorManager.registerListener(this, magnetometer, 1000);
                sensorManager.registerListener(this, orientationSensor, 1000);
                // Interrupting any earlier ticker keeps two threads from both calling
                // updateReadings.
                if (sensorThread != null) {
                    sensorThread.interrupt();
                }
                sensorThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Sleeps one second per loop, so readouts and the log advance at about
                            // one row per second. An interrupt during the sleep throws and ends
                            // the loop.
                            while (!this.isInterrupted()) {
                                Thread.sleep(1000);
                                // Ends the thread once the fragment is detached, since there is no
                                // activity to post to.
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateReadings();
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            System.out.println("missing activity");
                        }
                    }
                };

                sensorThread.start();

            }
        } else {
            // With no rate preference set, listeners use the UI delay, and onSensorChanged's
            // condition makes updateReadings run on each event.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        graphEnabled = preferences.getBoolean("graphinclinometer", false);
        useLocalTime = preferences.getBoolean("checkboxPrefLocal", false);

        // Keeps the screen on during measurement when enabled; otherwise the flag is cleared, so
        // an earlier setting does not linger.
        Boolean screenOn = preferences.getBoolean("screen_on", false);
        if (screenOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // subtract the angle from 360 to "invert" the direction and add 360 to ensure a positive value
            targetAzimuth = normalizeDegree(event.values[0] * -1);
            targetPitch = event.values[1];
            targetRoll = event.values[2];
        }

        // This fallback runs only without an orientation sensor. It sets the targets that
        // updateRunnable eases toward, like the orientation sensor above.
        if (orientationSensor == null) {


            // The gravity field is shared with the accelerometer branch below, so either sensor's
            // latest vector can feed the rotation matrix.
            if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
                gravity = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values;
            }
            if (gravity != null && geomagnetic != null) {
                float R[] = new float[9];
                float I[] = new float[9];
                // getRotationMatrix returns false when the vectors cannot give an orientation,
                // such as near-zero gravity in free fall. The targets then keep their previous
                // values.
                boolean success = SensorManager.getRotationMatrix(R, I, gravity,
                        geomagnetic);
                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    // getOrientation returns radians. Azimuth is negated as in the
                    // orientation-sensor path but not normalized here, so it can be negative;
                    // updateRunnable normalizes the displayed value.
                    targetAzimuth = (float) Math.toDegrees(orientation[0]) * -1; // orientation
                    targetPitch = (float) Math.toDegrees(orientation[1]);
                    targetRoll = (float) Math.toDegrees(orientation[2]);
                }
            }
        }

        // This path runs on every event and produces the text used by the readouts and the log,
        // independently of the level view targets.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }
        if (gravity != null && geomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, gravity,
                    geomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // Unlike the targets, these angles keep getOrientation's sign convention, with
                // azimuth from -180 to 180.
                azimuth = (float) Math.toDegrees(orientation[0]); // orientation
                pitch = (float) Math.toDegrees(orientation[1]);
                roll = (float) Math.toDegrees(orientation[2]);
                azimuthText = angleFormat.format(azimuth);
                pitchText = angleFormat.format(pitch);
                rollText = angleFormat.format(roll);
            }
            // With the fastest preference, or with neither rate preference set, the display and
            // the log advance on every fused sensor event rather than on the one-second ticker.
            if (fastestRate || !normalRate) {
                updateReadings();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters in every case, covering a listener that onPause kept alive for a recording.
        sensorManager.unregisterListener(this);
        // A recording still running at destroy has its remaining rows written and its file closed,
        // but no share dialog is shown.
        if (recordingState == 1 && logWriter != null) {
            try {
                for (String row : recordBuffer) {
                    logWriter.append(row);
                }
                logWriter.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
            recordingState = 0;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Interrupting ends the ticker's sleep with InterruptedException, which makes its loop
        // exit. While recording, the ticker keeps logging.
        if (sensorThread != null && recordingState != 1) {
            sensorThread.interrupt();
        }
    }

    private float normalizeDegree(float value) {
        // Adding 720 keeps the dividend positive for inputs down to -720, so the result lies from
        // 0 up to 360. Examples: -30 becomes 330, and 400 becomes 40.
        return (value + 720) % 360;
    }
}
