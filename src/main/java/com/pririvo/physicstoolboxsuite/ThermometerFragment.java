/*
 * Shows the ambient temperature sensor's reading as text, plots it over time on a scrolling line
 * chart, and can record it to a CSV file. onResume registers this fragment for the sensor and
 * starts a ChartRefreshTask. onSensorChanged converts each reading to the chosen unit and stores
 * it in displayTemperature; while recording, it buffers time/value rows in recordedRows and writes
 * them to logWriter in batches. Every 100 ms the task adds displayTemperature to the chart series.
 * The floating button steps recordState through start (open the file, write the header) and stop
 * (write the rest, rename, share). pauseState halts rows and points, and the seconds spent paused,
 * summed in totalPausedTime, shift later chart x values back.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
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
import android.widget.Toast;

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
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

/**
 * Implements SensorEventListener so the sensor manager calls onSensorChanged on this instance. The
 * same instance is unregistered in onDestroy and restartFragment, and in onPause unless a
 * recording is running.
 */
public class ThermometerFragment extends Fragment implements SensorEventListener {
    /**
     * Column separator for CSV rows. loadPreferences switches it to ";" when the locale's decimal
     * separator is a comma, so a value such as "21,50" is not split across two columns.
     */
    String csvSeparator = ",";
    /**
     * When true, rows are stamped with wall-clock time as HH:mm:ss:SSS instead of seconds since
     * recording started.
     */
    boolean localTimePref;
    private boolean commaSeparatorPref;
    /**
     * Chart time in seconds, advanced by 0.1 on each tick of ChartRefreshTask. It keeps counting
     * while paused; plotted x values subtract totalPausedTime.
     */
    double elapsedTime;
    long lastUpdateTime;
    private SensorManager sensorManager;
    Sensor temperatureSensor;
    TextView xValuesView;
    TextView yValuesView;
    TextView zValuesView;
    private boolean gameMode;
    private boolean uiMode;
    private boolean normalMode;
    private boolean fastestMode;
    /**
     * Unit suffix shown after the reading; onSensorChanged sets it to K or °F when those settings
     * are on.
     */
    String temperatureUnit = "\u00B0C";
    /**
     * Wall-clock milliseconds at the moment recording started; seconds-since-start row stamps are
     * measured from it.
     */
    double logStartTime = 0.0D;
    double elapsedSeconds = 0.0D;
    double baseValue = 0.0D;
    DecimalFormat decimalFormat = new DecimalFormat("0.000");
    /**
     * Root directory under which the PhysicsToolboxSuite folder, the temporary log and the renamed
     * file all live.
     */
    File externalStorageDir = Environment.getExternalStorageDirectory();
    XYSeriesRenderer lineRenderer;
    /**
     * The only series added to chartDataset, so chartDataset.getSeriesAt(0) in the chart task
     * refers to this same series, drawn with lineRenderer.
     */
    private XYSeries xSeries;
    /**
     * Samples buffered since the last batch write; reset to 0 when it reaches 100.
     */
    private int pendingSamples = 0;
    /**
     * Last name typed in the save dialog; it pre-fills the dialog on the next stop within this
     * instance and is also stored under the "fileName" preference.
     */
    private String fileBaseName = "";
    double sampleTime;
    private int sampleCounter = 0;
    /**
     * Open from a successful start until stop or onDestroy closes it; set to null when opening
     * fails.
     */
    private BufferedWriter logWriter;
    String decimalCommaPattern = "(\\d+),(\\d+)";
    int spareCounter = 0;
    private XYMultipleSeriesDataset chartDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer chartRenderer = new XYMultipleSeriesRenderer();
    private GraphicalView chartView;
    private XYSeries chartSeries;
    InputMethodManager inputMethodManager;
    /**
     * Uptime in milliseconds when the current pause began; pausedDuration and totalPausedTime are
     * whole seconds from integer division, so a 2.9 s pause counts as 2.
     */
    long pauseStartTime = 0L;
    long resumeTime = 0L;
    long pausedDuration = 0L;
    long totalPausedTime = 0L;
    Boolean stateFlagA = true;
    Boolean stateFlagB = true;
    Boolean stateFlagC = true;
    Boolean stateFlagD = true;
    Boolean stateFlagE = false;
    private double lastRawValue = 0.0D;
    private double spareValueA = 0.0D;
    private double spareValueB = 0.0D;
    /**
     * Latest reading after unit conversion; onSensorChanged writes it and the chart task's
     * onProgressUpdate plots it.
     */
    private float displayTemperature = 0.0F;
    private float spareFloatA = 0.0f;
    private float spareFloatB = 0.0f;
    /**
     * Each sample adds two entries, the time plus separator and then the value plus newline, so
     * one CSV line spans two entries and joining them in order rebuilds the rows.
     */
    ArrayList<String> recordedRows = new ArrayList<>();
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 0 means running and 1 means paused; a second press of the pause button reaches 2, which is
     * handled as resume and reset to 0.
     */
    public int pauseState = 0;
    private int spareState = 0;
    String spareText = "2";
    /**
     * Read from the "orientation" preference; 1 locks landscape, any other value locks portrait.
     */
    int screenOrientation = 0;
    /**
     * 0 idle, 1 recording, 2 stopping. The floating button increments it only when write
     * permission is granted, and the stop branch returns it to 0.
     */
    int recordState = 0;
    public XYSeriesRenderer placeholderRenderer = new XYSeriesRenderer();
    private XYSeriesRenderer secondaryRenderer;
    boolean kelvinPref;
    boolean fahrenheitPref;
    boolean celsiusPref;
    boolean graphPref;
    char decimalSeparatorChar;
    /**
     * The refresh task currently ticking; onResume replaces it, while onPause and restartFragment
     * cancel it.
     */
    protected ThermometerFragment.ChartRefreshTask chartTask;

