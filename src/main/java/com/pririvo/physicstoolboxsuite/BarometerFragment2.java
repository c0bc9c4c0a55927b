/*
 * Shows a live barometer reading, plots it against time and can record it to a CSV file for
 * sharing. onResume registers this fragment as the pressure listener at a rate chosen from
 * preferences. Each reading goes through updateReadings, which converts it to the chosen unit,
 * shows it and buffers CSV rows. A ChartRefreshTask running in the background ticks every 100 ms,
 * and each tick appends the current pressureValue to the chart on the UI thread. The UI thread, an
 * optional one-second refresh thread and the chart task all share pressureValue, pauseState and
 * recordingState. Pausing ends the chart task's loop, so every resume has to start a new task.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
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

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public class BarometerFragment2 extends Fragment implements SensorEventListener {

    TextView valueTextView;
    TextView maxRangeTextView;

    Sensor pressureSensor;
    private SensorManager sensorManager;

    /**
     * Despite its name, this format is used for the elapsed-seconds column of the CSV, not for
     * pressure; for example 2.5 s is written as "2.500000".
     */
    DecimalFormat pressureFormat = new DecimalFormat("0.000000");
    DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    InputMethodManager inputMethodManager;

    boolean ready = true;
    /**
     * Holds the most recent raw sensor value (event.values[0]); in normal mode the refresh thread
     * copies it into pressureValue once per second.
     */
    float lastPressure;
    long startTime;
    /**
     * X coordinate for new chart points. It grows by 0.1 on each 100 ms background tick rather
     * than following wall-clock time, and it only advances while a chart task is looping, which
     * means not while paused.
     */
    double chartTimeCounter;
    protected ChartRefreshTask chartTask;
    private GraphicalView chartView;
    /**
     * The only series added to dataset, so it is series index 0 and is drawn by lineRenderer, the
     * first renderer added to chartRenderer.
     */
    private XYSeries currentSeries;
    XYSeriesRenderer lineRenderer = new XYSeriesRenderer();
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer chartRenderer = new XYMultipleSeriesRenderer();

    private XYSeries placeholderSeries;
    private XYSeriesRenderer placeholderRenderer;
    public XYSeriesRenderer secondRenderer = new XYSeriesRenderer();

    /**
     * System.nanoTime() captured when recording starts; elapsed seconds are (now -
     * recordStartNanos) / 1e9.
     */
    double recordStartNanos = 0;
    double elapsedSeconds = 0;

    /**
     * Number of CSV rows currently held in recordedLines, where each row is two list entries;
     * updateReadings writes them out when this reaches 100.
     */
    private int bufferedCount = 0;
    /**
     * Opened when recording starts and closed by the stop button or by closeRecording; it is null
     * before the first recording or after a failed open.
     */
    private BufferedWriter fileWriter;
    private String fileName = "";
    private int spareCount = 0;

    boolean localTimestamps;
    boolean inHgUnit;
    boolean mmHgUnit;
    boolean hPaUnit;

    double lastElapsed;
    int counter = 0;

    String timeText;

    /**
     * Column separator for the CSV. loadPreferences switches it to ";" when the locale's decimal
     * symbol is ",", so a value such as 1013,25 is not split into two columns.
     */
    String valueSeparator = ",";
    double lastSampleTime = 0;

    Thread refreshThread;

    char decimalSeparator;
    private boolean commaSeparatorEnabled;
    String decimalPattern = "(\\d+),(\\d+)";
    File externalStorageDir = Environment.getExternalStorageDirectory();

    private double spareValueA = 0;
    private double spareValueB = 0;
    private float spareFloatA = 0f;
    private float spareFloatB = 0f;
    private float spareFloatC = 0f;
    private boolean uiMode, gameMode, fastestMode, normalMode;
    private int spareState = 0;
    /**
     * Each recorded sample adds two entries: the time followed by the separator, then the pressure
     * followed by a newline.
     */
    ArrayList<String> recordedLines = new ArrayList<>();

    private PowerManager.WakeLock wakeLock = null;
    /**
     * 0 means running and 1 means paused. The pause button increments it, and a value of 2 is
     * immediately reset to 0 on resume.
     */
    public int pauseState = 0;
    long pauseStart, resumeStart, pausedTotal, pausedDuration = 0;

    /**
     * The value that is displayed and plotted. After updateReadings it holds the converted unit,
     * so chart points share the displayed unit; onProgressUpdate plots it only when it is above
     * 10.
     */
    private double pressureValue = 0;
    Boolean showBarometer = true;
    Boolean showAltitude = true;
    Boolean showTemperature = true;
    Boolean showHumidity = true;
    Boolean showDebug = false;

    /**
     * 0 means idle and 1 means recording. The record button increments it, and 2 triggers the stop
     * path, which sets it back to 0.
     */
    int recordingState = 0;
    String unitsKey = "2";

    /**
     * A stored value of 1 forces landscape; any other value forces portrait.
     */
    int orientation = 0;

    /**
     * Reads the CSV separator and sampling-mode flags. It runs when recording starts, so the
     * header uses the current separator, and again from onResume.
     */
    private void loadPreferences(){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        //Check which is the decimal symbol on the device to use the appropriate splitter for the values
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();
        // Only ',' and '.' are handled; any other decimal symbol leaves valueSeparator at its
        // current value, which starts as ",".
        if (decimalSeparator == ',')
            valueSeparator = ";";
        if (decimalSeparator == '.')
            valueSeparator = ",";

        commaSeparatorEnabled = sharedPrefs.getBoolean("comma", true);

        localTimestamps = sharedPrefs.getBoolean("checkboxPrefLocal", false);

        fastestMode = sharedPrefs.getBoolean("fastest", false);
        gameMode = sharedPrefs.getBoolean("game", false);
        uiMode = sharedPrefs.getBoolean("ui", false);
        normalMode = sharedPrefs.getBoolean("normal", false);

    }
    /**
     * Stops the chart task and sensor, writes out any recording, then replaces this fragment with
     * a fresh instance so that every field starts again from its initial value.
     */
    private void restartFragment(){
        chartTask.cancel(true);
        sensorManager.unregisterListener(this);
        closeRecording();
        Fragment newFrag = new BarometerFragment2();
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_frame,newFrag).commit();
    }

    /**
     * Writes the rows still buffered and closes the file. The guard turns it into a no-op when
     * idle or when no writer was opened, which lets onDestroy and restartFragment call it in any
     * state, and resetting recordingState makes a second call return early.
     */
    private void closeRecording() {
        if (recordingState != 1 || fileWriter == null) {
            return;
        }
        try {
            StringBuilder lines = new StringBuilder();
            for (String line : recordedLines) {
                lines.append(line);
            }
            fileWriter.append(lines.toString());
            fileWriter.close();
        } catch (IOException e) {
            // Even when writing fails, the code below still clears the buffer and resets the
            // state, so those rows are dropped.
            e.printStackTrace();
        }
        recordedLines.clear();
        bufferedCount = 0;
        recordingState = 0;
    }

    /**
     * Converts pressureValue in place from the sensor's reading, shows it with a unit label,
     * appends a CSV row while recording and writes the buffer out every 100 rows. Because the
     * conversion multiplies pressureValue itself, callers must reload the raw reading before each
     * call, as onSensorChanged and the refresh thread do. The conversions are skipped while
     * paused, so repeated calls during a pause do not scale the value again.
     */
    private void updateReadings() {

        // Used as-is only when every branch below is skipped, which happens only while paused.
        String pressureText = twoDecimalFormat.format(pressureValue);

        // For example, 1013.25 * 0.02952998751 gives 29.92 inHg. The unit checks are independent,
        // so if more than one flag is true they apply in sequence to the already scaled value, and
        // the last setText wins.
        if (inHgUnit && pauseState != 1) {
            pressureValue = (float) (pressureValue * 0.02952998751);
            pressureText = twoDecimalFormat.format(pressureValue);
            valueTextView.setText("" + pressureText + " inHg");
        }

        if (mmHgUnit && pauseState != 1) {
            // For example, 1013.25 * 0.75006375541921 gives 760.00 mmHg.
            pressureValue = (float) (pressureValue * 0.75006375541921);
            pressureText = twoDecimalFormat.format(pressureValue);
            valueTextView.setText("" + pressureText + " mmHg");
        }

        // The reading is shown unchanged, for example 1013.25 hPa.
        if (hPaUnit && pauseState != 1) {
            pressureText = twoDecimalFormat.format(pressureValue);
            valueTextView.setText("" + pressureText + " hPa");
        }

        // Fallback to Pa if nothing else is selected
        if (!inHgUnit && !mmHgUnit && !hPaUnit && pauseState != 1) {
            // For example, 1013.25 becomes 101325.00 Pa.
            pressureValue *= 100;
            pressureText = twoDecimalFormat.format(pressureValue);
            valueTextView.setText("" + pressureText + " Pa");
        }


        //Records the elapsed seconds since the recording started
        if (recordingState == 1 && pauseState == 0 && lastElapsed >= 0 && !localTimestamps) {
            // For example, a sample taken 2.5e9 ns after recordStartNanos is written as "2.500000"
            // followed by the separator.
            double time = System.nanoTime();
            elapsedSeconds = (time - recordStartNanos) / 1000000000.0;
            timeText = pressureFormat.format(elapsedSeconds);
            recordedLines.add(timeText + valueSeparator);
            recordedLines.add(pressureText + "\n");
            bufferedCount++;
        }

        //Records the local time of day instead when that option is enabled by the user

        if (recordingState == 1 && pauseState == 0 && lastElapsed >= 0 && localTimestamps) {
            // Produces a time such as 14:03:07:250, with a colon before the milliseconds, which
            // differs from the timeFormat field.
            String localTime = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
            recordedLines.add(localTime + valueSeparator);
            recordedLines.add(pressureText + "\n");
            bufferedCount++;
        }

        //as soon as 100 lines have been recorded, they are written to the file and cleared.
        if (bufferedCount == 100) {
            StringBuilder lines = new StringBuilder();

            for (String line : recordedLines) {
                lines.append(line);
            }

            try {
                // BufferedWriter.append does not flush, so the data reaches the file when the
                // writer's own buffer fills or at close.
                fileWriter.append(lines.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }

            bufferedCount = 0;
            recordedLines.clear();

        }




    }

    /**
     * Builds the UI, button handlers and chart renderer. Sensor registration, the chart view
     * itself and unit-dependent labels are handled in onResume, which runs after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_barometer_new_ui, container, false);
        BottomNavigationView bottomNavigationView = rootView.findViewById(R.id.bottom_navigation);
        // Only the altimeter and digital items replace this fragment; any other item id leaves it
        // in place.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment selectedFragment = null;

                switch (item.getItemId()) {
                    case R.id.altimeter:
                        selectedFragment = new AltimeterFragment();
                        break;
                    case R.id.digital:
                        selectedFragment = new BarometerDigitalFragment();
                        break;

                }

                if (selectedFragment != null) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.fragment_frame, selectedFragment)
                            .commit();
                }
                // Returning false tells the navigation view not to mark the item as selected.
                return false;
            }
        });

        valueTextView = rootView.findViewById(R.id.x_values);
        valueTextView.setTextColor(Color.WHITE);

        // A missing barometer only triggers the dialog below and setup continues; getDefaultSensor
        // may then return null.
        boolean hasPressureSensor = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER);

         maxRangeTextView = rootView.findViewById(R.id.max_range_textView);

        maxRangeTextView.setText(getString(R.string.barometric_pressure));

        maxRangeTextView.setTextColor(Color.WHITE);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        localTimestamps = preferences.getBoolean("checkboxPrefLocal", false);
        chartRenderer.setExternalZoomEnabled(true);

        final FloatingActionButton fab = rootView.findViewById(R.id.fab);
        final ImageButton pauseButton = rootView.findViewById(R.id.bt_pause);
        final ImageButton restartButton = rootView.findViewById(R.id.restart_button);
        startTime = SystemClock.uptimeMillis();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Falls back to the current field value (0, portrait) when no orientation has been stored.
        orientation = sharedPreferences.getInt("orientation", orientation);
        if(orientation==1){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (!hasPressureSensor) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.barometer_not));
            builder.setMessage(getString(R.string.device_no_barometer));
            builder.setPositiveButton("OK", null);
            builder.show();

        }

        // Posting the request defers it until the button has been attached and laid out.
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });

        //start or stop recording to a file

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Start Data Recording

                recordingState++;
                // Reloads the separator before the header line is written, so the header and the
                // rows match.
                loadPreferences();
                // A fixed name in the app's internal files directory; FileWriter without append
                // mode truncates it, so each new recording starts an empty file.
                File logFile = new File(requireContext().getFilesDir(), "accelerometer_log.csv");

                if(recordingState == 1) {

                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    // Date and time joined by a single space; the replace below removes that space
                    // to form the default name offered at stop.
                    fileName = dateFormat.format(calendar.getTime());

                    //Name has no spaces
                    fileName = fileName.replaceAll("\\s+", "");


                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT)
                            .show();

                    // Set before the file is opened, so elapsed times count from this tap.
                    recordStartNanos = System.nanoTime();
                    try {
                        fileWriter = new BufferedWriter(new FileWriter(logFile));
                        // Writes a header such as "time,P", or "time;P" in a comma-decimal locale.
                        fileWriter.write("time" + valueSeparator + "P" + "\n");
                    } catch (IOException e) {
                        // Rolling back to 0 lets the next tap try again, and the stop icon is
                        // never set.
                        Log.e("One", "Could not write file " + e.getMessage());
                        fileWriter = null;
                        recordingState = 0;
                        return;
                    }
                    fab.setImageResource(R.drawable.ic_action_av_stop);

                }

                //Stop Data Recording

                if (recordingState == 2) {

                    // Stop path: write the remaining rows, ask for a file name, then rename the
                    // file and share it.
                    Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT)
                            .show();
                    // Captured before the buffer is cleared. It is List.toString output, with
                    // brackets and ", " between entries, and covers only rows since the last
                    // 100-row write.
                    final String sharedText = recordedLines.toString();

                    try {
                        StringBuilder lines = new StringBuilder();
                        for (String line : recordedLines) {
                            lines.append(line);
                        }

                        fileWriter.append(lines.toString());
                        fileWriter.flush();
                        fileWriter.close();
                        recordedLines.clear();
                        recordingState = 0;

                    } catch (IOException e) {
                        // On failure recordingState is still reset to 0 further down.
                        Log.e("One", "Could not write file " + e.getMessage());
                    }

                    android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(getString(R.string.file_name));
                    final EditText input = new EditText(getActivity().getApplicationContext());
                    input.setTextColor(Color.WHITE);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The EditText is new and empty, so initialName is just the timestamp name.
                    String initialName = input.getText().toString();
                    initialName += fileName;
                    input.setText("");
                    input.append(initialName);
                    alertDialog.setView(input);

                    alertDialog.setPositiveButton("OK",
                            (dialog, which) -> {
                                // Saves the chosen name, renames the log within the files
                                // directory and shares the renamed file, or the original if the
                                // rename failed. FileProvider.getUriForFile requires a provider
                                // declared with this authority, and the read grant flag lets the
                                // receiving app open the URI.
                                fileName = input.getText().toString();
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("fileName", fileName);
                                editor.apply();
                                File newFile = new File(requireContext().getFilesDir(), fileName);
                                boolean success = logFile.renameTo(newFile);
                                if(!success){
                                    System.out.println("File was not successfully renamed");
                                }
                                Uri fileUri = FileProvider.getUriForFile(getContext(), "com.pririvo.physicstoolboxsuite.provider", success ? newFile : logFile);

                                Intent fileIntent = new Intent(Intent.ACTION_SEND);
                                fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                fileIntent.setType("text/plain");
                                // The subject gets ".csv" appended, while the renamed file keeps
                                // exactly the text the user typed.
                                fileIntent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");
                                fileIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                                fileIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                startActivity(Intent.createChooser(fileIntent, getString(R.string.share_file_using)));
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            });
                    // Showing Alert Message
                    alertDialog.show();
                    input.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the keyboard open for the name field; the OK handler hides it again.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    fab.setImageResource(R.drawable.ic_action_add);
                    recordingState = 0;
                    recordedLines.clear();
                    // Stopping while paused also unpauses. The paused chart task's loop has
                    // already exited, so a new one is started to resume plotting.
                    if (pauseState == 1) {
                        pauseButton.setImageResource(R.drawable.pause);
                        pauseState = 0;
                        if (chartTask != null && chartTask.getStatus() != AsyncTask.Status.FINISHED) {
                            chartTask.cancel(true);
                        }
                        chartTask = new ChartRefreshTask();
                        chartTask.execute(getActivity().getApplicationContext());
                    }
                    pauseState = 0;
                }

            }
        });

        //Pause button functionality; works also without recording
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 becomes 1 to pause and 1 becomes 2 to resume. Pausing needs no cancel because
                // the chart task's loop condition (pauseState != 1) ends it on its own.
                pauseState++;

                if (pauseState == 1) {

                    pauseButton.setImageResource(R.drawable.play);
                    pauseStart = SystemClock.uptimeMillis();
                    if (recordingState == 1){
                        Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG)
                                .show();
                    }
                }

                if (pauseState == 2) {

                    pauseButton.setImageResource(R.drawable.pause);
                    pauseState = 0;
                    resumeStart = SystemClock.uptimeMillis();
                    // The difference is in milliseconds and is divided to seconds; for example, a
                    // 3000 ms pause with pausedDuration 0 gives pausedTotal 3 and pausedDuration
                    // 3.
                    pausedTotal = (resumeStart - pauseStart) + pausedDuration;
                    pausedTotal /= 1000;
                    pauseStart = 0;
                    resumeStart = 0;
                    pausedDuration = pausedTotal + pausedDuration;
                    if (recordingState == 1){
                        Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG)
                                .show();
                    }
                    // AsyncTask instances cannot run twice, and the previous loop ended when
                    // paused, so a new task is created.
                    if (chartTask != null && chartTask.getStatus() != AsyncTask.Status.FINISHED) {
                        chartTask.cancel(true);
                    }
                    //chart refresh task is restarted
                    chartTask = new ChartRefreshTask();
                    chartTask.execute(getActivity().getApplicationContext());

                }


            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartFragment();

            }
        });

        //Chart presets
        int screenDensity = getResources().getDisplayMetrics().densityDpi;



        // Chooses chart margins and text sizes for each standard density bucket. The default
        // branch covers any other density, and within it densities strictly between XXHIGH and
        // XXXHIGH get larger sizes.
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                chartRenderer.setMargins(new int[]{20, 30, 15, 0});
                chartRenderer.setAxisTitleTextSize(14);
                chartRenderer.setChartTitleTextSize(14);
                chartRenderer.setLabelsTextSize(14);
                chartRenderer.setLegendTextSize(14);

                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                chartRenderer.setMargins(new int[]{20, 30, 15, 0});
                chartRenderer.setAxisTitleTextSize(14);
                chartRenderer.setChartTitleTextSize(14);
                chartRenderer.setLabelsTextSize(14);
                chartRenderer.setLegendTextSize(14);


                break;
            case DisplayMetrics.DENSITY_HIGH:
                chartRenderer.setMargins(new int[]{20, 30, 15, 0});
                chartRenderer.setAxisTitleTextSize(21);
                chartRenderer.setChartTitleTextSize(21);
                chartRenderer.setLabelsTextSize(21);
                chartRenderer.setLegendTextSize(21);
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                chartRenderer.setMargins(new int[]{20, 30, 25, 0});
                chartRenderer.setAxisTitleTextSize(30);
                chartRenderer.setChartTitleTextSize(30);
                chartRenderer.setLabelsTextSize(30);
                chartRenderer.setLegendTextSize(30);

                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                chartRenderer.setMargins(new int[]{20, 45, 50, 0});
                chartRenderer.setAxisTitleTextSize(36);
                chartRenderer.setChartTitleTextSize(36);
                chartRenderer.setLabelsTextSize(36);
                chartRenderer.setLegendTextSize(36);


                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                chartRenderer.setMargins(new int[]{20, 55, 75, 0});
                chartRenderer.setAxisTitleTextSize(55);
                chartRenderer.setChartTitleTextSize(55);
                chartRenderer.setLabelsTextSize(55);
                chartRenderer.setLegendTextSize(55);


                break;
            default:

                chartRenderer.setMargins(new int[]{20, 35, 25, 0});
                chartRenderer.setAxisTitleTextSize(30);
                chartRenderer.setChartTitleTextSize(30);
                chartRenderer.setLabelsTextSize(30);
                chartRenderer.setLegendTextSize(30);

                //Set stuff for common, but unlisted resolutions. These are Density: >480 and <640.
                if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
                    chartRenderer.setMargins(new int[]{20, 65, 105, 0});
                    chartRenderer.setAxisTitleTextSize(55);
                    chartRenderer.setChartTitleTextSize(55);
                    chartRenderer.setLabelsTextSize(55);
                    chartRenderer.setLegendTextSize(55);

                }

        }

        // Base chart styling; the Y-axis title set here is replaced in onResume according to the
        // chosen unit.
        chartRenderer.setFitLegend(true);
        chartRenderer.setChartTitle(getString(R.string.pressure_vs_time));
        chartRenderer.setApplyBackgroundColor(true);
        chartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        chartRenderer.setXTitle(getString(R.string.time));
        chartRenderer.setYTitle(getString(R.string.pressurepa));
        chartRenderer.setShowGrid(true);
        chartRenderer.setClickEnabled(true);
        chartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        chartRenderer.setAxesColor(Color.WHITE);
        chartRenderer.setPanEnabled(true, true);
        chartRenderer.setZoomEnabled(true, true);
        chartRenderer.setYLabelsAlign(Paint.Align.LEFT);
        chartRenderer.setLabelsColor(Color.WHITE);
        String seriesTitle = getString(R.string.title_activity_accelerometer) + (dataset.getSeriesCount() + 1);
        // create a new series of data
        XYSeries placeholder = new XYSeries(seriesTitle);
        // Renderers pair with series by index, so this first renderer draws currentSeries, the
        // first series added below.
        lineRenderer.setColor(Color.WHITE);
        chartRenderer.addSeriesRenderer(lineRenderer);
        // Has a blank title; it receives every point plotted by onProgressUpdate.
        currentSeries = new XYSeries(" ");
        dataset.addSeries(currentSeries);
        this.placeholderSeries = placeholder;
        placeholderRenderer = new XYSeriesRenderer();


        return rootView;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onPause() {
        // chartTask is assigned in onResume, which always runs before onPause.
        chartTask.cancel(true);
        // While recording, the listener stays registered so samples keep being written when the
        // fragment is paused.
        if (recordingState != 1) {
            sensorManager.unregisterListener(this);
        }
        super.onPause();
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        // In normal mode pressureValue keeps the converted value between refreshes, so the chart
        // plots the displayed unit.
        if (!normalMode) {
            // In the other modes every sensor event is converted, displayed and recorded
            // immediately.
            pressureValue = event.values[0];
        }
        lastPressure = event.values[0];

        if (!normalMode) {
            updateReadings();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering first avoids stacking a second registration on each resume before the new
        // one below.
        sensorManager.unregisterListener(this);
        loadPreferences();

        // Cancels any task that is still running so that only one task ticks chartTimeCounter.
        if (chartTask != null && chartTask.getStatus() != AsyncTask.Status.FINISHED) {
            chartTask.cancel(true);
        }

        chartTask = new ChartRefreshTask();
        chartTask.execute(getActivity().getApplicationContext());


        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Re-reads the same flags as loadPreferences, plus the unit and line-width settings that
        // only this method uses.
        localTimestamps = sharedPrefs
                .getBoolean("checkboxPrefLocal", false);
        fastestMode = sharedPrefs
                .getBoolean("fastest", false);
        gameMode = sharedPrefs
                .getBoolean("game", false);
        uiMode = sharedPrefs
                .getBoolean("ui", false);
        normalMode = sharedPrefs
                .getBoolean("normal", false);

        inHgUnit = sharedPrefs
                .getBoolean("inHg", false);
        mmHgUnit = sharedPrefs
                .getBoolean("mmHg", false);
        hPaUnit = sharedPrefs
                .getBoolean("hPa", false);

        boolean keepScreenOn = sharedPrefs
                .getBoolean("screen_on", false);

        if (keepScreenOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Default text
        chartRenderer.setYTitle(getString(R.string.pressurepa));

        // These checks run in order, so if several unit flags are set the last one decides the
        // title.
        if (inHgUnit) {
            chartRenderer.setYTitle(getString(R.string.inHg));
        }

        if (mmHgUnit) {
            chartRenderer.setYTitle(getString(R.string.mmHg));
        }

        if (hPaUnit) {
            chartRenderer.setYTitle(getString(R.string.pressure_hpa));
        }

        boolean lineSmall = sharedPrefs
                .getBoolean("linesmall", false);
        boolean lineMedium = sharedPrefs
                .getBoolean("linemedium", false);
        boolean lineLarge = sharedPrefs
                .getBoolean("linelarge", false);

        // Sets 4.0 as the default; each flag that follows overrides it, and lineLarge wins if
        // several are set.
        lineRenderer.setLineWidth(4.0f);
        if (lineSmall){
            lineRenderer.setLineWidth(3.0f);
        }
        if (lineMedium) {
            lineRenderer.setLineWidth(4.0f);
        }
        if (lineLarge) {

            lineRenderer.setLineWidth(7.0f);

        }

        // The chart view is created only once per fragment instance and reused on later resumes.
        if (chartView == null) {

            LinearLayout layout = getView().findViewById(R.id.chart);


            chartView = ChartFactory.getLineChartView(getActivity(), dataset, chartRenderer);
            chartRenderer.setClickEnabled(true);

            chartView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The long press is consumed only when it lands on a plotted point.
                    return chartView.getCurrentSeriesAndPoint() != null;
                }
            });

            chartView.addZoomListener(new ZoomListener() {
                public void zoomApplied(ZoomEvent e) {
                    e.isZoomIn();
                }

                public void zoomReset() {
                }


            }, true, true);

            chartView.addPanListener(new PanListener() {
                public void panApplied() {
                }
            });

            layout.addView(chartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));


        }

        // If several mode flags are set, the listener is registered once for each one.
        if (fastestMode || normalMode || gameMode) {
            if (fastestMode) {
                sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_FASTEST);
            }

            if (gameMode) {
                sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_GAME);
            }


            if (normalMode) {
                // sampling period given in microseconds
                sensorManager.registerListener(this, pressureSensor, 1000);

                // Interrupting the previous thread keeps a single refresh thread running.
                if (refreshThread != null) {
                    refreshThread.interrupt();

                }

                refreshThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            while (!isInterrupted()) {
                                Thread.sleep(1000);
                                Activity activity = getActivity();
                                // Once the fragment is detached getActivity() returns null, and
                                // the thread ends.
                                if (activity == null) {
                                    return;
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // While paused, pressureValue is left as it is;
                                        // updateReadings then skips conversion and recording, so
                                        // the value is not scaled twice.
                                        if (pauseState != 1) {
                                            pressureValue = lastPressure;
                                        }
                                        updateReadings();
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            // Reached when onStop or a later onResume interrupts the sleep, which
                            // ends the thread.
                            System.out.println("missing activity");
                        }
                    }
                };

                refreshThread.start();

            }


        } else {
            // With no mode flag set, the fastest rate is used.
            sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        if (refreshThread != null) {
            // The thread is stopped here and started again by onResume.
            refreshThread.interrupt();
        }

    }

    @Override
    public void onDestroy() {
        // Always unregisters, covering the recording case where onPause kept the listener.
        sensorManager.unregisterListener(this);
        closeRecording();
        super.onDestroy();
    }

    /**
     * Background loop that ticks every 100 ms, advances the chart's time counter, keeps the X
     * window following the newest data and publishes progress so the UI thread appends a point. It
     * runs until paused or cancelled.
     */
    protected class ChartRefreshTask extends AsyncTask<Context, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Context... params) {
            int count = 0;
            while (pauseState != 1) {
                try {
                    Thread.sleep(100);

                    double xMax = chartRenderer.getXAxisMax();
                    double xMin = chartRenderer.getXAxisMin();


                    // Incremented before the cancellation check, so a cancelled task still adds
                    // one final 0.1.
                    chartTimeCounter += 0.100;


                    if (isCancelled()) {
                        break;
                    }

                    // follow the newest data unless both axis limits are still unset
                    if ((xMax != Double.MAX_VALUE && xMax != -Double.MAX_VALUE) || (xMin != Double.MAX_VALUE && xMin != -Double.MAX_VALUE)) {
                        chartRenderer.getYAxisMax();

                        XYSeries series = dataset.getSeriesAt(0);

                        double xRange = Math.abs(xMax - xMin);
                        double xNewMax = series.getMaxX();
                        double xNewMin = xNewMax - xRange;




                        // Reached when pause is pressed in the middle of an iteration; panning is
                        // fully allowed then, while following disables horizontal pan.
                        if (pauseState == 1)
                            chartRenderer.setPanEnabled(true, true);
                        else {
                            chartRenderer.setPanEnabled(false, true);
                            chartRenderer.setXAxisMax(xNewMax);
                            chartRenderer.setXAxisMin(xNewMin);

                        }
                    }


                    publishProgress(count);
                    count++;


                } catch (Exception ex) {
                    // Any exception in an iteration is printed and the loop continues with the
                    // next tick.
                    ex.printStackTrace();
                }
            }
            return "COMPLETE!";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            //update the graphical views showing the live charts, redraws only the current series
            if (pauseState != 1 && pressureValue > 10)
                currentSeries.add(chartTimeCounter, pressureValue);
            //keeps a 21 wide x range while the series is still short

            double xNewMax = currentSeries.getMaxX();
            // While the series is short this pins a 21-wide window ending at the newest point. For
            // example, newestX 15 gives -6 to 15; once newestX reaches 24, windowStart is at least
            // 3 and only the background loop moves the axis.
            double newestX = dataset.getSeriesAt(0).getMaxX();
            double windowStart = newestX - 21;


            if (windowStart < 3) {
                chartRenderer.setXAxisMin(windowStart);
                chartRenderer.setXAxisMax(newestX);
            }

            // No repaint while paused, which keeps the view still for panning.
            if ( chartView != null && pauseState != 1) {
                chartView.repaint();
            }
        }
    }

}
