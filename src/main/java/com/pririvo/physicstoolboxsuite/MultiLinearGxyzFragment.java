/*
 * Shows live readings from the device's linear acceleration sensor as four scrolling line charts
 * (x, y, z and the vector magnitude) and can record them to a CSV file that is then renamed and
 * shared. onSensorChanged stores the newest axis values, and updateSensorReadings subtracts the
 * saved offsets, computes the magnitude, updates the text views and buffers CSV rows that are
 * written in batches of 100. A looping ChartUpdateTask ticks every 100 ms on a background thread,
 * advancing the shared elapsedTime and sliding the chart windows, while its onProgressUpdate
 * appends the current values to the four series on the UI thread. The floating action button
 * cycles recordingState and the pause button cycles pauseState; both are plain ints read by the
 * sensor path and by the chart task. onResume attaches the chart views once per created view and
 * registers the listener at a rate chosen by preferences, and onDestroyView clears the renderers
 * and datasets so the next onCreateView starts from empty ones.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import java.util.Locale;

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
 * The fragment is its own SensorEventListener, so registering or unregistering this with
 * sensorManager is what starts or stops onSensorChanged calls. Several framework calls used below
 * (AsyncTask, android.preference.PreferenceManager, getFragmentManager) are deprecated APIs, which
 * the suppression covers.
 */
@SuppressWarnings("deprecation")
public class MultiLinearGxyzFragment extends Fragment implements SensorEventListener {

    /**
     * Must be non-negative for updateSensorReadings to record a row; nothing in this class assigns
     * it, so it keeps its default of 0 and the check always passes.
     */
    double timeOffset;
    public XYSeriesRenderer overlayLineStyle = new XYSeriesRenderer();
    private SensorManager sensorManager;
    /**
     * Data for the x-axis chart: each point is (plot time in seconds, accelX). It is replaced in
     * onCreateView and is the first series of xDataset.
     */
    private XYSeries xSeries;
    private XYMultipleSeriesDataset xDataset = new XYMultipleSeriesDataset();
    /**
     * Open only between a recording start and its stop, restart or destroy; the start handler
     * creates it over the fixed log file and the stop path flushes the buffer and closes it.
     */
    private BufferedWriter sampleWriter;
    TextView totalGForceView;
    TextView gValueView;
    double spareTime = 0;
    private GraphicalView xChartView;
    long createdMillis;
    long pauseStartMillis = 0;
    long pauseEndMillis = 0;
    /**
     * Sum of all completed pause lengths in ms; onProgressUpdate subtracts it, in seconds, from
     * elapsedTime so that plotted time does not jump forward across a pause.
     */
    long totalPausedMillis = 0;
    TextView xValueView;
    TextView yValueView;
    TextView zValueView;
    /**
     * Red line style of the x chart. Its width is reset on every onResume according to the
     * line-size preferences.
     */
    XYSeriesRenderer xLineStyle = new XYSeriesRenderer();
    XYSeriesRenderer spareLineStyleY = new XYSeriesRenderer();
    XYSeriesRenderer spareLineStyleZ = new XYSeriesRenderer();
    long spareTimestamp = 0;
    /**
     * Renderer of the x chart. Its X-axis min and max are moved by both ChartUpdateTask methods to
     * produce the scrolling window.
     */
    private XYMultipleSeriesRenderer xChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesDataset yDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesDataset zDataset = new XYMultipleSeriesDataset();
    /**
     * Plot time base in seconds, advanced by exactly 0.1 on each ChartUpdateTask tick whether or
     * not the chart is paused; it is not reset within an instance, only a new fragment starts
     * again from 0.
     */
    double elapsedTime;
    private XYSeries gForceSeries;
    /**
     * Decimal separator of the default locale, used by loadPreferences to choose the CSV column
     * separator.
     */
    char decimalSeparator;
    /**
     * Calibration offset subtracted from the x reading; loaded from the "offsetxl" preference in
     * onResume, with the current value as default.
     */
    float offsetX;
    /**
     * Current chart loop. A new instance is created in every onResume because an AsyncTask
     * instance can run only once.
     */
    protected ChartUpdateTask chartUpdateTask;
    private XYMultipleSeriesRenderer zChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer totalChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesDataset totalDataset = new XYMultipleSeriesDataset();
    private GraphicalView yChartView;
    private XYSeries zSeries;
    private GraphicalView zChartView;
    private XYSeries totalSeries;
    private GraphicalView totalChartView;
    private XYSeries ySeries;
    private XYMultipleSeriesRenderer yChartRenderer = new XYMultipleSeriesRenderer();
    float offsetY;
    String totalText;
    String timeText;
    /**
     * Loaded from the "fftlinear" preference; when true, onResume replaces this fragment with
     * FftFragment2.
     */
    boolean fftEnabled = false;
    boolean spareSwitch = true;
    String xText;
    String yText;
    String zText;
    public XYSeriesRenderer yLineStyle = new XYSeriesRenderer();
    public XYSeriesRenderer zLineStyle = new XYSeriesRenderer();
    public XYSeriesRenderer totalLineStyle = new XYSeriesRenderer();
    /**
     * CSV column separator. loadPreferences switches it to ";" when the locale uses a comma as
     * decimal separator, since the DecimalFormat fields format with the default locale and a value
     * like 1,2345 would otherwise be split into two columns.
     */
    String separator = ",";

    /**
     * Magnitude sqrt(x²+y²+z²) of the offset-corrected axes, computed in updateSensorReadings and
     * plotted on the total chart.
     */
    double totalAcceleration = 0;
    float offsetZ;
    InputMethodManager inputMethodManager;
    String numberPattern = "(\\d+),(\\d+)";
    /**
     * Formats the elapsed-time column of the CSV with six decimals, e.g. 1.5 s becomes "1.500000".
     */
    DecimalFormat sixDecimalFormat = new DecimalFormat("0.000000");
    Sensor accelerometer;
    public String xPreciseText;

    public String yPreciseText;
    public String zPreciseText;
    /**
     * Three decimals for the magnitude, used both on screen and in the CSV last column.
     */
    DecimalFormat totalFormat = new DecimalFormat("0.000");
    /**
     * Four decimals for the axis columns written to the CSV, one more than the on-screen
     * threeDecimalFormat.
     */
    DecimalFormat preciseFormat = new DecimalFormat("0.0000");
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    File storageDir = Environment.getExternalStorageDirectory();
    /**
     * Rows held in sampleBuffer since the last write; every row adds five strings, and the buffer
     * is written when this reaches 100.
     */
    private int bufferedSampleCount = 0;
    /**
     * First holds the start timestamp with whitespace removed, used as the suggested name; after
     * the dialog's OK it holds the chosen name plus ".csv".
     */
    private String fileName = "";
    private int spareCounter = 0;
    int spareIndex = 0;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");
    private boolean useCommaSeparator;
    /**
     * Sampling-rate choices from preferences; onResume picks the registerListener rate from
     * fastestMode, gameMode and normalMode, and normalMode also moves display and recording onto a
     * once-per-second thread.
     */
    private boolean fastestMode;
    private boolean uiMode;
    private boolean normalMode;
    private boolean gameMode;
    /**
     * When true, the CSV time column holds the wall-clock time of day instead of seconds since the
     * recording started.
     */
    boolean useLocalTime;
    Boolean xVisible = true;
    Boolean yVisible = true;
    Boolean zVisible = true;
    Boolean totalVisible = true;
    Boolean spareFlag = false;
    private double spareValueA = 0;
    private double spareValueB = 0;
    private double spareValueC = 0;
    /**
     * Latest axis readings in m/s². onSensorChanged writes the raw values, and
     * updateSensorReadings overwrites them in place with the offset-corrected values that the
     * charts then plot.
     */
    private float accelX = 0;
    private float accelY = 0;
    private float accelZ = 0;
    int spareInt;

