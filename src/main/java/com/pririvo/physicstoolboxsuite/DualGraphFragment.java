/*
 * Shows two live line charts side by side, each plotting one sensor chosen in the shared
 * preferences "sensorOne" and "sensorTwo", and can record the chosen sensors to a CSV file that is
 * then shared. onCreateView builds the series for both charts, and onResume registers sensor
 * listeners, starts a GraphUpdateTask and, on first resume, creates the chart views.
 * onSensorChanged keeps the newest reading of each sensor in fields, updates the value labels and,
 * while recording, appends CSV cells to recordBuffer. The task ticks every 100 ms on a background
 * thread to advance elapsedTime and slide the visible window, then on the main thread adds one
 * point per series from those fields and repaints. The floating button starts and stops recording,
 * the pause button freezes plotting and recording, and the restart button swaps in a fresh
 * instance.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import java.util.Objects;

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
 * Receives sensor events directly as their listener, so the newest reading of each sensor lives in
 * fields of this instance and is read by the chart task and the recorder.
 */
public class DualGraphFragment extends Fragment implements SensorEventListener {
    String gyroName;
    String barometerName;
    String magnetometerName;
    String lightMeterName;
    String inclinometerName;
    String soundMeterName;
    /**
     * Localized display names of the chosen sensors, compared by Objects.equals against the name
     * fields below, so a null or empty choice matches nothing.
     */
    String firstSensor;
    String secondSensor;
    /**
     * When true, recorded rows start with the wall-clock time of day instead of seconds since
     * recording began.
     */
    boolean useLocalTime;
    //time when the page loads
    long loadTime;
    private XYSeries dualSeriesX;
    private XYSeries dualSeriesY;
    private XYSeries dualSeriesZ;
    double recordThreshold;
    private boolean fastestMode;
    private boolean gameMode;
    private boolean normalMode;
    private boolean uiMode;
    /**
     * X coordinate given to every plotted point, advanced by 0.10 on each background tick,
     * including ticks while paused, so points added after a resume continue from the later time.
     */
    double elapsedTime;
    TextView xValuesView;
    TextView yValuesView;
    TextView zValuesView;
    private SensorManager sensorManager;
    TextView maxRangeView;
    private GraphicalView chartView;
    TextView graphTitleView;
    private GraphicalView secondChartView;
    //for second sensor
    TextView gxValuesView;
    TextView gyValuesView;
    TextView gzValuesView;
    protected GraphUpdateTask graphTask;
    TextView bxValuesView;
    /**
     * Locale decimal separator, used only to pick the CSV field separator in loadSettings.
     */
    char decimalSeparator;
    private XYSeries primaryX;
    float[] accelValues;
    private XYSeries primaryY;
    float[] magnetValues;
    private XYSeries primaryZ;
    String azimuthText;
    String pitchText;
    /**
     * Writer for the log file; opened on the first press of the record button and closed on the
     * second press or in onDestroy while recording.
     */
    private BufferedWriter output;
    String rollText;
    float azimuthDeg;
    float pitchDeg;
    float rollDeg;
    InputMethodManager inputMethodManager;
    String gForceName;
    String linearAccelName;
    /**
     * Written on the background thread by GraphUpdateTask and read there; they hold the newest x
     * value and the current right edge of the first chart.
     */
    double seriesMaxX = 0;
    double axisMaxX = 0;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Wall-clock start of the current recording in milliseconds, subtracted from the current time
     * to get the relative time column.
     */
    double recordStartMillis = 0;
    double recordTime = 0;
    XYSeriesRenderer primaryRendererX = new XYSeriesRenderer();
    XYSeriesRenderer primaryRendererY = new XYSeriesRenderer();
    XYSeriesRenderer primaryRendererZ = new XYSeriesRenderer();
    private XYMultipleSeriesDataset secondDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer secondRenderer = new XYMultipleSeriesRenderer();
    XYSeriesRenderer dualRendererX = new XYSeriesRenderer();
    XYSeriesRenderer dualRendererY = new XYSeriesRenderer();
    XYSeriesRenderer dualRendererZ = new XYSeriesRenderer();
    /**
     * CSV field separator; loadSettings changes it to ";" where the decimal separator is a comma,
     * so formatted numbers never contain the field separator.
     */
    String separator = ",";
    double recordHelper = 0;
    DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");
    File externalStorageDir = Environment.getExternalStorageDirectory();
    /**
     * Rows added to recordBuffer since the last write to the file; onSensorChanged writes the
     * buffer out and resets this when it reaches 100.
     */
    private int sampleCount = 0;
    private String fileName = "";
    String numberPairPattern = "(\\d+),(\\d+)";
    private int spareCounter = 0;
    int spareIndex = 0;
    private double lightLux = 0;
    private double gyroX = 0;
    private double gyroY = 0;
    private double gyroZ = 0;
    private double magneticX = 0;
    private double magneticY = 0;
    private double magneticZ = 0;
    private double linearX = 0;
    private double linearY = 0;
    private double linearZ = 0;
    private double pressurePa = 0;
    private XYMultipleSeriesDataset primaryDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer primaryRenderer = new XYMultipleSeriesRenderer(2);
    /**
     * Uptime stamps taken by the pause button; the seconds totals are derived from them on resume.
     */
    long pauseStartMillis = 0;
    long pauseEndMillis = 0;
    long pausedSeconds = 0;
    long totalPausedSeconds = 0;
    Boolean firstFlag = true;
    Boolean secondFlag = true;
    Boolean thirdFlag = true;
    Boolean fourthFlag = true;
    Boolean fifthFlag = false;
    private double gForceX = 0;
    private double gForceY = 0;
    private double gForceZ = 0;
    private float  spareX = 0;
    private float  spareY = 0;
    private float  spareZ = 0;
    int spareInt = 0;
    //store data to be exported here
    ArrayList<String> recordBuffer = new ArrayList<String>();
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 0 while running and 1 while paused; the pause button moves it to 2 only for the moment
     * before setting it back to 0.
     */
    public int pauseState = 0;
    private int spareState = 0;
    String legacyOption = "2";
    int orientationSetting = 0;
    /**
     * 0 when idle and 1 while recording; the record button moves it to 2 only inside its handler
     * before resetting it to 0.
     */
    int recordState = 0;
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    public XYSeriesRenderer lineRenderer = new XYSeriesRenderer();

