/*
 * Shows the live magnetic field strength from the device magnetometer and records it as CSV rows
 * of time, Bx, By, Bz and total. Each sensor event stores the three axis values, and
 * updateReadings turns them into the displayed total and buffered rows. It runs either on every
 * event or once per second from a worker thread. The floating button starts and stops a recording,
 * and the pause button freezes both the display and logging. recordingState and tapState are
 * shared across these listeners and the lifecycle callbacks, which decide whether sampling
 * continues while the fragment is hidden. Rows are written in batches of 100 samples, then renamed
 * and shared when recording stops.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.ar.core.ArCoreApk;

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

public class MagnetometerFragment2 extends Fragment implements SensorEventListener {
    TextView totalView;
    double magnitude = 0;
    Thread worker;
    private SensorManager sensorManager;
    boolean running = true;
    DecimalFormat secondsFormat = new DecimalFormat("0.000000");
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * startNanos is set from System.nanoTime() when recording starts and is the zero point for the
     * elapsed-seconds column.
     */
    double startNanos = 0, lastSampleTime, elapsedSeconds = 0;
    /**
     * 0 means live and 1 means paused; the pause listener resets it to 0 on the second tap, so it
     * never stays at 2.
     */
    public int tapState = 0;
    boolean logLocally,  showGraph, gaussMode;
    private boolean normalMode, fastMode, gameMode, uiMode;
    long startUptime;
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
    String separator = ",";
    DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");
    /**
     * Pending CSV pieces, five strings per sample; it is emptied each time 100 samples have been
     * written out.
     */
    ArrayList<String> buffer = new ArrayList<>();
    private String fileName = "";
    private BufferedWriter writer;
    long  pauseStart = 0, pauseEnd=0;
    long  pausedSeconds =0,  pausedTotal = 0;
    /**
     * Counts samples added to buffer since the last batch write; a write happens when it reaches
     * exactly 100.
     */
    private int pendingCount = 0;
    /**
     * 0 is idle and 1 is recording; the second tap on the floating button briefly makes it 2,
     * which runs the stop path and resets it to 0.
     */
    int recordingState = 0, orientation = 0, counter = 0;
    /**
     * Last raw axis values from the sensor event, in microtesla; updateReadings may rescale them
     * in place.
     */
    private float  sensorX = 0, sensorY = 0, sensorZ = 0;
    String formattedX,  formattedY, formattedZ, timeFormatted, magnitudeFormatted, unit;
    String decimalPattern = "(\\d+),(\\d+)";
    File storageDir = Environment.getExternalStorageDirectory();
    char decimalSeparator;