    /**
     * Only used in normal mode: it calls updateSensorReadings on the UI thread once per second.
     * onStop and every new onResume interrupt the previous one.
     */
    Thread uiUpdateThread;
    /**
     * Wall-clock time in ms when the view was created.
     */
    double startMillis = 0;
    /**
     * Pending CSV text, five strings per row (time and four values), each ending in the separator
     * or a newline; it is written and cleared every 100 rows and on stop, restart and destroy.
     */
    ArrayList<String> sampleBuffer = new ArrayList<>();
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 0 while running and 1 while paused; the pause handler briefly sets 2 and turns it straight
     * back to 0, so other code only sees 0 or 1.
     */
    public int pauseState = 0;
    private int spareState = 0;
    String modeCode = "2";
    int spareCode = 0;
    /**
     * 0 when idle and 1 while recording. The FAB handler increments it, so 2 means "stop now" and
     * is reset to 0 within the same click.
     */
    int recordingState = 0;
    boolean movingAverageEnabled;
    float[] scratchA = new float[4];
    float[] scratchB = new float[4];
    float[] scratchC = new float[4];
    float[] scratchD = new float[4];
    int spareLevel = 0;
    /**
     * System.nanoTime() at the moment recording started; the elapsed-seconds time column is
     * measured from it.
     */
    double recordStartNanos;
    double elapsedSeconds;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment;
     * restartFragment also uses it.
     */
    public MultiLinearGxyzFragment() {
    }

    /**
     * Reads the preferences that affect recording and sampling. Called on every FAB press, so a
     * new recording uses the current separator and time mode, and on every onResume before the
     * listener is registered.
     */
    private void loadPreferences() {
        // Get saved preference data
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // DecimalFormatSymbols() uses the default locale. Only "," and "." change the separator;
        // any other decimal character leaves whatever separator was set before, which starts as
        // ",".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();
        if (decimalSeparator == ',') {
            separator = ";";
        }
        if (decimalSeparator == '.') {
            separator = ",";
        }
        // Check to see if the comma checkbox is checked
        useCommaSeparator = prefs.getBoolean("comma", true);
        // Each preference defaults to false when absent, so with no rate chosen onResume falls
        // back to SENSOR_DELAY_FASTEST and the time column holds elapsed seconds.
        useLocalTime = prefs.getBoolean("checkboxPrefLocal", false);
        fastestMode = prefs.getBoolean("fastest", false);
        gameMode = prefs.getBoolean("game", false);
        uiMode = prefs.getBoolean("ui", false);
        normalMode = prefs.getBoolean("normal", false);
        movingAverageEnabled = prefs.getBoolean("movingaverage", false);
        fftEnabled = prefs.getBoolean("fftlinear", false);

    }

