/*
 * Reads the accelerometer, gyroscope, pressure and linear-acceleration sensors, shows their latest
 * values as text, plots g-force x/y/z and pressure on two AChartEngine line charts, and can record
 * every reading to a CSV file. onSensorChanged stores each reading in shared fields and, while
 * recording and not paused, adds formatted rows to logBuffer, which goes to logWriter every 100
 * rows. ChartUpdateTask ticks about every 100 ms on a background thread, advancing elapsedSeconds
 * and sliding the chart windows, while its onProgressUpdate adds the shared values to the series
 * on the UI thread. The floating button moves recordingState from idle to recording and back,
 * opening, flushing, renaming and sharing the file; the pause button toggles pauseState and adds
 * up paused time. onResume uses renderers and views built in onCreateView, and onPause and
 * onDestroy cancel the task and drop sensor listeners.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public class SensorDataFragment extends Fragment implements SensorEventListener{

    /**
     * Chart time in seconds, raised by 0.1 on each background tick; it keeps rising while paused,
     * so pausedSeconds is subtracted before g-force points are plotted.
     */
    double elapsedSeconds;
    /**
     * When true, the first CSV column is the time of day; when false, it is seconds since
     * recording started.
     */
    boolean useLocalTimestamps;

    private SensorManager sensorManager;
    private XYMultipleSeriesDataset pressureDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer pressureRenderer = new XYMultipleSeriesRenderer();
    XYSeriesRenderer pressureRenderer1 = new XYSeriesRenderer();
    XYSeriesRenderer xRenderer = new XYSeriesRenderer();
    XYSeriesRenderer yRenderer = new XYSeriesRenderer();
    XYSeriesRenderer zRenderer = new XYSeriesRenderer();
    TextView xValueView;
    TextView yValueView;
    TextView zValueView;
    /**
     * Wall-clock milliseconds taken when recording starts; the elapsed-time column is measured
     * from here.
     */
    double recordStartMillis;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    String numberPattern = "(\\d+),(\\d+)";
    double lastElapsed;
    /**
     * Locale decimal separator, read by loadPreferences to pick a CSV column separator that cannot
     * clash with it.
     */
    char decimalSeparator;
    String separator = ",";
    InputMethodManager inputMethodManager;
    String sampleRateCode = "2";
    double pendingValue = 0;
    DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");
    File externalStorageDir = Environment.getExternalStorageDirectory();
    /**
     * Rows added to logBuffer since the last write to logWriter; at 100 they are written out and
     * the count goes back to 0.
     */
    private int sampleCount = 0;
    private String fileName = "";
    int pendingIndex = 0;
    /**
     * Latest gyroscope, linear-acceleration and pressure readings, written by onSensorChanged and
     * read for the text views, the CSV rows and the charts.
     */
    private double gyroX = 0;
    private double gyroY = 0;
    private double gyroZ = 0;
    private double linearX = 0;
    private double linearY = 0;
    private double linearZ = 0;
    private double pressureValue = 0;
    private XYMultipleSeriesDataset accelDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer accelChartRenderer = new XYMultipleSeriesRenderer(2);
    private GraphicalView lineChartView;
    private GraphicalView barometerChartView;
    long startUptime;
    /**
     * Preferences read in onResume; each one that is set makes onResume replace this fragment with
     * another one.
     */
    boolean accelGyroEnabled;
    boolean linearAccelEnabled;
    boolean linearBaroEnabled;
    /**
     * Pause timing: pauseStartMillis and resumeMillis bracket one pause in uptime millis,
     * pausedMillis adds up all pauses, and pausedSeconds is that sum in seconds.
     */
    long pauseStartMillis = 0;
    long resumeMillis = 0;
    long totalPauseSeconds = 0;
    long pausedMillis = 0;
    double pausedSeconds = 0;
    Boolean gyroFlag = true;
    Boolean linearFlag = true;
    Boolean accelFlag = true;
    Boolean baroFlag = true;
    Boolean pressureFlag = false;
    /**
     * Latest accelerometer reading in g, shared with onProgressUpdate for plotting.
     */
    private double accelX = 0;
    private double accelY = 0;
    private double accelZ = 0;
    private float spareX = 0;
    private float spareY = 0;
    private float spareZ = 0;
    TextView gxValueView;
    TextView gyValueView;
    TextView gzValueView;
    TextView pressureValueView;
    int sensorCount = 0;
    private int scratchCount = 0;
    /**
     * Cells of pending CSV rows; each row is 11 entries, the last one ending in a newline, so 100
     * rows make 1100 entries.
     */
    ArrayList<String> logBuffer = new ArrayList<String>();
    private BufferedWriter logWriter;
    TextView axValueView;
    TextView ayValueView;
    TextView azValueView;
    /**
     * CSV rows are only added while this is non-negative.
     */
    double zValueHolder;
    private XYSeries accelXSeries;
    private XYSeries accelYSeries;
    private XYSeries accelZSeries;
    private XYSeries pressureSeries;
    private XYSeries titledSeries;
    private XYSeriesRenderer chartSeriesRenderer;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 0 while live and 1 while paused; the second press of the pause button sets it back to 0.
     */
    public int pauseState = 0;
    private int pausePhase = 0;
    protected ChartUpdateTask chartTask;
    /**
     * Read from preferences in onCreateView; 1 locks landscape and any other value locks portrait.
     */
    int orientationSetting;
    boolean hasBarometer;
    boolean fastestMode;
    boolean gameMode;
    boolean uiMode;
    boolean normalMode;
    /**
     * 0 when idle and 1 while recording; the floating button briefly raises it to 2 when stopping,
     * then sets it back to 0.
     */
    int recordingState = 0;
    private boolean commaEnabled;
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    /**
     * Gets the same line width as the x, y and z renderers whenever onResume applies the line-size
     * preferences.
     */
    public XYSeriesRenderer lineWidthRenderer = new XYSeriesRenderer();

    /**
     * Refreshes the separator and the timestamp and rate flags from the locale and preferences;
     * the record button calls it so the header and rows use current settings.
     */
    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();

        // Numbers are formatted with the default locale, so where they read as 1,23 a comma column
        // separator would split one value into two columns, and a semicolon is used instead.
        if (decimalSeparator==',') {
            separator = ";";
        }
        // Any other decimal separator leaves separator at its previous value, which starts as a
        // comma.
        if(decimalSeparator == '.') {
            separator = ",";
        }
        commaEnabled = prefs.getBoolean("comma",true);
        useLocalTimestamps = prefs.getBoolean("checkboxPrefLocal",false);
        fastestMode = prefs.getBoolean("fastest",false);
        gameMode = prefs.getBoolean("game",false);
        uiMode = prefs.getBoolean("ui",false);
        normalMode = prefs.getBoolean("normal",false);
    }

    /**
     * Cancels the chart task, drops sensor listeners and closes any active recording before
     * putting a new instance in fragment_frame, so every series, timer and state field starts
     * over; chartTask must already exist, which onResume ensures.
     */
    private void restartFragment() {
        chartTask.cancel(true);
        sensorManager.unregisterListener(this);
        closeLogWriter();
        Fragment fragment = new SensorDataFragment();

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_frame, fragment)
                .commit();
    }

    /**
     * Writes the rows still buffered and closes the log file if a recording is running.
     */
    private void closeLogWriter() {
        // Does nothing unless a recording is running, so it can be called from onDestroy and from
        // restart whatever the state.
        if (recordingState != 1 || logWriter == null) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (String s : logBuffer) {
                sb.append(s);
            }
            logWriter.append(sb.toString());
            logWriter.close();
        } catch (IOException e) {
            Log.e("One", "Could not write file " + e.getMessage());
        }
        // The buffer is cleared and the state reset even when the write fails, so rows that could
        // not be written are dropped.
        logBuffer.clear();
        recordingState = 0;
    }

    /**
     * Sets margins and text sizes on the pressure chart by exact screen density bucket, then its
     * titles, colours and touch behaviour, and adds the pressure series with its renderer.
     */
    public void configureBarometerChart(){
        if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
            pressureRenderer.setMargins(new int[]{20, 55, 75, 0});
            pressureRenderer.setAxisTitleTextSize(55);
            pressureRenderer.setChartTitleTextSize(55);
            pressureRenderer.setLabelsTextSize(55);
            pressureRenderer.setLegendTextSize(55);
        }
        else if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            pressureRenderer.setMargins(new int[]{20, 40, 40, 0});
            pressureRenderer.setAxisTitleTextSize(36);
            pressureRenderer.setChartTitleTextSize(36);
            pressureRenderer.setLabelsTextSize(36);
            pressureRenderer.setLegendTextSize(36);
        }
        else if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            pressureRenderer.setMargins(new int[]{20, 30, 25, 0});
            pressureRenderer.setAxisTitleTextSize(28);
            pressureRenderer.setChartTitleTextSize(28);
            pressureRenderer.setLabelsTextSize(28);
            pressureRenderer.setLegendTextSize(28);
        }
        else if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
            pressureRenderer.setMargins(new int[]{20, 30, 15, 0});
            pressureRenderer.setAxisTitleTextSize(21);
            pressureRenderer.setChartTitleTextSize(21);
            pressureRenderer.setLabelsTextSize(21);
            pressureRenderer.setLegendTextSize(21);
        }
        else if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            pressureRenderer.setMargins(new int[]{20, 30, 15, 0});
            pressureRenderer.setAxisTitleTextSize(14);
            pressureRenderer.setChartTitleTextSize(14);
            pressureRenderer.setLabelsTextSize(14);
            pressureRenderer.setLegendTextSize(14);
        }
        else if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
            pressureRenderer.setMargins(new int[]{20, 30, 15, 0});
            pressureRenderer.setAxisTitleTextSize(14);
            pressureRenderer.setChartTitleTextSize(14);
            pressureRenderer.setLabelsTextSize(14);
            pressureRenderer.setLegendTextSize(14);
        }
        else {
            pressureRenderer.setMargins(new int[]{20, 30, 15, 0});
            pressureRenderer.setAxisTitleTextSize(28);
            pressureRenderer.setChartTitleTextSize(28);
            pressureRenderer.setLabelsTextSize(28);
            pressureRenderer.setLegendTextSize(28);
        }
        // A density strictly between XXHIGH and XXXHIGH, such as 560 dpi, first falls into the
        // final else with size 28 and is raised here to the XXXHIGH sizes.
        if(getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            pressureRenderer.setMargins(new int[]{20, 55, 75, 0});
            pressureRenderer.setAxisTitleTextSize(55);
            pressureRenderer.setChartTitleTextSize(55);
            pressureRenderer.setLabelsTextSize(55);
            pressureRenderer.setLegendTextSize(55);
        }
        pressureRenderer.setFitLegend(true);
        pressureRenderer.setChartTitle(getString(R.string.pressure_vs_time));
        pressureRenderer.setApplyBackgroundColor(true);
        pressureRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        pressureRenderer.setXTitle(getString(R.string.time));
        pressureRenderer.setYTitle(getString(R.string.pressure_hpa));
        pressureRenderer.setShowGrid(true);
        pressureRenderer.setClickEnabled(true);
        pressureRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        pressureRenderer.setAxesColor(Color.WHITE);
        pressureRenderer.setPanEnabled(true, true);
        pressureRenderer.setZoomEnabled(true,true);
        pressureRenderer.setYLabelsAlign(Paint.Align.LEFT);

        String pressureSeriesName = getString(R.string.barometer) +(pressureDataset.getSeriesCount() + 1);
        new XYSeries(pressureSeriesName);
        pressureRenderer1.setColor(Color.WHITE);
        // AChartEngine pairs the renderer at index i with the series at index i, so this white
        // renderer draws the hPa series, which ChartUpdateTask reads back as series 0.
        pressureRenderer.addSeriesRenderer(pressureRenderer1);
        pressureSeries = new XYSeries("hPa");
        pressureRenderer1.setLineWidth(2);
        pressureDataset.addSeries(pressureSeries);
    }

    /**
     * Inflates the layout, binds the value views, wires the record, pause and restart buttons and
     * sets up both renderers; the chart views themselves are created in onResume, once getView is
     * available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_roller_coaster, container, false);
        xValueView = v.findViewById(R.id.x_values);
        yValueView = v.findViewById(R.id.y_values);
        zValueView = v.findViewById(R.id.z_values);
        axValueView = v.findViewById(R.id.max_range_textview);
        ayValueView = v.findViewById(R.id.ayvalues);
        azValueView = v.findViewById(R.id.azvalues);
        gxValueView = v.findViewById(R.id.gx_values);
        gyValueView = v.findViewById(R.id.gy_values);
        gzValueView = v.findViewById(R.id.gz_values);
        pressureValueView = v.findViewById(R.id.bx_values);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        useLocalTimestamps = sharedPref.getBoolean("checkboxPrefLocal",false);
        hasBarometer = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER);
        // Without a barometer this fragment is replaced by RollerCoasterFragment, but the rest of
        // this method still runs for the current instance.
        if(!hasBarometer){
            Fragment fragment = new RollerCoasterFragment();
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_frame, fragment)
                    .commit();
        }
        accelChartRenderer.setExternalZoomEnabled(true);
        final FloatingActionButton fab = v.findViewById(R.id.fab);
        final ImageButton pauseButton = v.findViewById(R.id.bt_pause);
        final ImageButton restartButton = v.findViewById(R.id.restart_button);
        startUptime = SystemClock.uptimeMillis();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The current field value, 0 unless set before, is the default, so a missing preference
        // gives portrait.
        orientationSetting = prefs.getInt("orientation",orientationSetting);
        if(orientationSetting == 1) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
        else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // requestLayout is queued on the button's message queue, so it runs after the current pass
        // rather than inside it.
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press raises the state by one: 1 starts a recording and 2 stops it.
                recordingState++;
                loadPreferences();
                // The same fixed file in app-private storage is used for every recording;
                // FileWriter truncates it, so a file that was not renamed is overwritten by the
                // next recording.
                File file = new File(requireContext().getFilesDir(), "accelerometer_log.csv");
                //FIRST RECORD PRESS
                if (recordingState == 1) {
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    String formattedDate = df.format(c.getTime());
                    fileName = formattedDate;
                    // The date pattern holds one space, so removing whitespace joins the date and
                    // time, as in yyyy-MM-ddHH.mm.ss; this becomes the name suggested later.
                    fileName =fileName.replaceAll("\\s+","");
                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT)
                            .show();
                    recordStartMillis = System.currentTimeMillis();
                    try {
                        logWriter = new BufferedWriter(new FileWriter(file));//creates the log file
                        // The header has 11 columns, matching the 11 cells onSensorChanged adds
                        // per row; the separator was just refreshed by loadPreferences.
                        logWriter.write("time" + separator + "gFx" + separator +
                                "gFy" + separator + "gFz" + separator + "ax" + separator + "ay" + separator + "az"  + separator + "wx" + separator +
                                "wy" + separator + "wz" + separator + "P\n");
                        //writes headers
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // If the file cannot be opened the state goes back to 0, so the next press
                        // is another start and the icon stays unchanged.
                        recordingState = 0;
                        return;
                    }
                    fab.setImageResource(R.drawable.ic_action_av_stop);
                }
                //STOP
                if (recordingState == 2) {
                    Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT)
                            .show();
                    // Taken before the flush clears the buffer, so it holds only the rows added
                    // since the last 100-row write, in the bracketed list form of
                    // ArrayList.toString.
                    final String sharedText = logBuffer.toString();
                    try {
                        StringBuilder sb = new StringBuilder();
                        for (String s : logBuffer)
                        {
                            sb.append(s);
                        }
                        // The rows still buffered are written before the writer is closed; the
                        // writer is closed only if the append succeeds.
                        logWriter.append(sb.toString());
                        logWriter.flush();
                        logWriter.close();
                        logBuffer.clear();
                        recordingState = 0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.file_name));
                    final EditText input = new EditText(getActivity().getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The field is still empty here, so the suggested name is just the joined
                    // timestamp.
                    String finalizedFileName = input.getText().toString() + fileName;
                    input.setText("");
                    input.append(finalizedFileName);
                    builder.setView(input);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The user's text plus .csv becomes the final name, which is also
                            // saved under the fileName preference.
                            fileName = input.getText().toString() + ".csv";
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("fileName", fileName);
                            editor.apply();
                            File renamedFile = new File(requireContext().getFilesDir(), fileName);
                            // If the rename fails, nothing is shared and the data stays in the
                            // fixed log file until the next recording overwrites it.
                            if (!file.renameTo(renamedFile)) {
                                System.out.println("File was not successfully renamed");
                                return;
                            }
                            // The authority string has to match the FileProvider declared for the
                            // app, or getUriForFile throws.
                            Uri uri = FileProvider.getUriForFile(getContext(), "com.pririvo.physicstoolboxsuite.provider", renamedFile);
                            Intent send = new Intent(Intent.ACTION_SEND);
                            // Lets the app chosen in the chooser read the file through the content
                            // URI.
                            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            send.setType("text/plain");
                            send.putExtra(Intent.EXTRA_SUBJECT, fileName);
                            send.putExtra(Intent.EXTRA_TEXT, sharedText);
                            send.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(send, getString(R.string.share_file_using)));
                            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    });
                    builder.show();
                    input.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    fab.setImageResource(R.drawable.ic_action_add);
                    // Recording and pause states are reset even if the flush above failed;
                    // pausedMillis is not reset, so earlier pauses still shift chart time.
                    recordingState=0;
                    logBuffer.clear();
                    pauseState=0;
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first press pauses and notes the start time; the second press resumes, adds
                // the pause length and sets the counter back to 0.
                pauseState++;
                if (pauseState==1) {
                    pauseButton.setImageResource(R.drawable.play);
                    pauseStartMillis = SystemClock.uptimeMillis();
                    if (recordingState == 1) {
                        Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG)
                                .show();
                    }
                }if (pauseState == 2) {
                    pauseButton.setImageResource(R.drawable.pause);
                    pauseState=0;
                    resumeMillis = SystemClock.uptimeMillis();
                    // Paused milliseconds are summed before converting to seconds, so fractions are
                    // kept. For example, two 2500 ms pauses give pausedSeconds 5.0.
                    totalPauseSeconds = resumeMillis-pauseStartMillis;
                    pausedMillis = pausedMillis + totalPauseSeconds;
                    // After this division the field holds only the whole seconds of the last
                    // pause; chart time uses pausedSeconds.
                    totalPauseSeconds = totalPauseSeconds/1000;
                    pauseStartMillis = 0;
                    resumeMillis = 0;
                    // Subtracted from elapsedSeconds when g-force points are added. For example,
                    // at elapsedSeconds 12.0 after 5.0 s of pauses, the point is plotted at 7.0,
                    // so the curve has no gap.
                    pausedSeconds = pausedMillis/1000.0;
                    if (recordingState == 1) {
                        Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartFragment();
            }
        });
    // The same density-based sizing as configureBarometerChart, applied to the g-force chart.
    if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
        accelChartRenderer.setMargins(new int[]{20, 55, 75, 0});
        accelChartRenderer.setAxisTitleTextSize(55);
        accelChartRenderer.setChartTitleTextSize(55);
        accelChartRenderer.setLabelsTextSize(55);
        accelChartRenderer.setLegendTextSize(55);
    }
    else if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
        accelChartRenderer.setMargins(new int[]{20, 40, 40, 0});
        accelChartRenderer.setAxisTitleTextSize(36);
        accelChartRenderer.setChartTitleTextSize(36);
        accelChartRenderer.setLabelsTextSize(36);
        accelChartRenderer.setLegendTextSize(36);
    }
    else if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) {
        accelChartRenderer.setMargins(new int[]{20, 30, 25, 0});
        accelChartRenderer.setAxisTitleTextSize(28);
        accelChartRenderer.setChartTitleTextSize(28);
        accelChartRenderer.setLabelsTextSize(28);
        accelChartRenderer.setLegendTextSize(28);
    }
    else if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
        accelChartRenderer.setMargins(new int[]{20, 30, 15, 0});
        accelChartRenderer.setAxisTitleTextSize(21);
        accelChartRenderer.setChartTitleTextSize(21);
        accelChartRenderer.setLabelsTextSize(21);
        accelChartRenderer.setLegendTextSize(21);
    }
    else if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
        accelChartRenderer.setMargins(new int[]{20, 30, 15, 0});
        accelChartRenderer.setAxisTitleTextSize(14);
        accelChartRenderer.setChartTitleTextSize(14);
        accelChartRenderer.setLabelsTextSize(14);
        accelChartRenderer.setLegendTextSize(14);
    }
    else if(getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
        accelChartRenderer.setMargins(new int[]{20, 30, 15, 0});
        accelChartRenderer.setAxisTitleTextSize(14);
        accelChartRenderer.setChartTitleTextSize(14);
        accelChartRenderer.setLabelsTextSize(14);
        accelChartRenderer.setLegendTextSize(14);
    }
    else {
        accelChartRenderer.setMargins(new int[]{20, 30, 15, 0});
        accelChartRenderer.setAxisTitleTextSize(28);
        accelChartRenderer.setChartTitleTextSize(28);
        accelChartRenderer.setLabelsTextSize(28);
        accelChartRenderer.setLegendTextSize(28);
    }
    if(getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
        accelChartRenderer.setMargins(new int[]{20, 55, 75, 0});
        accelChartRenderer.setAxisTitleTextSize(55);
        accelChartRenderer.setChartTitleTextSize(55);
        accelChartRenderer.setLabelsTextSize(55);
        accelChartRenderer.setLegendTextSize(55);
    }
        accelChartRenderer.setFitLegend(true);
        accelChartRenderer.setChartTitle(getString(R.string.g_force_vs_time));
        accelChartRenderer.setApplyBackgroundColor(true);
        accelChartRenderer.setBackgroundColor(Color.rgb(33,33,33));
        accelChartRenderer.setXTitle(getString(R.string.time));
        accelChartRenderer.setYTitle(getString(R.string.g_force));
        accelChartRenderer.setShowGrid(true);
        accelChartRenderer.setClickEnabled(true);
        accelChartRenderer.setMarginsColor(Color.rgb(33,33,33));
        accelChartRenderer.setAxesColor(Color.WHITE);
        accelChartRenderer.setPanEnabled(true, true);
        accelChartRenderer.setZoomEnabled(true,true);
        accelChartRenderer.setYLabelsAlign(Paint.Align.LEFT);

        String seriesTitle = getString(R.string.title_activity_accelerometer) + (accelDataset.getSeriesCount() + 1);
        XYSeries series = new XYSeries(seriesTitle);
        xRenderer.setColor(Color.rgb(211,47,47));
        yRenderer.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        zRenderer.setColor(Color.rgb(0x4f, 0xc3, 0xf7));
        // Renderers are added in the same order as the x, y and z series below, so each series
        // gets its colour by index; ChartUpdateTask reads series 1 for the newest time.
        accelChartRenderer.addSeriesRenderer(xRenderer);
        accelChartRenderer.addSeriesRenderer(yRenderer);
        accelChartRenderer.addSeriesRenderer(zRenderer);
        accelXSeries = new XYSeries("x");
        accelYSeries = new XYSeries("y");
        accelZSeries = new XYSeries("z");
        accelDataset.addSeries(accelXSeries);
        accelDataset.addSeries(accelYSeries);
        accelDataset.addSeries(accelZSeries);
        titledSeries = series;
        chartSeriesRenderer = new XYSeriesRenderer();

        // The pressure chart is set up after the g-force chart, so both renderers are ready before
        // onResume builds the chart views.
        configureBarometerChart();
        
        
        return v;
    }
    /**
     * Stops the chart loop; while recording, the sensor listeners stay registered so rows keep
     * being logged while the fragment is not resumed.
     */
    @Override
    public void onPause() {
        chartTask.cancel(true);
        if(recordingState != 1) {
            sensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    /**
     * Drops the listeners and writes out and closes any recording still open.
     */
    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        closeLogWriter();
        super.onDestroy();
    }
    /**
     * Restarts the chart task, applies the screen-on and line-width preferences, creates the chart
     * views the first time, and registers the four sensors.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Listeners left registered by onPause during a recording are dropped first, so
        // registration below starts from a clean state.
        sensorManager.unregisterListener(this);
        loadPreferences();

        // The old task is cancelled before a new one starts, so two loops never move the same axes
        // at once.
        if(chartTask != null && chartTask.getStatus() != AsyncTask.Status.FINISHED){
            chartTask.cancel(true);
        }
        // An AsyncTask can be executed only once, so every resume creates a new one.
        chartTask = new ChartUpdateTask();
        chartTask.execute(getActivity().getApplicationContext());
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        if (sharedPref.getBoolean("screen_on", false)) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        accelGyroEnabled = sharedPref.getBoolean("accelgyro",false);
        linearAccelEnabled = sharedPref.getBoolean("accellinear",false);
        linearBaroEnabled = sharedPref.getBoolean("linearbaro",false);
        // Each preference that is set commits a replace of fragment_frame; if several are set they
        // are committed in this order, so the last one ends up in the frame.
        if(accelGyroEnabled){
            Fragment fragment = new RollerCoasterFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_frame,fragment)
                    .commit();
        }
        if(linearAccelEnabled) {
            Fragment fragment = new AccelLinearFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_frame, fragment)
                    .commit();
        }
        if(linearBaroEnabled){
            Fragment fragment = new RollerCoasterFragment2();
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_frame,fragment)
                    .commit();
        }
        fastestMode = sharedPref.getBoolean("fastest",false);
        gameMode = sharedPref.getBoolean("game",false);
        uiMode = sharedPref.getBoolean("ui",false);
        normalMode = sharedPref.getBoolean("normal",false);
        useLocalTimestamps = sharedPref.getBoolean("checkboxPrefLocal",false);
        boolean smallPref = sharedPref.getBoolean("linesmall", false);
        boolean mediumPref = sharedPref.getBoolean("linemedium", false);
        boolean largePref = sharedPref.getBoolean("linelarge", false);
        // Width 2 is the default; small, medium and large are checked in that order, so a later
        // one wins. For example, small and large both set give width 4.
        xRenderer.setLineWidth(2);
        yRenderer.setLineWidth(2);
        zRenderer.setLineWidth(2);
        lineWidthRenderer.setLineWidth(2);
        if (smallPref) {
            xRenderer.setLineWidth(1);
            yRenderer.setLineWidth(1);
            zRenderer.setLineWidth(1);
            lineWidthRenderer.setLineWidth(1);
        }  if (mediumPref) {
            xRenderer.setLineWidth(2);
            yRenderer.setLineWidth(2);
            zRenderer.setLineWidth(2);
            lineWidthRenderer.setLineWidth(2);
        }  if(largePref) {
            xRenderer.setLineWidth(4);
            yRenderer.setLineWidth(4);
            zRenderer.setLineWidth(4);
            lineWidthRenderer.setLineWidth(4);
        }
        // Each chart view is built only once per fragment instance and then reused on later
        // resumes.
        if(lineChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.chart);
            lineChartView = ChartFactory.getLineChartView(getActivity(), accelDataset, accelChartRenderer);
            accelChartRenderer.setClickEnabled(true);
            // A long press is consumed only when it lands on a plotted point.
            lineChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = lineChartView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;
                }
            });
            lineChartView.addZoomListener(new ZoomListener() {
                @Override
                public void zoomApplied(ZoomEvent e) {
                    if (e.isZoomIn()) {
                    }
                }
                @Override
                public void zoomReset() {
                }
            }, true, true);
            lineChartView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {
                }
            });
            layout.addView(lineChartView, new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // All four sensors use the UI delay rate. A sensor the device lacks sends no events, so
        // its fields stay at their last or zero value.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_UI);
        if(barometerChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.barometerGraph);
            barometerChartView = ChartFactory.getLineChartView(getActivity(), pressureDataset, pressureRenderer);
            pressureRenderer.setClickEnabled(true);
            barometerChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = barometerChartView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;
                }});
            barometerChartView.addZoomListener(new ZoomListener() {
                @Override
                public void zoomApplied(ZoomEvent e) {
                    if (e.isZoomIn()) {
                    }
                }
                @Override
                public void zoomReset() {
                }
            }, true, true);
            barometerChartView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {
                }
            });
            layout.addView(barometerChartView, new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
    /**
     * Stores the reading for whichever sensor fired, reformats every value, adds a CSV row while
     * recording and not paused, writes out every 100 rows, and refreshes the text views.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Dividing by 9.8 turns m/s² into g, so a reading of 9.8 becomes 1.00; linear
            // acceleration below is kept in m/s².
            accelX = event.values[0] / 9.8;
            accelY = event.values[1] / 9.8;
            accelZ = event.values[2] / 9.8;
        }
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            gyroX = event.values[0];
            gyroY = event.values[1];
            gyroZ = event.values[2];
        }
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            pressureValue = event.values[0];
        }
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            linearX = event.values[0];
            linearY = event.values[1];
            linearZ = event.values[2];
        }
        // Every value is reformatted on every event, so each row repeats the latest value of
        // sensors that did not fire this time.
        String formattedGX = twoDecimalFormat.format(gyroX);
        String formattedGY = twoDecimalFormat.format(gyroY);
        String formattedGZ = twoDecimalFormat.format(gyroZ);
        String formattedPressure = twoDecimalFormat.format(pressureValue);
        String linearAccelX = twoDecimalFormat.format(linearX);
        String linearAccelY = twoDecimalFormat.format(linearY);
        String linearAccelZ = twoDecimalFormat.format(linearZ);
        String x = twoDecimalFormat.format(accelX);
        String y = twoDecimalFormat.format(accelY);
        String z = twoDecimalFormat.format(accelZ);
        // A row is added for each event from any sensor, not on a fixed clock. The time is
        // wall-clock seconds since the start, with pauses included, so 1534 ms gives 1.534.
        if (recordingState == 1 && pauseState == 0 && zValueHolder >= 0 && !useLocalTimestamps) {
            lastElapsed = (System.currentTimeMillis() - recordStartMillis)/1000.0;
            logBuffer.add(lastElapsed + separator);
            logBuffer.add(x + separator);
            logBuffer.add(y + separator);
            logBuffer.add(z + separator);
            logBuffer.add(linearAccelX + separator);
            logBuffer.add(linearAccelY + separator);
            logBuffer.add(linearAccelZ + separator);
            logBuffer.add(formattedGX + separator);
            logBuffer.add(formattedGY + separator);
            logBuffer.add(formattedGZ + separator);
            logBuffer.add(formattedPressure + "\n");
            sampleCount++;
        }
        if (recordingState == 1 && pauseState == 0 && zValueHolder >= 0 && useLocalTimestamps) {
            // This mode writes the time of day with a colon before the milliseconds, as in
            // 14:03:07:250.
            SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss:SSS");
            String currentTime = dt.format(new Date());
            logBuffer.add(currentTime + separator);
            logBuffer.add(x + separator);
            logBuffer.add(y + separator);
            logBuffer.add(z + separator);
            logBuffer.add(linearAccelX + separator);
            logBuffer.add(linearAccelY + separator);
            logBuffer.add(linearAccelZ + separator);
            logBuffer.add(formattedGX + separator);
            logBuffer.add(formattedGY + separator);
            logBuffer.add(formattedGZ + separator);
            logBuffer.add(formattedPressure + "\n");
            sampleCount++;
        }
        // The count is not reset when a recording stops, so a stop at 37 rows makes the next
        // recording write out after its first 63 rows.
        if (sampleCount == 100) {
            StringBuilder builder = new StringBuilder();
            for (String s : logBuffer) {
                builder.append(s);
            }
            try {
                logWriter.append(builder.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            sampleCount = 0;
            logBuffer.clear();
        }
        // The text views show the latest values on every event, whether or not a recording is
        // running.
        xValueView.setText("x: " + x + " ");
        yValueView.setText("y: " + y + " ");
        zValueView.setText("z: " + z + " ");
        gxValueView.setText("x: " + formattedGX + " ");
        gyValueView.setText("y: " + formattedGY + " ");
        gzValueView.setText("z: " + formattedGZ + " ");
        pressureValueView.setText("x: " + formattedPressure + " ");
        axValueView.setText("x: " + linearAccelX + " ");
        ayValueView.setText("y: " + linearAccelY + " ");
        azValueView.setText("z: " + linearAccelZ + " ");
    }
   /**
    * Accuracy changes are ignored.
    */
   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    /**
     * Runs a loop on a background thread that ticks about every 100 ms, moves the chart windows to
     * the newest data and triggers onProgressUpdate, which adds points on the UI thread.
     */
    protected class ChartUpdateTask  extends AsyncTask<Context, Integer, String>{
        @Override
        protected String doInBackground(Context... contexts) {
            int timeWatcher = 0;
            while (true) {
                try {
                    Thread.sleep(100);
                    {
                        double Xmax = accelChartRenderer.getXAxisMax();
                        double Xmin = accelChartRenderer.getXAxisMin();

                        double pressureXmax = pressureRenderer.getXAxisMax();
                        double pressureXmin = pressureRenderer.getXAxisMin();
                        // Time advances by a fixed 0.1 s per tick, not by measured time, so chart
                        // time runs behind the wall clock when sleeps run long.
                        elapsedSeconds += .1;

                        // cancel(true) interrupts the sleep, which lands in the catch below and
                        // loops again, so the loop ends at this check on the next pass.
                        if (this.isCancelled()) {
                            break;
                        }
                    // A bound of plus or minus Double.MAX_VALUE counts as unset; once either bound
                    // is real, the window keeps its width and moves its right edge to the newest
                    // point. For example, a range of 2 to 23 with newest x 30 becomes 9 to 30.
                    if ((Xmax != Double.MAX_VALUE && Xmax != -Double.MAX_VALUE) || (Xmin != Double.MAX_VALUE && Xmin != -Double.MAX_VALUE)){
                        double newestX = accelDataset.getSeriesAt(1).getMaxX();
                        double diff = Math.abs(Xmax - Xmin);
                        double newXmin = newestX - diff;
                        // While paused the window is left where it is and x panning is allowed, so
                        // the user can scroll back through the data.
                        if(pauseState == 1) {
                            accelChartRenderer.setPanEnabled(true, true);
                            accelChartRenderer.setZoomEnabled(true,false);
                        }else {
                            accelChartRenderer.setPanEnabled(false, true);
                            accelChartRenderer.setZoomEnabled(true,true);
                            accelChartRenderer.setXAxisMax(newestX);
                            accelChartRenderer.setXAxisMin(newXmin);
                        }
                    }
                    if ((pressureXmax != Double.MAX_VALUE && pressureXmax != -Double.MAX_VALUE ) || (pressureXmin != Double.MAX_VALUE && pressureXmin != -Double.MAX_VALUE )){

                        pressureRenderer.getYAxisMax();
                        double newestPressureX = pressureDataset.getSeriesAt(0).getMaxX();
                        // The pressure window takes the width of the g-force chart, so zooming
                        // that chart also changes the pressure window's width.
                        double diff = Math.abs(Xmax - Xmin);
                        double newXmin = newestPressureX - diff;
                        if(pauseState == 1) {
                            pressureRenderer.setPanEnabled(true, true);
                            pressureRenderer.setZoomEnabled(true,false);
                        }else {
                            pressureRenderer.setPanEnabled(false, true);
                            pressureRenderer.setZoomEnabled(true,true);
                            pressureRenderer.setXAxisMax(newestPressureX);
                            pressureRenderer.setXAxisMin(newXmin);}
                    }
                    }
                    publishProgress(timeWatcher);
                    timeWatcher++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "COMPLETE!";
        }

        /**
         * Adds one point per series per tick at the current chart time unless paused, forces the
         * first 21 s window, and repaints the charts when not paused.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

                if(pauseState!=1) {//if plot not paused
                    accelXSeries.add(elapsedSeconds-pausedSeconds, accelX);
                    accelYSeries.add(elapsedSeconds-pausedSeconds, accelY);
                    accelZSeries.add(elapsedSeconds-pausedSeconds, accelZ);
                    // A pressure of exactly 0 counts as no reading, so the pressure series stays
                    // empty until the first event; its points use elapsedSeconds without the pause
                    // offset, so pressure time keeps moving across pauses.
                    if (pressureValue != 0) {//if pressure sensor exists
                        pressureSeries.add(elapsedSeconds, pressureValue);
                    }
                }

                // While the newest time is under 24 s, the range is forced to the last 21 s. For
                // example, newest 5.0 gives -16 to 5; after that the background loop slides the
                // window.
                double newestX = accelDataset.getSeriesAt(1).getMaxX();
                double windowMinX = newestX - 21;//21 seconds
                if (windowMinX < 3) {
                    accelChartRenderer.setXAxisMin(windowMinX);
                    accelChartRenderer.setXAxisMax(newestX);
                }
                // Repaint is skipped while paused, so the plot stays still for inspection even
                // though the renderer may change.
                if (lineChartView != null) {
                    if (pauseState != 1) {//if plot not paused
                        lineChartView.repaint();
                    }
                }

                double newestPressureX = pressureDataset.getSeriesAt(0).getMaxX();
                double pressureWindowMinX = newestPressureX - 21;//21 sec
                // The item-count check keeps the window from being forced before the first
                // pressure reading exists.
                if (pressureWindowMinX < 3 && pressureSeries.getItemCount() > 0) {
                    // The pressure chart's early window ends at the newest pressure point and
                    // spans the same 21 s as the g-force chart.
                    pressureRenderer.setXAxisMin(pressureWindowMinX);
                    pressureRenderer.setXAxisMax(newestPressureX);
                }
            // The pressure chart is repainted on the same tick and under the same pause rule as
            // the g-force chart.
            if (barometerChartView != null)  {
                if (pauseState != 1) {//if plot not paused
                    barometerChartView.repaint();
                }
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
