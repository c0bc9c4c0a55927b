/*
 * Shows live g-force and linear-acceleration charts with text readouts of gyroscope and pressure,
 * and records the accelerometer, gyroscope, pressure and linear-acceleration sensors to a CSV file
 * on external storage. onCreateView and configureLinearChart build the two chart renderers and
 * datasets, and onResume registers the sensor listener, creates the chart views once and starts a
 * GraphTask. onSensorChanged caches the newest value of each sensor type, refreshes the readouts
 * and, while recording, buffers one CSV row per event. GraphTask ticks about every 100 ms on a
 * background thread, slides the X windows, and on the UI thread appends the cached values as chart
 * points at elapsedTime. The floating button starts and stops recording through recordingState,
 * and the pause button toggles pauseState; both share totalPaused, recordBuffer and logWriter with
 * the sensor callback.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.os.Build;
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

import androidx.annotation.NonNull;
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

public class AccelLinearFragment extends Fragment implements SensorEventListener {
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private GraphicalView accelChartView;

    /**
     * Wall-clock milliseconds taken when recording starts; each non-local-time CSV row's time
     * column is measured from it.
     */
    double recordStartTime = 0;
    /**
     * Seconds since recordStartTime for the row being written, recomputed on every logged event.
     */
    double recordSeconds = 0;
    private boolean commaEnabled;
    private double linearX = 0;
    private double linearY = 0;
    private double linearZ = 0;

    XYSeriesRenderer accelXRenderer = new XYSeriesRenderer();
    XYSeriesRenderer accelYRenderer = new XYSeriesRenderer();
    XYSeriesRenderer accelZRenderer = new XYSeriesRenderer();


    /**
     * When true, each CSV row starts with a wall-clock time of day instead of seconds since
     * recording began.
     */
    boolean useLocalTime;
    XYSeriesRenderer linearYRenderer = new XYSeriesRenderer();
    XYSeriesRenderer linearZRenderer = new XYSeriesRenderer();
    XYSeriesRenderer linearXRenderer = new XYSeriesRenderer();
    /**
     * Background ticker that drives chart updates; onResume replaces it, and onPause and
     * returnToMainFragment cancel it.
     */
    protected GraphTask graphTask;
    private XYMultipleSeriesDataset linearDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer linearChartRenderer = new XYMultipleSeriesRenderer();
    private boolean uiMode;
    private GraphicalView linearChartView;
    private XYSeries linearXSeries;
    private XYSeries linearYSeries;
    private XYSeries linearZSeries;
    XYSeriesRenderer spareRenderer = new XYSeriesRenderer();
    /**
     * Column separator for the CSV; loadPreferences switches it to ";" when the locale's decimal
     * separator is a comma, so the two never collide.
     */
    String separator = ",";
    double spareDouble = 0;
    DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");
    /**
     * Base folder for the PhysicsToolboxSuite directory where the log file and its renamed copies
     * live.
     */
    File storageDir = Environment.getExternalStorageDirectory();
    double recordThreshold;
    /**
     * Rows buffered since the last flush to logWriter; when it reaches 100 the buffer is written
     * out and the count resets to 0.
     */
    private int sampleCount = 0;
    /**
     * Holds the timestamp name built when recording starts, then whatever name the user confirms
     * in the rename dialog.
     */
    private String fileName = "";
    String decimalPairRegex = "(\\d+),(\\d+)";
    char decimalSeparator;
    private int spareCount = 0;
    int spareInt = 0;
    private double gyroX = 0;
    private double gyroY = 0;
    private double gyroZ = 0;
    private double pressure = 0;
    private XYMultipleSeriesDataset accelDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer accelChartRenderer = new XYMultipleSeriesRenderer(2);
    private XYSeries titleSeries;
    private XYSeries accelXSeries;
    private XYSeries accelYSeries;
    private XYSeries accelZSeries;
    private XYSeriesRenderer seriesRenderer;
    /**
     * Uptime in milliseconds captured when the view is created.
     */
    long startUptime;
    /**
     * Uptime in milliseconds when the current pause began; the pause listener resets it to 0 when
     * the pause ends.
     */
    long pauseStart = 0;
    long pauseEnd = 0;
    long pausedSeconds = 0;
    /**
     * Total paused time in whole seconds; onProgressUpdate subtracts it from elapsedTime for the
     * g-force chart's X values.
     */
    long totalPaused = 0;
    /**
     * Chart clock in seconds, advanced by 0.1 on each GraphTask pass and used as the X value of
     * new points.
     */
    double elapsedTime;
    Boolean flagOne = true;
    Boolean flagTwo = true;
    Boolean flagThree = true;
    Boolean flagFour = true;
    Boolean flagFive = false;
    private double gForceX = 0;
    private double gForceY = 0;
    private double gForceZ = 0;
    private float spareFloatOne = 0;
    private float spareFloatTwo = 0;
    private float spareFloatThree = 0;
    private boolean gameMode;
    private boolean normalMode;
    int spareCounter = 0;
    /**
     * Open writer on accelerometer_log.csv while recording; null until the first recording starts
     * or after opening the file fails.
     */
    private BufferedWriter logWriter;
    /**
     * Pending CSV output as string pieces, eleven per row (time plus ten values, the last one
     * ending in a newline), flushed to logWriter in batches.
     */
    ArrayList<String> recordBuffer = new ArrayList<String>();
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 0 while running, 1 while paused; the pause listener briefly sets it to 2 before folding it
     * back to 0.
     */
    public int pauseState = 0;
    private int unusedState = 0;
    private boolean fastestMode;
    boolean accelGyroEnabled;
    boolean accelBaroEnabled;
    private SensorManager sensorManager;
    String defaultValue = "2";
    int orientation = 0;
    InputMethodManager inputMethodManager;
    /**
     * 0 when idle and 1 while recording; the floating button raises it to 2 only for the moment it
     * takes to stop and save.
     */
    int recordingState = 0;
    TextView xValuesText, yValuesText, linearYText, zValuesText, linearZText, pressureText, gxText, gyText, gzText;
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    TextView linearXText;
    boolean linearBaroEnabled;
    /**
     * Its width follows the same line-size preferences as the g-force series renderers.
     */
    public XYSeriesRenderer lineWidthRenderer = new XYSeriesRenderer();

    public AccelLinearFragment() {
    }

    /**
     * Reads the CSV separator, time mode and sensor-rate preferences; called on every
     * floating-button tap and in onResume, so a setting change takes effect at the next recording.
     */
    private void loadPreferences() {
        // Get references to user preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // DecimalFormatSymbols uses the default locale, the same one twoDecimalFormat formats
        // with, so logged values carry this decimal character.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();
        // For a comma decimal locale, a value such as 1,23 is written as "1,23;" so the comma
        // stays inside its field; any other decimal character leaves separator unchanged.
        if (decimalSeparator == ',') {
            separator = ";";
        }
        if (decimalSeparator == '.') {
            separator = ",";
        }
        commaEnabled = preferences.getBoolean("comma", true);

        useLocalTime = preferences.getBoolean("checkboxPrefLocal", false);


        fastestMode = preferences.getBoolean("fastest", false);
        gameMode = preferences.getBoolean("game", false);
        uiMode = preferences.getBoolean("ui", false);
        normalMode = preferences.getBoolean("normal", false);
    }

    /**
     * Stops updates and switches to the sensor data fragment
     */
    private void returnToMainFragment() {
        // Stopping the ticker and listener first means no further rows or chart points are added
        // while the log is being closed.
        graphTask.cancel(true);
        sensorManager.unregisterListener(this);
        // When recording, the rows still buffered since the last 100-row flush are appended before
        // the file is closed, then recording is reset to idle.
        if (recordingState == 1 && logWriter != null) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                for (String row : recordBuffer) {
                    stringBuilder.append(row);
                }
                logWriter.append(stringBuilder.toString());
                logWriter.flush();
                logWriter.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
            recordBuffer.clear();
            recordingState = 0;
        }
        // Replacing the fragment in fragment_frame discards this screen's charts and state.
        Fragment fragment = new SensorDataFragment();
        getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
    }

    /**
     * Chart configuration sets display properties and colors
     */
    public void configureLinearChart() {
        // Sets margins and text sizes per screen-density bucket; exact bucket values hit their
        // case, and any other dpi takes the default of 28.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                linearChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                linearChartRenderer.setAxisTitleTextSize(14.0f);
                linearChartRenderer.setChartTitleTextSize(14.0f);
                linearChartRenderer.setLabelsTextSize(14.0f);
                linearChartRenderer.setLegendTextSize(14.0f);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                linearChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                linearChartRenderer.setAxisTitleTextSize(14.0f);
                linearChartRenderer.setChartTitleTextSize(14.0f);
                linearChartRenderer.setLabelsTextSize(14.0f);
                linearChartRenderer.setLegendTextSize(14.0f);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                linearChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                linearChartRenderer.setAxisTitleTextSize(21.0f);
                linearChartRenderer.setChartTitleTextSize(21.0f);
                linearChartRenderer.setLabelsTextSize(21.0f);
                linearChartRenderer.setLegendTextSize(21.0f);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                linearChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                linearChartRenderer.setAxisTitleTextSize(28.0f);
                linearChartRenderer.setChartTitleTextSize(28.0f);
                linearChartRenderer.setLabelsTextSize(28.0f);
                linearChartRenderer.setLegendTextSize(28.0f);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                linearChartRenderer.setMargins(new int[]{20, 55, 50, 0});
                linearChartRenderer.setAxisTitleTextSize(40.0f);
                linearChartRenderer.setChartTitleTextSize(40.0f);
                linearChartRenderer.setLabelsTextSize(40.0f);
                linearChartRenderer.setLegendTextSize(40.0f);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                linearChartRenderer.setMargins(new int[]{20, 55, 75, 0});
                linearChartRenderer.setAxisTitleTextSize(55.0f);
                linearChartRenderer.setChartTitleTextSize(55.0f);
                linearChartRenderer.setLabelsTextSize(55.0f);
                linearChartRenderer.setLegendTextSize(55.0f);
                break;
            default:
                linearChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                linearChartRenderer.setAxisTitleTextSize(28.0f);
                linearChartRenderer.setChartTitleTextSize(28.0f);
                linearChartRenderer.setLabelsTextSize(28.0f);
                linearChartRenderer.setLegendTextSize(28.0f);
                break;
        }
        // Densities between XXHIGH (480) and XXXHIGH (640) match no case, so they first get the
        // default 28; this block lifts them to the XXXHIGH sizes. For example, 560 dpi ends up
        // with text size 55 and margins {20, 55, 75, 0}.
        if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            linearChartRenderer.setMargins(new int[]{20, 55, 75, 0});
            linearChartRenderer.setAxisTitleTextSize(55.0f);
            linearChartRenderer.setChartTitleTextSize(55.0f);
            linearChartRenderer.setLabelsTextSize(55.0f);
            linearChartRenderer.setLegendTextSize(55.0f);
        }
        linearChartRenderer.setFitLegend(true);

        // Parameters of the chart
        linearChartRenderer.setChartTitle(getString(R.string.accel_vs_time));
        linearChartRenderer.setApplyBackgroundColor(true);
        linearChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        linearChartRenderer.setXTitle(getString(R.string.time));
        linearChartRenderer.setYTitle(getString(R.string.acceleration));
        linearChartRenderer.setShowGrid(true);
        linearChartRenderer.setClickEnabled(true);
        linearChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        linearChartRenderer.setAxesColor(Color.WHITE);
        // Pan and zoom start enabled on both axes; GraphTask later switches X panning off while
        // running and back on while paused.
        linearChartRenderer.setPanEnabled(true, true);
        linearChartRenderer.setZoomEnabled(true, true);
        linearChartRenderer.setYLabelsAlign(Paint.Align.LEFT);

        //Populate series data
        String seriesTitle = "" + (linearDataset.getSeriesCount() + 1);
        final XYSeries series = new XYSeries(seriesTitle);

        // Set line colors
        linearXRenderer.setColor(Color.rgb(211, 47, 47));
        linearYRenderer.setColor(Color.rgb(76, 175, 80));
        linearZRenderer.setColor(Color.rgb(79, 195, 247));

        linearChartRenderer.addSeriesRenderer(linearXRenderer);
        linearChartRenderer.addSeriesRenderer(linearYRenderer);
        linearChartRenderer.addSeriesRenderer(linearZRenderer);

        linearXSeries = new XYSeries("x");
        linearYSeries = new XYSeries("y");
        linearZSeries = new XYSeries("z");

        linearXRenderer.setLineWidth(2);
        linearZRenderer.setLineWidth(2);
        linearYRenderer.setLineWidth(2);

        // Series index 0 is x; onProgressUpdate reads the newest X value from index 0 of this
        // dataset.
        linearDataset.addSeries(linearXSeries);
        linearDataset.addSeries(linearYSeries);
        linearDataset.addSeries(linearZSeries);
    }

    /**
     * Shows an explanation dialog only when write-storage permission is missing, and asks for it
     * when OK is tapped; it returns at once, so the caller's permission check still sees the old
     * state.
     */
    public void requestStoragePermission() {
        boolean permissionMissing = getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (permissionMissing){

            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            dialog.setTitle(getString(R.string.permission_required));
            dialog.setMessage(R.string.write_file_permission);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            });
            dialog.show();
        }
    }


    /**
     * Inflates the layout, binds the readouts, ensures the output folder exists, fixes screen
     * orientation, wires the record, pause and restart buttons, and configures both chart
     * renderers and datasets; the chart views themselves are built later in onResume, once
     * getView() is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_roller_coaster, container, false);
        final FloatingActionButton fab;
        ImageButton pauseButton;
        ImageButton restartButton;
        xValuesText = view.findViewById(R.id.x_values);
        yValuesText = view.findViewById(R.id.y_values);
        zValuesText = view.findViewById(R.id.z_values);
        linearXText = view.findViewById(R.id.max_range_textview);
        linearYText = view.findViewById(R.id.ayvalues);
        linearZText = view.findViewById(R.id.azvalues);
        gxText = view.findViewById(R.id.gx_values);
        gyText = view.findViewById(R.id.gy_values);
        gzText = view.findViewById(R.id.gz_values);
        pressureText = view.findViewById(R.id.bx_values);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        useLocalTime = prefs.getBoolean("checkboxPrefLocal", false);

        // The folder is created at view creation as well as on each record tap, so it exists
        // before any file is opened in it.
        File dir = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
        if (!dir.exists()) {
            dir.mkdir();
        }

        accelChartRenderer.setExternalZoomEnabled(true);
        fab = view.findViewById(R.id.fab);
        pauseButton = view.findViewById(R.id.bt_pause);
        restartButton = view.findViewById(R.id.restart_button);


        startUptime = SystemClock.uptimeMillis();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // An orientation preference of 1 locks landscape; every other value, including the default
        // 0, locks portrait.
        orientation = preferences.getInt("orientation", orientation);
        if (orientation == 1) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Posting the layout request defers it until the button has been attached and laid out.
        fab.post(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                fab.requestLayout();
            }
        });
        // Each tap advances recordingState only when write permission is already granted: from 0
        // to 1 it opens a fresh log and starts buffering, from 1 to 2 it writes the rest, asks for
        // a file name, renames the log and offers to share it.
        fab.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View view) {
                // On the first tap without permission this only shows the dialog; the check below
                // still fails, so recordingState stays 0 and the user must tap again after
                // granting.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestStoragePermission();
                }

                if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    File dir = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    recordingState = recordingState +1;
                }
                loadPreferences();
                // Every recording goes first to accelerometer_log.csv; the file is renamed only
                // when the user confirms a name after stopping.
                final File file = new File(storageDir + "/PhysicsToolboxSuite/accelerometer_log.csv");
                if (recordingState == 1) {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");

                    // The timestamp pattern contains one space between date and time, which the
                    // whitespace removal below deletes to give the default file name.
                    fileName = dateFormat.format(calendar.getTime());
                    fileName = fileName.replaceAll("\\s+", "");
                    Snackbar.make(getView(), "Data recording started", Snackbar.LENGTH_SHORT).show();

                    // Captured before the header is written so the first row's time column starts
                    // near zero.
                    recordStartTime = System.currentTimeMillis();
                    try {

                        // FileWriter without append mode truncates any log left by an earlier
                        // recording.
                        logWriter = new BufferedWriter(new FileWriter(storageDir + "/PhysicsToolboxSuite/accelerometer_log.csv"));
                        // The header has eleven columns in the same order onSensorChanged writes
                        // each row: time, g-force x/y/z, linear acceleration x/y/z, gyroscope
                        // x/y/z, pressure.
                        logWriter.write("time" + separator + "gFx" + separator + "gFy" + separator + "gFz" + separator
                                + "ax" + separator + "ay" + separator + "az" + separator + "wx"
                                + separator + "wy" + separator + "wz" + separator + "P" + "\n");
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // If the file cannot be opened, recording is cancelled at once and the
                        // button icon stays unchanged.
                        logWriter = null;
                        recordingState = 0;
                        return;
                    }

                    fab.setImageResource(R.drawable.ic_action_av_stop);
                }
                if (recordingState == 2) {
                    Snackbar.make(getView(), "Data recording stopped", Snackbar.LENGTH_SHORT).show();
                    // Taken before the flush below, so it holds only the rows not yet written by a
                    // 100-row batch, in the list's bracketed, comma-joined form; it becomes the
                    // share text.
                    final String sharedText = recordBuffer.toString();
                    try {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String row : recordBuffer) {
                            stringBuilder.append(row);
                        }
                        // Appends the remaining rows and closes the file so the rename in the
                        // dialog acts on a complete file.
                        logWriter.append(stringBuilder.toString());
                        logWriter.flush();
                        logWriter.close();
                        recordBuffer.clear();
                        recordingState = 0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }
                    new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog);
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                    alert.setTitle("File Name");
                    final EditText fileNameInput = new EditText(getActivity().getApplicationContext());
                    fileNameInput.setInputType(InputType.TYPE_CLASS_TEXT);

                    // The new field is empty, so this is just the timestamp name; appending it
                    // places the cursor after the text for editing.
                    @NonNull String initialName = fileNameInput.getText().toString() +
                            fileName;
                    fileNameInput.setText("");
                    fileNameInput.append(initialName);
                    alert.setView(fileNameInput);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The confirmed name is kept in preferences under "fileName" and used
                            // as the base name with ".csv" appended.
                            fileName = fileNameInput.getText().toString();
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("fileName", fileName);
                            editor.apply();
                            File sampleDir = new File(storageDir + "/PhysicsToolboxSuite/" + fileName + ".csv");
                            // If the rename fails the handler stops there, so nothing is shared
                            // and the log stays under its default name.
                            boolean isFileRenamed = file.renameTo(sampleDir);

                            if (!isFileRenamed) {
                                System.out.println("File was not successfully renamed");
                                return;
                            }
                            // FileProvider turns the renamed file into a content URI, and the
                            // read-grant flag lets the app chosen in the share sheet open it.
                            Uri uri = FileProvider.getUriForFile(getContext(), "com.example.physicstoolboxsuite.provider", sampleDir);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");
                            intent.putExtra(Intent.EXTRA_TEXT, (sharedText));
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(intent, "Share via"));
                            // A Snackbar action dismisses its bar when tapped, so this listener
                            // only has to exist for the Dismiss button to appear.
                            View.OnClickListener dismissListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            };

                            Snackbar.make(getView(), getString(R.string.file_saved)
                                            + " /PhysicsToolboxSuite/"
                                            + fileName + ".csv"
                                    , Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.dismiss), dismissListener).show();

                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);
                        }
                    });

                    // The keyboard is forced open with the dialog so the name can be edited at
                    // once; the OK handler hides it again.
                    alert.show();
                    fileNameInput.requestFocus();
                    inputMethodManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

                    fab.setImageResource(R.drawable.ic_action_add);
                    // Reset here as well, so the state returns to idle even when the flush above
                    // threw before its own reset.
                    recordingState = 0;
                    recordBuffer.clear();
                    // Stopping while paused closes the open pause: its length so far, in whole
                    // seconds, is added to totalPaused and the pause icon is restored, so the next
                    // session starts unpaused.
                    if (pauseState == 1) {
                        totalPaused = (SystemClock.uptimeMillis() - pauseStart) / 1000 + totalPaused;
                        pauseButton.setImageResource(R.drawable.pause);
                    }
                    pauseState = 0;
                }

            }
        });

        // Toggles pause: the first tap records pauseStart and swaps the icon to play; the second
        // folds the pause length into totalPaused and resumes. While paused, onSensorChanged
        // writes no rows and onProgressUpdate adds no points.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseState++;


                // The recording-paused message appears only while a recording is running; pausing
                // still freezes the charts when idle.
                if (pauseState == 1) {

                    pauseButton.setImageResource(R.drawable.play);
                    pauseStart = SystemClock.uptimeMillis();
                    if (recordingState == 1) {
                        Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG).show();
                    }

                }
                if (pauseState == 2) {
                    pauseButton.setImageResource(R.drawable.pause);
                    pauseState = 0;
                    pauseEnd = SystemClock.uptimeMillis();


                    // Pause length is cut to whole seconds by long division, and totalPaused holds
                    // seconds. For example, a first 5000 ms pause gives 5, so totalPaused becomes
                    // 5; a later 2500 ms pause gives 2500 / 1000 = 2, so totalPaused becomes 7.
                    pausedSeconds = (pauseEnd - pauseStart);
                    pausedSeconds = pausedSeconds / 1000;
                    pauseStart = 0;
                    pauseEnd = 0;
                    totalPaused = pausedSeconds + totalPaused;

                    if (recordingState == 1) {

                        Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG).show();
                    }

                }

            }
        });
        // Restart leaves this screen through returnToMainFragment, which also finishes any
        // recording in progress.
        restartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnToMainFragment();
            }
        });

        // Same density rules as configureLinearChart, applied to the g-force chart.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                accelChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                accelChartRenderer.setAxisTitleTextSize(14.0f);
                accelChartRenderer.setChartTitleTextSize(14.0f);
                accelChartRenderer.setLabelsTextSize(14.0f);
                accelChartRenderer.setLegendTextSize(14.0f);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                accelChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                accelChartRenderer.setAxisTitleTextSize(14.0f);
                accelChartRenderer.setChartTitleTextSize(14.0f);
                accelChartRenderer.setLabelsTextSize(14.0f);
                accelChartRenderer.setLegendTextSize(14.0f);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                accelChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                accelChartRenderer.setAxisTitleTextSize(21.0f);
                accelChartRenderer.setChartTitleTextSize(21.0f);
                accelChartRenderer.setLabelsTextSize(21.0f);
                accelChartRenderer.setLegendTextSize(21.0f);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                accelChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                accelChartRenderer.setAxisTitleTextSize(28.0f);
                accelChartRenderer.setChartTitleTextSize(28.0f);
                accelChartRenderer.setLabelsTextSize(28.0f);
                accelChartRenderer.setLegendTextSize(28.0f);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                accelChartRenderer.setMargins(new int[]{20, 55, 50, 0});
                accelChartRenderer.setAxisTitleTextSize(40.0f);
                accelChartRenderer.setChartTitleTextSize(40.0f);
                accelChartRenderer.setLabelsTextSize(40.0f);
                accelChartRenderer.setLegendTextSize(40.0f);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                accelChartRenderer.setMargins(new int[]{20, 55, 75, 0});
                accelChartRenderer.setAxisTitleTextSize(55.0f);
                accelChartRenderer.setChartTitleTextSize(55.0f);
                accelChartRenderer.setLabelsTextSize(55.0f);
                accelChartRenderer.setLegendTextSize(55.0f);
                break;
            default:
                accelChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                accelChartRenderer.setAxisTitleTextSize(28.0f);
                accelChartRenderer.setChartTitleTextSize(28.0f);
                accelChartRenderer.setLabelsTextSize(28.0f);
                accelChartRenderer.setLegendTextSize(28.0f);
                break;
        }
        if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            accelChartRenderer.setMargins(new int[]{20, 55, 75, 0});
            accelChartRenderer.setAxisTitleTextSize(55.0f);
            accelChartRenderer.setChartTitleTextSize(55.0f);
            accelChartRenderer.setLabelsTextSize(55.0f);
            accelChartRenderer.setLegendTextSize(55.0f);
        }
        accelChartRenderer.setFitLegend(true);

        // Parameters of the chart
        accelChartRenderer.setChartTitle(getString(R.string.g_force_vs_time));
        accelChartRenderer.setApplyBackgroundColor(true);
        accelChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        accelChartRenderer.setXTitle(getString(R.string.time));
        accelChartRenderer.setYTitle(getString(R.string.g_force));
        accelChartRenderer.setShowGrid(true);
        accelChartRenderer.setClickEnabled(true);
        accelChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        accelChartRenderer.setAxesColor(Color.WHITE);
        accelChartRenderer.setPanEnabled(true, true);
        accelChartRenderer.setZoomEnabled(true, true);
        accelChartRenderer.setYLabelsAlign(Paint.Align.LEFT);

        //Populate series data
        final String seriesTitle = getString(R.string.title_activity_accelerometer) + (accelDataset.getSeriesCount() + 1);
        final XYSeries series = new XYSeries(seriesTitle);

        // Set line colors
        accelXRenderer.setColor(Color.rgb(211, 47, 47));
        accelYRenderer.setColor(Color.rgb(76, 175, 80));
        accelZRenderer.setColor(Color.rgb(79, 195, 247));

        accelChartRenderer.addSeriesRenderer(accelXRenderer);
        accelChartRenderer.addSeriesRenderer(accelYRenderer);
        accelChartRenderer.addSeriesRenderer(accelZRenderer);

        // Series index 1 is y; GraphTask and onProgressUpdate read the newest X value from this
        // dataset's index 1.
        accelXSeries = new XYSeries("x");
        accelYSeries = new XYSeries("y");
        accelZSeries = new XYSeries("z");

        accelDataset.addSeries(accelXSeries);
        accelDataset.addSeries(accelYSeries);
        accelDataset.addSeries(accelZSeries);

        titleSeries = series;
        seriesRenderer = new XYSeriesRenderer();

        // The linear chart is set up last, after the g-force renderer, so both datasets have their
        // series before onResume builds the views.
        configureLinearChart();
        return view;
    }

    /**
     * Always stops the chart ticker, but keeps the sensor listener registered while recording so
     * rows keep being buffered and flushed when the screen is left.
     */
    @Override
    public void onPause() {

        graphTask.cancel(true);
        if (recordingState == 1) {
        } else {
            sensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    /**
     * Unregisters the listener in every case, covering the recording case that onPause left
     * registered, and closes an open log.
     */
    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        if (recordingState == 1 && logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
            recordingState = 0;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the runtime state on each return to the screen: restarts the ticker, reapplies
     * preferences, may hand over to another fragment, creates the chart views on first use and
     * registers the four sensors.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Unregistering first keeps a listener left registered by a recording pause from being
        // registered twice below.
        sensorManager.unregisterListener(this);
        loadPreferences();
        // A ticker still running from before is cancelled so that only the new one advances
        // elapsedTime.
        if (graphTask == null || graphTask.getStatus() == AsyncTask.Status.FINISHED) {
        } else {
            graphTask.cancel(true);
        }

        graphTask = new GraphTask();
        graphTask.execute(getActivity().getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        accelBaroEnabled = prefs.getBoolean("accelbaro", false);
        accelGyroEnabled = prefs.getBoolean("accelgyro", false);
        linearBaroEnabled = prefs.getBoolean("linearbaro", false);
        boolean screenOn = prefs.getBoolean("screen_on", false);
        if (screenOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // These preferences redirect to another screen; if more than one is set, each replace is
        // committed in this order and the last one shown wins.
        if (accelBaroEnabled) {
            Fragment fragment = new SensorDataFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
        }
        if (accelGyroEnabled) {
            Fragment fragment = new RollerCoasterFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
        }
        if (linearBaroEnabled) {
            Fragment fragment = new RollerCoasterFragment2();
            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
        }

        fastestMode = prefs.getBoolean("fastest", false);
        gameMode = prefs.getBoolean("game", false);
        uiMode = prefs.getBoolean("ui", false);
        normalMode = prefs.getBoolean("normal", false);
        useLocalTime = prefs.getBoolean("checkboxPrefLocal", false);
        boolean lineSmall = prefs.getBoolean("linesmall", false);
        boolean lineMedium = prefs.getBoolean("linemedium", false);
        boolean lineLarge = prefs.getBoolean("linelarge", false);
        // The width starts at 2 and each set preference overrides it in turn, so with several set
        // the largest listed last wins, for example small and large together give 4.
        accelXRenderer.setLineWidth(2);
        accelYRenderer.setLineWidth(2);
        accelZRenderer.setLineWidth(2);
        lineWidthRenderer.setLineWidth(2);
        if (lineSmall) {
            accelXRenderer.setLineWidth(1);
            accelYRenderer.setLineWidth(1);
            accelZRenderer.setLineWidth(1);
            lineWidthRenderer.setLineWidth(1);
        }

        if (lineMedium) {
            accelXRenderer.setLineWidth(2);
            accelYRenderer.setLineWidth(2);
            accelZRenderer.setLineWidth(2);
            lineWidthRenderer.setLineWidth(2);
        }
        if (lineLarge) {
            accelXRenderer.setLineWidth(4);
            accelYRenderer.setLineWidth(4);
            accelZRenderer.setLineWidth(4);
            lineWidthRenderer.setLineWidth(4);
        }

        // The views are created only once; later resumes reuse them, so listeners and layout
        // children are not added again.
        if (accelChartView == null) {

            LinearLayout layout = getView().findViewById(R.id.chart);
            accelChartView = ChartFactory.getLineChartView(getActivity(), accelDataset, accelChartRenderer);
            accelChartRenderer.setClickEnabled(true);

            accelChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = accelChartView.getCurrentSeriesAndPoint();
                    return (seriesSelection != null);

                }
            });
            accelChartView.addZoomListener(new ZoomListener() {
                public void zoomApplied(ZoomEvent e) {
                    if (e.isZoomIn()) {

                    } else {

                    }
                }

                public void zoomReset() {
                }
            }, true, true);

            accelChartView.addPanListener(new PanListener() {
                public void panApplied() {
                }
            });


            layout.addView(accelChartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
        }

        // Register for sensor updates.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_UI);
        // Builds the linear-acceleration chart in the barometerGraph container, following the same
        // once-only rule as the g-force chart.
        if (linearChartView == null) {
            LinearLayout linearChartLayout = getView().findViewById(R.id.barometerGraph);
            linearChartView = ChartFactory.getLineChartView(getActivity(), linearDataset, linearChartRenderer);
            linearChartRenderer.setClickEnabled(true);

            linearChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = linearChartView.getCurrentSeriesAndPoint();
                    return (seriesSelection != null);
                }
            });
            linearChartView.addZoomListener(new ZoomListener() {
                public void zoomApplied(ZoomEvent e) {
                    if (e.isZoomIn()) {
                    } else {
                    }
                }

                public void zoomReset() {
                }
            }, true, true);

            linearChartView.addPanListener(new PanListener() {
                public void panApplied() {
                }
            });

            linearChartLayout.addView(linearChartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
        }

    }


    /**
     * Each event updates only its own sensor's cached values, but the readouts and any logged row
     * use the latest value of all four, so a row is written for every event of any sensor and
     * repeats values of sensors that did not fire.
     */
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Define what the event for the accelerometer should be
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Dividing by 9.8 turns m/s² into g; for example, a reading of 9.8 gives 1.00 and 4.9
            // gives 0.50.
            gForceX = sensorEvent.values[0] / 9.8;
            gForceY = sensorEvent.values[1] / 9.8;
            gForceZ = sensorEvent.values[2] / 9.8;

        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            gyroX = sensorEvent.values[0];
            gyroY = sensorEvent.values[1];
            gyroZ = sensorEvent.values[2];
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_PRESSURE) {


            pressure = sensorEvent.values[0];

        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {

            linearX = sensorEvent.values[0];
            linearY = sensorEvent.values[1];
            linearZ = sensorEvent.values[2];
        }
        // All values are formatted to two decimals with the locale's decimal character, for both
        // the readouts and the log.
        final String formattedLinearX = twoDecimalFormat.format(linearX);
        final String formattedLinearY = twoDecimalFormat.format(linearY);
        final String formattedLinearZ = twoDecimalFormat.format(linearZ);
        final String formattedGyroX = twoDecimalFormat.format(gyroX);
        final String formattedGyroY = twoDecimalFormat.format(gyroY);
        final String formattedGyroZ = twoDecimalFormat.format(gyroZ);
        final String formattedPressure = twoDecimalFormat.format(pressure);
        final String formattedGForceX = twoDecimalFormat.format(gForceX);
        final String formattedGForceY = twoDecimalFormat.format(gForceY);
        final String formattedGForceZ = twoDecimalFormat.format(gForceZ);
        // Rows are written only while recording and not paused; the time column is seconds since
        // recordStartTime, for example 2500 ms later gives 2.5.
        if (recordingState == 1 && pauseState == 0 && recordThreshold >= 0 && !useLocalTime) {
            recordSeconds = ((System.currentTimeMillis() - recordStartTime) / 1000f);
            recordBuffer.add(recordSeconds + separator);
            recordBuffer.add(formattedGForceX + separator);
            recordBuffer.add(formattedGForceY + separator);
            recordBuffer.add(formattedGForceZ + separator);
            recordBuffer.add(formattedLinearX + separator);
            recordBuffer.add(formattedLinearY + separator);
            recordBuffer.add(formattedLinearZ + separator);
            recordBuffer.add(formattedGyroX + separator);
            recordBuffer.add(formattedGyroY + separator);
            recordBuffer.add(formattedGyroZ + separator);
            recordBuffer.add(formattedPressure + "\n");
            sampleCount = sampleCount + 1;
        }

        // Local-time mode writes the same eleven columns but starts the row with the time of day,
        // including milliseconds.
        if (recordingState == 1 && pauseState == 0 && recordThreshold >= 0 && useLocalTime) {

            String time = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
            recordBuffer.add(time + separator);
            recordBuffer.add(formattedGForceX + separator);
            recordBuffer.add(formattedGForceY + separator);
            recordBuffer.add(formattedGForceZ + separator);
            recordBuffer.add(formattedLinearX + separator);
            recordBuffer.add(formattedLinearY + separator);
            recordBuffer.add(formattedLinearZ + separator);
            recordBuffer.add(formattedGyroX + separator);
            recordBuffer.add(formattedGyroY + separator);
            recordBuffer.add(formattedGyroZ + separator);
            recordBuffer.add(formattedPressure + "\n");

            sampleCount = sampleCount + 1;
        }

        // Every 100 rows the buffer is appended to logWriter and cleared, which bounds memory
        // during long recordings; leftover rows are written when recording stops.
        if (sampleCount == 100) {
            StringBuilder sb = new StringBuilder();
            for (String s : recordBuffer) {
                sb.append(s);
            }
            try {
                logWriter.append(sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            sampleCount = 0;
            recordBuffer.clear();
        }


        // Readouts refresh on every event, whether or not recording or pause is active.
        xValuesText.setText("x: " + formattedGForceX + " ");
        yValuesText.setText("y: " + formattedGForceY + " ");
        zValuesText.setText("z: " + formattedGForceZ + " ");
        gxText.setText("x: " + formattedGyroX + " ");
        gyText.setText("y: " + formattedGyroY + " ");
        gzText.setText("z: " + formattedGyroZ + " ");
        pressureText.setText("x: " + formattedPressure + " ");
        linearXText.setText("x: " + formattedLinearX + " ");
        linearYText.setText("y: " + formattedLinearY + " ");
        linearZText.setText("z: " + formattedLinearZ + " ");
    }

    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Runs a loop on a background thread that advances elapsedTime, slides the chart windows and
     * publishes a tick that onProgressUpdate handles on the UI thread.
     */
    protected class GraphTask extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... contexts) {
            int x = 0;
            // cancel(true) interrupts the sleep; the catch below logs that exception and the loop
            // continues, so the isCancelled check on the next pass ends the task.
            while (true) {             // Run this asynctask forever until cancelled in onPause.
                try {
                    Thread.sleep(100);
                    double maxX = accelChartRenderer.getXAxisMax();
                    double minX = accelChartRenderer.getXAxisMin();
                    double linearMaxX = linearChartRenderer.getXAxisMax();
                    double linearMinX = linearChartRenderer.getXAxisMin();
                    // The clock assumes each pass takes 100 ms, so after 50 passes the next points
                    // are placed near X = 5.0.
                    elapsedTime = elapsedTime + 0.1;
                    if (this.isCancelled()) {
                        return "COMPLETE!";
                    }
                    // With && binding tighter than ||, this passes once either X bound differs
                    // from both plus and minus Double.MAX_VALUE.
                    if (maxX != Double.MAX_VALUE && maxX != -Double.MAX_VALUE || minX != Double.MAX_VALUE && minX != -Double.MAX_VALUE) {
                        double maximumX = accelDataset.getSeriesAt(1).getMaxX();
                        // Keeps the current window width and ends it at the newest point; for
                        // example, an axis showing 0 to 21 with newest X = 30 becomes 9 to 30.
                        double minimumX = maximumX - (Math.abs(maxX - minX));
                        // While paused, the window stops moving and X panning is enabled so the
                        // user can scroll back through the data.
                        if (pauseState == 1) {
                            accelChartRenderer.setPanEnabled(true, true);
                            accelChartRenderer.setZoomEnabled(true, false);
                        } else {
                            accelChartRenderer.setPanEnabled(false, true);
                            accelChartRenderer.setZoomEnabled(true, true);
                            accelChartRenderer.setXAxisMax(maximumX);
                            accelChartRenderer.setXAxisMin(minimumX);
                        }
                    }
                    // The linear chart slides to its own newest X but reuses the width of the
                    // g-force chart's window, maxX minus minX.
                    if (linearMaxX != Double.MAX_VALUE && linearMaxX != -Double.MAX_VALUE || linearMinX != Double.MAX_VALUE && linearMinX != -Double.MAX_VALUE) {
                        double linearMaximumY = linearChartRenderer.getYAxisMax();
                        double maximumX = linearDataset.getSeriesAt(0).getMaxX();
                        double minimumX = maximumX - (Math.abs(maxX - minX));
                        if (pauseState == 1) {
                            linearChartRenderer.setPanEnabled(true, true);
                            linearChartRenderer.setZoomEnabled(true, false);
                        } else {
                            linearChartRenderer.setPanEnabled(false, true);
                            linearChartRenderer.setZoomEnabled(true, true);
                            linearChartRenderer.setXAxisMax(maximumX);
                            linearChartRenderer.setXAxisMin(minimumX);
                        }
                    }
                    publishProgress(x);
                    x += 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs on the UI thread for each tick: adds a point to all six series unless paused, sets
         * the early X window and repaints both charts.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (pauseState != 1) {
                // The g-force points use elapsedTime minus totalPaused, so a resumed trace
                // continues where it stopped; the linear points use elapsedTime as is.
                accelXSeries.add(elapsedTime - totalPaused, gForceX);
                accelYSeries.add(elapsedTime - totalPaused, gForceY);
                accelZSeries.add(elapsedTime - totalPaused, gForceZ);
                linearXSeries.add(elapsedTime, linearX);
                linearYSeries.add(elapsedTime, linearY);
                linearZSeries.add(elapsedTime, linearZ);

            }

            // While the newest X is below 24, its minus-21 start is below 3 and a 21-wide window
            // is set here, for example newest X = 10 gives -11 to 10; after that the window comes
            // only from GraphTask's sliding.
            double accelMax = accelDataset.getSeriesAt(1).getMaxX();
            double accelMin = accelMax - 21;
            if (accelMin < 3) {
                accelChartRenderer.setXAxisMin(accelMin);
                accelChartRenderer.setXAxisMax(accelMax);
            }
            if (accelChartView != null) {
                if (pauseState != 1) {
                    accelChartView.repaint();
                }
            }
            double linearMax = linearDataset.getSeriesAt(0).getMaxX();
            double linearMin = linearMax - 21;


            // The check uses the linear series, but the bounds applied are the g-force values
            // computed above, so both charts share that window while it applies.
            if (linearMin < 3) {
                linearChartRenderer.setXAxisMin(accelMin);
                linearChartRenderer.setXAxisMax(accelMax);
            }
            if (linearChartView != null) {
                if (pauseState != 1) {
                    linearChartView.repaint();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }
}