    /**
     * Handler of the restart button: it stops this instance and swaps in a fresh fragment, so
     * series, elapsedTime, pause totals and chart windows all start again from zero while offsets
     * are reloaded from preferences.
     */
    private void restartFragment() {
        // cancel(true) interrupts the loop's sleep; the exception is caught inside the loop, and
        // the next isCancelled check, at most one 100 ms sleep later, ends doInBackground.
        chartUpdateTask.cancel(true);
        Fragment fragment = null;
        // A recording in progress is ended by writing the buffered rows and closing the file; the
        // file keeps the fixed log name because the rename and share dialog only runs on the FAB
        // stop path.
        if ((recordingState == 1) && (sampleWriter != null)) {
            try {
                for (String str : sampleBuffer) {
                    sampleWriter.append(str);
                }
                sampleWriter.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
            sampleBuffer.clear();
            recordingState = 0;
        }

        // Unregistering before the replace stops this instance receiving sensor events once the
        // new one registers its own listener in its onResume.
        sensorManager.unregisterListener(this);
        fragment = new MultiLinearGxyzFragment();
        // Unlike the bottom-navigation switches, this replace is not added to the back stack, so
        // Back does not return to the old instance.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_frame, fragment).commit();
    }

    /**
     * Applies the offsets, computes the magnitude, formats the values, buffers a CSV row when
     * recording and not paused, writes the buffer every 100 rows and refreshes the text views. It
     * runs for every sensor event, or once per second in normal mode, always on the UI thread.
     */
    private void updateSensorReadings() {
        // Both branches subtract the offset: a non-positive offset is added as its absolute value,
        // which is the same as subtracting it. Example: offsetX = -0.2 and a reading of 1.0 give
        // 1.2.
        if (offsetX > 0) {
            accelX = accelX - offsetX;
        } else {
            accelX = accelX + (Math.abs(offsetX));
        }

        if (offsetY > 0) {
            accelY = accelY - offsetY;
        } else {
            accelY = accelY + (Math.abs(offsetY));
        }

        if (offsetZ > 0) {
            accelZ = accelZ - offsetZ;
        } else {
            accelZ = accelZ + (Math.abs(offsetZ));
        }

        // The products are computed in float and the square root in double. Example: x = 3, y = 4,
        // z = 0 gives 5.0, shown as "5.000".
        totalAcceleration = Math.sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);
        totalText = totalFormat.format(totalAcceleration);
        xText = threeDecimalFormat.format(accelX);
        yText = threeDecimalFormat.format((accelY));
        zText = threeDecimalFormat.format(accelZ);
        xPreciseText = preciseFormat.format(accelX);
        yPreciseText = preciseFormat.format(accelY);
        zPreciseText = preciseFormat.format(accelZ);

        // Elapsed-time mode. The time is taken from nanoTime, not from elapsedTime, and paused
        // rows are skipped, so after a pause the time column jumps by the pause length. Example:
        // 1,500,000,000 ns after the start gives "1.500000".
        if ((recordingState == 1) && (pauseState == 0) && (timeOffset >= 0) && (useLocalTime == false)) {
            elapsedSeconds = (System.nanoTime() - recordStartNanos) / 1e9;
            timeText = sixDecimalFormat.format(elapsedSeconds);

            // A row is five strings, e.g. "1.500000," "0.1234," "-0.0567," "9.7000," "9.701\n"
            // with "," as separator.
            sampleBuffer.add(timeText + separator);
            sampleBuffer.add(xPreciseText + separator);
            sampleBuffer.add(yPreciseText + separator);
            sampleBuffer.add(zPreciseText + separator);
            sampleBuffer.add(totalText + "\n");
            bufferedSampleCount++;
        }
        if ((recordingState == 1) && (pauseState == 0) && (timeOffset >= 0) && (useLocalTime == true)) {
            // Local time-of-day mode. This local shadows the timeText field, which therefore keeps
            // its last elapsed-time value, and the pattern uses a colon before the milliseconds.
            String timeText = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
            sampleBuffer.add(timeText + separator);
            sampleBuffer.add(xPreciseText + separator);
            sampleBuffer.add(yPreciseText + separator);
            sampleBuffer.add(zPreciseText + separator);
            sampleBuffer.add(totalText + "\n");
            bufferedSampleCount++;
        }
        // Write file
        if (bufferedSampleCount == 100) {//Write to file in batches of 100
            StringBuilder sb = new StringBuilder();

            for (String str : sampleBuffer) {
                sb.append(str);
            }

            try {
                sampleWriter.append(sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            bufferedSampleCount = 0;
            sampleBuffer.clear();
        }
        // While paused the text views keep showing the values from the moment of pausing.
        if (pauseState != 1) {
            xValueView.setText("x: " + xText + " ");
            yValueView.setText("y: " + yText + " ");
            zValueView.setText("z: " + zText + " ");
            gValueView.setText(" = " + totalText);
        }
    }

    /**
     * Sets up the magnitude chart: text sizes and margins by screen density (AChartEngine margins
     * are top, left, bottom, right), dark styling, pan and zoom, and one white series named
     * "total". Called from onCreateView after onDestroyView has emptied the renderer and dataset,
     * so each view gets exactly one renderer paired with one series.
     */
    public void configureTotalChart() {
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                totalChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                totalChartRenderer.setAxisTitleTextSize(14);
                totalChartRenderer.setChartTitleTextSize(14);
                totalChartRenderer.setLabelsTextSize(14);
                totalChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                totalChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                totalChartRenderer.setAxisTitleTextSize(14);
                totalChartRenderer.setChartTitleTextSize(14);
                totalChartRenderer.setLabelsTextSize(14);
                totalChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                totalChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                totalChartRenderer.setAxisTitleTextSize(21);
                totalChartRenderer.setChartTitleTextSize(21);
                totalChartRenderer.setLabelsTextSize(21);
                totalChartRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                totalChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                totalChartRenderer.setAxisTitleTextSize(28);
                totalChartRenderer.setChartTitleTextSize(28);
                totalChartRenderer.setLabelsTextSize(28);
                totalChartRenderer.setLegendTextSize(28);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                totalChartRenderer.setMargins(new int[]{20, 40, 40, 0});
                totalChartRenderer.setAxisTitleTextSize(36);
                totalChartRenderer.setChartTitleTextSize(36);
                totalChartRenderer.setLabelsTextSize(36);
                totalChartRenderer.setLegendTextSize(36);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                totalChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                totalChartRenderer.setAxisTitleTextSize(55);
                totalChartRenderer.setChartTitleTextSize(55);
                totalChartRenderer.setLabelsTextSize(55);
                totalChartRenderer.setLegendTextSize(55);
                break;
            default:
                totalChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                totalChartRenderer.setAxisTitleTextSize(28);
                totalChartRenderer.setChartTitleTextSize(28);
                totalChartRenderer.setLabelsTextSize(28);
                totalChartRenderer.setLegendTextSize(28);
        }

        // Densities strictly between DENSITY_XXHIGH (480) and DENSITY_XXXHIGH (640), such as 560
        // dpi, match no case above and fall to the default 28-point sizes; this overrides them
        // with the 55-point settings.
        int screenDensity2 = getResources().getDisplayMetrics().densityDpi;
        if ((screenDensity2 > DisplayMetrics.DENSITY_XXHIGH) && (screenDensity2 < DisplayMetrics.DENSITY_XXXHIGH)) {
            totalChartRenderer.setMargins(new int[]{20, 55, 75, 0});
            totalChartRenderer.setAxisTitleTextSize(55);
            totalChartRenderer.setChartTitleTextSize(55);
            totalChartRenderer.setLabelsTextSize(55);
            totalChartRenderer.setLegendTextSize(55);
        }
        totalChartRenderer.setFitLegend(true);
        totalChartRenderer.setApplyBackgroundColor(true);
        totalChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        // Only the magnitude chart gets the time axis title; the y chart gets the acceleration
        // title and the z chart gets neither.
        totalChartRenderer.setXTitle(getString(R.string.time));
        totalChartRenderer.setShowGrid(true); // we show the grid
        totalChartRenderer.setClickEnabled(true);
        totalChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        totalChartRenderer.setAxesColor(Color.WHITE);
        totalChartRenderer.setPanEnabled(true, true);
        totalChartRenderer.setZoomEnabled(true, true);
        totalChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
        String totalSeriesTitle = getString(R.string.barometer) + (totalDataset.getSeriesCount() + 1);
        XYSeries totalSeries = new XYSeries(totalSeriesTitle);
        totalLineStyle.setColor(Color.WHITE);
        // AChartEngine pairs series renderers and series by index, so this renderer styles the
        // series added to totalDataset below.
        totalChartRenderer.addSeriesRenderer(totalLineStyle);
        this.totalSeries = new XYSeries("total");
        totalLineStyle.setLineWidth(2);
        totalDataset.addSeries(this.totalSeries);
    }

    /**
     * Same setup as configureTotalChart for the y-axis chart, with a green line and the
     * acceleration axis title. Its low-density and default branches use wider left and bottom
     * margins than the other charts.
     */
    public void configureYChart() {
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                yChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                yChartRenderer.setAxisTitleTextSize(14);
                yChartRenderer.setChartTitleTextSize(14);
                yChartRenderer.setLabelsTextSize(14);
                yChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                yChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                yChartRenderer.setAxisTitleTextSize(14);
                yChartRenderer.setChartTitleTextSize(14);
                yChartRenderer.setLabelsTextSize(14);
                yChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                yChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                yChartRenderer.setAxisTitleTextSize(21);
                yChartRenderer.setChartTitleTextSize(21);
                yChartRenderer.setLabelsTextSize(21);
                yChartRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                yChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                yChartRenderer.setAxisTitleTextSize(28);
                yChartRenderer.setChartTitleTextSize(28);
                yChartRenderer.setLabelsTextSize(28);
                yChartRenderer.setLegendTextSize(28);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                yChartRenderer.setMargins(new int[]{20, 40, 40, 0});
                yChartRenderer.setAxisTitleTextSize(36);
                yChartRenderer.setChartTitleTextSize(36);
                yChartRenderer.setLabelsTextSize(36);
                yChartRenderer.setLegendTextSize(36);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                yChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                yChartRenderer.setAxisTitleTextSize(55);
                yChartRenderer.setChartTitleTextSize(55);
                yChartRenderer.setLabelsTextSize(55);
                yChartRenderer.setLegendTextSize(55);
                break;
            default:
                yChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                yChartRenderer.setAxisTitleTextSize(28);
                yChartRenderer.setChartTitleTextSize(28);
                yChartRenderer.setLabelsTextSize(28);
                yChartRenderer.setLegendTextSize(28);
        }

        int screenDensity2 = getResources().getDisplayMetrics().densityDpi;
        if ((screenDensity2 > DisplayMetrics.DENSITY_XXHIGH) && (screenDensity2 < DisplayMetrics.DENSITY_XXXHIGH)) {
            yChartRenderer.setMargins(new int[]{20, 55, 75, 0});
            yChartRenderer.setAxisTitleTextSize(55);
            yChartRenderer.setChartTitleTextSize(55);
            yChartRenderer.setLabelsTextSize(55);
            yChartRenderer.setLegendTextSize(55);
        }
        yChartRenderer.setFitLegend(true);
        yChartRenderer.setApplyBackgroundColor(true);
        yChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        yChartRenderer.setYTitle(getString(R.string.acceleration));
        yChartRenderer.setShowGrid(true); // we show the grid
        yChartRenderer.setClickEnabled(true);
        yChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        yChartRenderer.setAxesColor(Color.WHITE);
        yChartRenderer.setPanEnabled(true, true);
        yChartRenderer.setZoomEnabled(true, true);
        yChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
        String seriesTitle = getString(R.string.barometer) + (yDataset.getSeriesCount() + 1);
        XYSeries series = new XYSeries(seriesTitle);
        yLineStyle.setColor(Color.rgb(76, 175, 80));
        yChartRenderer.addSeriesRenderer(yLineStyle);
        ySeries = new XYSeries("y");
        yLineStyle.setLineWidth(2);
        yDataset.addSeries(ySeries);
    }