    public ThermometerFragment() {
    }

    /**
     * Called on every floating-button press, so the separator and the time style follow the locale
     * and settings at that moment. With a locale separator that is neither ',' nor '.',
     * csvSeparator keeps its previous value.
     */
    private void loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.decimalSeparatorChar = (new DecimalFormatSymbols()).getDecimalSeparator();
        if(this.decimalSeparatorChar == ',')
            this.csvSeparator = ";";
        if(this.decimalSeparatorChar == '.')
            this.csvSeparator = ",";
        this.commaSeparatorPref = sharedPreferences.getBoolean("comma", true);
        this.localTimePref = sharedPreferences.getBoolean("checkboxPrefLocal", false);
        this.fastestMode = sharedPreferences.getBoolean("fastest", false);
        this.gameMode = sharedPreferences.getBoolean("game", false);
        this.uiMode = sharedPreferences.getBoolean("ui", false);
        this.normalMode = sharedPreferences.getBoolean("normal", false);
    }

    /**
     * Stops the ticker and the sensor listener before swapping in a fresh instance, so the old
     * ones stop feeding a chart that is being discarded; the new instance starts with empty series
     * and zeroed counters.
     */
    private void restartFragment() {
        this.chartTask.cancel(true);
        this.sensorManager.unregisterListener(this);
        ThermometerFragment frag = new ThermometerFragment();
        this.getFragmentManager().beginTransaction().replace(R.id.content_frame, frag).commit();
    }

    /**
     * Builds views, button handlers and renderer styling. The chart view itself is created later
     * in onResume, where getView() is available and the layout's chart container can be found.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_thermometer, container, false);

        xValuesView = rootView.findViewById(R.id.x_values);
        yValuesView = rootView.findViewById(R.id.y_values);
        zValuesView = rootView.findViewById(R.id.z_values);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Creates the app folder up front; mkdir makes only this last level and its result is not
        // checked.
        File appFolder = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
        if (!appFolder.exists()) appFolder.mkdir();

        this.chartRenderer.setExternalZoomEnabled(true);

        final FloatingActionButton fab = rootView.findViewById(R.id.fab);
        ImageButton pauseButton = rootView.findViewById(R.id.bt_pause);
        ImageButton restartButton = rootView.findViewById(R.id.restart_button);

        lastUpdateTime = SystemClock.uptimeMillis();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The current field value, 0, is the fallback when the preference is absent, which selects
        // portrait.
        screenOrientation = sharedPref.getInt("orientation", screenOrientation);

        if (screenOrientation == 1) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Queued on the view's message queue, so the extra layout request runs after the current
        // layout pass.
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // requestStoragePermission only shows a dialog, and the check below runs at once.
                // So on a press without permission recordState does not advance, and a later press
                // after granting is needed to start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                } // We only need this with a version >= 23 (Marshmallow)

                if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    File appFolder = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
                    if (!appFolder.exists()) appFolder.mkdir();
                    recordState++;
                }

                loadPreferences();
                // Recording always goes to this fixed temporary path; the stop dialog later
                // renames it to the chosen name.
                final File logFile = new File(externalStorageDir + "/PhysicsToolboxSuite/light_sensor_log.csv");

                // Start: opens (and truncates) the temporary file and writes the header "time" +
                // separator + "Temperature". If opening fails, recordState goes back to 0 and the
                // icon stays unchanged, so the next press tries again.
                if (recordState == 1) {
                    logStartTime = System.currentTimeMillis();

                    try {
                        logWriter = new BufferedWriter(new FileWriter(externalStorageDir + "/PhysicsToolboxSuite/light_sensor_log.csv"));
                        logWriter.write("time" + csvSeparator + "Temperature\n");
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        logWriter = null;
                        recordState = 0;
                        return;
                    }

                    fab.setImageResource(R.drawable.ic_action_av_stop);
                }

                // Stop: only reached from state 1 with permission granted. It writes the rows not
                // yet flushed, closes the writer and then asks for a file name.
                if (recordState == 2) {
                    // Captured before the rows are written and cleared, so the shared text holds
                    // only the rows buffered since the last 100-sample flush, in ArrayList form
                    // such as "[2.5,, 21.50\n]".
                    final String sharedText = recordedRows.toString();
                    try {
                        StringBuilder fileOutput = new StringBuilder();

                        for (String row : recordedRows) {
                            fileOutput.append(row);
                        }

                        logWriter.append(fileOutput.toString());
                        logWriter.flush();
                        logWriter.close();
                        recordedRows.clear();
                        recordState = 0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(getString(R.string.file_name));
                    final EditText nameInput = new EditText(getActivity().getApplicationContext());
                    nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    String message = nameInput.getText().toString() + fileBaseName;
                    nameInput.setText("");
                    nameInput.append(message);
                    dialog.setView(nameInput);
                    // On OK: stores the name, renames the temporary file, then shares it. If the
                    // rename fails, it returns before sharing or showing the snackbar.
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fileBaseName = nameInput.getText().toString();
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("fileName", fileBaseName);
                            editor.apply();
                            File newFile = new File(externalStorageDir + "/PhysicsToolboxSuite/" + fileBaseName + ".csv");
                            if (!logFile.renameTo(newFile)) {
                                return;
                            }
                            // The authority string must match a provider declared for the app, or
                            // FileProvider throws IllegalArgumentException.
                            Uri fileUri = FileProvider.getUriForFile(getContext(), "com.example.physicstoolboxsuite.provider", newFile);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileBaseName + ".csv");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_file_using)));
                            View.OnClickListener dismissListener = new View.OnClickListener() {
                                public void onClick(View v) {
                                }
                            };
                            // LENGTH_INDEFINITE keeps the message until the user dismisses it.
                            Snackbar.make(getView(), getString(R.string.file_saved) + " /PhysicsToolboxSuite/" + fileBaseName + ".csv", Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getString(R.string.dismiss), dismissListener)
                                    .show();
                            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                        }
                    });
                    dialog.show();
                    nameInput.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED brings the keyboard up for the name field.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    // These resets run as soon as the dialog is shown, not when OK is pressed. A
                    // pause still active at stop time has its seconds added to totalPausedTime so
                    // later chart x values stay continuous.
                    fab.setImageResource(R.drawable.ic_action_add);
                    recordState = 0;
                    recordedRows.clear();
                    if (pauseState == 1) {
                        totalPausedTime += (SystemClock.uptimeMillis() - pauseStartTime) / 1000;
                        pauseButton.setImageResource(R.drawable.pause);
                    }
                    pauseState = 0;
                }
            }
        });
        // Toggles between pause (state 1) and resume (state 2, reset to 0). For example, pausing
        // at uptime 10 000 ms and resuming at 13 700 ms adds 3 to totalPausedTime.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ++pauseState;

                if (pauseState == 1) {
                    pauseButton.setImageResource(R.drawable.play);
                    pauseStartTime = SystemClock.uptimeMillis();
                    if (recordState == 1) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.recording_paused, Toast.LENGTH_SHORT).show();
                    }
                }

                if (pauseState == 2) {
                    pauseButton.setImageResource(R.drawable.pause);
                    pauseState = 0;
                    resumeTime = SystemClock.uptimeMillis();
                    pausedDuration = (resumeTime - pauseStartTime) / 1000;
                    pauseStartTime = 0L;
                    resumeTime = 0L;
                    totalPausedTime += pausedDuration;
                    if (recordState == 1) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.recording_resumed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartFragment();
            }
        });

        // Text sizes and margins grow with the screen density bucket. A density between buckets,
        // such as 420 dpi, matches no case and takes the default branch.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW: // (ldpi)120
                this.chartRenderer.setMargins(new int[]{20, 30, 15, 0});
                this.chartRenderer.setAxisTitleTextSize(14f);
                this.chartRenderer.setChartTitleTextSize(14f);
                this.chartRenderer.setLabelsTextSize(14f);
                this.chartRenderer.setLegendTextSize(14f);
                break;
            case DisplayMetrics.DENSITY_MEDIUM: // (mdpi)160
                this.chartRenderer.setMargins(new int[]{20, 30, 15, 0});
                this.chartRenderer.setAxisTitleTextSize(14f);
                this.chartRenderer.setChartTitleTextSize(14f);
                this.chartRenderer.setLabelsTextSize(14f);
                this.chartRenderer.setLegendTextSize(14f);
                break;
            case DisplayMetrics.DENSITY_HIGH: // (hdpi)240
                this.chartRenderer.setMargins(new int[]{20, 30, 15, 0});
                this.chartRenderer.setAxisTitleTextSize(21f);
                this.chartRenderer.setChartTitleTextSize(21f);
                this.chartRenderer.setLabelsTextSize(21f);
                this.chartRenderer.setLegendTextSize(21f);
                break;
            case DisplayMetrics.DENSITY_XHIGH:  // (xhdpi)320
                this.chartRenderer.setMargins(new int[]{20, 30, 25, 0}); //top, left, bottom, right
                this.chartRenderer.setAxisTitleTextSize(30f);
                this.chartRenderer.setChartTitleTextSize(30f);
                this.chartRenderer.setLabelsTextSize(30f);
                this.chartRenderer.setLegendTextSize(30f);
                break;
            case DisplayMetrics.DENSITY_XXHIGH: // (xxhdpi)480
                this.chartRenderer.setMargins(new int[]{20, 45, 50, 0}); //top, left, bottom, right
                this.chartRenderer.setAxisTitleTextSize(36f);
                this.chartRenderer.setChartTitleTextSize(36f);
                this.chartRenderer.setLabelsTextSize(36f);
                this.chartRenderer.setLegendTextSize(36f);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH: // (xxxhdpi)640
                this.chartRenderer.setMargins(new int[]{20, 55, 75, 0}); //top, left, bottom, right
                this.chartRenderer.setAxisTitleTextSize(55f);
                this.chartRenderer.setChartTitleTextSize(55f);
                this.chartRenderer.setLabelsTextSize(55f);
                this.chartRenderer.setLegendTextSize(55f);
                break;
            default: // Use xxxhdpi values for any other density
                this.chartRenderer.setMargins(new int[]{20, 55, 75, 0}); //top, left, bottom, right
                this.chartRenderer.setAxisTitleTextSize(55f);
                this.chartRenderer.setChartTitleTextSize(55f);
                this.chartRenderer.setLabelsTextSize(55f);
                this.chartRenderer.setLegendTextSize(55f);
                break;
        }

        this.chartRenderer.setFitLegend(true);
        this.chartRenderer.setChartTitle(this.getString(R.string.thermometer));
        this.chartRenderer.setApplyBackgroundColor(true);
        this.chartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        this.chartRenderer.setXTitle(this.getString(R.string.time));
        this.chartRenderer.setYTitle(this.getString(R.string.temperature_c));
        this.chartRenderer.setShowGrid(true);
        this.chartRenderer.setClickEnabled(true);
        this.chartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        this.chartRenderer.setAxesColor(Color.WHITE);
        this.chartRenderer.setPanEnabled(true, true);
        this.chartRenderer.setZoomEnabled(true, true);
        this.chartRenderer.setYLabelsAlign(Paint.Align.LEFT);
        // On a fresh instance chartDataset is still empty, so the count is 0 and the title ends in
        // 1.
        String title = this.getString(R.string.title_activity_accelerometer) + (this.chartDataset.getSeriesCount() + 1);

        XYSeries chartSeries = new XYSeries(title);
        // The renderer at index 0, paired with xSeries; onResume sets its line width from the
        // settings.
        lineRenderer = new XYSeriesRenderer();
        lineRenderer.setColor(Color.WHITE);
        this.chartRenderer.addSeriesRenderer(lineRenderer);

        // onResume sets the y title again from the same preferences before the chart view is
        // built, so the title chosen here is replaced before anything is drawn.
        kelvinPref = appPrefs.getBoolean("kelvin", false);
        fahrenheitPref = appPrefs.getBoolean("farenheit", false);

        if (kelvinPref == true) {
            this.chartRenderer.setYTitle(this.getString(R.string.temperature_k));
        }
        if (fahrenheitPref == true) {
            this.chartRenderer.setYTitle(this.getString(R.string.temperature_f));
        }
        if (kelvinPref == true && fahrenheitPref == false) {
            this.chartRenderer.setYTitle(this.getString(R.string.temperature_c));
        }

        this.xSeries = new XYSeries("X");
        this.chartDataset.addSeries(this.xSeries);
        this.chartSeries = chartSeries;
        secondaryRenderer = new XYSeriesRenderer();

        return rootView;
    }

    /**
     * The ticker always stops, but while recording the sensor stays registered, so rows keep being
     * buffered while the fragment is not visible.
     */
    public void onPause() {
        this.chartTask.cancel(true);
        if (recordState != 1) {
            sensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    /**
     * A recording still running when the fragment is destroyed gets its buffered rows appended and
     * the writer closed. The data stays in the temporary log file, with no rename or share.
     */
    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        if (recordState == 1 && logWriter != null) {
            try {
                for (String row : recordedRows) {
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

    /**
     * Refreshes the display settings, restarts the ticker, builds the chart view once and
     * registers the sensor listener.
     */
    public void onResume() {
        super.onResume();
        SharedPreferences appPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity().
                getApplicationContext());
        boolean small = appPrefs.getBoolean("linesmall", false);
        boolean medium  = appPrefs.getBoolean("linemedium", false);
        boolean large  = appPrefs.getBoolean("linelarge", false);
        // 2.0 is the width when none of the three flags is set. The checks run in order, so the
        // last flag that is true wins; for example, small and large both true gives 4.0.
        lineRenderer.setLineWidth(2.0f);
        boolean screenOn = appPrefs.getBoolean("screen_on", false);

        if (screenOn == true) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (small) {
            lineRenderer.setLineWidth(1.0f);
        }
        if (medium) {
            lineRenderer.setLineWidth(2.0f);
        }
        if (large) {
            lineRenderer.setLineWidth(4.0f);
        }  // Update Line Style

        graphPref = appPrefs.getBoolean("grapht", true);
        // Swaps in TemperatureLoggerFragment when the graph setting is off. commit() is
        // asynchronous, so the rest of this method still runs on this instance.
        if (graphPref == false) {
            TemperatureLoggerFragment frag = new TemperatureLoggerFragment();
            this.getFragmentManager().beginTransaction().replace(R.id.content_frame, frag).commit();
        }

        kelvinPref = appPrefs.getBoolean("kelvin", false);
        fahrenheitPref = appPrefs.getBoolean("farenheit", false);
        celsiusPref = appPrefs.getBoolean("celcius", false);

        // Celsius applies only when neither other unit is on. Fahrenheit is checked last, so it
        // wins when both are on, matching the value shown by onSensorChanged.
        if (kelvinPref == false && fahrenheitPref == false) {
            this.chartRenderer.setYTitle(this.getString(R.string.temperature_c));
        }
        if (kelvinPref == true) {
            this.chartRenderer.setYTitle(this.getString(R.string.temperature_k));
        }
        if (fahrenheitPref == true) {
            this.chartRenderer.setYTitle(this.getString(R.string.temperature_f));
        }

        // Cancels any task still running so only one ticker adds points at a time.
        if (this.chartTask != null && this.chartTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.chartTask.cancel(true);
        }

        this.chartTask = new ThermometerFragment.ChartRefreshTask();
        this.chartTask.execute(getActivity().getApplicationContext());

        // Built once per instance; later resumes reuse the view already attached to the chart
        // container.
        if (this.chartView == null) {
            ViewGroup linearLayout = getView().findViewById(R.id.chart);
            this.chartView = ChartFactory.getLineChartView(this.getActivity(), this.chartDataset, this.chartRenderer);
            this.chartRenderer.setClickEnabled(true);
            // Consumes the long press only when a point lies under the touch; otherwise it returns
            // false and the event passes on.
            this.chartView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return chartView.getCurrentSeriesAndPoint() != null;
                }
            });
            PanListener panListener = new PanListener() {
                @Override
                public void panApplied() {
                }
            };
            ZoomListener zoomListener = new ZoomListener() {
                @Override
                public void zoomApplied(ZoomEvent e) {
                    e.isZoomIn();
                }

                @Override
                public void zoomReset() {
                }
            };
            chartView.addZoomListener(zoomListener, true, true);
            chartView.addPanListener(panListener);
            linearLayout.addView(this.chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Registered at the fastest rate each time the fragment resumes; onPause unregisters it
        // only when no recording is running.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE), SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Called for each sensor event; event.values[0] is the ambient temperature in degrees Celsius.
     */
    public void onSensorChanged(SensorEvent event) {
        NumberFormat numberFormat = new DecimalFormat("0.00");
        numberFormat.format((temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)).getMaximumRange());
        displayTemperature = event.values[0];
        lastRawValue = displayTemperature;

        // Kelvin is applied first and Fahrenheit second; Fahrenheit is always computed from the
        // Celsius reading. With one unit set, 20 °C shows as 293.15 K or 68 °F.
        if (kelvinPref) {
            temperatureUnit = "K";
            displayTemperature = (float) (displayTemperature + 273.15);
        }

        if (fahrenheitPref) {
            temperatureUnit = "\u00B0F";
            displayTemperature = (float) (lastRawValue * 1.8) + 32;
        }

        // DecimalFormat built from a pattern uses the default locale's symbols, so some locales
        // write "21,50". That is why loadPreferences may pick ";" as the column separator.
        String formattedTemperature = numberFormat.format(displayTemperature);

        // Seconds since start, such as 2.5 for an event 2 500 ms after recording began. The value
        // goes through Double.toString, so the time column always uses a dot. Time spent paused is
        // not subtracted, so rows after a pause jump ahead.
        if (recordState == 1 && pauseState == 0 && sampleTime >= 0.0D && !localTimePref) {
            elapsedSeconds = (System.currentTimeMillis() - logStartTime) / 1000.0;
            recordedRows.add(elapsedSeconds + csvSeparator);
            recordedRows.add(formattedTemperature + "\n");
            ++pendingSamples;
        }

        if (recordState == 1 && pauseState == 0 && sampleTime >= 0.0D && localTimePref) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
            String localTime = dateFormat.format(new Date());
            recordedRows.add(localTime + csvSeparator);
            recordedRows.add(formattedTemperature + "\n");
            ++pendingSamples;
        }

        // Flush buffered rows to the log file every 100 samples
        if (pendingSamples == 100) {
            StringBuilder fileOutput = new StringBuilder();

            for (String row : recordedRows) {
                fileOutput.append(row);
            }

            try {
                this.logWriter.append(fileOutput.toString());
                recordedRows.clear();
            } catch (IOException e) {
                e.printStackTrace();
            }

            pendingSamples = 0;
        }

        xValuesView.setTextColor(Color.WHITE);
        // The text view is updated on every event, so the displayed value refreshes faster than
        // the chart, which samples only every 100 ms.
        xValuesView.setText(formattedTemperature + " " + "" + temperatureUnit);
        return;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * A ticker whose only work is timing: the background loop publishes a tick every 100 ms and
     * onProgressUpdate, on the UI thread, adds the point and moves the view window.
     */
    protected class ChartRefreshTask extends AsyncTask<Context, Integer, String> {
        protected ChartRefreshTask() {
        }

        /**
         * Runs until cancelled, waking every 100 ms to publish a tick; each tick adds 0.1 to
         * elapsedTime, so the chart's x axis counts roughly in seconds. cancel(true) interrupts
         * the sleep; the InterruptedException lands in the catch below, the loop goes round again,
         * and isCancelled() ends it on the next pass.
         */
        protected String doInBackground(Context... params) {
            int counter = 0;

            while (true) {
                try {
                    Thread.sleep(100L);

                    if (this.isCancelled()) {
                        return "COMPLETE!";
                    }

                    this.publishProgress(counter);
                    ++counter;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs on the UI thread for each tick: it advances the clock, keeps the x window following
         * the newest point, adds a point unless paused, and repaints.
         */
        protected void onProgressUpdate(Integer... counter) {
            super.onProgressUpdate(counter);
            double xAxisMax = chartRenderer.getXAxisMax();
            double xAxisMin = chartRenderer.getXAxisMin();
            elapsedTime += 0.1;

            // The check treats ±Double.MAX_VALUE as an axis with no limit set; the follow logic
            // runs only once an x limit exists.
            if (xAxisMax != Double.MAX_VALUE && xAxisMax != -Double.MAX_VALUE ||
                    xAxisMin != Double.MAX_VALUE && xAxisMin != -Double.MAX_VALUE) {
                double yAxisMax = chartRenderer.getYAxisMax();
                double xSeriesEnd = chartDataset.getSeriesAt(0).getMaxX();
                // Keeps the current window width. For example, an axis of 5 to 26 (width 21) with
                // the series ending at 30 becomes 9 to 30.
                double newXAxisMin = xSeriesEnd - Math.abs(xAxisMax - xAxisMin);

                // While paused, x panning is allowed and the window is left where it is, so the
                // user can scroll back through history. While running, x panning is turned off and
                // the window tracks the newest point.
                if (pauseState == 1) {
                    chartRenderer.setPanEnabled(true, true);
                } else {
                    chartRenderer.setPanEnabled(false, true);
                    chartRenderer.setXAxisMax(xSeriesEnd);
                    chartRenderer.setXAxisMin(newXAxisMin);
                }
            }

            if (pauseState != 1) {
                // For example, elapsedTime 15.0 with 3 paused seconds plots at x = 12.0. Because
                // elapsedTime kept counting during the pause, the line resumes near where it
                // stopped instead of leaving a gap.
                xSeries.add(elapsedTime - totalPausedTime, displayTemperature);
            }

            double xSeriesEnd = xSeries.getMaxX();
            double chartSeriesEnd = chartDataset.getSeriesAt(0).getMaxX();

            // Pins a 21 s window to the newest point only while that point is below x = 24. With
            // end 10 the axis shows −11 to 10; after that, only the block above moves the window.
            double newXAxisMin = chartSeriesEnd - 21;

            if (newXAxisMin < 3) {
                chartRenderer.setXAxisMin(newXAxisMin);
                chartRenderer.setXAxisMax(chartSeriesEnd);
            }

            // No repaint while paused, so the view stays where the user panned it.
            if (chartView != null && pauseState != 1) {
                chartView.repaint();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Shows an explanation only when write permission is missing. Its OK button triggers the
     * system request with request code 1, and the result takes effect at the next floating-button
     * press, which checks the permission again.
     */
    public void requestStoragePermission() {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.permission_required));
            builder.setMessage(R.string.write_file_permission);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            });

            builder.show();
        }
    }
}
