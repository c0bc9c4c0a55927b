/*
 * Reads the device accelerometer, converts each axis from m/s² to g, subtracts per-axis
 * calibration offsets and shows x, y, z and their vector magnitude in text labels and on four
 * scrolling AChartEngine line charts; it can also log the readings to a CSV file and share it.
 * Sensor callbacks, or in normal-only mode a once-a-second polling thread, store the latest values
 * in shared fields and call recordReading, which formats them, updates the labels and buffers CSV
 * rows while recording. Separately, ChartUpdateTask wakes every 100 ms, slides each chart's x
 * window on its background thread and triggers onProgressUpdate on the UI thread, which appends
 * the current shared values as new points. onCreateView must build the renderers and series before
 * onResume creates the chart views, starts the task and registers the sensor listener. Two
 * counters, recordState and pauseState, advanced by the record and pause buttons, decide whether
 * rows are logged, points are added and charts follow the newest data.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import helpers.ChartHelper;

public class AccelerometerFragment2 extends Fragment implements SensorEventListener {
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");



    /**
     * Three-decimal text of magnitude, written by recordReading and used both in the g label and
     * as the last CSV column.
     */
    String magnitudeText;
    /**
     * Each dataset ends up holding a single series, added by onCreateView and the configure
     * methods; ChartUpdateTask and onProgressUpdate read getSeriesAt(0) of all four, so those
     * series must exist before the task runs.
     */
    private XYMultipleSeriesDataset xDataset = new XYMultipleSeriesDataset();
    private XYSeries xSeries;
    private XYSeries ySeries;
    private XYSeries zSeries;
    private XYSeries totalSeries;
    private XYMultipleSeriesDataset yDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesDataset zDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesDataset totalDataset = new XYMultipleSeriesDataset();
    public XYSeriesRenderer whiteRenderer = new XYSeriesRenderer();
    /**
     * One multi-series renderer per chart; their x-axis bounds are read and rewritten from the
     * task's background thread and from onProgressUpdate, which is how the charts scroll.
     */
    private XYMultipleSeriesRenderer xChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer yChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer zChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer totalChartRenderer = new XYMultipleSeriesRenderer();

    private SensorManager sensorManager;
    private GraphicalView xChartView;
    private GraphicalView yChartView;
    private GraphicalView zChartView;
    private GraphicalView totalChartView;
    XYSeriesRenderer xRenderer = new XYSeriesRenderer();
    public XYSeriesRenderer totalRenderer = new XYSeriesRenderer();
    XYSeriesRenderer yRenderer = new XYSeriesRenderer();
    XYSeriesRenderer zRenderer = new XYSeriesRenderer();
    /**
     * The y and z charts draw their lines with these two renderers; onResume sets their widths
     * together with xRenderer and totalRenderer.
     */
    public XYSeriesRenderer yGForceRenderer = new XYSeriesRenderer();
    public XYSeriesRenderer zGForceRenderer = new XYSeriesRenderer();

    private XYSeries zGraphSeries;

    private XYSeries yGraphSeries;
    /**
     * Sampling-rate choices copied from preferences by loadPreferences; onResume registers one
     * listener per true flag, and onSensorChanged checks fastMode and normalMode to decide whether
     * each event is processed.
     */
    private boolean normalMode;
    private boolean uiMode;
    private boolean gameMode;
    private boolean fastMode;
    private float initialX = 0;
    private float initialY = 0;
    protected float initialZ = 0;
    private int frameCounter = 0;
    private boolean unusedFlag = false;
    private double unusedValue = 0;
    /**
     * Latest acceleration per axis in g: onSensorChanged writes raw/9.8, recordReading then
     * subtracts the offsets from these same fields, and onProgressUpdate samples them as chart
     * points.
     */
    private float accelX;
    private float accelY;
    private float accelZ;
    /**
     * Chart time in seconds, not read from a clock: the background loop adds 0.1 per iteration, so
     * after 50 iterations it is 5.0 whatever the real elapsed time was.
     */
    double elapsedTime;
    private double sumX;
    private double sumY;
    private double sumZ;
    /**
     * When true, the CSV first column is the wall-clock time of day; when false, it is seconds
     * since recording started.
     */
    boolean useLocalTime;
    Sensor accelerometer;
    /**
     * Recreated on every onResume because a single AsyncTask instance can be executed only once;
     * cancelled in onPause and restartActivity.
     */
    protected AccelerometerFragment2.ChartUpdateTask dataTask;
    private XYSeries gSeries;
    /**
     * Column separator for the CSV; loadPreferences switches it to ";" when the locale writes
     * decimals with a comma, so a value like "0,1234" does not split into two columns.
     */
    String csvSeparator = ",";
    TextView xValueText, yValueText, zValueText, gValueText, maxRangeText;
    /**
     * Vector length of the offset-corrected x, y and z in g; feeds the label, the CSV and the
     * total chart.
     */
    double magnitude = 0;
    /**
     * Four-decimal forms of each axis used in CSV rows; the shorter xText/yText/zText forms go to
     * the on-screen labels.
     */
    public String preciseXText;
    public String preciseYText;
    public String preciseZText;
    String xText;
    String yText;
    String zText;
    double recordOffset;
    long startTime;
    private int resetCount;

    String elapsedText;
    boolean fftGForce = false;
    double elapsedSeconds;
    String numberPattern = "(\\d+),(\\d+)";
    /**
     * These DecimalFormat instances use the default locale, so their decimal separator matches
     * decimalSeparator and therefore the choice of csvSeparator.
     */
    DecimalFormat threeDecimals = new DecimalFormat("0.000");
    DecimalFormat fourDecimals = new DecimalFormat("0.0000");
    DecimalFormat twoDecimals = new DecimalFormat("0.00");
    DecimalFormat sixDecimals = new DecimalFormat("0.000000");

    /**
     * System.nanoTime() captured on the first record press; the CSV elapsed column is measured
     * from it, and pauses are not subtracted, so a row written after a 5 s pause carries a time 5
     * s later.
     */
    double recordStartNanos;

    File externalDir = Environment.getExternalStorageDirectory();
    /**
     * Number of complete rows in csvBuffer; each row adds five entries, so the flush at 100 rows
     * writes 500 strings.
     */
    private int bufferedRows = 0;
    /**
     * Writer for the temporary log in the app's files directory; opened by the first record press
     * and closed by the second press or by onDestroyView.
     */
    private BufferedWriter csvWriter;
    /**
     * Starts as a timestamp-based default name on record start, then becomes the user's chosen
     * name plus ".csv" when the dialog is confirmed.
     */
    private String fileName = "";
    private int tickCount = 0;
    /**
     * Calibration offsets in g loaded from preferences in onResume; a missing key keeps the
     * current value, which starts at 0.
     */
    float offsetX;
    float offsetY;
    float offsetZ;
    int sampleIndex = 0;
    InputMethodManager inputMethodManager;
    /**
     * pauseStart and pauseEnd hold millisecond times of the current pause; totalPaused accumulates
     * all finished pauses and is subtracted, in whole seconds, from chart x values.
     */
    long pauseStart = 0;
    long pauseEnd = 0;
    long totalPaused = 0;
    long resumeMark = 0;

    DecimalFormat gDecimals = new DecimalFormat("0.000");
    Boolean firstEnabled = true;
    Boolean secondEnabled = true;
    Boolean firstSeries = true;
    Boolean thirdEnabled = true;
    Boolean disabledFlag = false;
    int pendingFlag;
    /**
     * Locale decimal separator read in onCreateView; loadPreferences maps it to csvSeparator, and
     * any other character leaves the separator unchanged.
     */
    char decimalSeparator;
    /**
     * Flat list of CSV fragments: each row is five strings, the first four ending in csvSeparator
     * and the last in a newline, so concatenating the list in order reproduces the file text.
     */
    ArrayList<String> csvBuffer = new ArrayList<>();
    String modeKey = "2";
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 0 while running, 1 while paused; the pause button increments it and turns 2 back into 0, and
     * stopping a recording also resets it.
     */
    public int pauseState = 0;
    private int unusedState = 0;
    /**
     * Polling thread used only in normal mode; onResume interrupts an older one before starting a
     * new one, and onStop interrupts it.
     */
    Thread pollThread;
    /**
     * 0 when idle, 1 while recording; the record button increments it and handles 2 as "stop",
     * which resets it to 0.
     */
    int recordState = 0;
    int unusedCounterB = 0;

    int unusedCounterA = 0;
    boolean active = true;
    public AccelerometerFragment2() {
        // Required empty public constructor
    }

    /**
     * Called from onResume and at each record press, both after onCreateView has set
     * decimalSeparator; the separator mapping therefore reflects the locale at view creation, and
     * the "fastest" key defaults to true, so fast sampling is used unless the user turned it off.
     */
    private void loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (decimalSeparator == ','){
            csvSeparator = ";";
        }
        if (decimalSeparator == '.'){
            csvSeparator = ",";
        }

        useLocalTime = sharedPreferences.getBoolean("checkboxPrefLocal", false);
        fastMode = sharedPreferences.getBoolean("fastest", true);
        gameMode = sharedPreferences.getBoolean("game", false);
        uiMode = sharedPreferences.getBoolean("ui", false);
        normalMode = sharedPreferences.getBoolean("normal", false);
        fftGForce = sharedPreferences.getBoolean("fftgforce", false);



    }

    /**
     * The intent is fetched before finish() so the same activity can be started again without
     * animation; the chart task is cancelled and this fragment's sensor listener removed before
     * the new instance starts.
     */
    private void restartActivity() {
        dataTask.cancel(true);
        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        sensorManager.unregisterListener(AccelerometerFragment2.this);
        startActivity(intent);
    }


    /**
     * The offsets are applied to the accel fields in place, so each call expects fresh values
     * written by onSensorChanged. Both branches of each test amount to value minus offset: with
     * offset -0.02 and reading 0.10 the result is 0.10 + 0.02 = 0.12.
     */
    private void recordReading() {
            if (offsetX > 0) {
                accelX = accelX - offsetX;
            } else accelX = accelX + Math.abs(offsetX);
            if (offsetY > 0) {
                accelY = accelY - offsetY;
            } else accelY = accelY + Math.abs(offsetY);
            if (offsetZ > 0) {
                accelZ = accelZ - offsetZ;
            } else accelZ = accelZ + Math.abs(offsetZ);
            // Worked example: corrected (0.6, 0.0, 0.8) gives sqrt(0.36 + 0 + 0.64) = 1.000, and a
            // device lying flat near (0, 0, 1) also gives about 1.000.
            magnitude = Math.sqrt((accelX * accelX) + (accelY * accelY) + (accelZ * accelZ));
            magnitudeText = threeDecimals.format(magnitude);
            xText = gDecimals.format(accelX);
            yText = gDecimals.format(accelY);
            zText = gDecimals.format(accelZ);
            preciseXText = fourDecimals.format(accelX);
            preciseYText = fourDecimals.format(accelY);
            preciseZText = fourDecimals.format(accelZ);


            // Elapsed-time rows: 2.5e9 ns after the record press with x 0.01, y -0.02, z 0.99 and
            // a "," separator yields "2.500000,0.0100,-0.0200,0.9900,0.990" plus a newline. While
            // paused, or when not recording, nothing is buffered.
            if (recordState == 1 && pauseState == 0 && recordOffset >= 0 && !useLocalTime) {
                elapsedSeconds = (double) (System.nanoTime() - recordStartNanos) / 1000000000.0;
                elapsedText = sixDecimals.format(elapsedSeconds);
                csvBuffer.add(elapsedText + csvSeparator);
                csvBuffer.add(preciseXText + csvSeparator);
                csvBuffer.add(preciseYText + csvSeparator);
                csvBuffer.add(preciseZText + csvSeparator);
                csvBuffer.add(magnitudeText + "\n");
                bufferedRows++;
            }

            if (recordState == 1 && pauseState == 0 && recordOffset >= 0 && useLocalTime) {
                // Wall-clock rows use hours, minutes, seconds and milliseconds all separated by
                // colons, a fresh formatter being built for each row.
                String currentTime = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());

                csvBuffer.add(currentTime + csvSeparator);
                csvBuffer.add(preciseXText + csvSeparator);
                csvBuffer.add(preciseYText + csvSeparator);
                csvBuffer.add(preciseZText + csvSeparator);
                csvBuffer.add(magnitudeText + "\n");
                bufferedRows++;
            }

        // Flush the buffered rows to the file every 100 readings.
        if (bufferedRows == 100) {
            StringBuilder sb = new StringBuilder();
            for (String entry : csvBuffer) {
                sb.append(entry);
            }
            try {
                csvWriter.append(sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            bufferedRows = 0;
            csvBuffer.clear();
        }
        // While paused, the labels keep showing the last values even though readings keep
        // arriving.
        if (pauseState != 1) {
            xValueText.setText("x: " + xText + " ");
            yValueText.setText("y: " + yText + " ");
            zValueText.setText("z: " + zText + " ");
            gValueText.setText(" = " + magnitudeText);
        }
    }




        /**
         * Styles the magnitude chart by screen density (text sizes and margins per density
         * bucket), applies the shared dark theme and attaches totalSeries to totalDataset;
         * onResume needs this done before it builds totalChartView, and onProgressUpdate needs the
         * series before it adds points.
         */
        public void configureTotalChart() {
    if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
        totalChartRenderer.setMargins(new int[]{20, 30, 15, 0});
        totalChartRenderer.setAxisTitleTextSize(14);
        totalChartRenderer.setChartTitleTextSize(14);
        totalChartRenderer.setLabelsTextSize(14);
        totalChartRenderer.setLegendTextSize(14);
    } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
        totalChartRenderer.setMargins(new int[]{20, 30, 15, 0});
        totalChartRenderer.setAxisTitleTextSize(14);
        totalChartRenderer.setChartTitleTextSize(14);
        totalChartRenderer.setLabelsTextSize(14);
        totalChartRenderer.setLegendTextSize(14);
    } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
        totalChartRenderer.setMargins(new int[]{20, 30, 15, 0});
        totalChartRenderer.setAxisTitleTextSize(21);
        totalChartRenderer.setChartTitleTextSize(21);
        totalChartRenderer.setLabelsTextSize(21);
        totalChartRenderer.setLegendTextSize(21);
    } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) {
        totalChartRenderer.setMargins(new int[]{20, 30, 25, 0});
        totalChartRenderer.setAxisTitleTextSize(28);
        totalChartRenderer.setChartTitleTextSize(28);
        totalChartRenderer.setLabelsTextSize(28);
        totalChartRenderer.setLegendTextSize(28);
    } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
        totalChartRenderer.setMargins(new int[]{20, 40, 40, 0});
        totalChartRenderer.setAxisTitleTextSize(36);
        totalChartRenderer.setChartTitleTextSize(36);
        totalChartRenderer.setLabelsTextSize(36);
        totalChartRenderer.setLegendTextSize(36);
    } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
        totalChartRenderer.setMargins(new int[]{20, 75, 75, 0});
        totalChartRenderer.setAxisTitleTextSize(55);
        totalChartRenderer.setChartTitleTextSize(55);
        totalChartRenderer.setLabelsTextSize(55);
        totalChartRenderer.setLegendTextSize(55);
    } else {
        totalChartRenderer.setMargins(new int[]{20, 30, 15, 0});
        totalChartRenderer.setAxisTitleTextSize(28);
        totalChartRenderer.setChartTitleTextSize(28);
        totalChartRenderer.setLabelsTextSize(28);
        totalChartRenderer.setLegendTextSize(28);
    }
    // Densities strictly between the XXHIGH and XXXHIGH buckets fall into the final else above
    // first and are then overridden here: for example 560 dpi first gets size 28, then 55 with
    // wider margins.
    if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {

        totalChartRenderer.setMargins(new int[]{20, 55, 75, 0});
        totalChartRenderer.setAxisTitleTextSize(55);
        totalChartRenderer.setChartTitleTextSize(55);
        totalChartRenderer.setLabelsTextSize(55);
        totalChartRenderer.setLegendTextSize(55);
    }
    totalChartRenderer.setFitLegend(true);
    totalChartRenderer.setApplyBackgroundColor(true);
    totalChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
    totalChartRenderer.setXTitle(getString(R.string.time));
    totalChartRenderer.setShowGrid(true);
    totalChartRenderer.setClickEnabled(true);

    totalChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));

    totalChartRenderer.setAxesColor(Color.WHITE);
    totalChartRenderer.setPanEnabled(true, true);
    totalChartRenderer.setZoomEnabled(true, true);
    totalChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
            String totalSeriesTitle = getString(R.string.barometer) + (totalDataset.getSeriesCount() + 1);
            totalSeries = new XYSeries(totalSeriesTitle);
            totalRenderer.setColor(Color.WHITE);
            totalChartRenderer.addSeriesRenderer(totalRenderer);

        // Replaces the series created a few lines above; this "total" series is the one added to
        // totalDataset, and onProgressUpdate appends magnitude to it.
        totalSeries = new XYSeries("total");
        totalRenderer.setLineWidth(2);
        totalDataset.addSeries(totalSeries);
}






        /**
         * Same density-driven styling as the total chart, but for the y-axis chart, with a g-force
         * y-axis title and a green line; the else branch uses the wide 75-pixel margins rather
         * than the narrow ones the total and z charts use.
         */
        public void configureYChart() {
            if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                yChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                yChartRenderer.setAxisTitleTextSize(14);
                yChartRenderer.setChartTitleTextSize(14);
                yChartRenderer.setLabelsTextSize(14);
                yChartRenderer.setLegendTextSize(14);
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                yChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                yChartRenderer.setAxisTitleTextSize(14);
                yChartRenderer.setChartTitleTextSize(14);
                yChartRenderer.setLabelsTextSize(14);
                yChartRenderer.setLegendTextSize(14);
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
                yChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                yChartRenderer.setAxisTitleTextSize(21);
                yChartRenderer.setChartTitleTextSize(21);
                yChartRenderer.setLabelsTextSize(21);
                yChartRenderer.setLegendTextSize(21);
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                yChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                yChartRenderer.setAxisTitleTextSize(28);
                yChartRenderer.setChartTitleTextSize(28);
                yChartRenderer.setLabelsTextSize(28);
                yChartRenderer.setLegendTextSize(28);
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                yChartRenderer.setMargins(new int[]{20, 40, 40, 0});
                yChartRenderer.setAxisTitleTextSize(36);
                yChartRenderer.setChartTitleTextSize(36);
                yChartRenderer.setLabelsTextSize(36);
                yChartRenderer.setLegendTextSize(36);
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
                yChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                yChartRenderer.setAxisTitleTextSize(55);
                yChartRenderer.setChartTitleTextSize(55);
                yChartRenderer.setLabelsTextSize(55);
                yChartRenderer.setLegendTextSize(55);
            } else {
                yChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                yChartRenderer.setAxisTitleTextSize(28);
                yChartRenderer.setChartTitleTextSize(28);
                yChartRenderer.setLabelsTextSize(28);
                yChartRenderer.setLegendTextSize(28);
            }
            if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {

                yChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                yChartRenderer.setAxisTitleTextSize(55);
                yChartRenderer.setChartTitleTextSize(55);
                yChartRenderer.setLabelsTextSize(55);
                yChartRenderer.setLegendTextSize(55);
            }
            yChartRenderer.setFitLegend(true);
            yChartRenderer.setApplyBackgroundColor(true);
            yChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
            yChartRenderer.setYTitle(getString(R.string.g_force));
            yChartRenderer.setShowGrid(true);
            yChartRenderer.setClickEnabled(true);

            yChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));

            yChartRenderer.setAxesColor(Color.WHITE);
            yChartRenderer.setPanEnabled(true, true);
            yChartRenderer.setZoomEnabled(true, true);
            yChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
            String seriesTitle = getString(R.string.barometer) + (yDataset.getSeriesCount() + 1);
            XYSeries series = new XYSeries(seriesTitle);
            yGForceRenderer.setColor(Color.rgb(76, 175, 80));
            yChartRenderer.addSeriesRenderer(yGForceRenderer);

            // This "y" series is the one placed in yDataset, and onProgressUpdate appends accelY
            // to it.
            ySeries = new XYSeries("y");
            yGForceRenderer.setLineWidth(2);
            yDataset.addSeries(ySeries);
        }





        /**
         * Same density-driven styling for the z-axis chart with a blue line; unlike the y and
         * total charts it sets no axis title.
         */
        public void configureZChart() {
            if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(14);
                zChartRenderer.setChartTitleTextSize(14);
                zChartRenderer.setLabelsTextSize(14);
                zChartRenderer.setLegendTextSize(14);
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(14);
                zChartRenderer.setChartTitleTextSize(14);
                zChartRenderer.setLabelsTextSize(14);
                zChartRenderer.setLegendTextSize(14);
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(21);
                zChartRenderer.setChartTitleTextSize(21);
                zChartRenderer.setLabelsTextSize(21);
                zChartRenderer.setLegendTextSize(21);
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                zChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                zChartRenderer.setAxisTitleTextSize(28);
                zChartRenderer.setChartTitleTextSize(28);
                zChartRenderer.setLabelsTextSize(28);
                zChartRenderer.setLegendTextSize(28);
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                zChartRenderer.setMargins(new int[]{20, 40, 40, 0});
                zChartRenderer.setAxisTitleTextSize(36);
                zChartRenderer.setChartTitleTextSize(36);
                zChartRenderer.setLabelsTextSize(36);
                zChartRenderer.setLegendTextSize(36);
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
                zChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                zChartRenderer.setAxisTitleTextSize(55);
                zChartRenderer.setChartTitleTextSize(55);
                zChartRenderer.setLabelsTextSize(55);
                zChartRenderer.setLegendTextSize(55);
            } else {
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(28);
                zChartRenderer.setChartTitleTextSize(28);
                zChartRenderer.setLabelsTextSize(28);
                zChartRenderer.setLegendTextSize(28);
            }
            if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {

                zChartRenderer.setMargins(new int[]{20, 55, 75, 0});
                zChartRenderer.setAxisTitleTextSize(55);
                zChartRenderer.setChartTitleTextSize(55);
                zChartRenderer.setLabelsTextSize(55);
                zChartRenderer.setLegendTextSize(55);
            }
            zChartRenderer.setFitLegend(true);
            zChartRenderer.setApplyBackgroundColor(true);
            zChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
            zChartRenderer.setShowGrid(true);
            zChartRenderer.setClickEnabled(true);

            zChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));

            zChartRenderer.setAxesColor(Color.WHITE);
            zChartRenderer.setPanEnabled(true, true);
            zChartRenderer.setZoomEnabled(true, true);
            zChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
            String seriesTitle = getString(R.string.barometer) + (zDataset.getSeriesCount() + 1);
            XYSeries series = new XYSeries(seriesTitle);

            zGForceRenderer.setColor(Color.rgb(33, 150, 243));
            zChartRenderer.addSeriesRenderer(zGForceRenderer);

            // This "z" series is the one placed in zDataset, and onProgressUpdate appends accelZ
            // to it.
            zSeries = new XYSeries("z");
            zGForceRenderer.setLineWidth(2);
            zDataset.addSeries(zSeries);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Builds the view, wires the bottom navigation, labels and buttons, styles the x chart
            // and then calls the three configure methods; the chart views themselves are created
            // later in onResume.
            View view = inflater.inflate(R.layout.fragment_multi_accelerometer_g_x__y_z, container, false);
            BottomNavigationView bottomNav = view.findViewById(R.id.bottom_navigation);
            // Selecting graph or vector swaps this fragment for another one on the back stack;
            // returning false tells BottomNavigationView not to show the item as selected.
            bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    int itemId = item.getItemId();
                    FragmentTransaction transaction;
                    if (itemId == R.id.graph) {
                        AccelerometerFragment fragment = new AccelerometerFragment();
                        transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragment_frame, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else if (itemId == R.id.vector) {
                        VectorGaugeFragment fragment = new VectorGaugeFragment();
                        transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragment_frame, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    return false;
                }
            });

            startTime = System.currentTimeMillis();
            resetCount = 0;
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            // The separator is read here and again a few lines below with the same default locale,
            // so both reads give the same character.
            decimalSeparator = symbols.getDecimalSeparator();

            xValueText = view.findViewById(R.id.x_values);
            yValueText = view.findViewById(R.id.y_values);
            zValueText = view.findViewById(R.id.z_values);
            maxRangeText = view.findViewById(R.id.max_range_textView);

            gValueText = view.findViewById(R.id.valueg);
            gValueText.setTextColor(Color.WHITE);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // The warning does not stop setup; without an accelerometer getDefaultSensor returns
            // null, the range lookup below throws and is caught, and the label shows 0.00.
            if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                androidx.appcompat.app.AlertDialog.Builder warning = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                warning.setTitle(getString(R.string.acceelerometer_not_detected));
                warning.setMessage(getString(R.string.device_no_accelerometer));
                warning.setPositiveButton("OK", null);
                warning.show();
            }

            //Get the locale's decimal separator
            DecimalFormatSymbols localeSymbols = new DecimalFormatSymbols();
            decimalSeparator = localeSymbols.getDecimalSeparator();

            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            float maximumAccRange = 0;
                try {
                    // Converts the sensor's maximum range from m/s² to g: 78.4 m/s² becomes 8.00
                    // in the label.
                    maximumAccRange = (float) (accelerometer.getMaximumRange() / 9.8);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            String maximumAccRangeText = twoDecimals.format(maximumAccRange);
            maxRangeText.setTextColor(Color.WHITE);
            maxRangeText.setText(getString(R.string.maximum_range) + maximumAccRangeText);
            xChartRenderer.setExternalZoomEnabled(true);

            final ImageButton pauseButton = view.findViewById(R.id.bt_pause);
            final ImageButton restartButton = view.findViewById(R.id.restart_button);





            startTime = System.currentTimeMillis();
/* Record button: the first press starts logging to a CSV file, the second
    press stops it, asks for a file name and shares the file. */
            final FloatingActionButton fab = view.findViewById(R.id.fab);
            // Application-wide preferences in which the confirmed log file name is stored under
            // "fileName".
            final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            fab.post(new Runnable() {
                @Override
                public void run() {
                    fab.requestLayout();
                }
            });


            fab.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View view) {

                    // The counter is advanced first, so the first press sees 1 (start) and the
                    // second sees 2 (stop); preferences are reloaded so the header uses the
                    // current separator.
                    recordState++;

                    loadPreferences();

                    // Every recording writes to this same path; FileWriter truncates it, so a log
                    // that was never renamed is overwritten by the next recording.
                    final File tempFile = new File(requireContext().getFilesDir(), "accelerometer_log.csv");

                if (recordState == 1) {
                    Calendar cal = Calendar.getInstance();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    fileName = sdf.format(cal.getTime());
                    // Whitespace is removed from the "yyyy-MM-dd HH.mm.ss" result, leaving the
                    // date and time joined directly.
                    fileName = fileName.replaceAll("\\s+", "");

                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT)
                            .show();
                    // Set before the file is opened so the first row's elapsed time is measured
                    // from the press.
                    recordStartNanos = System.nanoTime();
                    try {
                        // On failure the state goes back to 0, so the next press tries to start
                        // recording again instead of stopping.
                        csvWriter = new BufferedWriter(new FileWriter(tempFile));

                        String headerString = "time" + csvSeparator + "gFx" + csvSeparator + "gFy" + csvSeparator
                                + "gFz" + csvSeparator + "TgF\n";
                        csvWriter.write(headerString);

                    } catch (
                            IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage()
                        );
                        csvWriter = null;
                        recordState = 0;
                        return;
                    }
                    fab.setImageResource(R.drawable.ic_action_av_stop);
                }


                // Stop: the partial buffer (fewer than 100 rows) is appended before flush and
                // close, so the file holds every recorded row.
                if (recordState == 2) {
                    Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT)
                            .show();
                    // Captured before the buffer is cleared: it contains only rows not yet
                    // flushed, in ArrayList's bracketed, comma-separated text form, and goes out
                    // as the share text.
                    final String sharedText = csvBuffer.toString();
                    try {
                        StringBuilder sb = new StringBuilder();
                        for (String entry : csvBuffer) {
                            sb.append(entry);
                        }
                        csvWriter.append(sb.toString());
                        csvWriter.flush();
                        csvWriter.close();
                        csvBuffer.clear();



                        recordState=0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage()
                        );
                    }


                    AlertDialog.Builder fileNameDialog = new AlertDialog.Builder(getActivity());
                    fileNameDialog.setTitle(getString(R.string.file_name));
                    final EditText input = new EditText(getActivity().getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The input box starts empty, so this is just the timestamp name, offered as
                    // an editable default.
                    String newFileName = input.getText().toString() + fileName;
                    input.setText("");
                    input.append(newFileName);
                    fileNameDialog.setView(input);
                    fileNameDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // ".csv" is always appended, so entering "run1.csv" yields
                            // "run1.csv.csv".
                            fileName = input.getText().toString() + ".csv";
                            SharedPreferences.Editor editor = appPrefs.edit();
                            editor.putString("fileName", fileName);
                            editor.apply();

                            final File newFile = new File(requireContext().getFilesDir(), fileName);
                            // If the rename fails, for example because the name contains a path
                            // separator, the dialog just returns and nothing is shared; the log
                            // stays under the temporary name.
                            if (!tempFile.renameTo(newFile)) {
                                return;
                            }

                            // The authority string must match the FileProvider declared for the
                            // app, or getUriForFile throws; the read-URI flag lets the receiving
                            // app open the file.
                            Uri fileUri = FileProvider.getUriForFile(getContext(), "com.pririvo.physicstoolboxsuite.provider", newFile);
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);

                            sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                            Intent openInChooser = Intent.createChooser(sharingIntent, getString(R.string.share_file_using));
                            startActivity(openInChooser);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                        }
                    });
                    fileNameDialog.show();
                    input.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    // These resets run as soon as the dialog is shown, not when OK is pressed, so
                    // a new recording can start while the dialog is still open.
                    fab.setImageResource(R.drawable.ic_action_add);
                    recordState = 0;
                    csvBuffer.clear();
                    // Stopping during a pause closes that pause into totalPaused, so chart time
                    // stays continuous after unpausing.
                    if (pauseState == 1) {
                        totalPaused = System.currentTimeMillis() - pauseStart + totalPaused;
                        pauseButton.setImageResource(R.drawable.pause);
                    }
                    pauseState = 0;
                }
                }

            });

            // Worked example: pause at 10,000 ms and resume at 13,500 ms adds 3,500 to
            // totalPaused, which onProgressUpdate turns into a 3-second shift of new x values.
            pauseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    pauseState++;
                    if (pauseState == 1) {
                        pauseButton.setImageResource(R.drawable.play);
                        pauseStart = System.currentTimeMillis();
                        if (recordState == 1) {
                            Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG)
                                    .show();
                        }

                    }

                    if (pauseState == 2) {


                        pauseButton.setImageResource(R.drawable.pause);
                        pauseState = 0;
                        pauseEnd = System.currentTimeMillis();
                        totalPaused = pauseEnd - pauseStart + totalPaused;
                        pauseStart = 0;
                        pauseEnd = 0;
                        if (recordState == 1) {
                            Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG)
                                    .show();
                        }

                    }
                }
            });

            restartButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    restartActivity();
                }
            });

            String seriesTitle = getString(R.string.title_activity_accelerometer) + (xDataset.getSeriesCount() + 1);
            XYSeries series = new XYSeries(seriesTitle);

            // Line colors for the x, y and z renderers; the y and z charts themselves draw with
            // the separate g-force renderers.
            xRenderer.setColor(Color.rgb(211, 47, 47));
            yRenderer.setColor(Color.rgb(76, 175, 80));
            zRenderer.setColor(Color.rgb(79, 195, 247));
            whiteRenderer.setColor(Color.WHITE);
            xSeries = new XYSeries("x");
            yGraphSeries = new XYSeries("y");
            zGraphSeries = new XYSeries("z");

            // Same density buckets as the other charts; in addition the gSeries title uses the
            // short gf string up to XHIGH and the full g-force string above it.
            if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                xChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                xChartRenderer.setAxisTitleTextSize(14);
                xChartRenderer.setChartTitleTextSize(14);
                xChartRenderer.setLabelsTextSize(14);
                xChartRenderer.setLegendTextSize(14);
                gSeries = new XYSeries(getString(R.string.gf));
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                xChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                xChartRenderer.setAxisTitleTextSize(14);
                xChartRenderer.setChartTitleTextSize(14);
                xChartRenderer.setLabelsTextSize(14);
                xChartRenderer.setLegendTextSize(14);
                gSeries = new XYSeries(getString(R.string.gf));
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
                xChartRenderer.setMargins(new int[]{20, 35, 25, 0});
                xChartRenderer.setAxisTitleTextSize(21);
                xChartRenderer.setChartTitleTextSize(21);
                xChartRenderer.setLabelsTextSize(21);
                xChartRenderer.setLegendTextSize(21);
                gSeries = new XYSeries(getString(R.string.gf));
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                xChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                xChartRenderer.setAxisTitleTextSize(28);
                xChartRenderer.setChartTitleTextSize(28);
                xChartRenderer.setLabelsTextSize(28);
                xChartRenderer.setLegendTextSize(28);
                gSeries = new XYSeries(getString(R.string.gf));
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                xChartRenderer.setMargins(new int[]{20, 45, 50, 0});
                xChartRenderer.setAxisTitleTextSize(36);
                xChartRenderer.setChartTitleTextSize(36);
                xChartRenderer.setLabelsTextSize(36);
                xChartRenderer.setLegendTextSize(36);
                gSeries = new XYSeries(getString(R.string.g_force));
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
                xChartRenderer.setMargins(new int[]{20, 65, 105, 0});
                xChartRenderer.setAxisTitleTextSize(55);
                xChartRenderer.setChartTitleTextSize(55);
                xChartRenderer.setLabelsTextSize(55);
                xChartRenderer.setLegendTextSize(55);
                gSeries = new XYSeries(getString(R.string.g_force));
            } else {
                xChartRenderer.setMargins(new int[]{20, 35, 25, 0});
                xChartRenderer.setAxisTitleTextSize(28);
                xChartRenderer.setChartTitleTextSize(28);
                xChartRenderer.setLabelsTextSize(28);
                xChartRenderer.setLegendTextSize(28);
                gSeries = new XYSeries(getString(R.string.g_force));
            }
            if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {

                xChartRenderer.setMargins(new int[]{20, 65, 105, 0});
                xChartRenderer.setAxisTitleTextSize(55);
                xChartRenderer.setChartTitleTextSize(55);
                xChartRenderer.setLabelsTextSize(55);
                xChartRenderer.setLegendTextSize(55);
            }
            // Only the x chart gets a chart title and explicit white labels, and its renderer is
            // attached here rather than in a configure method.
            xChartRenderer.addSeriesRenderer(xRenderer);
            xChartRenderer.setFitLegend(true);
            xChartRenderer.setChartTitle(getString(R.string.g_force_vs_time));
            xChartRenderer.setApplyBackgroundColor(true);
            xChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
            xChartRenderer.setShowGrid(true);

            xChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));

            xChartRenderer.setAxesColor(Color.WHITE);
            xChartRenderer.setPanEnabled(true, true);
            xChartRenderer.setZoomEnabled(true, true);
            xChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
                xChartRenderer.setLabelsColor(Color.WHITE);

            xDataset.addSeries(xSeries);

            // ChartHelper counts this launch toward its rating request (7 days, 10 launches).
            ChartHelper.setFirstLimit(7);
            ChartHelper.setSecondLimit(10);
            ChartHelper.onLaunch(getActivity());

            // These must run before onResume, which wraps each dataset and renderer in a chart
            // view.
            configureYChart();
            configureZChart();
            configureTotalChart();
            return view;

        }




        @Override

        public void onPause() {
            // Assumes onResume has created dataTask. While recording, the sensor listener stays
            // registered, so logging continues off-screen; otherwise it is removed.
            dataTask.cancel(true);
            if (recordState != 1) {
            sensorManager.unregisterListener(this);
        }
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();

            // Unregistering first prevents a second registration when onPause left the listener
            // active during a recording; the task is then recreated because a cancelled or
            // finished AsyncTask cannot be executed again.
            sensorManager.unregisterListener(this);
            loadPreferences();
            if (dataTask != null && dataTask.getStatus() != AsyncTask.Status.FINISHED) {
                dataTask.cancel(true);
            }


            dataTask = new AccelerometerFragment2.ChartUpdateTask();
            dataTask.execute(getActivity().getApplicationContext());
 /*
             Check the preferences for line thickness and keeping
            the screen on.
             */
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            boolean lineSmall = sharedPreferences.getBoolean("linesmall", false);
            boolean lineMedium = sharedPreferences.getBoolean("linemedium", false);
            boolean lineLarge = sharedPreferences.getBoolean("linelarge", false);
            boolean screenOn = sharedPreferences.getBoolean("screen_on", false);
            boolean vectorDisplay = sharedPreferences.getBoolean("vector_data_display_gforce", false);
            // With the FFT preference on, this fragment is immediately replaced by the FFT screen.
            if (fftGForce) {
                FftFragment fft = new FftFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fft).commit();
            }


            offsetX = sharedPreferences.getFloat("offsetx", offsetX);
            offsetY = sharedPreferences.getFloat("offsety", offsetY);
            offsetZ = sharedPreferences.getFloat("offsetz", offsetZ);

            if (screenOn) {
                // Prevent the screen from going dark
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // Width 4 is the default; the checks run in order, so if several preferences are true
            // the last wins, e.g. small plus large gives 7.
            xRenderer.setLineWidth(4);
            yGForceRenderer.setLineWidth(4);
            zGForceRenderer.setLineWidth(4);
            totalRenderer.setLineWidth(4);
            if (lineSmall) {
                xRenderer.setLineWidth(3);
                yGForceRenderer.setLineWidth(3);
                zGForceRenderer.setLineWidth(3);
                totalRenderer.setLineWidth(3);
            }
            if (lineMedium) {
                xRenderer.setLineWidth(4);
                yGForceRenderer.setLineWidth(4);
                zGForceRenderer.setLineWidth(4);
                totalRenderer.setLineWidth(4);
            }
            if (lineLarge) {
                xRenderer.setLineWidth(7);
                yGForceRenderer.setLineWidth(7);
                zGForceRenderer.setLineWidth(7);
                totalRenderer.setLineWidth(7);
            }


            // Chart views are made only once per fragment instance; later resumes reuse them and
            // just keep the renderer settings changed above.
            if (xChartView == null) {
                LinearLayout xLayout = getView().findViewById(R.id.xchart);

                xChartView = ChartFactory.getLineChartView(getActivity(), xDataset, xChartRenderer);

                xChartRenderer.setClickEnabled(true);

                // A long press is consumed only when getCurrentSeriesAndPoint reports a point
                // under the touch; otherwise it passes on.
                xChartView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (xChartView.getCurrentSeriesAndPoint() != null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                xChartView.addZoomListener(new ZoomListener(){
                    public void zoomApplied(ZoomEvent e) {
                        boolean tempBoolean = false;
                        if (e.isZoomIn()) {
                            tempBoolean = true;
                        } else if (!tempBoolean) {

                        }

                    }
                    public void zoomReset() {
                    }
                }, true, true);
                xChartView.addPanListener(new PanListener(){
                    public void panApplied(){
                    }
                });

                // The x chart fills its container, while the y, z and total charts below use
                // wrap-content sizing.
                xLayout.addView(xChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            if (yChartView == null) {
                LinearLayout yLayout = getView().findViewById(R.id.ychart);

                yChartView = ChartFactory.getLineChartView(getActivity(), yDataset, yChartRenderer);
                yChartRenderer.setClickEnabled(true);

                yChartView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (yChartView.getCurrentSeriesAndPoint() != null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                yChartView.addZoomListener(new ZoomListener(){
                    public void zoomApplied(ZoomEvent e) {
                        boolean tempBoolean = false;
                        if (e.isZoomIn()) {
                            tempBoolean = true;
                        } else if (!tempBoolean) {

                        }

                    }
                    public void zoomReset() {
                    }
                }, true, true);
                yChartView.addPanListener(new PanListener(){
                    public void panApplied(){
                    }
                });

                yLayout.addView(yChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            }

            if (zChartView == null) {
                LinearLayout zLayout = getView().findViewById(R.id.zchart);

                zChartView = ChartFactory.getLineChartView(getActivity(), zDataset, zChartRenderer);
                zChartRenderer.setClickEnabled(true);

                zChartView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (zChartView.getCurrentSeriesAndPoint() != null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                zChartView.addZoomListener(new ZoomListener(){
                    public void zoomApplied(ZoomEvent e) {
                        boolean tempBoolean = false;
                        if (e.isZoomIn()) {
                            tempBoolean = true;
                        } else if (!tempBoolean) {

                        }

                    }
                    public void zoomReset() {
                    }
                }, true, true);
                zChartView.addPanListener(new PanListener(){
                    public void panApplied(){
                    }
                });

                zLayout.addView(zChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (totalChartView == null) {
                LinearLayout totalLayout = getView().findViewById(R.id.totalchart);

                totalChartView = ChartFactory.getLineChartView(getActivity(), totalDataset, totalChartRenderer);
                totalChartRenderer.setClickEnabled(true);

                totalChartView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (totalChartView.getCurrentSeriesAndPoint() != null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                totalChartView.addZoomListener(new ZoomListener(){
                    public void zoomApplied(ZoomEvent e) {
                        boolean tempBoolean = false;
                        if (e.isZoomIn()) {
                            tempBoolean = true;
                        } else if (!tempBoolean) {

                        }

                    }
                    public void zoomReset() {
                    }
                }, true, true);
                totalChartView.addPanListener(new PanListener(){
                    public void panApplied(){
                    }
                });

                totalLayout.addView(totalChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            /*
             * Sensor rate selection:
             * fastMode -> SensorManager.SENSOR_DELAY_FASTEST
             * normalMode -> 1000 microseconds, readings processed once a second by a polling thread
             * none selected -> SensorManager.SENSOR_DELAY_FASTEST
             */
            if (fastMode || normalMode || gameMode) {
                // Each true flag registers its own listener, so fast plus game registers at both
                // rates. Normal-only registers at a 1000-microsecond period and adds the polling
                // thread; if no flag is set, the final else uses the fastest rate.
                if (fastMode) {
                    sensorManager.registerListener(this,
                            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_FASTEST);
                }
                if (gameMode) {
                    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                }


                if (normalMode) {

                    sensorManager.registerListener(this, accelerometer, 1000);

                    // Only one poller may run: an older thread from a previous resume is
                    // interrupted before a new one starts.
                    if (pollThread != null) {
                        pollThread.interrupt();
                    }
                    pollThread = new Thread() {
                        @Override

                        public void run() {
                            try {
                                // The loop ends when interrupted (sleep throws and the catch
                                // exits) or when the fragment is no longer attached; recordReading
                                // is posted to the UI thread because it updates TextViews.
                                while (!isInterrupted()) {
                                    Thread.sleep(1000);
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                recordReading();
                                            }
                                        });
                                    } else return;
                                }
                            } catch (InterruptedException e) {
                            }
                        }
                    };
                    pollThread.start();



                }
            } else
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        }




        @Override
        public void onSensorChanged(SensorEvent event) {
            // Raw m/s² divided by 9.8 gives g: an axis reading 9.81 becomes about 1.001, before
            // offsets are applied in recordReading.
            accelX = (float) (event.values[0]/9.8);
            accelY = (float) (event.values[1]/9.8);
            accelZ = (float) (event.values[2]/9.8);
            // Except in normal-only mode, each sensor event feeds the log and labels. In normal-only
            // mode the event only updates accelX/Y/Z, and the polling thread and the charts sample
            // those.
            if(fastMode || !normalMode) {
                recordReading();
            }
        }


        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }


        @Override
        public void onStop() {
            super.onStop();
            // Stops the normal-mode poller; onResume starts a new one if normal mode is still
            // selected.
            if (pollThread != null) {
                pollThread.interrupt();
            }

        }

        @Override
        public void onDestroyView() {
            // If recording, the writer is closed without appending csvBuffer, so up to 99 buffered
            // rows are discarded and recording ends.
            sensorManager.unregisterListener(this);
            if (recordState == 1 && csvWriter != null) {
                try {
                    csvWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                csvBuffer.clear();
                recordState = 0;
            }
            super.onDestroyView();
        }
        /**
         * Background ticker: each pass sleeps 100 ms, advances elapsedTime and, once a chart has
         * real bounds, slides its window to end at that chart's newest point unless paused;
         * publishProgress then runs onProgressUpdate on the UI thread to add points and repaint.
         * It returns only after cancellation; any exception is printed and the loop carries on.
         */
        protected class ChartUpdateTask extends AsyncTask<Context, Integer, String> {

            @Override
            protected String doInBackground(Context[] ctx) {
                int k = 0;
                while (true) {
                    try {
                        Thread.sleep(100);

                        // The x chart's bounds also give the visible window width used for every
                        // chart below. The total chart is moved when the z chart's bounds, read a
                        // second time, are set.
                        double xChartMax = xChartRenderer.getXAxisMax();
                        double xChartMin = xChartRenderer.getXAxisMin();
                        double yChartMax = yChartRenderer.getXAxisMax();
                        double yChartMin = yChartRenderer.getXAxisMin();
                        double zChartMax = zChartRenderer.getXAxisMax();
                        double zChartMin = zChartRenderer.getXAxisMin();
                        double zChartMaxAgain = zChartRenderer.getXAxisMax();
                        double zChartMinAgain = zChartRenderer.getXAxisMin();


                        // Time advances before the cancel check, so the pass that detects
                        // cancellation still adds 0.1.
                        elapsedTime = elapsedTime + 0.1;

                        if (isCancelled()) return "COMPLETE!";
                        // A chart is skipped while both its x bounds are ±Double.MAX_VALUE;
                        // onProgressUpdate sets real bounds on the first updates, after which this
                        // block runs every pass.
                        if ((xChartMax != Double.MAX_VALUE && xChartMax != -Double.MAX_VALUE)
                            || (xChartMin != Double.MAX_VALUE && xChartMin != -Double.MAX_VALUE)) {
                        xChartRenderer.getYAxisMax();
                        double xNewest = xDataset.getSeriesAt(0).getMaxX();
                        // The current zoom width is kept while following the data: bounds [3, 24]
                        // and newest x 30.1 give width 21 and a new window [9.1, 30.1].
                        double windowWidth = Math.abs(xChartMax - xChartMin);
                        double xWindowStart = xNewest - windowWidth;
                            // While paused the window is left where the user put it and panning is
                            // allowed in both directions; when running, horizontal panning is off
                            // so the view keeps following the newest data.
                            if (pauseState == 1){
                                xChartRenderer.setPanEnabled(true, true);
                            }
                            if (pauseState != 1)
                            {
                                xChartRenderer.setPanEnabled(false, true);

                        xChartRenderer.setXAxisMax(xNewest);
                        xChartRenderer.setXAxisMin(xWindowStart);
                            }
                    }

                    if ((yChartMax != Double.MAX_VALUE && yChartMax != -Double.MAX_VALUE)
                            || (yChartMin != Double.MAX_VALUE && yChartMin != -Double.MAX_VALUE)) {
                        yChartRenderer.getYAxisMax();

                        double yNewest = yDataset.getSeriesAt(0).getMaxX();

                        // The y, z and total charts reuse the x chart's window width, so a zoom on
                        // the x chart carries over to them on the next pass.
                        double windowWidth = Math.abs(xChartMax - xChartMin);
                        double yWindowStart = yNewest - windowWidth;

                        if (pauseState != 1){
                        yChartRenderer.setPanEnabled(false, true);
                        yChartRenderer.setZoomEnabled(true,true);
                        yChartRenderer.setXAxisMax(yNewest);
                        yChartRenderer.setXAxisMin(yWindowStart);
                        }
                        // While paused, y-chart zooming is limited to the x direction
                        // (setZoomEnabled(x, y)).
                        if (pauseState == 1){
                            yChartRenderer.setPanEnabled(true, true);
                            yChartRenderer.setZoomEnabled(true,false);
                        }
                    }
                        if ((zChartMax != Double.MAX_VALUE && zChartMax != -Double.MAX_VALUE)
                                || (zChartMin != Double.MAX_VALUE && zChartMin != -Double.MAX_VALUE)) {
                            zChartRenderer.getYAxisMax();

                            double zNewest = zDataset.getSeriesAt(0).getMaxX();

                            double windowWidth = Math.abs(xChartMax - xChartMin);
                            double zWindowStart = zNewest - windowWidth;

                            if (pauseState != 1){
                                zChartRenderer.setPanEnabled(false, true);
                                zChartRenderer.setZoomEnabled(true,true);
                                zChartRenderer.setXAxisMax(zNewest);
                                zChartRenderer.setXAxisMin(zWindowStart);
                            }
                            if (pauseState == 1){
                                zChartRenderer.setPanEnabled(true, true);
                                zChartRenderer.setZoomEnabled(true,false);
                            }
                        }
                        // The total chart is gated on the z chart's bounds rather than its own,
                        // reading them a second time.
                        if ((zChartMaxAgain != Double.MAX_VALUE && zChartMaxAgain != -Double.MAX_VALUE)
                                || (zChartMinAgain != Double.MAX_VALUE && zChartMinAgain != -Double.MAX_VALUE)) {
                            totalChartRenderer.getYAxisMax();

                            double totalNewest = totalDataset.getSeriesAt(0).getMaxX();

                            double windowWidth = Math.abs(xChartMax - xChartMin);
                            double totalWindowStart = totalNewest - windowWidth;

                            if (pauseState != 1){
                                totalChartRenderer.setPanEnabled(false, true);
                                totalChartRenderer.setZoomEnabled(true,true);
                                totalChartRenderer.setXAxisMax(totalNewest);
                                totalChartRenderer.setXAxisMin(totalWindowStart);
                            }
                            if (pauseState == 1){
                                totalChartRenderer.setPanEnabled(true, true);
                                totalChartRenderer.setZoomEnabled(true,false);
                            }
                        }

                        // Queues onProgressUpdate on the UI thread, where the chart series may be
                        // changed.
                        publishProgress(k);

                        k++;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                if (pauseState != 1) {
                    // x values subtract whole seconds of pause: totalPaused is a long, so 3,500 /
                    // 1000 is 3, and elapsedTime 12.3 is plotted at 9.3.
                    xSeries.add(elapsedTime - totalPaused / 1000, accelX);
                    ySeries.add(elapsedTime - totalPaused / 1000, accelY);
                    zSeries.add(elapsedTime - totalPaused / 1000, accelZ);
                }
                // While paused no point is added to any of the four series, leaving a gap in time
                // equal to the pause.
                if (pauseState != 1) totalSeries.add(elapsedTime - totalPaused / 1000, magnitude);
                double tempNumber = xSeries.getMaxX();
                double xNewest = xDataset.getSeriesAt(0).getMaxX();


                // Keep a 21-second window while the series is still short.
                double xWindowStart = xNewest - 21;
                // Only applies until the newest point reaches 24: newest 10 gives window [-11,
                // 10]; from 24 on the start is 21 or more, the test fails, and the background loop
                // takes over scrolling.
                if (xWindowStart < 3) {
                    xChartRenderer.setXAxisMin(xWindowStart);
                    xChartRenderer.setXAxisMax(xNewest);

                }

                double yWindowStart = yDataset.getSeriesAt(0).getMaxX() - 21;
                if (yWindowStart < 3) {
                    // The y and z charts test their own newest x but receive the x chart's window,
                    // so all three stay aligned.
                    yChartRenderer.setXAxisMin(xWindowStart);
                    yChartRenderer.setXAxisMax(xNewest);

                }
                double zWindowStart = zDataset.getSeriesAt(0).getMaxX() - 21;
                if (zWindowStart < 3) {
                    zChartRenderer.setXAxisMin(xWindowStart);
                    zChartRenderer.setXAxisMax(xNewest);

                }
                // The total chart is set on every update, not only below the 24-second mark.
                // totalNewest itself is not read.
                double totalNewest = totalDataset.getSeriesAt(0).getMaxX();
                totalChartRenderer.setXAxisMin(xWindowStart);
                totalChartRenderer.setXAxisMax(xNewest);


                // Repaints are skipped while paused, so the charts are not redrawn from here until
                // pause ends.
                if (xChartView != null && pauseState != 1) {
                    xChartView.repaint();
                }

                if (yChartView != null && pauseState != 1) {
                    yChartView.repaint();
                }

                if (zChartView != null && pauseState != 1) {
                    zChartView.repaint();
                }

                if (totalChartView != null && pauseState != 1) {
                    totalChartView.repaint();
                }
            }
        }

    }