    /**
     * Same setup as configureTotalChart for the z-axis chart, with a blue line and no axis titles.
     */
    public void configureZChart() {
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(14);
                zChartRenderer.setChartTitleTextSize(14);
                zChartRenderer.setLabelsTextSize(14);
                zChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(14);
                zChartRenderer.setChartTitleTextSize(14);
                zChartRenderer.setLabelsTextSize(14);
                zChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(21);
                zChartRenderer.setChartTitleTextSize(21);
                zChartRenderer.setLabelsTextSize(21);
                zChartRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                zChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                zChartRenderer.setAxisTitleTextSize(28);
                zChartRenderer.setChartTitleTextSize(28);
                zChartRenderer.setLabelsTextSize(28);
                zChartRenderer.setLegendTextSize(28);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                zChartRenderer.setMargins(new int[]{20, 40, 40, 0});
                zChartRenderer.setAxisTitleTextSize(36);
                zChartRenderer.setChartTitleTextSize(36);
                zChartRenderer.setLabelsTextSize(36);
                zChartRenderer.setLegendTextSize(36);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                zChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                zChartRenderer.setAxisTitleTextSize(55);
                zChartRenderer.setChartTitleTextSize(55);
                zChartRenderer.setLabelsTextSize(55);
                zChartRenderer.setLegendTextSize(55);
                break;
            default:
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(28);
                zChartRenderer.setChartTitleTextSize(28);
                zChartRenderer.setLabelsTextSize(28);
                zChartRenderer.setLegendTextSize(28);
        }