    /**
     * Drives both charts: doInBackground sleeps 100 ms per loop, moves the axes and calls
     * publishProgress, which makes onProgressUpdate add points and repaint on the main thread. It
     * loops until cancelled, and onResume starts a new task each time.
     */
    protected class GraphUpdateTask extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... params) {
            int prog = 0;
            while (true) {
                try {
                    // cancel(true) interrupts this sleep; the InterruptedException is caught
                    // below, the loop goes round once more, and the isCancelled check then breaks
                    // out, so one extra tick of elapsedTime can still happen after cancelling.
                    Thread.sleep(100);

                    // The checks below treat Double.MAX_VALUE and -Double.MAX_VALUE as an axis
                    // bound that has not been set yet.
                    axisMaxX = primaryRenderer.getXAxisMax();
                    double axisMinX = primaryRenderer.getXAxisMin();
                    double secondAxisMaxX = secondRenderer.getXAxisMax();
                    double secondAxisMinX = secondRenderer.getXAxisMin();
                    // Accumulated in steps of 0.10, so after 50 ticks the value is close to 5.0
                    // but may differ in the last digits through floating-point rounding.
                    elapsedTime = elapsedTime + 0.10;

                    if(this.isCancelled()) {
                        break;
                    }
                    double netXAxis;
                    //follow the latest data unless the axis is still autoscaled
                    if ((axisMaxX != Double.MAX_VALUE && axisMaxX != (-Double.MAX_VALUE)) || (axisMinX != Double.MAX_VALUE && axisMinX != (-Double.MAX_VALUE))) {
                        // Keeps the width of the current window and pins its right edge to the
                        // newest point; for an axis of 10 to 31 (width 21) and a newest x of 35,
                        // the new axis runs from 14 to 35.
                        seriesMaxX = primaryDataset.getSeriesAt(0).getMaxX(); // the effective last time on the x series
                        netXAxis = seriesMaxX - Math.abs(axisMaxX - axisMinX);//custom value of the left side of the x axis with the same range but updated to graph activity
                        // While paused the user may pan in both directions and zoom only along x;
                        // while running x panning is off, so the auto-scrolling below cannot be
                        // fought by the user.
                        if (pauseState == 1) {
                            primaryRenderer.setPanEnabled(true, true);
                            primaryRenderer.setZoomEnabled(true, false);

                        } else {
                            primaryRenderer.setPanEnabled(false, true);
                            primaryRenderer.setZoomEnabled(true, true);
                            primaryRenderer.setXAxisMax(seriesMaxX);
                            primaryRenderer.setXAxisMin(netXAxis);

                        }
                    }
                    // getSeriesAt(0) needs at least one series, and the second dataset stays empty
                    // when the second choice matches no sensor, so the count check has to come
                    // first.
                    if (secondDataset.getSeriesCount() > 0 && ((secondAxisMaxX != Double.MAX_VALUE && secondAxisMaxX != (-Double.MAX_VALUE)) || (secondAxisMinX != Double.MAX_VALUE && secondAxisMinX != (-Double.MAX_VALUE)))) {
                        double dualSeriesMaxX = secondDataset.getSeriesAt(0).getMaxX(); // the effective last time on the x series
                        // The width comes from the first chart's axis bounds, so both charts show
                        // the same time span even if the second one was zoomed differently.
                        double dualNetXAxis = dualSeriesMaxX - Math.abs(axisMaxX - axisMinX);//custom value of the left side of the x axis with the same range but updated to graph activity
                        if (pauseState == 1) {
                            secondRenderer.setPanEnabled(true, true);
                            secondRenderer.setZoomEnabled(true, false);
                        } else {
                            secondRenderer.setPanEnabled(false, true);
                            secondRenderer.setZoomEnabled(true, true);
                            secondRenderer.setXAxisMax(dualSeriesMaxX);
                            secondRenderer.setXAxisMin(dualNetXAxis);
                        }
                    }


                    // The counter value itself is not used by onProgressUpdate; the call only
                    // schedules it on the main thread.
                    publishProgress(prog++);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only reached after the isCancelled break.
            return "COMPLETE!";



        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (pauseState != 1) {

                if (Objects.equals(firstSensor, gForceName)) {
                    primaryX.add(elapsedTime, gForceX);
                    primaryY.add(elapsedTime, gForceY);
                    primaryZ.add(elapsedTime, gForceZ);

                }
                // Uses the same test as the fallback series in onCreateView, so the three linear
                // series always exist when this branch writes to them.
                if (primaryShowsLinear()) {
                    primaryX.add(elapsedTime, linearX);
                    primaryY.add(elapsedTime, linearY);
                    primaryZ.add(elapsedTime, linearZ);

                }
                if (Objects.equals(firstSensor, gyroName)) {
                    primaryX.add(elapsedTime, gyroX);
                    primaryY.add(elapsedTime, gyroY);
                    primaryZ.add(elapsedTime, gyroZ);

                }
                if (Objects.equals(firstSensor, barometerName)) {
                    // Readings below 5 Pa, including the initial 0 before the first barometer
                    // event, are not plotted.
                    if(!(pressurePa<5)) primaryX.add(elapsedTime, pressurePa);

                }

                if (Objects.equals(firstSensor, magnetometerName)) {
                    primaryX.add(elapsedTime, magneticX);
                    primaryY.add(elapsedTime, magneticY);
                    primaryZ.add(elapsedTime, magneticZ);

                }
                if (Objects.equals(firstSensor, lightMeterName)) {
                    primaryX.add(elapsedTime, lightLux);

                }
                if (Objects.equals(firstSensor, soundMeterName)) {
                    primaryX.add(elapsedTime, gForceX);
                }
                if (Objects.equals(secondSensor, gForceName)) {
                    dualSeriesX.add(elapsedTime, gForceX);
                    dualSeriesY.add(elapsedTime, gForceY);
                    dualSeriesZ.add(elapsedTime, gForceZ);

                }
                if (Objects.equals(secondSensor, linearAccelName)) {
                    dualSeriesX.add(elapsedTime, linearX);
                    dualSeriesY.add(elapsedTime, linearY);
                    dualSeriesZ.add(elapsedTime, linearZ);

                }
                if (Objects.equals(secondSensor, gyroName)) {
                    dualSeriesX.add(elapsedTime, gyroX);
                    dualSeriesY.add(elapsedTime, gyroY);
                    dualSeriesZ.add(elapsedTime, gyroZ);

                }
                if (Objects.equals(secondSensor, barometerName)) {
                    if(!(pressurePa<5)) dualSeriesX.add (elapsedTime, pressurePa);

                }

                if (Objects.equals(secondSensor, magnetometerName)) {
                    dualSeriesX.add(elapsedTime, magneticX);
                    dualSeriesY.add(elapsedTime, magneticY);
                    dualSeriesZ.add(elapsedTime, magneticZ);

                }
                if (Objects.equals(secondSensor, lightMeterName)) {
                    dualSeriesX.add(elapsedTime, lightLux);
                }
                if (Objects.equals(secondSensor, soundMeterName)) {
                    dualSeriesX.add(elapsedTime, gForceX);

                }
            }
            // During the first stretch of a run this shows a fixed 21-unit window ending at the
            // newest point; at elapsedTime 5.0 the axis is set to -16 to 5. Once the newest x
            // reaches 24, minX is no longer below 3, and the bounds set here let the background
            // pinning take over.
            double maxX = primaryDataset.getSeriesAt(0).getMaxX(); // the effective last time on the x series
            double minX = maxX - 21; //custom value of the left side of the x axis with the same range but updated to graph activity
            if (minX < 3) {
                primaryRenderer.setXAxisMin (minX);
                primaryRenderer.setXAxisMax (maxX);
            }
            // Skipping the repaint while paused keeps the view the user panned or zoomed to.
            if (chartView != null && pauseState != 1) {
                chartView.repaint();
            }

            //for the second graph
            if (primaryDataset.getSeriesAt(0).getMaxX() - 21 < 3) {
                secondRenderer.setXAxisMin (minX);
                secondRenderer.setXAxisMax (maxX);
            }
            if (secondChartView != null && pauseState != 1) {
                secondChartView.repaint();
            }

        }

    }


    /**
     * Re-reads display and sensor preferences; it is called from onCreateView, onResume and the
     * record button, so it must stay cheap and free of chart changes. Example: a locale whose
     * decimal separator is ',' gives the separator ";" and rows like "1,23;4,56;". A sensor
     * preference that is missing reads as "", which matches no sensor name.
     */
    private void loadSettings() {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        decimalSeparator = dfs.getDecimalSeparator();
        // Separators other than ',' and '.' leave the separator as it was, which starts as ",".
        if (decimalSeparator == ',') separator = ";";
        if (decimalSeparator == '.') separator = ",";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        useLocalTime = sharedPreferences.getBoolean("checkboxPrefLocal", false); //get the data from checkbox preference
        fastestMode = sharedPreferences.getBoolean("fastest", false);
        gameMode = sharedPreferences.getBoolean("game", false);
        uiMode = sharedPreferences.getBoolean("ui", false);
        normalMode = sharedPreferences.getBoolean("normal", false);

        // The sensor choices are read only until the charts are built, so they keep matching the
        // series this instance shows. The restart button picks up new choices.
        if (primaryX == null) {
            firstSensor = sharedPreferences.getString("sensorOne","");
            secondSensor = sharedPreferences.getString("sensorTwo","");
        }
    }

    /**
     * True when the first chart plots linear acceleration, either chosen or as the fallback.
     */
    private boolean primaryShowsLinear() {
        // Example: an inclinometer or empty choice is in none of the six names listed, so this
        // returns true, the linear acceleration sensor is registered, and its values are plotted
        // on the fallback series built in onCreateView.
        return Objects.equals(firstSensor, linearAccelName) || !(Objects.equals(firstSensor, gForceName)
                || Objects.equals(firstSensor, gyroName) || Objects.equals(firstSensor, barometerName)
                || Objects.equals(firstSensor, magnetometerName) || Objects.equals(firstSensor, lightMeterName)
                || Objects.equals(firstSensor, soundMeterName));
    }


    /**
     * Stops the chart task and sensor updates before replacing this fragment with a new instance,
     * whose primaryX starts null so its loadSettings reads the sensor choices again. This instance
     * then goes through its own onPause and onDestroy.
     */
    private void reloadFragment() {

        if (graphTask != null) graphTask.cancel(true);
        sensorManager.unregisterListener(this);
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new DualGraphFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_frame, fragment)
                .commit();

    }
    /**
     * Styles the second chart for the screen density and builds its series for secondSensor. It
     * needs graphTitleView and gxValuesView, so onCreateView calls it after finding the views and
     * setting the sensor names. It has no fallback, so an unmatched choice leaves the second
     * dataset empty.
     */
    public void setupCharts() {
        //defines and styles the second graph
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        // Text sizes and margins grow with the density bucket so labels keep a similar physical
        // size; unlisted densities get the default values.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                secondRenderer.setMargins (new int[]{20, 30, 15, 0});
                secondRenderer.setAxisTitleTextSize(14);
                secondRenderer.setChartTitleTextSize(14);
                secondRenderer.setLabelsTextSize(14);
                secondRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                secondRenderer.setMargins (new int[]{20, 30, 15, 0});
                secondRenderer.setAxisTitleTextSize(14);
                secondRenderer.setChartTitleTextSize(14);
                secondRenderer.setLabelsTextSize(14);
                secondRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                secondRenderer.setMargins (new int[]{20, 30, 15, 0});
                secondRenderer.setAxisTitleTextSize(21);
                secondRenderer.setChartTitleTextSize(21);
                secondRenderer.setLabelsTextSize(21);
                secondRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                secondRenderer.setMargins (new int[]{20, 30, 25, 0});
                secondRenderer.setAxisTitleTextSize(28);
                secondRenderer.setChartTitleTextSize(28);
                secondRenderer.setLabelsTextSize(28);
                secondRenderer.setLegendTextSize(28);
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                secondRenderer.setMargins (new int[]{20, 40, 40, 0});
                secondRenderer.setAxisTitleTextSize(36);
                secondRenderer.setChartTitleTextSize(36);
                secondRenderer.setLabelsTextSize(36);
                secondRenderer.setLegendTextSize(36);
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                secondRenderer.setMargins (new int[]{20, 55, 75, 0});
                secondRenderer.setAxisTitleTextSize(55);
                secondRenderer.setChartTitleTextSize(55);
                secondRenderer.setLabelsTextSize(55);
                secondRenderer.setLegendTextSize(55);
                break;

            default:
                secondRenderer.setMargins (new int[]{20, 30, 15, 0});
                secondRenderer.setAxisTitleTextSize(28);
                secondRenderer.setChartTitleTextSize(28);
                secondRenderer.setLabelsTextSize(28);
                secondRenderer.setLegendTextSize(28);
                break;
        }
        // Densities between the XXHIGH and XXXHIGH buckets, such as 560 dpi, match no case, take
        // the default size 28 above, and are then raised here to the XXXHIGH values.
        if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH
                && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            secondRenderer.setMargins (new int[]{20, 55, 75, 0});
            secondRenderer.setAxisTitleTextSize(55);
            secondRenderer.setChartTitleTextSize(55);
            secondRenderer.setLabelsTextSize(55);
            secondRenderer.setLegendTextSize(55);
        }

        secondRenderer.setFitLegend(true);
        secondRenderer.setChartTitle(getString(R.string.pressure_vs_time));
        secondRenderer.setApplyBackgroundColor(true);
        secondRenderer.setBackgroundColor (Color.rgb (33, 33, 33));
        secondRenderer.setXTitle(getString(R.string.time));
        secondRenderer.setYTitle(getString(R.string.pressure_hpa));
        secondRenderer.setShowGrid(true);
        secondRenderer.setClickEnabled(true);
        secondRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        secondRenderer.setAxesColor (Color.WHITE);

        secondRenderer.setPanEnabled (true, true);
        secondRenderer.setZoomEnabled (true, true);
        secondRenderer.setYLabelsAlign (Paint.Align.LEFT);
        String seriesTitle = getString(R.string.barometer) + (secondDataset.getSeriesCount()+1);
        XYSeries series = new XYSeries(seriesTitle);
        dualRendererX.setLineWidth(4);
        dualRendererY.setLineWidth(4);
        dualRendererZ.setLineWidth(4);
        // Each branch adds the renderers in the same order as the series, so renderer i styles
        // series i: red for x, green for y and light blue for z.
        if (Objects.equals(secondSensor, gForceName)) {
            secondRenderer.setChartTitle(getString(R.string.g_force_vs_time));
            secondRenderer.setYTitle(getString(R.string.g_force)); //vertical axis
            dualRendererX.setColor(Color.rgb(211, 47, 47));
            dualRendererY.setColor(Color.rgb(76, 175, 80));
            dualRendererZ.setColor(Color.rgb(79, 195, 247));
            dualSeriesX = new XYSeries("x");
            dualSeriesY = new XYSeries("y");
            dualSeriesZ = new XYSeries("z");
            secondRenderer.addSeriesRenderer(dualRendererX);
            secondRenderer.addSeriesRenderer(dualRendererY);
            secondRenderer.addSeriesRenderer(dualRendererZ);
            graphTitleView.setText(getString(R.string.g_force));
            secondDataset.addSeries(dualSeriesX);
            secondDataset.addSeries(dualSeriesY);
            secondDataset.addSeries(dualSeriesZ);


        }
        if (Objects.equals(secondSensor, linearAccelName)) {
            secondRenderer.setChartTitle(getString(R.string.accel_vs_time));
            secondRenderer.setYTitle(getString(R.string.acceleration)); //vertical axis
            dualRendererX.setColor(Color.rgb(211, 47, 47));
            dualRendererY.setColor(Color.rgb(76, 175, 80));
            dualRendererZ.setColor(Color.rgb(79, 195, 247));
            dualSeriesX = new XYSeries("x");
            dualSeriesY = new XYSeries("y");
            dualSeriesZ = new XYSeries("z");
            secondRenderer.addSeriesRenderer(dualRendererX);
            secondRenderer.addSeriesRenderer(dualRendererY);
            secondRenderer.addSeriesRenderer(dualRendererZ);
            secondDataset.addSeries(dualSeriesX);
            secondDataset.addSeries(dualSeriesY);
            secondDataset.addSeries(dualSeriesZ);
            graphTitleView.setText(getString(R.string.linear_acceleration));

        }
        if (Objects.equals(secondSensor, gyroName)) {
            secondRenderer.setChartTitle(getString(R.string.angular_vs_time));
            secondRenderer.setYTitle(getString(R.string.angular_rad)); //vertical axis
            dualRendererX.setColor(Color.rgb(211, 47, 47));
            dualRendererY.setColor(Color.rgb(76, 175, 80));
            dualRendererZ.setColor(Color.rgb(79, 195, 247));
            dualSeriesX = new XYSeries("x");
            dualSeriesY = new XYSeries("y");
            dualSeriesZ = new XYSeries("z");
            secondRenderer.addSeriesRenderer(dualRendererX);
            secondRenderer.addSeriesRenderer(dualRendererY);
            secondRenderer.addSeriesRenderer(dualRendererZ);

            secondDataset.addSeries(dualSeriesX);
            secondDataset.addSeries(dualSeriesY);
            secondDataset.addSeries(dualSeriesZ);

            graphTitleView.setText(getString(R.string.gyroscope));

        }
        if (Objects.equals(secondSensor, barometerName)) {
            secondRenderer.setChartTitle(getString(R.string.pressure_vs_time));
            secondRenderer.setYTitle(getString(R.string.pressurepa)); //vertical axis
            dualRendererX.setColor(Color.rgb(211, 47, 47));
            // The second setColor overrides the first, so the single pressure line is drawn white.
            dualRendererX.setColor(Color.WHITE);
            dualSeriesX = new XYSeries(" ");
            secondRenderer.addSeriesRenderer(dualRendererX);
            secondDataset.addSeries(dualSeriesX);
            graphTitleView.setText(getString(R.string.barometric_pressure));

            // The width is set in pixels so the single pressure value has room on one line.
            ViewGroup.LayoutParams params = gxValuesView.getLayoutParams();
            params.width = 350;
            gxValuesView.setLayoutParams(params);
            gxValuesView.setTextColor(Color.WHITE); //just for barometer so values appear white and big

        }

        if (Objects.equals(secondSensor, magnetometerName)) {

            secondRenderer.setChartTitle(getString(R.string.magnetic_vs_time));
            secondRenderer.setYTitle(getString(R.string.magnetic_field)); //vertical axis
            dualRendererX.setColor(Color.rgb(211, 47, 47));
            dualRendererY.setColor(Color.rgb(76, 175, 80));
            dualRendererZ.setColor(Color.rgb(79, 195, 247));
            dualSeriesX = new XYSeries("x");
            dualSeriesY = new XYSeries("y");
            dualSeriesZ = new XYSeries("z");
            secondRenderer.addSeriesRenderer(dualRendererX);
            secondRenderer.addSeriesRenderer(dualRendererY);
            secondRenderer.addSeriesRenderer(dualRendererZ);
            secondDataset.addSeries(dualSeriesX);
            secondDataset.addSeries(dualSeriesY);
            secondDataset.addSeries(dualSeriesZ);
            graphTitleView.setText(getString(R.string.magnetic_field));

        }

        if (Objects.equals(secondSensor, lightMeterName)) {

            secondRenderer.setChartTitle(getString(R.string.light_intensity_vs_time));
            secondRenderer.setYTitle(getString(R.string.lux)); //vertical axis
            dualRendererX.setColor(Color.WHITE);
            dualSeriesX = new XYSeries(" ");
            secondRenderer.addSeriesRenderer(dualRendererX);
            gxValuesView.setTextColor(Color.WHITE);
            secondDataset.addSeries(dualSeriesX);
            graphTitleView.setText(getString(R.string.luminosity_n));

        }
        if (Objects.equals(secondSensor, soundMeterName)) {

            secondRenderer.setChartTitle(getString(R.string.sound_intensity_time));
            secondRenderer.setYTitle(getString(R.string.sound_intensity)); //vertical axis
            dualRendererX.setColor(Color.WHITE);
            dualSeriesX = new XYSeries(" ");
            secondRenderer.addSeriesRenderer(dualRendererX);
            secondDataset.addSeries(dualSeriesX);
            graphTitleView.setText(getString(R.string.sound_intensity));

        }

    }


    /**
     * Finds the views, reads preferences, resolves the localized sensor names and builds the first
     * chart's series, then calls setupCharts for the second. The names must be set before any
     * chart branch compares against them. The chart views themselves are only created in onResume,
     * once getView() returns this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dual_graph, container, false);

        xValuesView = rootView.findViewById(R.id.x_values);
        yValuesView = rootView.findViewById(R.id.y_values);
        zValuesView = rootView.findViewById(R.id.z_values);

        gxValuesView = rootView.findViewById(R.id.gx_values);
        gyValuesView = rootView.findViewById(R.id.gy_values);
        gzValuesView = rootView.findViewById(R.id.gz_values);
        bxValuesView = rootView.findViewById(R.id.bx_values);

        maxRangeView = rootView.findViewById(R.id.max_range_textView);
        graphTitleView = rootView.findViewById(R.id.gyroscope);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        useLocalTime = prefs.getBoolean("checkboxPrefLocal", false); //get the data from checkbox preference

        // primaryX is still null here, so this call reads the sensor choices, which the chart
        // branches below depend on.
        loadSettings();
        gForceName = getString(R.string.g_force);
        linearAccelName = getString(R.string.linear_acceleration);
        gyroName = getString(R.string.gyro);
        barometerName = getString(R.string.barometer);
        magnetometerName = getString(R.string.magnetometer);
        lightMeterName = getString(R.string.light_meter);
        inclinometerName = getString(R.string.inclinometer);
        soundMeterName = getString(R.string.sound_meter);

        primaryRenderer.setExternalZoomEnabled(true);

        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        ImageButton pauseButton = rootView.findViewById(R.id.bt_pause);
        ImageButton restartButton = rootView.findViewById(R.id.restart_button);
        loadTime = SystemClock.uptimeMillis();

        //locks orientation
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The stored value 1 locks the screen to landscape; any other value locks it to portrait.
        orientationSetting = preferences.getInt("orientation", orientationSetting);
        if (orientationSetting == 1) getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });

        // Each press advances recordState: from 0 to 1 starts a recording, and from 1 to 2 stops
        // it and resets the state to 0 before the handler ends.
        fab.setOnClickListener (new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                recordState++;
                // Refreshes the separator and time mode before a header or rows are written; the
                // sensor choices stay as they were because the charts already exist.
                loadSettings();
                // Both presses use this fixed path in the app's private files directory; a new
                // recording opens it with FileWriter without append mode, so it replaces the
                // previous file.
                File logFile = new File(requireContext().getFilesDir(), "accelerometer_log.csv");
                if (recordState == 1) {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    String time = dateFormat.format(calendar.getTime());
                    // The timestamp pattern contains one space, and removing whitespace gives a
                    // name shaped like yyyy-MM-ddHH.mm.ss, which later prefills the file name
                    // dialog.
                    fileName = time;
                    fileName = fileName.replaceAll("\\s+", "");
                    Snackbar.make(getView(),
                                    getString(R.string.data_recording_started),
                                    Snackbar.LENGTH_SHORT)
                            .show();

                    recordStartMillis = System.currentTimeMillis();
                    fab.setImageResource(R.drawable.ic_action_av_stop);

                    try {
                        // Each write sits in its own try block, so a failure in one step is
                        // printed and the remaining header steps still run.
                        output = new BufferedWriter(new FileWriter(logFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The header starts with an empty line, then "time", then the column names
                        // of the first sensor and the second sensor, each followed by the
                        // separator. Example: gyroscope first, barometer second and separator ","
                        // give "time,wx,wy,wz,p,". This order must stay the same as the cell order
                        // in onSensorChanged.
                        output.newLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        output.write("time" + separator);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (Objects.equals(firstSensor, gForceName)) {
                        try {
                            output.write("gFx" + separator + "gFy" + separator + "gFz" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    if (Objects.equals(firstSensor, linearAccelName)) {

                        try {
                            output.write("ax" + separator + "ay" + separator + "az" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (Objects.equals(firstSensor, gyroName)) {
                        try {
                            output.write("wx" + separator + "wy" + separator + "wz" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (Objects.equals(firstSensor, barometerName)) {
                        try {
                            output.write("p" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (Objects.equals(firstSensor, magnetometerName)) {
                        try {
                            output.write("Bx" + separator + "By" + separator + "Bz" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (Objects.equals(firstSensor, lightMeterName)) {
                        try {
                            output.write("I" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Inclinometer columns hold azimuth, pitch and roll, which onSensorChanged
                    // computes from the accelerometer and magnetometer.
                    if (Objects.equals(firstSensor, inclinometerName)) {
                        try {
                            output.write("Azimuth" + separator + "Pitch" + separator + "Roll" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                    if (Objects.equals(secondSensor, gForceName)) {
                        try {
                            output.write("gFx" + separator + "gFy" + separator + "gFz" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    if (Objects.equals(secondSensor, linearAccelName)) {

                        try {
                            output.write("ax" + separator + "ay" + separator + "az" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (Objects.equals(secondSensor, gyroName)) {
                        try {
                            output.write("wx" + separator + "wy" + separator + "wz" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (Objects.equals(secondSensor, barometerName)) {
                        try {
                            output.write("p" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (Objects.equals(secondSensor, magnetometerName)) {
                        try {
                            output.write("Bx" + separator + "By" + separator + "Bz" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (Objects.equals(secondSensor, lightMeterName)) {
                        try {
                            output.write("I" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (Objects.equals(secondSensor, inclinometerName)) {
                        try {
                            output.write("Azimuth" + separator + "Pitch" + separator + "Roll" + separator);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }



                    try {
                        output.write("\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }

                // Writes the rows still in memory, closes the file, then asks for a name and
                // offers the file for sharing.
                if (recordState == 2) {
                    Snackbar.make(getView(),
                                    getString(R.string.data_recording_stopped),
                                    Snackbar.LENGTH_SHORT)
                            .show();
                    String bufferedRows = "";
                    // Captured before the buffer is cleared, so the shared text holds only rows
                    // added since the last 100-row write, in ArrayList.toString form with square
                    // brackets and ", " between cells.
                    final String sharedText = recordBuffer.toString();

                    try {
                        //write the buffered data into the file
                        for (String s : recordBuffer) {
                            bufferedRows += s;
                        }
                        output.append(bufferedRows);
                        output.flush();
                        output.close();
                        recordBuffer.clear();
                        // Reached only when every write succeeded; the reset further down covers
                        // the failing case.
                        recordState = 0;
                    } catch (IOException ex) {

                        Log.e("One", "Could not write file " + ex.getMessage());
                    }
                    //create a new AlertDialog to customize file name using raw text
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog);
                    alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);

                    alert.setTitle(getString(R.string.file_name));
                    //create a new EditText for this dialog
                    final EditText input = new EditText(getActivity().getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    String processedText = input.getText().toString();
                    processedText += fileName;
                    input.setText("");
                    input.append(processedText);

                    alert.setView(input);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Saves the chosen name, renames the log file in the same directory to
                            // it, and shares the result. The name is used as typed, and ".csv"
                            // appears only in the subject line.
                            fileName = input.getText().toString();
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("fileName", fileName);
                            editor.commit();

                            //here we rename the file name
                            File newFile = new File(requireContext().getFilesDir(), fileName);
                            boolean success = logFile.renameTo(newFile);
                            // If renaming fails, the file is shared under its fixed log name.
                            if (!success) { //if renaming was not successful
                                System.out.println("File was not successfully renamed");
                                newFile = logFile;
                            }

                            // FileProvider builds a content URI for this authority, and the read
                            // grant flag lets the receiving app open the file without storage
                            // permission.
                            Uri fileUri = FileProvider.getUriForFile(getContext(), "com.pririvo.physicstoolboxsuite.provider", newFile);
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, fileName + ".csv");
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
                            emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri); //here's the file

                            startActivity(Intent.createChooser(emailIntent
                                    , getString(R.string.share_file_using)));

                            //hide keyboard after selecting share information
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    });
                    alert.show();
                    input.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED opens the keyboard for the name field right after the dialog
                    // appears; the OK handler hides it again.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    fab.setImageResource(R.drawable.ic_action_add);
                    // Resetting here as well makes the next press start a new recording even when
                    // writing the file failed.
                    recordState = 0;
                    recordBuffer.clear();
                }

            }
        }); //end on click function

        //pause button function
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press adds 1: from 0 to 1 pauses, and from 1 to 2 resumes and sets the
                // state back to 0. Pausing stops plotting in onProgressUpdate and stops recording
                // rows in onSensorChanged.
                pauseState = pauseState + 1;
                if (pauseState == 1) {
                    pauseButton.setImageResource(R.drawable.play);
                    pauseStartMillis = SystemClock.uptimeMillis();
                    if (recordState == 1) {
                        Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
                if (pauseState == 2) {
                    pauseButton.setImageResource(R.drawable.pause);
                    pauseState = 0;
                    pauseEndMillis = SystemClock.uptimeMillis();
                    // Example: a pause of 2500 ms with totalPausedSeconds at 0 gives 2500 / 1000 =
                    // 2 seconds (integer division) and a total of 2; a later pause of 1200 ms
                    // gives (1200 + 2) / 1000 = 1 and a total of 3.
                    pausedSeconds = (pauseEndMillis - pauseStartMillis) + totalPausedSeconds;
                    pausedSeconds = pausedSeconds / 1000;
                    pauseStartMillis = 0;
                    pauseEndMillis = 0;
                    totalPausedSeconds = totalPausedSeconds + pausedSeconds;
                    if (recordState == 1) {
                        Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });

        //restart button function
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives a clean start with fresh series and picks up sensor choices changed since
                // this instance built its charts.
                reloadFragment();
            }
        });

        // Same density table as setupCharts, applied to the first chart.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                primaryRenderer.setMargins (new int[]{20, 30, 15, 0});
                primaryRenderer.setAxisTitleTextSize(14);
                primaryRenderer.setChartTitleTextSize(14);
                primaryRenderer.setLabelsTextSize(14);
                primaryRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                primaryRenderer.setMargins (new int[]{20, 30, 15, 0});
                primaryRenderer.setAxisTitleTextSize(14);
                primaryRenderer.setChartTitleTextSize(14);
                primaryRenderer.setLabelsTextSize(14);
                primaryRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                primaryRenderer.setMargins (new int[]{20, 30, 15, 0});
                primaryRenderer.setAxisTitleTextSize(21);
                primaryRenderer.setChartTitleTextSize(21);
                primaryRenderer.setLabelsTextSize(21);
                primaryRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                primaryRenderer.setMargins (new int[]{20, 30, 25, 0});
                primaryRenderer.setAxisTitleTextSize(28);
                primaryRenderer.setChartTitleTextSize(28);
                primaryRenderer.setLabelsTextSize(28);
                primaryRenderer.setLegendTextSize(28);
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                primaryRenderer.setMargins (new int[]{20, 40, 40, 0});
                primaryRenderer.setAxisTitleTextSize(36);
                primaryRenderer.setChartTitleTextSize(36);
                primaryRenderer.setLabelsTextSize(36);
                primaryRenderer.setLegendTextSize(36);
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                primaryRenderer.setMargins (new int[]{20, 55, 75, 0});
                primaryRenderer.setAxisTitleTextSize(55);
                primaryRenderer.setChartTitleTextSize(55);
                primaryRenderer.setLabelsTextSize(55);
                primaryRenderer.setLegendTextSize(55);
                break;

            default:
                primaryRenderer.setMargins (new int[]{20, 30, 15, 0});
                primaryRenderer.setAxisTitleTextSize(28);
                primaryRenderer.setChartTitleTextSize(28);
                primaryRenderer.setLabelsTextSize(28);
                primaryRenderer.setLegendTextSize(28);
                break;
        }
        if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH
                && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            primaryRenderer.setMargins (new int[]{20, 55, 75, 0});
            primaryRenderer.setAxisTitleTextSize(55);
            primaryRenderer.setChartTitleTextSize(55);
            primaryRenderer.setLabelsTextSize(55);
            primaryRenderer.setLegendTextSize(55);
        }

        primaryRenderer.setFitLegend(true);
        primaryRenderer.setApplyBackgroundColor(true);
        primaryRenderer.setBackgroundColor (Color.rgb (33, 33, 33));
        primaryRenderer.setXTitle(getString(R.string.time));
        primaryRenderer.setShowGrid(true);
        primaryRenderer.setClickEnabled(true);
        primaryRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        primaryRenderer.setAxesColor (Color.WHITE);

        primaryRenderer.setPanEnabled (true, true);
        primaryRenderer.setZoomEnabled (true, true);
        primaryRenderer.setYLabelsAlign (Paint.Align.LEFT);

        // Builds the series for firstSensor in x, y, z order with matching renderers, and sets the
        // label above the chart to the sensor name.
        if (Objects.equals(firstSensor, gForceName)) {
            primaryRenderer.setChartTitle(getString(R.string.g_force_vs_time));
            primaryRenderer.setYTitle(getString(R.string.g_force)); //vertical axis
            primaryRendererX.setColor(Color.rgb(211, 47, 47));
            primaryRendererY.setColor(Color.rgb(76, 175, 80));
            primaryRendererZ.setColor(Color.rgb(79, 195, 247));
            primaryX = new XYSeries("x");
            primaryY = new XYSeries("y");
            primaryZ = new XYSeries("z");
            primaryRenderer.addSeriesRenderer(primaryRendererX);
            primaryRenderer.addSeriesRenderer(primaryRendererY);
            primaryRenderer.addSeriesRenderer(primaryRendererZ);
            maxRangeView.setText(getString(R.string.g_force));
            primaryDataset.addSeries(primaryX);
            primaryDataset.addSeries(primaryY);
            primaryDataset.addSeries(primaryZ);


        }
        if (Objects.equals(firstSensor, linearAccelName)) {
            primaryRenderer.setChartTitle(getString(R.string.accel_vs_time));
            primaryRenderer.setYTitle(getString(R.string.acceleration)); //vertical axis
            primaryRendererX.setColor(Color.rgb(211, 47, 47));
            primaryRendererY.setColor(Color.rgb(76, 175, 80));
            primaryRendererZ.setColor(Color.rgb(79, 195, 247));
            primaryX = new XYSeries("x");
            primaryY = new XYSeries("y");
            primaryZ = new XYSeries("z");
            primaryRenderer.addSeriesRenderer(primaryRendererX);
            primaryRenderer.addSeriesRenderer(primaryRendererY);
            primaryRenderer.addSeriesRenderer(primaryRendererZ);
            primaryDataset.addSeries(primaryX);
            primaryDataset.addSeries(primaryY);
            primaryDataset.addSeries(primaryZ);
            maxRangeView.setText(getString(R.string.linear_acceleration));

        }
        if (Objects.equals(firstSensor, gyroName)) {
            primaryRenderer.setChartTitle(getString(R.string.angular_vs_time));
            primaryRenderer.setYTitle(getString(R.string.angular_rad)); //vertical axis
            primaryRendererX.setColor(Color.rgb(211, 47, 47));
            primaryRendererY.setColor(Color.rgb(76, 175, 80));
            primaryRendererZ.setColor(Color.rgb(79, 195, 247));
            primaryX = new XYSeries("x");
            primaryY = new XYSeries("y");
            primaryZ = new XYSeries("z");
            primaryRenderer.addSeriesRenderer(primaryRendererX);
            primaryRenderer.addSeriesRenderer(primaryRendererY);
            primaryRenderer.addSeriesRenderer(primaryRendererZ);
            primaryDataset.addSeries(primaryX);
            primaryDataset.addSeries(primaryY);
            primaryDataset.addSeries(primaryZ);
            maxRangeView.setText(getString(R.string.gyroscope));

        }
        if (Objects.equals(firstSensor, barometerName)) {
            primaryRenderer.setChartTitle(getString(R.string.pressure_vs_time));
            primaryRenderer.setYTitle(getString(R.string.pressurepa)); //vertical axis
            primaryRendererX.setColor(Color.rgb(211, 47, 47));
            primaryRendererX.setColor(Color.WHITE);
            primaryX = new XYSeries(" ");
            primaryRenderer.addSeriesRenderer(primaryRendererX);
            primaryDataset.addSeries(primaryX);
            maxRangeView.setText(getString(R.string.barometric_pressure));

            // Widens the single value label in pixels so the pressure reading fits on one line.
            ViewGroup.LayoutParams params = xValuesView.getLayoutParams();
            params.width = 350;
            xValuesView.setLayoutParams(params);
            xValuesView.setTextColor(Color.WHITE); //just for barometer so values appear white and big

        }

        if (Objects.equals(firstSensor, magnetometerName)) {
            primaryRenderer.setChartTitle(getString(R.string.magnetic_vs_time));
            primaryRenderer.setYTitle(getString(R.string.magnetic_field)); //vertical axis
            primaryRendererX.setColor(Color.rgb(211, 47, 47));
            primaryRendererY.setColor(Color.rgb(76, 175, 80));
            primaryRendererZ.setColor(Color.rgb(79, 195, 247));
            primaryX = new XYSeries("x");
            primaryY = new XYSeries("y");
            primaryZ = new XYSeries("z");
            primaryRenderer.addSeriesRenderer(primaryRendererX);
            primaryRenderer.addSeriesRenderer(primaryRendererY);
            primaryRenderer.addSeriesRenderer(primaryRendererZ);
            primaryDataset.addSeries(primaryX);
            primaryDataset.addSeries(primaryY);
            primaryDataset.addSeries(primaryZ);
            maxRangeView.setText(getString(R.string.magnetic_field));

        }

        if (Objects.equals(firstSensor, lightMeterName)) {
            primaryRenderer.setChartTitle(getString(R.string.light_intensity_vs_time));
            primaryRenderer.setYTitle(getString(R.string.lux)); //vertical axis
            primaryRendererX.setColor(Color.WHITE);
            primaryX = new XYSeries(" ");
            primaryRenderer.addSeriesRenderer(primaryRendererX);
            primaryDataset.addSeries(primaryX);
            maxRangeView.setText(getString(R.string.luminosity_n));
            xValuesView.setTextColor(Color.WHITE);

        }
        if (Objects.equals(firstSensor, soundMeterName)) {

            primaryRenderer.setChartTitle(getString(R.string.sound_intensity_time));
            primaryRenderer.setYTitle(getString(R.string.sound_intensity)); //vertical axis
            primaryRendererX.setColor(Color.WHITE);
            primaryX = new XYSeries(" ");
            primaryRenderer.addSeriesRenderer(primaryRendererX);
            primaryDataset.addSeries(primaryX);
            maxRangeView.setText(getString(R.string.sound_intensity));

        }

        //fall back to linear acceleration when no first sensor matched
        if (primaryDataset.getSeriesCount()==0) {
            primaryRenderer.setChartTitle(getString(R.string.accel_vs_time));
            primaryRenderer.setYTitle(getString(R.string.acceleration)); //vertical axis
            primaryRendererX.setColor(Color.rgb(211, 47, 47));
            primaryRendererY.setColor(Color.rgb(76, 175, 80));
            primaryRendererZ.setColor(Color.rgb(79, 195, 247));
            primaryX = new XYSeries("x");
            primaryY = new XYSeries("y");
            primaryZ = new XYSeries("z");
            primaryRenderer.addSeriesRenderer(primaryRendererX);
            primaryRenderer.addSeriesRenderer(primaryRendererY);
            primaryRenderer.addSeriesRenderer(primaryRendererZ);
            primaryDataset.addSeries(primaryX);
            primaryDataset.addSeries(primaryY);
            primaryDataset.addSeries(primaryZ);
            maxRangeView.setText(getString(R.string.linear_acceleration));

        }

        setupCharts();

        return rootView;
    }

    /**
     * Cancelling interrupts the chart task, and onResume starts a new one. While recording the
     * listener stays registered, so rows keep being buffered while the screen is away.
     */
    @Override
    public void onPause() {
        graphTask.cancel(true);
        //keep listening while recording
        if (recordState != 1) sensorManager.unregisterListener(this);
        super.onPause();

    }

    /**
     * Unregisters the listener and, if a recording is still running, writes out the buffered rows
     * and closes the file; closing the BufferedWriter also flushes it.
     */
    @Override
    public void onDestroy() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
        if (recordState == 1 && output != null) {
            try {
                for (String s : recordBuffer) {
                    output.append(s);
                }
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Restarts the chart task, applies the screen and line-width preferences, registers only the
     * sensors the chosen charts need, and creates the chart views the first time. elapsedTime is a
     * field, so the new task continues from the x value where the previous one stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Start from no registrations so that only the sensors for the charted choices are
        // registered below.
        sensorManager.unregisterListener(this);
        loadSettings();
        // A task that is still running is cancelled first, so at most one task advances
        // elapsedTime at a time.
        if ((graphTask != null) && (graphTask.getStatus() != AsyncTask.Status.FINISHED))
            graphTask.cancel(true);
        graphTask = new GraphUpdateTask();
        graphTask.execute(getActivity().getApplicationContext());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Keeps the screen on while this page is shown when the preference is set; otherwise
        // clears the flag that an earlier resume may have set.
        boolean screenOn = sharedPreferences.getBoolean("screen_on", false);
        if (screenOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        useLocalTime = sharedPreferences.getBoolean("checkboxPrefLocal", false); //get the data from checkbox preference
        //set line size options
        boolean smallLine = sharedPreferences.getBoolean("linesmall", false);
        boolean mediumLine = sharedPreferences.getBoolean("linemedium", false);
        boolean largeLine = sharedPreferences.getBoolean("linelarge", false);
        // Width 4 is the default. If several size flags are set the last check wins, so large
        // beats medium and medium beats small. Only the first chart's renderers change here; the
        // second chart keeps the width 4 set in setupCharts.
        primaryRendererX.setLineWidth(4);
        primaryRendererY.setLineWidth(4);
        primaryRendererZ.setLineWidth(4);
        lineRenderer.setLineWidth(4);
        if (smallLine) {
            primaryRendererX.setLineWidth(3);
            primaryRendererY.setLineWidth(3);
            primaryRendererZ.setLineWidth(3);
            lineRenderer.setLineWidth(3);
        }
        if (mediumLine) {
            primaryRendererX.setLineWidth(4);
            primaryRendererY.setLineWidth(4);
            primaryRendererZ.setLineWidth(4);
            lineRenderer.setLineWidth(4);
        }
        if (largeLine) {
            primaryRendererX.setLineWidth(7);
            primaryRendererY.setLineWidth(7);
            primaryRendererZ.setLineWidth(7);
            lineRenderer.setLineWidth(7);
        }


            // The accelerometer feeds the g-force values; every sensor is asked for its fastest
            // rate, and the chart task samples the stored values only every 100 ms.
            if (Objects.equals(firstSensor, gForceName) || Objects.equals(secondSensor, gForceName)) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);

            }

            if (primaryShowsLinear() || Objects.equals(secondSensor, linearAccelName)) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_FASTEST);

            }
            if (Objects.equals(firstSensor, gyroName) || Objects.equals(secondSensor, gyroName)) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);

            }
            if (Objects.equals(firstSensor, barometerName) || Objects.equals(secondSensor, barometerName)) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_FASTEST);

            }
            if (Objects.equals(firstSensor, magnetometerName) || Objects.equals(secondSensor, magnetometerName)) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);

            }
            if (Objects.equals(firstSensor, lightMeterName) || Objects.equals(secondSensor, lightMeterName)) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_FASTEST);

            }
            // Orientation needs both the accelerometer and the magnetometer, so both are
            // registered for the inclinometer even though neither chart plots it.
            if (Objects.equals(firstSensor, inclinometerName) || Objects.equals(secondSensor, inclinometerName)) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
            }
            // The charts are built once per fragment instance and reused on later resumes. They
            // need getView(), so this runs after onCreateView.
            if (chartView == null){
                // The chart view binds to the dataset and renderer built in onCreateView, so later
                // repaints pick up the points added to those series without rebuilding the view.
                LinearLayout layout = getView().findViewById(R.id.chart);
                chartView = ChartFactory.getLineChartView(getActivity(), primaryDataset, primaryRenderer);
                primaryRenderer.setClickEnabled(true);
                chartView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // Returns true only when the press lands on a point, so the long press is
                        // consumed there and passed on elsewhere.
                        return (chartView.getCurrentSeriesAndPoint() != null);
                    }
                });
                // The zoom and pan listeners do nothing; the axes are controlled by the chart
                // task.
                chartView.addZoomListener(new ZoomListener() {
                    @Override
                    public void zoomApplied(ZoomEvent e) {
                        e.isZoomIn();

                    }

                    @Override
                    public void zoomReset() {

                    }
                }, true, true);
                chartView.addPanListener(new PanListener() {
                    @Override
                    public void panApplied() {
                    }
                });
                layout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Created even when the second dataset is empty, in which case it shows only the
            // styled background.
            if (secondChartView == null){
                LinearLayout layout = getView().findViewById(R.id.barometerGraph);
                secondChartView = ChartFactory.getLineChartView(getActivity(), secondDataset, secondRenderer);
                secondRenderer.setClickEnabled(true);
                secondChartView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        return (secondChartView.getCurrentSeriesAndPoint() != null);
                    }
                });
                secondChartView.addZoomListener(new ZoomListener() {
                    @Override
                    public void zoomApplied(ZoomEvent e) {
                        e.isZoomIn();

                    }

                    @Override
                    public void zoomReset() {

                    }
                }, true, true);
                secondChartView.addPanListener(new PanListener() {
                    @Override
                    public void panApplied() {
                    }
                });
                layout.addView(secondChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

    /**
     * Called on the main thread for every registered sensor. It stores the reading by sensor type,
     * updates orientation, formats all values, records one row while recording, and refreshes the
     * value labels. Every event of any registered sensor produces a full row, so with two sensors
     * the row rate is the sum of both rates, and the slower sensor's values repeat.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values;

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            values = event.values;
            // Dividing by 9.80 converts m/s² to g; a reading of 9.81 gives about 1.001, shown as
            // "1.00".
            gForceX = event.values[0] / 9.80;
            gForceY = event.values[1] / 9.80;
            gForceZ = event.values[2] / 9.80;
            accelValues = values;
        }
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            values = event.values;
            gyroX = event.values[0];
            gyroY = event.values[1];
            gyroZ = event.values[2];
        }
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            pressurePa = event.values[0];
            // Example: a reading of 1013.25 hPa is stored as 101325 Pa.
            pressurePa = pressurePa * 100; //convert hPa to Pascal
        }
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            values = event.values;
            linearX = event.values[0];
            linearY = event.values[1];
            linearZ = event.values[2];
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            values = event.values;
            magneticX = event.values[0];
            magneticY = event.values[1];
            magneticZ = event.values[2];
            magnetValues = values;
        }
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            lightLux = event.values[0];
        }
        // Only runs once both arrays have arrived. getRotationMatrix returns false when the
        // readings give no valid orientation, and the previous angles are then kept.
        if (accelValues != null && magnetValues != null) {
                float R[] = new float[9];
                float I[] = new float[9];
                boolean success = SensorManager.getRotationMatrix(R, I, accelValues, magnetValues);
                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    // getOrientation returns radians, converted here to degrees and kept as
                    // three-decimal text for the inclinometer columns.
                    azimuthDeg = (float) Math.toDegrees(orientation[0]);
                    pitchDeg = (float) Math.toDegrees(orientation[1]);
                    rollDeg = (float) Math.toDegrees(orientation[2]);
                    azimuthText = threeDecimalFormat.format(azimuthDeg);
                    pitchText = threeDecimalFormat.format(pitchDeg);
                    rollText = threeDecimalFormat.format(rollDeg);
                }
            }

        // Every value is formatted on each event, even for sensors not shown, using the locale's
        // decimal separator, which is why the CSV separator switches to ";" where that separator
        // is a comma.
        String lightLuxText = twoDecimalFormat.format(lightLux);
        String magneticXText = twoDecimalFormat.format(magneticX);
        String magneticYText = twoDecimalFormat.format(magneticY);
        String magneticZText = twoDecimalFormat.format(magneticZ);
        String gyroXText = twoDecimalFormat.format(gyroX);
        String gyroYText = twoDecimalFormat.format(gyroY);
        String gyroZText = twoDecimalFormat.format(gyroZ);
        String pressureText = twoDecimalFormat.format(pressurePa);
        String linearXText = twoDecimalFormat.format(linearX);
        String linearYText = twoDecimalFormat.format(linearY);
        String linearZText = twoDecimalFormat.format(linearZ);
        String gForceXText = twoDecimalFormat.format(gForceX);
        String gForceYText = twoDecimalFormat.format(gForceY);
        String gForceZText = twoDecimalFormat.format(gForceZ);


            if (recordState == 1 && pauseState ==0){
                // The relative time is in seconds with fractions: 1534 ms after the start gives
                // 1.534. Cells follow the header order, first sensor then second, each ending with
                // the separator, and a "\n" entry ends the row.
                if (recordThreshold >= 0 && useLocalTime == false) { //use relative time
                    recordTime = (System.currentTimeMillis() - recordStartMillis) / 1000;
                    recordBuffer.add(recordTime + separator);
                    if (Objects.equals(firstSensor, gForceName)) {
                        recordBuffer.add(gForceXText + separator);
                        recordBuffer.add(gForceYText + separator);
                        recordBuffer.add(gForceZText + separator);
                    }
                    if (Objects.equals(firstSensor, linearAccelName)) {
                        recordBuffer.add(linearXText + separator);
                        recordBuffer.add(linearYText + separator);
                        recordBuffer.add(linearZText + separator);
                    }
                    if (Objects.equals(firstSensor, gyroName)) {
                        recordBuffer.add(gyroXText + separator);
                        recordBuffer.add(gyroYText + separator);
                        recordBuffer.add(gyroZText + separator);
                    }
                    if (Objects.equals(firstSensor, barometerName)) {
                        recordBuffer.add(pressureText + separator);
                    }
                    if (Objects.equals(firstSensor, magnetometerName)) {
                        recordBuffer.add(magneticXText + separator);
                        recordBuffer.add(magneticYText + separator);
                        recordBuffer.add(magneticZText + separator);
                    }
                    if (Objects.equals(firstSensor, lightMeterName)) {
                        recordBuffer.add(lightLuxText + separator);
                    }
                    if (Objects.equals(firstSensor, inclinometerName)) {
                        recordBuffer.add(azimuthText + separator);
                        recordBuffer.add(pitchText + separator);
                        recordBuffer.add(rollText + separator);
                    }
                    if (Objects.equals(secondSensor, gForceName)) {
                        recordBuffer.add(gForceXText + separator);
                        recordBuffer.add(gForceYText + separator);
                        recordBuffer.add(gForceZText + separator);
                    }
                    if (Objects.equals(secondSensor, linearAccelName)) {
                        recordBuffer.add(linearXText + separator);
                        recordBuffer.add(linearYText + separator);
                        recordBuffer.add(linearZText + separator);
                    }
                    if (Objects.equals(secondSensor, gyroName)) {
                        recordBuffer.add(gyroXText + separator);
                        recordBuffer.add(gyroYText + separator);
                        recordBuffer.add(gyroZText + separator);
                    }
                    if (Objects.equals(secondSensor, barometerName)) {
                        recordBuffer.add(pressureText + separator);
                    }
                    if (Objects.equals(secondSensor, magnetometerName)) {
                        recordBuffer.add(magneticXText + separator);
                        recordBuffer.add(magneticYText + separator);
                        recordBuffer.add(magneticZText + separator);
                    }
                    if (Objects.equals(secondSensor, lightMeterName)) {
                        recordBuffer.add(lightLuxText + separator);
                    }
                    if (Objects.equals(secondSensor, inclinometerName)) {
                        recordBuffer.add(azimuthText + separator);
                        recordBuffer.add(pitchText + separator);
                        recordBuffer.add(rollText + separator);
                    }
                    recordBuffer.add("\n");
                    sampleCount++;
                }
            }
            if (recordState == 1 && pauseState ==0){
                // Same cells as the relative-time branch, but the time cell is the time of day
                // with a colon before the milliseconds.
                if (recordThreshold >= 0 && useLocalTime == true) { //use local time
                    String dateString = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
                    recordBuffer.add(dateString + separator);
                    if (Objects.equals(firstSensor, gForceName)) {
                        recordBuffer.add(gForceXText + separator);
                        recordBuffer.add(gForceYText + separator);
                        recordBuffer.add(gForceZText + separator);
                    }
                    if (Objects.equals(firstSensor, linearAccelName)) {
                        recordBuffer.add(linearXText + separator);
                        recordBuffer.add(linearYText + separator);
                        recordBuffer.add(linearZText + separator);
                    }
                    if (Objects.equals(firstSensor, gyroName)) {
                        recordBuffer.add(gyroXText + separator);
                        recordBuffer.add(gyroYText + separator);
                        recordBuffer.add(gyroZText + separator);
                    }
                    if (Objects.equals(firstSensor, barometerName)) {
                        recordBuffer.add(pressureText + separator);
                    }
                    if (Objects.equals(firstSensor, magnetometerName)) {
                        recordBuffer.add(magneticXText + separator);
                        recordBuffer.add(magneticYText + separator);
                        recordBuffer.add(magneticZText + separator);
                    }
                    if (Objects.equals(firstSensor, lightMeterName)) {
                        recordBuffer.add(lightLuxText + separator);
                    }
                    if (Objects.equals(firstSensor, inclinometerName)) {
                        recordBuffer.add(azimuthText + separator);
                        recordBuffer.add(pitchText + separator);
                        recordBuffer.add(rollText + separator);
                    }
                    if (Objects.equals(secondSensor, gForceName)) {
                        recordBuffer.add(gForceXText + separator);
                        recordBuffer.add(gForceYText + separator);
                        recordBuffer.add(gForceZText + separator);
                    }
                    if (Objects.equals(secondSensor, linearAccelName)) {
                        recordBuffer.add(linearXText + separator);
                        recordBuffer.add(linearYText + separator);
                        recordBuffer.add(linearZText + separator);
                    }
                    if (Objects.equals(secondSensor, gyroName)) {
                        recordBuffer.add(gyroXText + separator);
                        recordBuffer.add(gyroYText + separator);
                        recordBuffer.add(gyroZText + separator);
                    }
                    if (Objects.equals(secondSensor, barometerName)) {
                        recordBuffer.add(pressureText + separator);
                    }
                    if (Objects.equals(secondSensor, magnetometerName)) {
                        recordBuffer.add(magneticXText + separator);
                        recordBuffer.add(magneticYText + separator);
                        recordBuffer.add(magneticZText + separator);
                    }
                    if (Objects.equals(secondSensor, lightMeterName)) {
                        recordBuffer.add(lightLuxText + separator);
                    }
                    if (Objects.equals(secondSensor, inclinometerName)) {
                        recordBuffer.add(azimuthText + separator);
                        recordBuffer.add(pitchText + separator);
                        recordBuffer.add(rollText + separator);
                    }
                    recordBuffer.add("\n");
                    sampleCount++;
                }


            }


            // Every 100 rows the buffer is joined and appended to the writer and then emptied,
            // which keeps memory bounded during long recordings; the BufferedWriter decides when
            // the bytes reach the file.
            if (sampleCount == 100){//save and reset every 100 samples
                String bufferedRows = "";
                for (String s : recordBuffer) {
                    bufferedRows += s;
                }
                try {
                    output.append(bufferedRows);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sampleCount = 0;
                recordBuffer.clear();
            }//end of save and reset function

            //SHOW VALUES ON GRAPH SCREEN

                if (Objects.equals(firstSensor, gForceName)) {
                    xValuesView.setText("x: " + gForceXText + " ");
                    yValuesView.setText("y: " + gForceYText + " ");
                    zValuesView.setText("z: " + gForceZText + " ");

                }
                if (Objects.equals(firstSensor, linearAccelName)) {
                    xValuesView.setText("x: " + linearXText + " ");
                    yValuesView.setText("y: " + linearYText + " ");
                    zValuesView.setText("z: " + linearZText + " ");

                }
                if (Objects.equals(firstSensor, gyroName)) {
                    xValuesView.setText("x: " + gyroXText + " ");
                    yValuesView.setText("y: " + gyroYText + " ");
                    zValuesView.setText("z: " + gyroZText + " ");
                }
                if (Objects.equals(firstSensor, barometerName)) {

                    xValuesView.setText(pressureText + " Pa");

                }
                if (Objects.equals(firstSensor, magnetometerName)) {

                    xValuesView.setText("x: " + magneticXText + " ");
                    yValuesView.setText("y: " + magneticYText + " ");
                    zValuesView.setText("z: " + magneticZText + " ");
                }
                if (Objects.equals(firstSensor, lightMeterName)) {

                    xValuesView.setText(lightLuxText + " lx");

                }
                if (Objects.equals(firstSensor, soundMeterName)) {

                }

                // The second chart's labels follow the same rules as the first, using the
                // g-prefixed views.
                if (Objects.equals(secondSensor, gForceName)) {
                    gxValuesView.setText("x: " + gForceXText + " ");
                    gyValuesView.setText("y: " + gForceYText + " ");
                    gzValuesView.setText("z: " + gForceZText + " ");
                }
                if (Objects.equals(secondSensor, linearAccelName)) {
                    gxValuesView.setText("x: " + linearXText + " ");
                    gyValuesView.setText("y: " + linearYText + " ");
                    gzValuesView.setText("z: " + linearZText + " ");
                }
                if (Objects.equals(secondSensor, gyroName)) {
                    gxValuesView.setText("x: " + gyroXText + " ");
                    gyValuesView.setText("y: " + gyroYText + " ");
                    gzValuesView.setText("z: " + gyroZText + " ");
                }
                if (Objects.equals(secondSensor, barometerName)) {

                    gxValuesView.setText(pressureText + " Pa");

                }
                if (Objects.equals(secondSensor, magnetometerName)) {

                    gxValuesView.setText("x: " + magneticXText + " ");
                    gyValuesView.setText("y: " + magneticYText + " ");
                    gzValuesView.setText("z: " + magneticZText + " ");
                }
                if (Objects.equals(secondSensor, lightMeterName)) {

                    gxValuesView.setText(lightLuxText + " lx");

                }
                if (Objects.equals(secondSensor, inclinometerName)) {

                }
                if (Objects.equals(secondSensor, soundMeterName)) {

                }


    }

    /**
     * Required by SensorEventListener; accuracy changes do not affect the charts or the recording.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


}