Sensor magneticSensor;
    InputMethodManager inputMethodManager;
    private boolean useComma;


    /**
     * Rereads formatting, logging and sampling-rate settings, and is called on each recording tap
     * and on every resume.
     */
    private void loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();
        // The column separator avoids clashing with the locale's decimal mark, so a locale writing
        // 1,25 gets rows like 1,25;0,50 while one writing 1.25 gets 1.25,0.50.
        if (decimalSeparator == ',') separator = ";";
        if (decimalSeparator == '.')separator = ",";
        useComma = sharedPreferences.getBoolean("comma", true);
        logLocally = sharedPreferences.getBoolean("checkboxPrefLocal", false);
        fastMode = sharedPreferences.getBoolean("fastest", false);
        gameMode = sharedPreferences.getBoolean("game", false);
        uiMode = sharedPreferences.getBoolean("ui", false);
        normalMode = sharedPreferences.getBoolean("normal", false);


    }

    /**
     * Inflates the layout, wires the bottom navigation, recording and pause buttons, and reads the
     * unit and graph settings before the first sensor event arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.digitalmagnetometer, container, false);
        {
            BottomNavigationView navigation;
            navigation = rootView.findViewById(R.id.bottom_navigation);
            navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    Fragment destination = null;
                    // The 3D compass item opens ArCompassFragment only when ARCore reports
                    // support; otherwise a snackbar is shown and the fragment is not replaced.
                    switch (item.getItemId()) {

                        case R.id.compass3d:
                            // Below API 24 destination stays null, so tapping the 3D compass item
                            // does nothing.
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(getActivity());

                                if (availability.isTransient()) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    }, 200);
                                }

                                if (availability.isSupported()) {
                                    destination= new ArCompassFragment();
                                } else { // Unsupported or unknown.
                                    Snackbar.make(totalView, getString(R.string.arcore_not_detected), Snackbar.LENGTH_LONG).show();

                                }}
                            break;
                        case R.id.multichart:
                            destination = new MagnetometerFragment4();
                            break;
                        case R.id.graph:
                            destination = new MagnetometerFragment3();
                            break;
                    }
                    if (destination!=null)getFragmentManager().beginTransaction().replace(R.id.fragment_frame,destination).commit();

                    // Returning false tells the navigation view not to mark the tapped item as
                    // selected.
                    return false;
                }
            });
        }

        startUptime = SystemClock.uptimeMillis();
        totalView = rootView.findViewById(R.id.tv_total);
        totalView.setTextColor(Color.WHITE);
        final ImageButton button = rootView.findViewById(R.id.bt_pause);
        final SharedPreferences statePrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext().getApplicationContext());
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // gaussMode picks the display unit here, but onResume rereads it with a default of false,
        // so the onResume value is what applies once the fragment resumes.
        gaussMode = sharedPref.getBoolean("gauss", true);
        showGraph = sharedPref.getBoolean("graph", true);
        logLocally = sharedPref.getBoolean("checkboxPrefLocal", false);
        orientation = statePrefs.getInt("orientation", orientation);
        // Only the default magnetic-field sensor is used; all registrations below pass this
        // sensor.
        sensorManager = (SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        final FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();

            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Each tap advances the state, so taps alternate between the start branch (1) and
                // the stop branch (2).
                recordingState++;
                loadPreferences();
                // Every recording first goes to this fixed file in app-private storage, which is
                // opened fresh and truncated on each start; it is renamed only when the user
                // confirms a name.
                File file = new File(requireContext().getFilesDir(), "accelerometer_log.csv");
                if (recordingState == 1) {
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat calendarSdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    String startingTime = calendarSdf.format(c.getTime());
                    fileName = startingTime;
                    // The default name is the start timestamp with the space between date and time
                    // removed.
                    fileName = fileName.replaceAll("\\s+", "");
                    startNanos = System.nanoTime();
                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show();

                    try {

                        writer = new BufferedWriter(new FileWriter(file));
                        // The header uses the same separator as the data rows, so the CSV splits
                        // consistently.
                        writer.write("time" + separator + "Bx" + separator + "By" + separator + "Bz" + separator + "BT" + "\n");

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }
                    fab.setImageResource(R.drawable.ic_action_av_stop);
                }
                if (recordingState == 2) {
                    Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();
                    // Captured before the buffer is cleared below, so it holds only samples not
                    // yet written in a batch, in the list's bracketed toString form.
                    final String sharedText = buffer.toString();

                    try {
                        StringBuilder sb = new StringBuilder();
                        for (String s : buffer) {

                            sb.append(s);

                        }
                        // Any leftover samples that never reached a full batch of 100 are appended
                        // before the writer is closed.
                        writer.append(sb.toString());

                        writer.flush();
                        writer.close();
                        buffer.clear();
                        recordingState = 0;

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }


                    final AlertDialog.Builder alertDialog3 = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                    builder.setTitle(getString(R.string.file_name));
                    final EditText input = new EditText(getActivity().getApplicationContext());

                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The input starts empty here, so the prefilled text is just the timestamp
                    // name, which the user can edit.
                    fileName = input.getText().toString() + fileName;
                    input.setText("");
                    input.append(fileName);
                    builder.setView(input);


                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override

                        public void onClick(DialogInterface dialog, int which) {

                            // Whatever the user types gets .csv appended, and the name is saved
                            // under fileName in the default preferences.
                            fileName = input.getText().toString() + ".csv";
                            final SharedPreferences.Editor editor = statePrefs.edit();

                            editor.putString("fileName", fileName);
                            editor.apply();

                            File namedFile = new File(requireContext().getFilesDir(), fileName);

                            // The renamed file stays in the app's files directory; if the rename
                            // fails, nothing is shared.
                            boolean success = file.renameTo(namedFile);
                            if (!success) {
                                System.out.println("File was not successfully renamed");
                                return;
                            }
                            // FileProvider.getUriForFile throws IllegalArgumentException unless
                            // this authority belongs to a configured provider whose paths include
                            // namedFile.
                            Uri uri = FileProvider.getUriForFile(getContext(), "com.example.physicstoolboxsuite.provider", namedFile);

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // The read grant lets the receiving app open the content URI for the
                            // renamed file.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                            intent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(intent, getString(R.string.share_file_using)));
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }


                    });
                    builder.show();
                    input.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard up so the name can be typed at once; the OK handler
                    // hides it again.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    fab.setImageResource(R.drawable.ic_action_add);
                    // Resetting here as well leaves the fragment idle even if the write above
                    // threw before its own reset.
                    recordingState = 0;
                    buffer.clear();
                    // If the display was paused when recording stopped, a simulated tap resumes it
                    // so the next recording starts live.
                    if (tapState == 1) button.performClick();
                    tapState = 0;
                }
            }
        });
button.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        // Taps alternate between pause (1) and resume (2), and the second tap's branch returns the
        // state to 0.
        tapState++;

        if (tapState == 1) {
            button.setImageResource(R.drawable.ic_av_play_arrow);
            // uptimeMillis is used so the pause length is measured on the monotonic clock since
            // boot.
            pauseStart = SystemClock.uptimeMillis();
            if (recordingState == 1) {
                Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG).show();

            }
        }

        if (tapState == 2) {
            button.setImageResource(R.drawable.ic_av_pause);
            tapState = 0;
            pauseEnd = SystemClock.uptimeMillis();
            // The division is in long arithmetic, so the pause length is truncated to whole
            // seconds; for example 2,700 ms gives 2.
            pausedSeconds = (pausedTotal + (pauseEnd - pauseStart)) / 1000;
            pauseStart = 0;
            pauseEnd = 0;
            pausedTotal = pausedTotal + pausedSeconds;
            if (recordingState == 1) {
                Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG).show();

            }
        }
    }
});//button listeners
        return rootView;
    }

@Override



public void onPause() {
   // The listener stays registered while recording, so samples keep being logged when the fragment
   // is paused.
   if (recordingState!=1) sensorManager.unregisterListener(this);
        super.onPause();
}//onPause

    @Override
    public void onResume() {
        super.onResume();
        // Sampling settings are reloaded here, so changing them takes effect on the next resume.
        loadPreferences();
        // When none of fast, normal, game or ui is set, the fastest rate is used.
        if (fastMode || normalMode ||gameMode || uiMode)
        {   if (fastMode) sensorManager.registerListener(this,magneticSensor , SensorManager.SENSOR_DELAY_FASTEST);
            if (normalMode){
                // sampling period in microseconds
                sensorManager.registerListener(this,magneticSensor , 1000);
                // The old worker is interrupted first so only one once-per-second updater runs
                // after repeated resumes.
                if (worker != null) worker.interrupt();
                worker = new Thread() {
                    @Override
                    public void run() {
                        try {
                            while (!isInterrupted()) {
                                Thread.sleep(1000);
                                // The worker exits without posting once the fragment is detached,
                                // because the UI thread is reached through the activity.
                                if (getActivity() == null) return;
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
                worker.start();
            }
            if (gameMode) sensorManager.registerListener(this,magneticSensor , SensorManager.SENSOR_DELAY_GAME);
            if (uiMode) sensorManager.registerListener(this,magneticSensor , SensorManager.SENSOR_DELAY_UI);
        }    else sensorManager.registerListener(this,magneticSensor , SensorManager.SENSOR_DELAY_FASTEST);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Gauss defaults to false here, so microtesla is shown unless the setting is on.
        gaussMode = sharedPref.getBoolean("gauss", false);
        showGraph = sharedPref.getBoolean("graphm", true);

        // The keep-screen-on flag is set or cleared on every resume, following the current
        // setting.
        if (sharedPref.getBoolean("screen_on", false)) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
logLocally=sharedPref.getBoolean("checkboxPrefLocal",false);
    }//onResume

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {


        // Values are only stored here; in normal mode the worker thread picks them up once a
        // second instead.
        sensorX=sensorEvent.values[0];
        sensorY=sensorEvent.values[1];
        sensorZ=sensorEvent.values[2];



        // Outside normal mode every sensor event updates the display and, when recording, adds a
        // row.
        if (!normalMode) updateReadings();

    }//onSensorChanged

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }//onAccuracyChanged
    @Override
    public void onStop() {
        super.onStop();
        // While recording, the worker keeps logging.
        if (worker != null && recordingState != 1) worker.interrupt();

    }

    @Override
    public void onDestroy() {
        // Unregistering here stops sampling that onPause left running during a recording.
        sensorManager.unregisterListener(this);
        // A recording still running when the fragment is destroyed has its pending rows written
        // and the file closed, but it is not renamed or shared.
        if (recordingState == 1 && writer != null) {
            try {
                StringBuilder sb = new StringBuilder();
                for (String s : buffer) {
                    sb.append(s);
                }
                writer.append(sb.toString());
                writer.flush();
                writer.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
            buffer.clear();
            recordingState = 0;
        }
        super.onDestroy();
    }

    public void updateReadings() {
        // One gauss is 100 microtesla, so dividing by 100 converts; for example 50 µT becomes 0.50
        // G.
        if (gaussMode) {

            sensorX /= 100;
            sensorY /= 100;
            sensorZ /= 100;



            formattedX = df.format(sensorX);
            formattedY = df.format(sensorY);
            formattedZ = df.format(sensorZ);
            unit = "G";
        } else {
            formattedX = df.format(sensorX);
            formattedY = df.format(sensorY);
            formattedZ = df.format(sensorZ);
            unit = "\u00B5T";
        }

    // The total is computed from the axis values after any unit conversion; for example axes 30,
    // 40 and 0 give 50.00.
    magnitude = Math.sqrt(sensorX*sensorX + sensorY*sensorY + sensorZ*sensorZ);
    magnitudeFormatted = df.format(magnitude);
    // While paused, the shown total stays at the last value.
    if   (tapState != 1)totalView.setText(magnitudeFormatted + " "+unit);

    // Rows are kept only while recording and not paused, and this branch is taken when local
    // logging is off.
    if   (recordingState == 1&& tapState ==0&& lastSampleTime>=0&&!logLocally) {

        // The difference in nanoseconds divided by 1e9 gives seconds; for example 1,500,000,000 ns
        // is written as 1.500000.
        elapsedSeconds= (System.nanoTime()-startNanos)/1000000000;
        timeFormatted = secondsFormat.format(elapsedSeconds);

            buffer.add(timeFormatted + separator);
            buffer.add(formattedX + separator);
            buffer.add(formattedY + separator);
            buffer.add(formattedZ + separator);
            buffer.add(magnitudeFormatted + "\n");


        pendingCount++;

        }

         // With local logging on, the time column is wall-clock time of day instead of seconds
         // since the start.
         if   (recordingState == 1&& tapState ==0&& lastSampleTime>=0&&logLocally) {

        String timeString = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());

        buffer.add(timeString + separator);
        buffer.add(formattedX + separator);
        buffer.add(formattedY + separator);
        buffer.add(formattedZ + separator);
        buffer.add(magnitudeFormatted + "\n");



        pendingCount++;

    }



        // Each batch of 100 samples (500 buffered strings) is written to the open writer and the
        // buffer is cleared, so memory use stays bounded during long recordings.
        if (pendingCount == 100) {
            StringBuilder sb = new StringBuilder();
            for (String s : buffer) {

                sb.append(s);   }
            try {
                writer.append(sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            pendingCount = 0;
            buffer.clear();
        }
    }

}//class