        int screenDensity2 = getResources().getDisplayMetrics().densityDpi;
        if ((screenDensity2 > DisplayMetrics.DENSITY_XXHIGH) && (screenDensity2 < DisplayMetrics.DENSITY_XXXHIGH)) {
            zChartRenderer.setMargins(new int[]{20, 55, 75, 0});
            zChartRenderer.setAxisTitleTextSize(55);
            zChartRenderer.setChartTitleTextSize(55);
            zChartRenderer.setLabelsTextSize(55);
            zChartRenderer.setLegendTextSize(55);
        }
        zChartRenderer.setFitLegend(true);
        zChartRenderer.setApplyBackgroundColor(true);
        zChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        zChartRenderer.setShowGrid(true); // we show the grid
        zChartRenderer.setClickEnabled(true);
        zChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        zChartRenderer.setAxesColor(Color.WHITE);
        zChartRenderer.setPanEnabled(true, true);
        zChartRenderer.setZoomEnabled(true, true);
        zChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
        String seriesTitle2 = getString(R.string.barometer) + (zDataset.getSeriesCount() + 1);
        XYSeries series2 = new XYSeries(seriesTitle2);
        zLineStyle.setColor(Color.rgb(33, 150, 243));
        zChartRenderer.addSeriesRenderer(zLineStyle);
        zSeries = new XYSeries("z");
        zLineStyle.setLineWidth(2);
        zDataset.addSeries(zSeries);
    }

    /**
     * Inflates the layout, wires the bottom navigation and the record, pause and restart buttons,
     * and configures all four renderers and datasets. The chart views themselves are created and
     * attached in onResume, once the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multi_linear_g_x_y_z, container,
                false);

        BottomNavigationView navigation =
                rootView.findViewById(R.id.bottom_navigation);

        // Each choice replaces this fragment in fragment_frame and adds the change to the back
        // stack, so Back returns here. Returning false means the tapped item is not shown as the
        // selected one.
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.graph:
                                Fragment newFragment = new LinearAccelerationFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragment_frame, newFragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                                break;
                            case R.id.vector:
                                newFragment = new LinearVectorFragment();
                                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragment_frame, newFragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                                break;
                        }
                        return false;
                    }
                });

        Locale locale = Locale.getDefault();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Only stored here; loadPreferences reads it again and derives the separator from it.
        decimalSeparator = symbols.getDecimalSeparator();
        // Get sensor manager and sensor
        xValueView = rootView.findViewById(R.id.x_values);
        yValueView = rootView.findViewById(R.id.y_values);
        zValueView = rootView.findViewById(R.id.z_values);
        gValueView = rootView.findViewById(R.id.valueg);
        gValueView.setTextColor(Color.WHITE);
        sensorManager = (SensorManager) getActivity().getSystemService(
                Context.SENSOR_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean checkboxLG = prefs.getBoolean("axisLG", true);
        boolean checkboxLX = prefs.getBoolean("axisLX", true);
        boolean checkboxLY = prefs.getBoolean("axisLY", true);
        boolean checkboxLZ = prefs.getBoolean("axisLZ", true);
        // The linear acceleration sensor, whose readings exclude gravity; onResume registers the
        // listener for this sensor.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        totalGForceView = rootView.findViewById(R.id.total_g_force);
        totalGForceView.setText(getString(R.string.total_acceleration));

        // External zoom is enabled only on the x chart's renderer.
        this.xChartRenderer.setExternalZoomEnabled(true);
        ImageButton pauseButton = rootView.findViewById(R.id.bt_pause);
        ImageButton recenterButton = rootView.findViewById(R.id.restart_button);
        this.createdMillis = System.currentTimeMillis();


        final FloatingActionButton fab = rootView.findViewById(R.id.fab);
        // Application-context preferences, captured for the dialog's OK handler, which stores the
        // chosen file name under "fileName".
        final SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        this.startMillis = System.currentTimeMillis();
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });
        // Each press advances recordingState: from 0 to 1 it starts a recording, from 1 to 2 it
        // stops it, offers a file name and shares the file, then returns to 0.
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                recordingState = recordingState + 1;
                loadPreferences();
                // Every recording is written to this one name in the app's private files
                // directory. FileWriter without append truncates it, so an earlier log left under
                // this name is overwritten.
                final File file = new File(requireContext().getFilesDir(), "accelerometer_log.csv");

                if (recordingState == 1) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    fileName = sdf.format(cal.getTime());
                    // Removes the space between the date and time parts of the timestamp; the
                    // result is later suggested as the file name.
                    fileName = fileName.replaceAll("\\s+", "");
                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT)
                            .show();
                    // Taken before the file is opened, so the first row's time includes the time
                    // spent opening it and writing the header.
                    recordStartNanos = System.nanoTime();
                    try {
                        // The header order, time then ax, ay, az and aT, matches the five strings
                        // added per row in updateSensorReadings.
                        sampleWriter = new BufferedWriter(new FileWriter(file));

                        // Write the CSV header
                        sampleWriter.write(
                                "time" + separator +
                                        "ax (m/s^2)" + separator +
                                        "ay (m/s^2)" + separator +
                                        "az (m/s^2)" + separator +
                                        "aT (m/s^2)" + "\n");
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // If the file cannot be opened, the state goes back to idle and the button
                        // keeps its start icon, so the next press tries again.
                        recordingState = 0;
                        return;
                    }
                    fab.setImageResource(R.drawable.ic_action_av_stop);

                }
                if (recordingState == 2) {
                    Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT)
                            .show();
                    // Captured before the final write: List.toString gives a bracketed,
                    // comma-space-joined list of only the rows not yet written, at most 99 of them
                    // since 100 triggers a write. It is sent as the share text.
                    final String sharedText = sampleBuffer.toString();
                    try {
                        StringBuilder sb = new StringBuilder();

                        for (String str : sampleBuffer) {
                            sb.append(str);
                        }

                        // The remaining rows are written, then the writer is flushed and closed,
                        // so the file is complete before the dialog can rename it.
                        sampleWriter.append(sb.toString());
                        sampleWriter.flush();
                        sampleWriter.close();
                        sampleBuffer.clear();
                        recordingState = 0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }
                    // The dialog is not modal for this code: show returns at once, and the resets
                    // after it run whether or not the user confirms.
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(getString(R.string.file_name));
                    final EditText input = new EditText(getActivity().getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Suggest the timestamp as the file name
                    String suggestedName = input.getText().toString() + fileName;
                    input.setText("");
                    input.append(suggestedName);
                    alert.setView(input);

                    // OK appends ".csv", saves the name, renames the fixed log file to it in the
                    // same directory and opens a share chooser. If renameTo fails nothing is
                    // shared and the data stays under the fixed name, which the next recording
                    // overwrites.
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            fileName = input.getText().toString();
                            fileName = fileName + ".csv";
                            SharedPreferences.Editor editor = prefs2.edit();
                            editor.putString("fileName", fileName);
                            editor.apply();
                            File newFile = new File(requireContext().getFilesDir(),
                                    fileName);
                            if (!file.renameTo(newFile)) {
                                System.out.println("File was not successfully renamed");
                                return;
                            }

                            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            Uri uri =
                                    FileProvider.getUriForFile(
                                            getContext(),
                                            "com.pririvo.physicstoolboxsuite.provider", newFile);

                            // The read-permission flag lets the chosen app open the content URI
                            // passed as EXTRA_STREAM.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, fileName);
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
                            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(shareIntent,
                                    getString(R.string.share_file_using)));
                            // Hides the keyboard that was forced open when the dialog appeared.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    });

                    alert.show();
                    input.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED opens the keyboard for the name field; the OK handler hides it
                    // again.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    fab.setImageResource(R.drawable.ic_action_add);
                    // Also clears pauseState, so a recording stopped while paused leaves the
                    // charts running again.
                    recordingState = 0;
                    sampleBuffer.clear();
                    pauseState = 0;
                }
            }
        });
        // pauseState goes 0 to 1 on the first press and to 2 on the second, which is turned back
        // to 0. Example: paused at 10,000 ms and resumed at 13,500 ms adds 3,500 to
        // totalPausedMillis, so plotted time continues from where it stopped rather than 3.5 s
        // later.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseState = pauseState + 1;
                if (pauseState == 1) {
                    pauseButton.setImageResource(R.drawable.play);
                    pauseStartMillis = System.currentTimeMillis();
                    if (recordingState == 1) {
                        Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
                if (pauseState == 2) {
                    pauseButton.setImageResource(R.drawable.pause);
                    pauseState = 0; // It is either paused or not paused
                    pauseEndMillis = System.currentTimeMillis();
                    // elapsedTime keeps running during the pause, which is why the whole pause
                    // length is added to the running total instead of restarting the clock.
                    totalPausedMillis = (pauseEndMillis - pauseStartMillis) + totalPausedMillis;
                    pauseStartMillis = 0;
                    pauseEndMillis = 0;
                    if (recordingState == 1) {
                        Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });

        // Recording in progress is closed by restartFragment without the rename and share dialog.
        recenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartFragment();
            }
        });
        String seriesTitle = getString(R.string.title_activity_accelerometer) + (xDataset.getSeriesCount() + 1);
        XYSeries series = new XYSeries(seriesTitle);
        // Red line for the x axis; the series below is named "x" and becomes the only series of
        // xDataset.
        xLineStyle.setColor(Color.rgb(211, 47, 47));
        xSeries = new XYSeries("x");
        // Initialize the chart renderers
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                xChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                xChartRenderer.setAxisTitleTextSize(14);
                xChartRenderer.setChartTitleTextSize(14);
                xChartRenderer.setLabelsTextSize(14);
                xChartRenderer.setLegendTextSize(14);
                gForceSeries = new XYSeries(getString(R.string.gf));
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                xChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                xChartRenderer.setAxisTitleTextSize(14);
                xChartRenderer.setChartTitleTextSize(14);
                xChartRenderer.setLabelsTextSize(14);
                xChartRenderer.setLegendTextSize(14);
                gForceSeries = new XYSeries(getString(R.string.gf));
                break;
            case DisplayMetrics.DENSITY_HIGH:
                xChartRenderer.setMargins(new int[]{20, 35, 25, 0});
                xChartRenderer.setAxisTitleTextSize(21);
                xChartRenderer.setChartTitleTextSize(21);
                xChartRenderer.setLabelsTextSize(21);
                xChartRenderer.setLegendTextSize(21);
                gForceSeries = new XYSeries(getString(R.string.gf));
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                xChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                xChartRenderer.setAxisTitleTextSize(28);
                xChartRenderer.setChartTitleTextSize(28);
                xChartRenderer.setLabelsTextSize(28);
                xChartRenderer.setLegendTextSize(28);
                gForceSeries = new XYSeries(getString(R.string.gf));
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                xChartRenderer.setMargins(new int[]{20, 45, 50, 0});
                xChartRenderer.setAxisTitleTextSize(36);
                xChartRenderer.setChartTitleTextSize(36);
                xChartRenderer.setLabelsTextSize(36);
                xChartRenderer.setLegendTextSize(36);
                gForceSeries = new XYSeries(getString(R.string.g_force));
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                xChartRenderer.setMargins(new int[]{20, 65, 105, 0});
                xChartRenderer.setAxisTitleTextSize(55);
                xChartRenderer.setChartTitleTextSize(55);
                xChartRenderer.setLabelsTextSize(55);
                xChartRenderer.setLegendTextSize(55);
                gForceSeries = new XYSeries(getString(R.string.g_force));
                break;
            default:
                xChartRenderer.setMargins(new int[]{20, 35, 25, 0});
                xChartRenderer.setAxisTitleTextSize(28);
                xChartRenderer.setChartTitleTextSize(28);
                xChartRenderer.setLabelsTextSize(28);
                xChartRenderer.setLegendTextSize(28);
                gForceSeries = new XYSeries(getString(R.string.g_force));
                // Only the default branch can see densities between 480 and 640 dpi, since those
                // values are not case labels; they get the 55-point sizes.
                int screenDensity2 = getResources().getDisplayMetrics().densityDpi;
                if ((screenDensity2 > DisplayMetrics.DENSITY_XXHIGH) && (screenDensity2 < DisplayMetrics.DENSITY_XXXHIGH)) {
                    xChartRenderer.setMargins(new int[]{20, 65, 105, 0});
                    xChartRenderer.setAxisTitleTextSize(55);
                    xChartRenderer.setChartTitleTextSize(55);
                    xChartRenderer.setLabelsTextSize(55);
                    xChartRenderer.setLegendTextSize(55);
                }
        }

        xChartRenderer.addSeriesRenderer(xLineStyle);
        xChartRenderer.setFitLegend(true);
        // Only the x chart shows a chart title; the others show only axes, grid and legend.
        xChartRenderer.setChartTitle(getString(R.string.accel_vs_time));
        xChartRenderer.setApplyBackgroundColor(true);

        xChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        xChartRenderer.setShowGrid(true);
        xChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        xChartRenderer.setAxesColor(Color.WHITE);
        xChartRenderer.setPanEnabled(true, true);
        xChartRenderer.setZoomEnabled(true, true);
        xChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
        xDataset.addSeries(xSeries);

        // The other three charts are set up after the x chart; each method adds one renderer and
        // one series to its own empty renderer and dataset.
        configureYChart();
        configureZChart();
        configureTotalChart();
        return rootView;
    }

    /**
     * Stops the chart loop. While a recording is running the sensor listener stays registered, so
     * rows keep being buffered and written while the screen is not shown; otherwise readings stop
     * until onResume.
     */
    @Override
    public void onPause() {
        chartUpdateTask.cancel(true);
        // Unregister the listener
        if (recordingState != 1) sensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * Runs in this order: reset the listener, reload preferences, start a fresh chart loop, apply
     * display preferences and offsets, attach any missing chart views, then register the listener
     * at the chosen rate.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Unregister the listener
        sensorManager.unregisterListener(this);
        loadPreferences();
        // A loop that is still running is cancelled before a new one starts, so only one task
        // advances elapsedTime at a time.
        if ((chartUpdateTask != null) && (chartUpdateTask.getStatus() != AsyncTask.Status.FINISHED))
            chartUpdateTask.cancel(true);
        chartUpdateTask = new ChartUpdateTask();
        chartUpdateTask.execute(getActivity().getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean checkboxLG = prefs.getBoolean("axisLG", true);
        boolean checkboxLX = prefs.getBoolean("axisLX", true);
        boolean checkboxLY = prefs.getBoolean("axisLY", true);
        boolean checkboxLZ = prefs.getBoolean("axisLZ", true);
        boolean smallLine = prefs.getBoolean("linesmall", false);
        boolean mediumLine = prefs.getBoolean("linemedium", false);
        boolean lineLarge = prefs.getBoolean("linelarge", false);
        boolean screenOn = prefs.getBoolean("screen_on", false);
        boolean classicUI = prefs.getBoolean("multi_linear_pref", false);
        boolean verticalUI = prefs.getBoolean("vector_data_display_linear", false);

        // commit is asynchronous, so the rest of this onResume still runs, including the listener
        // registration, before the FFT fragment replaces this one.
        if (fftEnabled == true) {
            Fragment newFragment = null;
            newFragment = new FftFragment2();
            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, newFragment).commit();
        }

        // Offsets default to the current field values, which start at 0, so with no saved
        // calibration the readings are not changed.
        offsetX = prefs.getFloat("offsetxl", offsetX);
        offsetY = prefs.getFloat("offsetyl", offsetY);
        offsetZ = prefs.getFloat("offsetzl", offsetZ);

        if (screenOn == true) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keeps screen from shutting off
        } else if (screenOn == false) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Set line width
        xLineStyle.setLineWidth(2);
        spareLineStyleY.setLineWidth(2);
        spareLineStyleZ.setLineWidth(2);
        overlayLineStyle.setLineWidth(2);
        if (smallLine == true) {
            xLineStyle.setLineWidth(1);
            spareLineStyleY.setLineWidth(1);
            spareLineStyleZ.setLineWidth(1);
            overlayLineStyle.setLineWidth(1);
        }
        if (mediumLine == true) {
            xLineStyle.setLineWidth(2);
            spareLineStyleY.setLineWidth(2);
            spareLineStyleZ.setLineWidth(2);
            overlayLineStyle.setLineWidth(2);
        }
        if (lineLarge == true) {
            xLineStyle.setLineWidth(4);
            spareLineStyleY.setLineWidth(4);
            spareLineStyleZ.setLineWidth(4);
            overlayLineStyle.setLineWidth(4);
        }

        // onResume runs on every return to the screen. Each chart view is built and added to its
        // layout once per created view. getView is non-null here because onCreateView has already run.
        if (this.xChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.xchart);
            // The view draws straight from xDataset and xChartRenderer, so points added to xSeries
            // and axis changes made by ChartUpdateTask appear at the next repaint.
            xChartView = ChartFactory.getLineChartView(getActivity(), xDataset, xChartRenderer);

            xChartRenderer.setClickEnabled(true);
            // The long press is consumed only when the touch is on a chart point; otherwise it is
            // passed on.
            this.xChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (xChartView.getCurrentSeriesAndPoint() != null) {
                        return true;
                    }
                    return false;
                }
            });

            // The two booleans register the listener for both the zoom buttons and pinch zoom; the
            // callbacks take no action.
            xChartView.addZoomListener(
                    new ZoomListener() {
                        @Override
                        public void zoomApplied(ZoomEvent zoomEvent) {
                            if (zoomEvent.isZoomIn()) {

                            } else {

                            }
                        }

                        @Override
                        public void zoomReset() {

                        }
                    }, true, true);
            xChartView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {

                }
            });
            // The x chart fills its container, while the y, z and magnitude charts below are added
            // with WRAP_CONTENT.
            layout.addView(xChartView, new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }

        if (this.yChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.ychart);
            yChartView = ChartFactory.getLineChartView(getActivity(), yDataset, yChartRenderer);

            yChartRenderer.setClickEnabled(true);
            this.yChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (yChartView.getCurrentSeriesAndPoint() != null) {
                        return true;
                    }
                    return false;
                }
            });

            yChartView.addZoomListener(
                    new ZoomListener() {
                        @Override
                        public void zoomApplied(ZoomEvent zoomEvent) {
                            if (zoomEvent.isZoomIn()) {

                            } else {

                            }
                        }

                        @Override
                        public void zoomReset() {

                        }
                    }, true, true);
            yChartView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {

                }
            });
            layout.addView(yChartView, new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }

        if (this.zChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.zchart);
            zChartView = ChartFactory.getLineChartView(getActivity(), zDataset, zChartRenderer);

            zChartRenderer.setClickEnabled(true);
            this.zChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (zChartView.getCurrentSeriesAndPoint() != null) {


                        return true;
                    }
                    return false;
                }
            });

            zChartView.addZoomListener(
                    new ZoomListener() {
                        @Override
                        public void zoomApplied(ZoomEvent zoomEvent) {
                            if (zoomEvent.isZoomIn()) {

                            } else {

                            }
                        }

                        @Override
                        public void zoomReset() {

                        }
                    }, true, true);
            zChartView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {

                }
            });
            layout.addView(zChartView, new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }

        if (this.totalChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.totalchart);
            totalChartView = ChartFactory.getLineChartView(getActivity(), totalDataset, totalChartRenderer);

            totalChartRenderer.setClickEnabled(true);
            this.totalChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (totalChartView.getCurrentSeriesAndPoint() != null) {
                        return true;
                    }
                    return false;
                }
            });

            totalChartView.addZoomListener(
                    new ZoomListener() {
                        @Override
                        public void zoomApplied(ZoomEvent zoomEvent) {
                            if (zoomEvent.isZoomIn()) {

                            } else {

                            }
                        }

                        @Override
                        public void zoomReset() {

                        }
                    }, true, true);
            totalChartView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {

                }
            });
            layout.addView(totalChartView, new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
        // With none of the three rate preferences set, the sensor runs at SENSOR_DELAY_FASTEST;
        // the ui preference loaded by loadPreferences plays no part in this choice.
        if ((fastestMode == false) && (normalMode == false) && (gameMode == false)) {
            sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_FASTEST);
        } else {

            if (fastestMode == true) {
                sensorManager.registerListener(this, accelerometer,
                        SensorManager.SENSOR_DELAY_FASTEST);
            }
            if (gameMode == true) {
                sensorManager.registerListener(this, accelerometer,
                        SensorManager.SENSOR_DELAY_GAME);
            }
            // The 1000 µs period asks for about 1000 readings per second, but in this mode
            // onSensorChanged only stores them and the thread below processes one per second.
            if (normalMode == true) {
                // Sampling period in microseconds
                sensorManager.registerListener(this, accelerometer,
                        1000);

                // Interrupting the previous thread keeps repeated onResume calls from stacking
                // several once-per-second updaters.
                if (uiUpdateThread != null) uiUpdateThread.interrupt();

                // Refresh the readings once per second
                uiUpdateThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            while (!isInterrupted()) {
                                Thread.sleep(1000);

                                // The thread ends quietly once the fragment is no longer attached
                                // to an activity.
                                if (getActivity() == null) {
                                    return;
                                }
                                // updateSensorReadings sets TextViews and adds to sampleBuffer, so
                                // it has to run on the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // update TextView here!
                                        updateSensorReadings();
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            // An interrupt during the sleep ends the loop; this is how onStop and
                            // onResume stop the thread.
                            System.out.println("missing activity");
                        }
                    }
                };
                uiUpdateThread.start();
            }
        }
    }

    /**
     * Stores the three axis values, in m/s² for this sensor type. In normal mode processing is
     * left to the once-per-second thread; otherwise every event is processed at once.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        accelX = event.values[0];
        accelY = event.values[1];
        accelZ = event.values[2];
        if (normalMode == false) {
            updateSensorReadings();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the once-per-second updater used in normal mode; onResume starts a new one.
        if (uiUpdateThread != null) uiUpdateThread.interrupt();
    }

    @Override
    public void onDestroy() {
        // A listener or recording still open when the screen goes away is released here.
        sensorManager.unregisterListener(this);
        // Buffered rows are written and the file closed under the fixed log name; the rename and
        // share dialog is not shown on this path.
        if ((recordingState == 1) && (sampleWriter != null)) {
            try {
                for (String str : sampleBuffer) {
                    sampleWriter.append(str);
                }
                sampleWriter.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
        }
        super.onDestroy();
    }

    /**
     * Dropping the view references makes onResume build and attach new chart views for the next
     * view. Removing all renderers and clearing the datasets lets the next onCreateView add
     * exactly one renderer and one series per chart instead of stacking them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        xChartView = null;
        yChartView = null;
        zChartView = null;
        totalChartView = null;
        xChartRenderer.removeAllRenderers();
        yChartRenderer.removeAllRenderers();
        zChartRenderer.removeAllRenderers();
        totalChartRenderer.removeAllRenderers();
        xDataset.clear();
        yDataset.clear();
        zDataset.clear();
        totalDataset.clear();
    }

    /**
     * Required by SensorEventListener; accuracy changes are not handled.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Chart loop: doInBackground sleeps 100 ms per tick, advances elapsedTime and moves each
     * chart's X window to its newest point, then publishes progress; onProgressUpdate, on the UI
     * thread, appends the current readings and repaints. The Context argument is not read.
     */
    protected class ChartUpdateTask extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... contexts) {
            // Passed to publishProgress only; onProgressUpdate does not use it.
            int count = 0;
            // Change this value to increase/decrease the speed at which
            // points appear on the chart.
            int sleepTime = 100;
            // Never set to false, so the loop ends only through the isCancelled return.
            boolean running = true;
            while (running) {
                try {
                    Thread.sleep(sleepTime);
                    double xRangeMax = xChartRenderer.getXAxisMax();
                    double xRangeMin = xChartRenderer.getXAxisMin();
                    double yRangeMax = yChartRenderer.getXAxisMax();
                    double yRangeMin = yChartRenderer.getXAxisMin();
                    double zRangeMax = zChartRenderer.getXAxisMax();
                    double zRangeMin = zChartRenderer.getXAxisMin();
                    double totalRangeMax = totalChartRenderer.getXAxisMax();
                    double totalRangeMin = totalChartRenderer.getXAxisMin();

                    // elapsedTime grows by a fixed 0.1 per tick rather than by measured time, so
                    // plotted time runs slower than the clock when ticks are late.
                    elapsedTime = elapsedTime + 0.1;

                    // Checked after the sleep, so a cancel(true) that interrupted the sleep is
                    // seen here at most one tick later, through the catch below and one more
                    // sleep.
                    if (this.isCancelled()) {
                        return "COMPLETE!";
                    }
                    // Once an X range is set, move it to show the most recent readings.
                    boolean xRangeSet = ((xRangeMax != Double.MAX_VALUE && xRangeMax != -Double.MAX_VALUE) || (xRangeMin != Double.MAX_VALUE && xRangeMin != -Double.MAX_VALUE));

                    // The y, z and magnitude charts use the same rule as the x chart: AChartEngine
                    // reports an unset axis limit as +MAX_VALUE or -MAX_VALUE.
                    boolean yRangeSet = ((yRangeMax != Double.MAX_VALUE && yRangeMax != -Double.MAX_VALUE) || (yRangeMin != Double.MAX_VALUE && yRangeMin != -Double.MAX_VALUE));
                    boolean zRangeSet = ((zRangeMax != Double.MAX_VALUE && zRangeMax != -Double.MAX_VALUE) || (zRangeMin != Double.MAX_VALUE && zRangeMin != -Double.MAX_VALUE));
                    boolean totalRangeSet = ((totalRangeMax != Double.MAX_VALUE && totalRangeMax != -Double.MAX_VALUE) || (totalRangeMin != Double.MAX_VALUE && totalRangeMin != -Double.MAX_VALUE));
                    // The window keeps its current width and ends at the newest point. Example: a
                    // range of 10 to 31 (width 21) and a newest x of 40.3 give 19.3 to 40.3. While
                    // paused the window stays put and panning is allowed on both axes; while
                    // running X panning is turned off.
                    if (xRangeSet) {
                        double max = xChartRenderer.getYAxisMax();
                        // Needs at least one series in xDataset; if it is empty, the exception is
                        // caught at the end of the loop body and the tick is skipped.
                        double maxX = xDataset.getSeriesAt(0).getMaxX();
                        double minX = maxX - Math.abs(xRangeMax - xRangeMin);
                        if (pauseState == 1) {
                            xChartRenderer.setPanEnabled(true, true);
                        }
                        if (pauseState != 1) {
                            xChartRenderer.setPanEnabled(false, true);
                            xChartRenderer.setXAxisMax(maxX);
                            xChartRenderer.setXAxisMin(minX);
                        }
                    }
                    if (yRangeSet) {
                        double max = yChartRenderer.getYAxisMax();
                        double maxX = yDataset.getSeriesAt(0).getMaxX();
                        // The width comes from the x chart's range, not this chart's, so all four
                        // windows keep the x chart's width even if the y chart was zoomed
                        // differently.
                        double minX = maxX - Math.abs(xRangeMax - xRangeMin);
                        // During a pause the y, z and magnitude charts allow panning but turn off
                        // vertical zoom; the x chart keeps its zoom settings.
                        if (pauseState == 1) {
                            yChartRenderer.setPanEnabled(true, true);
                            yChartRenderer.setZoomEnabled(true, false);
                        }
                        if (pauseState != 1) {
                            yChartRenderer.setPanEnabled(false, true);
                            yChartRenderer.setZoomEnabled(true, true);
                            yChartRenderer.setXAxisMax(maxX);
                            yChartRenderer.setXAxisMin(minX);
                        }
                    }
                    if (zRangeSet) {
                        double max = zChartRenderer.getYAxisMax();
                        double maxX = zDataset.getSeriesAt(0).getMaxX();
                        double minX = maxX - Math.abs(xRangeMax - xRangeMin);
                        if (pauseState == 1) {
                            zChartRenderer.setPanEnabled(true, true);
                            zChartRenderer.setZoomEnabled(true, false);
                        }
                        if (pauseState != 1) {
                            zChartRenderer.setPanEnabled(false, true);
                            zChartRenderer.setZoomEnabled(true, true);
                            zChartRenderer.setXAxisMax(maxX);
                            zChartRenderer.setXAxisMin(minX);
                        }
                    }
                    if (totalRangeSet) {
                        double max = totalChartRenderer.getYAxisMax();
                        double maxX = totalDataset.getSeriesAt(0).getMaxX();
                        double minX = maxX - Math.abs(xRangeMax - xRangeMin);
                        if (pauseState == 1) {
                            totalChartRenderer.setPanEnabled(true, true);
                            totalChartRenderer.setZoomEnabled(true, false);
                        }
                        if (pauseState != 1) {
                            totalChartRenderer.setPanEnabled(false, true);
                            totalChartRenderer.setZoomEnabled(true, true);
                            totalChartRenderer.setXAxisMax(maxX);
                            totalChartRenderer.setXAxisMin(minX);
                        }
                    }

                    // publishProgress hands the tick to onProgressUpdate on the UI thread, where
                    // points are added and the charts repainted.
                    publishProgress(count);
                    count++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "COMPLETE!";
        }

        /**
         * Runs on the UI thread each tick: appends one point per chart unless paused, sets the
         * initial X window, and repaints.
         */
        @Override
        protected void onProgressUpdate(Integer... item) {
            super.onProgressUpdate(item);
            if (pauseState != 1) {
                // Plot time is elapsedTime minus the paused seconds. Example: elapsedTime 12.3 and
                // totalPausedMillis 2000 give x = 10.3.
                xSeries.add(elapsedTime - totalPausedMillis / 1000.0, accelX);
                ySeries.add(elapsedTime - totalPausedMillis / 1000.0, accelY);
                zSeries.add(elapsedTime - totalPausedMillis / 1000.0, accelZ);
                totalSeries.add(elapsedTime - totalPausedMillis / 1000.0, totalAcceleration);
            }
            double minX;
            xSeries.getMaxX();
            double maxX = xDataset.getSeriesAt(0).getMaxX();
            // Window width in seconds: the newest point plus the 21 s before it.
            int timeStampDisplayLength = 20 + 1;
            minX = maxX - timeStampDisplayLength;
            // Only while the newest x is below 24 (minX below 3) does this set the window, e.g.
            // maxX = 10 gives -11 to 10. This gives the range a finite value, after which
            // doInBackground scrolls it.
            if (minX < 3) {
                xChartRenderer.setXAxisMin(minX);
                xChartRenderer.setXAxisMax(maxX);
            }

            // The y and z checks use their own newest x but apply the x chart's minX and maxX,
            // which are equal as long as all series get their points together.
            if (yDataset.getSeriesAt(0).getMaxX() - timeStampDisplayLength < 3) {
                yChartRenderer.setXAxisMin(minX);
                yChartRenderer.setXAxisMax(maxX);
            }

            if (zDataset.getSeriesAt(0).getMaxX() - timeStampDisplayLength < 3) {
                zChartRenderer.setXAxisMin(minX);
                zChartRenderer.setXAxisMax(maxX);
            }

            // The magnitude chart's window is set on every tick with no threshold, so it always
            // shows the last 21 s of the x series.
            totalDataset.getSeriesAt(0).getMaxX();
            totalChartRenderer.setXAxisMin(minX);

            totalChartRenderer.setXAxisMax(maxX);


            // Redraw the chart.
            if (xChartView != null) {
                // No repaint while paused, so the frozen charts change only when the user pans or
                // zooms them.
                if (pauseState != 1) xChartView.repaint();
            }
            if (yChartView != null) {
                if (pauseState != 1) yChartView.repaint();
            }
            if (zChartView != null) {
                if (pauseState != 1) zChartView.repaint();
            }
            if (totalChartView != null) {
                if (pauseState != 1) totalChartView.repaint();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
