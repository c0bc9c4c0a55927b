/*
 * Shows live magnetometer readings for the x, y and z axes and their magnitude, both as text and
 * as four scrolling line charts, and can record them to a CSV file that is then renamed and
 * shared. onSensorChanged stores each reading in fields and updates the text views. While
 * recording and not paused, it also appends a row to a buffer that goes to the file every 100
 * samples. PollTask wakes every 100 ms on a background thread to advance chartTime and scroll the
 * charts, then plots the latest stored reading and repaints on the UI thread. Both halves of
 * PollTask lock xDataset, and the recordState and pauseState counters gate logging, plotting and
 * scrolling.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class MagnetometerFragment4 extends Fragment implements SensorEventListener {

    double baseline;
    TextView xText;
    TextView yText;
    TextView zText;
    private GraphicalView yChartView;
    private GraphicalView zChartView;
    private GraphicalView totalChartView;
    TextView maxRangeText;
    TextView magnitudeText;
    /**
     * Plot clock in seconds, advanced by 0.1 on each 100 ms PollTask pass. It keeps running while
     * paused, so plotting subtracts totalPaused from it.
     */
    double chartTime;
    /**
     * Six decimals for the elapsed-seconds column, so 2.5 s is written as 2.500000. DecimalFormat
     * uses the locale's decimal mark, which is why the CSV separator changes with the locale.
     */
    DecimalFormat preciseFormat = new DecimalFormat("0.000000");
    private boolean fastestMode;
    private boolean gameMode;
    private boolean normalMode;
    private SensorManager sensorManager;
    private boolean uiMode;
    /**
     * System.nanoTime() taken when a recording starts; elapsed log times are measured from it.
     */
    double startNanos = 0;
    double elapsedSeconds = 0;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    String commaPattern = "(\\d+),(\\d+)";
    /**
     * CSV column separator. loadPreferences sets it to ";" where the decimal mark is a comma, so
     * numbers such as 2,500000 are not split across two columns.
     */
    String separator = ",";
    private GraphicalView xChartView;
    private XYSeries xSeries;
    Sensor magnetometer;
    /**
     * The current poller. onResume replaces it, and onPause and leaveFragment cancel it.
     */
    protected PollTask pollTask;
    private XYSeries ySeries;
    private XYSeries zSeries;
    private XYSeries totalSeries;
    private XYSeries accelSeries;
    private XYSeriesRenderer spareRenderer;
    XYSeriesRenderer xRenderer = new XYSeriesRenderer();
    XYSeriesRenderer yRenderer = new XYSeriesRenderer();
    XYSeriesRenderer zRenderer = new XYSeriesRenderer();
    double magnitude = 0;
    DecimalFormat valueFormat = new DecimalFormat("0.000");
    File storageDir = Environment.getExternalStorageDirectory();
    /**
     * Open only between the first and second tap of the record button. Rows reach it in blocks
     * from logBuffer, not one at a time.
     */
    private BufferedWriter logWriter;
    /**
     * Samples added to logBuffer since the last write. Reaching 100 triggers a write and a reset
     * to 0.
     */
    private int sampleCount = 0;
    /**
     * Timestamp name chosen when recording starts. It is replaced by the user's name plus ".csv"
     * when OK is pressed in the share dialog.
     */
    private String fileBaseName = "";
    private int counter = 0;
    int recordCount = 0;
    /**
     * Besides holding the x series, this object is the lock that PollTask's background loop and
     * its UI-thread update both take before touching chart axes and series.
     */
    private XYMultipleSeriesDataset xDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer xMultiRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer yMultiRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer zMultiRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesRenderer totalMultiRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesDataset yDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesDataset zDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesDataset totalDataset = new XYMultipleSeriesDataset();
    public XYSeriesRenderer yLineRenderer = new XYSeriesRenderer();
    public XYSeriesRenderer zLineRenderer = new XYSeriesRenderer();
    public XYSeriesRenderer totalLineRenderer = new XYSeriesRenderer();
    DecimalFormat shortFormat = new DecimalFormat("0.00");
    long startTime;
    /**
     * uptimeMillis at the moment of pausing; reset to 0 on resume.
     */
    long pauseStart = 0;
    long pauseEnd = 0;
    long pausedSeconds = 0;
    /**
     * Pause time in milliseconds, summed over every pause since the fragment was created. Nothing
     * here resets it, so it stays aligned with chartTime, which also never resets.
     */
    long totalPaused = 0;
    private String totalText;
    float initialValue;
    String initialText = shortFormat.format(initialValue);
    Boolean enabledX = true;
    Boolean enabledY = true;
    Boolean enabledZ = true;
    Boolean enabledTotal = true;
    Boolean activeFlag = false;
    private double lastXValue;
    private double lastYValue;
    private double lastZValue;
    private float xReading;
    private float yReading;
    private float zReading;
    /**
     * Unwritten CSV text, five strings per sample: the time and four values, each followed by a
     * separator or a newline. It is written out and cleared every 100 samples and when recording
     * stops.
     */
    ArrayList<String> logBuffer = new ArrayList<>();
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 0 while running, 1 while paused. The pause button increments it and turns 2 back into 0.
     */
    public int pauseState = 0;
    private int pendingState = 0;
    String delayCode = "2";
    int orientationPref = 0;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public MagnetometerFragment4() {

    }

    /**
     * Reads the export settings at the start of each record-button tap. The separator follows the
     * default locale's decimal mark: ',' gives ";" and '.' gives ",". Any other mark keeps the
     * previous value, which starts as ",". It also picks wall-clock or elapsed time stamps and the
     * sampling-rate flags.
     */
    private void loadPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
        if (decimalSeparator == ',') // check if European Number format is used
            separator = ";"; // set Separator to ';'
        if (decimalSeparator == '.') // check if UK or US number format is used
            separator = ","; // set Separator to ','
        useComma = settings.getBoolean("comma", true);

        // When "checkboxPrefLocal" is true, rows are stamped with the time of day instead of
        // seconds since the start.
        useWallClock = settings.getBoolean("checkboxPrefLocal", false);
        fastestMode = settings.getBoolean("fastest", false); // the desired sampling rate
        gameMode = settings.getBoolean("game", false);
        uiMode = settings.getBoolean("ui", false);
        normalMode = settings.getBoolean("normal", false);
    }

    /**
     * Used by the restart button. It stops the poller and the sensor listener before swapping a
     * new MagnetometerFragment3 into R.id.fragment_frame, so neither keeps feeding a view that is
     * gone.
     */
    private void leaveFragment() {
        pollTask.cancel(true);
        sensorManager.unregisterListener(this);
        MagnetometerFragment3 fragment = new MagnetometerFragment3();
        getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
    }

    private boolean useComma;
    boolean gaussMode;
    char decimalSeparator;
    boolean useWallClock;
    InputMethodManager inputMethodManager;
    String timeText;
    public XYSeriesRenderer extraLineRenderer = new XYSeriesRenderer();

    /**
     * Sets up the magnitude chart's renderer and adds its single series to totalDataset;
     * onCreateView calls this once per view. Text size and margins follow the screen density
     * bucket. The margins array is in the library's top, left, bottom, right order, so the larger
     * values widen the left and bottom margins for the bigger labels.
     */
    public void configureTotalChart() {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        switch (densityDpi) {

            case DisplayMetrics.DENSITY_LOW:
                totalMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                totalMultiRenderer.setAxisTitleTextSize(14);
                totalMultiRenderer.setChartTitleTextSize(14);
                totalMultiRenderer.setLabelsTextSize(14);
                totalMultiRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                totalMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                totalMultiRenderer.setAxisTitleTextSize(14);
                totalMultiRenderer.setChartTitleTextSize(14);
                totalMultiRenderer.setLabelsTextSize(14);
                totalMultiRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                totalMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                totalMultiRenderer.setAxisTitleTextSize(21);
                totalMultiRenderer.setChartTitleTextSize(21);
                totalMultiRenderer.setLabelsTextSize(21);
                totalMultiRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                totalMultiRenderer.setMargins(new int[]{20, 30, 25, 0});
                totalMultiRenderer.setAxisTitleTextSize(30);
                totalMultiRenderer.setChartTitleTextSize(30);
                totalMultiRenderer.setLabelsTextSize(30);
                totalMultiRenderer.setLegendTextSize(30);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                totalMultiRenderer.setMargins(new int[]{20, 40, 40, 0});
                totalMultiRenderer.setAxisTitleTextSize(36);
                totalMultiRenderer.setChartTitleTextSize(36);
                totalMultiRenderer.setLabelsTextSize(36);
                totalMultiRenderer.setLegendTextSize(36);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                totalMultiRenderer.setMargins(new int[]{20, 75, 75, 0});
                totalMultiRenderer.setAxisTitleTextSize(55);
                totalMultiRenderer.setChartTitleTextSize(55);
                totalMultiRenderer.setLabelsTextSize(55);
                totalMultiRenderer.setLegendTextSize(55);
                break;
            default:
                totalMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                totalMultiRenderer.setAxisTitleTextSize(30);
                totalMultiRenderer.setChartTitleTextSize(30);
                totalMultiRenderer.setLabelsTextSize(30);
                totalMultiRenderer.setLegendTextSize(30);
                break;
        }

        // Densities strictly between xxhigh (480) and xxxhigh (640), such as 560 dpi, match no
        // case and get default sizes from the switch. This block gives them the xxxhigh text size
        // instead.
        if (this.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && this.getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            totalMultiRenderer.setMargins(new int[]{20, 55, 75, 0});
            totalMultiRenderer.setAxisTitleTextSize(55);
            totalMultiRenderer.setChartTitleTextSize(55);
            totalMultiRenderer.setLabelsTextSize(55);
            totalMultiRenderer.setLegendTextSize(55);
        }

        totalMultiRenderer.setFitLegend(true);
        totalMultiRenderer.setApplyBackgroundColor(true);
        totalMultiRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        totalMultiRenderer.setXTitle(getString(R.string.time));
        totalMultiRenderer.setShowGrid(true);
        totalMultiRenderer.setClickEnabled(true);
        totalMultiRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        totalMultiRenderer.setAxesColor(Color.WHITE);
        // Pan and zoom start enabled on both axes. PollTask later turns x panning off while live
        // and back on while paused.
        totalMultiRenderer.setPanEnabled(true, true);
        totalMultiRenderer.setZoomEnabled(true, true);
        totalMultiRenderer.setYLabelsAlign(Paint.Align.LEFT);
        final String title = getString(R.string.barometer) + (totalDataset.getSeriesCount() + 1);
        XYSeries totalDatasetSeries = new XYSeries(title);
        totalLineRenderer.setColor(Color.WHITE);
        totalMultiRenderer.addSeriesRenderer(totalLineRenderer);
        // The series the UI-thread update appends magnitudes to. Its renderer was added just
        // above, so both sit at index 0.
        totalSeries = new XYSeries("total");
        totalLineRenderer.setLineWidth(2);
        totalDataset.addSeries(totalSeries);
    }


    /**
     * Same setup as configureTotalChart, for the y-axis chart. Its lines are green, and its y-axis
     * title is replaced by onResume with field or gauss units.
     */
    public void configureYChart() {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        switch (densityDpi) {

            case DisplayMetrics.DENSITY_LOW:
                yMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                yMultiRenderer.setAxisTitleTextSize(14);
                yMultiRenderer.setChartTitleTextSize(14);
                yMultiRenderer.setLabelsTextSize(14);
                yMultiRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                yMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                yMultiRenderer.setAxisTitleTextSize(14);
                yMultiRenderer.setChartTitleTextSize(14);
                yMultiRenderer.setLabelsTextSize(14);
                yMultiRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                yMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                yMultiRenderer.setAxisTitleTextSize(21);
                yMultiRenderer.setChartTitleTextSize(21);
                yMultiRenderer.setLabelsTextSize(21);
                yMultiRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                yMultiRenderer.setMargins(new int[]{20, 30, 25, 0});
                yMultiRenderer.setAxisTitleTextSize(30);
                yMultiRenderer.setChartTitleTextSize(30);
                yMultiRenderer.setLabelsTextSize(30);
                yMultiRenderer.setLegendTextSize(30);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                yMultiRenderer.setMargins(new int[]{20, 40, 40, 0});
                yMultiRenderer.setAxisTitleTextSize(36);
                yMultiRenderer.setChartTitleTextSize(36);
                yMultiRenderer.setLabelsTextSize(36);
                yMultiRenderer.setLegendTextSize(36);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                yMultiRenderer.setMargins(new int[]{20, 75, 75, 0});
                yMultiRenderer.setAxisTitleTextSize(55);
                yMultiRenderer.setChartTitleTextSize(55);
                yMultiRenderer.setLabelsTextSize(55);
                yMultiRenderer.setLegendTextSize(55);
                break;
            default:
                yMultiRenderer.setMargins(new int[]{20, 75, 75, 0});
                yMultiRenderer.setAxisTitleTextSize(30);
                yMultiRenderer.setChartTitleTextSize(30);
                yMultiRenderer.setLabelsTextSize(30);
                yMultiRenderer.setLegendTextSize(30);
                break;
        }

        // As in the total chart, densities between 480 and 640 dpi fall to the default case and
        // are raised to 55-point text here.
        if (this.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && this.getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            yMultiRenderer.setMargins(new int[]{20, 75, 75, 0});
            yMultiRenderer.setAxisTitleTextSize(55);
            yMultiRenderer.setChartTitleTextSize(55);
            yMultiRenderer.setLabelsTextSize(55);
            yMultiRenderer.setLegendTextSize(55);
        }

        yMultiRenderer.setFitLegend(true);
        yMultiRenderer.setApplyBackgroundColor(true);
        yMultiRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        yMultiRenderer.setYTitle(getString(R.string.angular_rad));
        yMultiRenderer.setShowGrid(true);
        yMultiRenderer.setClickEnabled(true);
        yMultiRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        yMultiRenderer.setAxesColor(Color.WHITE);
        yMultiRenderer.setPanEnabled(true, true);
        yMultiRenderer.setZoomEnabled(true, true);

        yMultiRenderer.setYLabelsAlign(Paint.Align.LEFT);
        final String title = getString(R.string.barometer) + (yDataset.getSeriesCount() + 1);
        XYSeries yDatasetSeries = new XYSeries(title);
        yLineRenderer.setColor(Color.rgb(76, 175, 80));
        yMultiRenderer.addSeriesRenderer(yLineRenderer);
        // Receives y readings in onProgressUpdate. PollTask reads its newest x value to scroll
        // this chart.
        ySeries = new XYSeries("y");
        yLineRenderer.setLineWidth(2);
        yDataset.addSeries(ySeries);
    }

    /**
     * Same density and style setup for the z-axis chart, drawn in blue and with no y-axis title.
     */
    public void configureZChart() {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        switch (densityDpi) {

            case DisplayMetrics.DENSITY_LOW:
                zMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                zMultiRenderer.setAxisTitleTextSize(14);
                zMultiRenderer.setChartTitleTextSize(14);
                zMultiRenderer.setLabelsTextSize(14);
                zMultiRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                zMultiRenderer.setAxisTitleTextSize(14);
                zMultiRenderer.setChartTitleTextSize(14);
                zMultiRenderer.setLabelsTextSize(14);
                zMultiRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                zMultiRenderer.setAxisTitleTextSize(21);
                zMultiRenderer.setChartTitleTextSize(21);
                zMultiRenderer.setLabelsTextSize(21);
                zMultiRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                zMultiRenderer.setMargins(new int[]{20, 30, 25, 0});
                zMultiRenderer.setAxisTitleTextSize(30);
                zMultiRenderer.setChartTitleTextSize(30);
                zMultiRenderer.setLabelsTextSize(30);
                zMultiRenderer.setLegendTextSize(30);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                zMultiRenderer.setMargins(new int[]{20, 40, 40, 0});
                zMultiRenderer.setAxisTitleTextSize(36);
                zMultiRenderer.setChartTitleTextSize(36);
                zMultiRenderer.setLabelsTextSize(36);
                zMultiRenderer.setLegendTextSize(36);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                zMultiRenderer.setMargins(new int[]{20, 75, 75, 0});
                zMultiRenderer.setAxisTitleTextSize(55);
                zMultiRenderer.setChartTitleTextSize(55);
                zMultiRenderer.setLabelsTextSize(55);
                zMultiRenderer.setLegendTextSize(55);
                break;
            default:
                zMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                zMultiRenderer.setAxisTitleTextSize(30);
                zMultiRenderer.setChartTitleTextSize(30);
                zMultiRenderer.setLabelsTextSize(30);
                zMultiRenderer.setLegendTextSize(30);
                break;
        }

        if (this.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && this.getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            zMultiRenderer.setMargins(new int[]{20, 55, 75, 0});
            zMultiRenderer.setAxisTitleTextSize(55);
            zMultiRenderer.setChartTitleTextSize(55);
            zMultiRenderer.setLabelsTextSize(55);
            zMultiRenderer.setLegendTextSize(55);
        }

        zMultiRenderer.setFitLegend(true);
        zMultiRenderer.setApplyBackgroundColor(true);
        zMultiRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        zMultiRenderer.setShowGrid(true);
        zMultiRenderer.setClickEnabled(true);
        zMultiRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        zMultiRenderer.setAxesColor(Color.WHITE);
        zMultiRenderer.setPanEnabled(true, true);
        zMultiRenderer.setZoomEnabled(true, true);

        zMultiRenderer.setYLabelsAlign(Paint.Align.LEFT);
        final String title = getString(R.string.barometer) + (zDataset.getSeriesCount() + 1);
        XYSeries zDatasetSeries = new XYSeries(title);
        zLineRenderer.setColor(Color.rgb(33, 150, 243));
        zMultiRenderer.addSeriesRenderer(zLineRenderer);
        // Receives z readings. Index 0 of zDataset is what PollTask and onProgressUpdate read
        // back.
        zSeries = new XYSeries("z");
        zLineRenderer.setLineWidth(2);
        zDataset.addSeries(zSeries);
    }

    int recordState = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires navigation, text views, the sensor, the three buttons and
        // the x chart renderer. The chart views themselves are built later in onResume, through
        // getView().
        View v = inflater.inflate(R.layout.fragment_magnetometer_g_x_y_z, container, false);

        BottomNavigationView bottomNavigationView = v.findViewById(R.id.bottom_navigation);
        // Each tab replaces this fragment in R.id.fragment_frame. Returning false tells the
        // navigation view not to mark the tapped item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Fragment selectedFragment = null;
                        switch (item.getItemId()) {
                            case R.id.digital:
                                selectedFragment = new MagnetometerFragment2();
                                break;
                            case R.id.graph:
                                selectedFragment = new MagnetometerFragment3();
                                break;
                            // The AR compass tab is only tried on Android N (API 24) and above; on
                            // older versions the tap does nothing. If ARCore reports the device as
                            // supported, the AR compass fragment opens. Otherwise a snackbar says
                            // it was not detected.
                            case R.id.compass3d:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(getActivity());
                                    if (availability.isTransient()) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        }, 200);
                                    }
                                    if (availability.isSupported()) {
                                        selectedFragment = new ArCompassFragment();
                                    } else { // Unsupported or unknown.
                                        Snackbar.make(getView(), getString(R.string.arcore_not_detected), Snackbar.LENGTH_LONG).show();
                                    }
                                }
                                break;
                        }
                        if (selectedFragment != null) {
                            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, selectedFragment).commit();
                        }
                        return false;
                    }
                });

        xText = v.findViewById(R.id.x_values);
        yText = v.findViewById(R.id.y_values);
        zText = v.findViewById(R.id.z_values);
        maxRangeText = v.findViewById(R.id.max_range_textView);
        magnitudeText = v.findViewById(R.id.valueg);
        // The sensor lookup can return null on devices without a magnetic sensor. The feature
        // check below only warns the user; it does not stop the setup.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Restore preferences
        useWallClock = prefs.getBoolean("checkboxPrefLocal", false);
        boolean axisT = prefs.getBoolean("axisMT", true);
        boolean axisX = prefs.getBoolean("axisMX", true);
        boolean axisY = prefs.getBoolean("axisMY", true);
        boolean axisZ = prefs.getBoolean("axisMZ", true);

        // The dialog only informs; setup continues either way.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.magnetometer_not_detected));
            builder.setMessage(getString(R.string.no_magnetometer));
            builder.setPositiveButton("OK", null);
            builder.show();
        }
        xMultiRenderer.setExternalZoomEnabled(true); // zoom can be initialized from other charts

        final FloatingActionButton fab = v.findViewById(R.id.fab);
        final ImageButton pauseBtn = v.findViewById(R.id.bt_pause);
        final ImageButton restartButton = v.findViewById(R.id.restart_button);

        startTime = SystemClock.uptimeMillis();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        // Orientation preference: 1 locks landscape, and any other value, including the default 0,
        // locks portrait.
        orientationPref = settings.getInt("orientation", orientationPref);
        if (orientationPref == 1) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap advances recordState: the first tap starts a recording, the second
                // finishes it. loadPreferences runs on every tap, so the separator and time mode
                // match the current settings.
                recordState++;
                loadPreferences();
                // The working file always has the same name in app-private storage, and FileWriter
                // overwrites it for each new recording. Only the rename in the share dialog gives
                // it a lasting name.
                File f = new File(requireContext().getFilesDir(), "accelerometer_log.csv");

                if (recordState == 1) {
                    Calendar now = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH.mm.ss");
                    fileBaseName = dateFormat.format(now.getTime());
                    // The only whitespace in the pattern is the space between date and time, so
                    // the default name runs them together, as in the shape yyyy-MM-ddHH.mm.ss.
                    fileBaseName = fileBaseName.replaceAll("\\s+", "");
                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show();
                    // Elapsed time stamps are measured from here, so the first logged row is close
                    // to 0.000000.
                    startNanos = System.nanoTime();
                    try {
                        logWriter = new BufferedWriter(new FileWriter(f));
                        // Header row, for example time,Bx,By,Bz,BT with the comma separator. Data
                        // rows use the same column order.
                        logWriter.write("time" + separator + "Bx" + separator + "By"+ separator + "Bz" + separator + "BT" + "\n");
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // On failure the state returns to idle and the icon stays as it was, so
                        // the next tap starts over instead of trying to stop a recording that
                        // never opened.
                        recordState = 0;
                        return;
                    }
                    // The stop icon shows that the next tap ends the recording.
                    fab.setImageResource(R.drawable.ic_action_av_stop);
                }
                // Stopping: whatever is still in logBuffer, fewer than 100 samples' worth, is
                // written before the file is closed. Then the user names and shares the file.
                if (recordState == 2) {

                    Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();
                    // Captured before the flush below clears the buffer. It holds the list's text
                    // form of the unwritten tail, not the whole file, and becomes the text body of
                    // the share.
                    final String sharedText = logBuffer.toString();

                    try {
                        StringBuilder builder = new StringBuilder();
                        for (String entry : logBuffer) {
                            builder.append(entry);
                        }
                        logWriter.append(builder.toString());
                        logWriter.flush();
                        logWriter.close();
                        logBuffer.clear();
                        recordState = 0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }
                    //define string name entered for file
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    // Title for the Dialog
                    builder.setTitle(getString(R.string.file_name));

                    // EditText for entering the Filename
                    final EditText fileNameInput = new EditText(getActivity().getApplicationContext());
                    // Inputfield: White text & Single line input
                    fileNameInput.setTextColor(Color.WHITE);
                    fileNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Prefills the field with the timestamp name, so pressing OK without typing
                    // keeps it.
                    String defaultName = fileNameInput.getText().toString() + fileBaseName;
                    fileNameInput.setText("");
                    fileNameInput.append(defaultName);
                    builder.setView(fileNameInput);

                    // Define behaviour of the OK-Button
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        /*
                            On click action for the OK button
                         */
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ".csv" is always appended here, so typing data gives data.csv and
                            // typing data.csv gives data.csv.csv.
                            fileBaseName = fileNameInput.getText().toString() + ".csv";
                            SharedPreferences.Editor editor = settings.edit();
                            // The chosen name is stored under "fileName" in the default shared
                            // preferences.
                            editor.putString("fileName", fileBaseName);
                            editor.apply();
                            File to = new File(requireContext().getFilesDir(), fileBaseName);
                            // A failed rename is printed, and the share below then points at the
                            // working file instead.
                            File shared = to;
                            if (!f.renameTo(to)) {
                                System.out.println("File was not successfully renamed");
                                shared = f;
                            }
                            // The file is shared as a FileProvider content URI with a read grant,
                            // so the receiving app can open a file kept in private storage.
                            Uri contentUri = FileProvider.getUriForFile(getContext(), "com.example.physicstoolboxsuite.provider", shared);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileBaseName);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_file_using)));
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard that was forced open when the dialog appeared.
                            imm.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);

                        }


                    });
                    builder.show();
                    fileNameInput.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard up so the suggested name can be edited at once.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    fab.setImageResource(R.drawable.ic_action_add);
                    // Back to idle as soon as the dialog is shown. The dialog's OK handler runs
                    // later and works from fileBaseName and the working file.
                    recordState = 0;
                    logBuffer.clear();
                    // Stopping a recording also leaves pause mode, so logging and plotting are
                    // live for the next recording.
                    pauseState = 0;
                    return;
                }
            }
        });
        pauseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing stops logging, text updates, plotting and repainting wherever those
                // steps test pauseState. The sensor listener and the poller keep running.
                pauseState++;
                if (pauseState == 1) {
                    pauseBtn.setImageResource(R.drawable.play);
                    // Start of this pause. Its length is added to totalPaused on resume.
                    pauseStart = SystemClock.uptimeMillis();
                    if (recordState == 1)
                        Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG).show();
                }
                if (pauseState == 2) {
                    pauseBtn.setImageResource(R.drawable.pause);
                    pauseState = 0;
                    pauseEnd = SystemClock.uptimeMillis();
                    // Pause lengths add up in milliseconds. For example, pauses of 2,500 ms and
                    // 3,000 ms give totalPaused 5,500. totalPaused is subtracted from chartTime,
                    // in seconds, when plotting.
                    totalPaused = pauseEnd - pauseStart + totalPaused;
                    pauseStart = 0;
                    pauseEnd = 0;
                    if (recordState == 1)
                        Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG).show();
                }
            }
        });


        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveFragment();
            }
        });
        // Same density rules as the other three charts, applied to the x chart. Here the 480 to
        // 640 dpi case is handled inside the default branch.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                xMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                xMultiRenderer.setAxisTitleTextSize(14);
                xMultiRenderer.setChartTitleTextSize(14);
                xMultiRenderer.setLabelsTextSize(14);
                xMultiRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                xMultiRenderer.setMargins(new int[]{20, 30, 15, 0});
                xMultiRenderer.setAxisTitleTextSize(14);
                xMultiRenderer.setChartTitleTextSize(14);
                xMultiRenderer.setLabelsTextSize(14);
                xMultiRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                xMultiRenderer.setMargins(new int[]{20, 35, 25, 0});
                xMultiRenderer.setAxisTitleTextSize(21);
                xMultiRenderer.setChartTitleTextSize(21);
                xMultiRenderer.setLabelsTextSize(21);
                xMultiRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                xMultiRenderer.setMargins(new int[]{20, 30, 25, 0});
                xMultiRenderer.setAxisTitleTextSize(30);
                xMultiRenderer.setChartTitleTextSize(30);
                xMultiRenderer.setLabelsTextSize(30);
                xMultiRenderer.setLegendTextSize(30);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                xMultiRenderer.setMargins(new int[]{20, 45, 50, 0});
                xMultiRenderer.setAxisTitleTextSize(36);
                xMultiRenderer.setChartTitleTextSize(36);
                xMultiRenderer.setLabelsTextSize(36);
                xMultiRenderer.setLegendTextSize(36);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                xMultiRenderer.setMargins(new int[]{20, 65, 105, 0});
                xMultiRenderer.setAxisTitleTextSize(55);
                xMultiRenderer.setChartTitleTextSize(55);
                xMultiRenderer.setLabelsTextSize(55);
                xMultiRenderer.setLegendTextSize(55);
                break;
            default:
                xMultiRenderer.setMargins(new int[]{20, 35, 25, 0});
                xMultiRenderer.setAxisTitleTextSize(30);
                xMultiRenderer.setChartTitleTextSize(30);
                xMultiRenderer.setLabelsTextSize(30);
                xMultiRenderer.setLegendTextSize(30);
                if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH
                        && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
                    xMultiRenderer.setMargins(new int[]{20, 65, 105, 0});
                    xMultiRenderer.setAxisTitleTextSize(55);
                    xMultiRenderer.setChartTitleTextSize(55);
                    xMultiRenderer.setLabelsTextSize(55);
                    xMultiRenderer.setLegendTextSize(55);
                }
                break;
        }
        xMultiRenderer.setFitLegend(true);
        // Only the x chart gets a chart title; the y, z and total charts have none.
        xMultiRenderer.setChartTitle(getString(R.string.magnetic_vs_time));
        xMultiRenderer.setApplyBackgroundColor(true);
        xMultiRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        xMultiRenderer.setShowGrid(true);
        xMultiRenderer.setClickEnabled(true);
        xMultiRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        xMultiRenderer.setAxesColor(Color.WHITE);
        xMultiRenderer.setPanEnabled(true, true);
        xMultiRenderer.setZoomEnabled(true, true);

        xMultiRenderer.setYLabelsAlign(Paint.Align.LEFT);
        // onResume sets the y title again from the "gauss" preference, so this only matters for
        // what is shown before that runs.
        if (gaussMode) { // if Gauss units are used
            yMultiRenderer.setYTitle(getString(R.string.magnetic_gauss));
        }

        final String title = getString(R.string.title_activity_accelerometer) + (xDataset.getSeriesCount() + 1);
        XYSeries xDatasetSeries = new XYSeries(title);
        xRenderer.setColor(Color.rgb(211, 47, 47));
        xMultiRenderer.addSeriesRenderer(xRenderer);
        // Index 0 of xDataset, which onProgressUpdate and PollTask read as the x series.
        xSeries = new XYSeries("x");
        xDataset.addSeries(xSeries);
        accelSeries = xDatasetSeries;
        spareRenderer = new XYSeriesRenderer();
        // Each call adds one series and one renderer at index 0 of its own chart; the poller and
        // the update code read only that index.
        configureYChart();
        configureZChart();
        configureTotalChart();
        return v;
    }


    @Override
    public void onPause() {
        // The poller stops while the fragment is not in the foreground, so plotting halts. During
        // a recording the sensor listener stays registered, so rows keep going into the buffer and
        // the file.
        pollTask.cancel(true);
        if (recordState != 1)
            sensorManager.unregisterListener(this);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A listener or recording still open when the screen goes away is released here.
        sensorManager.unregisterListener(this);
        // Closing the BufferedWriter writes out what it holds before the file is released.
        if (recordState == 1 && logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // An earlier poller is cancelled before a new one starts. execute uses AsyncTask's serial
        // executor, so the new loop only begins after the cancelled one returns, and one loop at a
        // time advances chartTime.
        if (pollTask != null && pollTask.getStatus() != AsyncTask.Status.FINISHED)
            pollTask.cancel(true);
        pollTask = new PollTask();
        pollTask.execute(getActivity().getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        useWallClock = prefs.getBoolean("checkboxPrefLocal", false);
        fastestMode = prefs.getBoolean("fastest", false);
        gameMode = prefs.getBoolean("game", false);
        uiMode = prefs.getBoolean("ui", false);
        normalMode = prefs.getBoolean("normal", false);
        boolean axisT = prefs.getBoolean("axisMT", true);
        boolean axisX = prefs.getBoolean("axisMX", true);
        boolean axisY = prefs.getBoolean("axisMY", true);
        boolean axisZ = prefs.getBoolean("axisMZ", true);
        boolean lineSize1 = prefs.getBoolean("linesmall", false);
        boolean lineSize2 = prefs.getBoolean("linemedium", false);
        boolean lineSize3 = prefs.getBoolean("linelarge", false);
        // Keeps the screen awake or lets it sleep according to "screen_on".
        boolean screenStayOn = prefs.getBoolean("screen_on", false);
        if (screenStayOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        gaussMode = prefs.getBoolean("gauss", false);
        // The title is reset to field units on every resume, then replaced by gauss units when
        // that preference is on, so a change in settings takes effect on return.
        yMultiRenderer.setYTitle(getString(R.string.magnetic_field));
        if (gaussMode) {
            yMultiRenderer.setYTitle(getString(R.string.magnetic_gauss));
        }
        // Line width from the preferences
        xRenderer.setLineWidth(2);
        // The flags are applied in order after a default of 2, so the last true one wins; with
        // small and large both set, the width is 4.
        yRenderer.setLineWidth(2);
        zRenderer.setLineWidth(2);
        extraLineRenderer.setLineWidth(2);
        if (lineSize1) {
            xRenderer.setLineWidth(1);
            yRenderer.setLineWidth(1);
            zRenderer.setLineWidth(1);
            extraLineRenderer.setLineWidth(1);
        }
        if (lineSize2) {
            xRenderer.setLineWidth(2);
            yRenderer.setLineWidth(2);
            zRenderer.setLineWidth(2);
            extraLineRenderer.setLineWidth(2);
        }
        if (lineSize3) {
            xRenderer.setLineWidth(4);
            yRenderer.setLineWidth(4);
            zRenderer.setLineWidth(4);
            extraLineRenderer.setLineWidth(4);
        }
        // Chart views are created once per fragment instance. Later resumes reuse them, so they
        // are not added to their layouts twice.
        if (xChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.xchart);
            xChartView = ChartFactory.getLineChartView(getActivity(), xDataset, xMultiRenderer);
            xMultiRenderer.setClickEnabled(true);

            xChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press is consumed only when it lands on a plotted point.
                    SeriesSelection seriesSelection = xChartView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;
                }
            });
            xChartView.addZoomListener(new ZoomListener() {
                @Override
                public void zoomApplied(ZoomEvent zoomEvent) {
                    zoomEvent.isZoomIn();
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
            layout.addView(xChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }
        // Y chart
        if (yChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.ychart);
            yChartView = ChartFactory.getLineChartView(getActivity(), yDataset, yMultiRenderer);
            yMultiRenderer.setClickEnabled(true);

            yChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = yChartView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;
                }
            });
            yChartView.addZoomListener(new ZoomListener() {
                @Override
                public void zoomApplied(ZoomEvent zoomEvent) {
                    zoomEvent.isZoomIn();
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
            layout.addView(yChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }
        // Z chart
        if (zChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.zchart);
            zChartView = ChartFactory.getLineChartView(getActivity(), zDataset, zMultiRenderer);
            zMultiRenderer.setClickEnabled(true);

            zChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = zChartView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;
                }
            });
            zChartView.addZoomListener(new ZoomListener() {
                @Override
                public void zoomApplied(ZoomEvent zoomEvent) {
                    zoomEvent.isZoomIn();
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
            layout.addView(zChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        // Total chart
        if (totalChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.totalchart);
            totalChartView = ChartFactory.getLineChartView(getActivity(), totalDataset, totalMultiRenderer);
            totalMultiRenderer.setClickEnabled(true);

            totalChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = totalChartView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;
                }
            });
            totalChartView.addZoomListener(new ZoomListener() {
                @Override
                public void zoomApplied(ZoomEvent zoomEvent) {
                    zoomEvent.isZoomIn();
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
            layout.addView(totalChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        // Each rate flag that is set registers the listener at that rate. With none set, the
        // fastest rate is used. Sensor callbacks from this form of registerListener arrive on the
        // main thread, the same thread as onProgressUpdate.
        if (fastestMode || normalMode || uiMode || gameMode) {
            if (fastestMode)
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
            if (gameMode)
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
            if (uiMode)
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
            if (normalMode)
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);

        } else
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);

    }



    @Override
    public void onSensorChanged(SensorEvent event) {
        // The platform reports the field in microtesla. These fields are also read by
        // onProgressUpdate, which plots whatever reading is newest at each tick.
        xReading = event.values[0];
        yReading = event.values[1];
        zReading = event.values[2];
        String formattedBx = shortFormat.format(xReading);
        String formattedBy = shortFormat.format(yReading);
        String formattedBz = shortFormat.format(zReading);
        // 1 gauss equals 100 µT, so dividing by 100 converts units; for example, 30 µT becomes
        // 0.30 G. The text and the magnitude below then use gauss.
        if (gaussMode) {// convert to Gauss units
            xReading = xReading / 100;
            yReading = yReading / 100;
            zReading = zReading / 100;
            formattedBx = shortFormat.format(xReading);
            formattedBy = shortFormat.format(yReading);
            formattedBz = shortFormat.format(zReading);
        }
        // Field strength from the three components. For example, x 30, y 0 and z 40 give 50.00.
        magnitude = Math.sqrt(xReading * xReading + yReading * yReading + zReading * zReading);
        totalText = shortFormat.format(magnitude);
        // Only while recording and not paused. Elapsed seconds are (now − startNanos) / 1e9, so
        // 2,500,000,000 ns gives 2.500000. A row then reads 2.500000,30.00,0.00,40.00,50.00
        // followed by a newline, with the comma separator.
        if (recordState == 1 && pauseState == 0 && baseline >= 0) {
            if (!useWallClock) {
                // use the time elapsed since recording started
                double currentNanos = System.nanoTime();
                elapsedSeconds = (currentNanos - startNanos) / 1000000000;
                timeText = preciseFormat.format(elapsedSeconds);
                logBuffer.add(timeText + separator);
                logBuffer.add(formattedBx + separator);
                logBuffer.add(formattedBy + separator);
                logBuffer.add(formattedBz + separator);
                logBuffer.add(totalText + "\n");
                sampleCount++;
            }
        }
        // Same gate for wall-clock mode. useWallClock decides which of the two blocks adds the
        // row, so each sample gives exactly one row.
        if (recordState == 1 && pauseState == 0 && baseline >= 0) {

            if (useWallClock) {
                // use the Wall Clock timer
                SimpleDateFormat localTime = new SimpleDateFormat("HH:mm:ss:SSS");
                Date now = new Date();
                String wallTime = localTime.format(now);
                logBuffer.add(wallTime + separator);
                logBuffer.add(formattedBx + separator);
                logBuffer.add(formattedBy + separator);
                logBuffer.add(formattedBz + separator);
                logBuffer.add(totalText + "\n");
                sampleCount++;
            }
        }
        // The count rises by one per logged sample and is reset here, so every 100th sample writes
        // 500 buffered strings to the file. An IOException is printed, and the buffer is cleared
        // anyway.
        if (sampleCount == 100) { // save to file every 100 records
            StringBuilder builder = new StringBuilder();
            for (String entry : logBuffer) {
                builder.append(entry);
            }
            try {
                logWriter.append(builder.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            sampleCount = 0;
            logBuffer.clear();
        }
        // While paused, the text views keep the last reading shown before the pause.
        if (pauseState != 1) {
            xText.setText("x: " + formattedBx + " ");
            yText.setText("y: " + formattedBy + " ");
            zText.setText("z: " + formattedBz + "       ");
            magnitudeText.setText(" = " + totalText);
        }

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    /**
     * Background pacing loop for the charts. It runs until cancelled, and each pass hands off to
     * onProgressUpdate on the UI thread through publishProgress.
     */
    protected class PollTask extends AsyncTask<Context, Integer, String> {


        @Override
        protected String doInBackground(Context... params) {
            int i = 0;
            while (true) {
                try {
                    // 100 ms per pass matches the 0.1 s added to chartTime. Time spent in the rest
                    // of the pass is not counted, so chartTime can fall behind the real clock.
                    Thread.sleep(100);
                    synchronized (xDataset) {
                    // The bounds of all four charts are read under the lock before any of them is
                    // changed.
                    double xAxisMax = xMultiRenderer.getXAxisMax();
                    double xAxisMin = xMultiRenderer.getXAxisMin();
                    double yAxisMax = yMultiRenderer.getXAxisMax();
                    double yAxisMin = yMultiRenderer.getXAxisMin();
                    double zAxisMax = zMultiRenderer.getXAxisMax();
                    double zAxisMin = zMultiRenderer.getXAxisMin();
                    double totalAxisMax = totalMultiRenderer.getXAxisMax();
                    double totalAxisMin = totalMultiRenderer.getXAxisMin();
                    chartTime += 0.1;

                    // cancel(true) interrupts the sleep. The InterruptedException is caught below,
                    // the loop goes around once more, and this check then ends it.
                    if (isCancelled())
                        return "COMPLETE!";
                    // Unless paused, scroll each chart to the newest sample keeping the x chart's visible width
                    if ((xAxisMax != Double.MAX_VALUE && xAxisMax != -Double.MAX_VALUE)
                            || (xAxisMin != Double.MAX_VALUE && xAxisMin != -Double.MAX_VALUE)) {
                        xMultiRenderer.getYAxisMax();
                        XYSeries series = xDataset.getSeriesAt(0);
                        double maxX = series.getMaxX();
                        // The window keeps the x chart's current width. For example, an axis from
                        // 10 to 31 (width 21) with the newest point at 45 gives 24 to 45.
                        double minX = maxX - Math.abs(xAxisMax - xAxisMin);
                        // While paused, the user may pan back through the data. While live, x
                        // panning is off and the axis is pinned to the newest data.
                        if (pauseState == 1) {
                            xMultiRenderer.setPanEnabled(true, true);
                        } else {
                            xMultiRenderer.setPanEnabled(false, true);
                            xMultiRenderer.setXAxisMax(maxX);
                            xMultiRenderer.setXAxisMin(minX);
                        }
                    }

                    if ((yAxisMax != Double.MAX_VALUE && yAxisMax != -Double.MAX_VALUE)
                            || (yAxisMin != Double.MAX_VALUE && yAxisMin != -Double.MAX_VALUE)) {
                        yMultiRenderer.getYAxisMax();
                        XYSeries series = yDataset.getSeriesAt(0);
                        double maxX = series.getMaxX();
                        // The y, z and total charts take their width from the x chart's bounds, so
                        // all four show the same time span.
                        double minX = maxX - Math.abs(xAxisMax - xAxisMin);
                        if (pauseState == 1) {
                            yMultiRenderer.setPanEnabled(true, true);
                            // While paused, this chart zooms only along x; while live, it zooms on
                            // both axes.
                            yMultiRenderer.setZoomEnabled(true, false);
                        } else {
                            yMultiRenderer.setPanEnabled(false, true);
                            yMultiRenderer.setZoomEnabled(true, true);
                            yMultiRenderer.setXAxisMax(maxX);
                            yMultiRenderer.setXAxisMin(minX);
                        }
                    }
                    if ((zAxisMax != Double.MAX_VALUE && zAxisMax != -Double.MAX_VALUE)
                            || (zAxisMin != Double.MAX_VALUE && zAxisMin != -Double.MAX_VALUE)) {
                        zMultiRenderer.getYAxisMax();
                        XYSeries series = zDataset.getSeriesAt(0);
                        double maxX = series.getMaxX();
                        double minX = maxX - Math.abs(xAxisMax - xAxisMin);
                        if (pauseState == 1) {
                            zMultiRenderer.setPanEnabled(true, true);
                            zMultiRenderer.setZoomEnabled(true, false);
                        } else {
                            zMultiRenderer.setPanEnabled(false, true);
                            zMultiRenderer.setZoomEnabled(true, true);
                            zMultiRenderer.setXAxisMax(maxX);
                            zMultiRenderer.setXAxisMin(minX);
                        }
                    }

                    if ((totalAxisMax != Double.MAX_VALUE && totalAxisMax != -Double.MAX_VALUE)
                            || (totalAxisMin != Double.MAX_VALUE && totalAxisMin != -Double.MAX_VALUE)) {
                        totalMultiRenderer.getYAxisMax();
                        XYSeries series = totalDataset.getSeriesAt(0);
                        double maxX = series.getMaxX();
                        double minX = maxX - Math.abs(xAxisMax - xAxisMin);
                        if (pauseState == 1) {
                            totalMultiRenderer.setPanEnabled(true, true);
                            totalMultiRenderer.setZoomEnabled(true, false);
                        } else {
                            totalMultiRenderer.setPanEnabled(false, true);
                            totalMultiRenderer.setZoomEnabled(true, true);
                            totalMultiRenderer.setXAxisMax(maxX);
                            totalMultiRenderer.setXAxisMin(minX);
                        }
                    }
                    }
                    // The argument is a pass counter; onProgressUpdate does not use it.
                    publishProgress(i++);
                } catch (Exception e) {
                    // Any error in a pass, including the interrupt from cancel, is printed, and
                    // the loop continues.
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Takes the same lock as the background loop, so point additions and axis changes do
            // not interleave.
            synchronized (xDataset) {
            // Points are added only while not paused, and only when the magnitude is above 0.2.
            // Readings at or below 0.2 are never plotted. Subtracting totalPaused, in
            // seconds, closes the time gap left by pauses. For example, chartTime 30.0 with 5.5 s
            // paused plots at x=24.5.
            if (pauseState != 1) {
                if (magnitude > .2) {
                    // The x position comes from chartTime, not from the sensor event's time, so
                    // each point is the most recent reading at the poller's tick.
                    xSeries.add(chartTime - totalPaused / 1000.0, xReading);
                    ySeries.add(chartTime - totalPaused / 1000.0, yReading);
                    zSeries.add(chartTime - totalPaused / 1000.0, zReading);
                    totalSeries.add(chartTime - totalPaused / 1000.0, magnitude);
                }
            }
            double maxX = 0;
            double windowMin = 0;
            maxX = xSeries.getMaxX();
            maxX = xDataset.getSeriesAt(0).getMaxX();
            // A fixed 21-second window is used while the data is short. When maxX is below 24, the
            // axis is set to maxX−21 through maxX; for example, maxX 10 gives −11 to 10. From 24
            // on, this block is skipped and PollTask's scrolling keeps the width.
            windowMin = maxX - 21;
            if (windowMin < 3) {
                xMultiRenderer.setXAxisMin(windowMin);
                xMultiRenderer.setXAxisMax(maxX);
            }

            XYSeries yDataSeries = yDataset.getSeriesAt(0);
            // Tests the y series' own newest time but applies the window computed from the x
            // series.
            if (yDataSeries.getMaxX() - 21 < 3) {
                yMultiRenderer.setXAxisMin(windowMin);
                yMultiRenderer.setXAxisMax(maxX);
            }

            XYSeries zDataSeries = zDataset.getSeriesAt(0);
            if (zDataSeries.getMaxX() - 21 < 3) {
                zMultiRenderer.setXAxisMin(windowMin);
                zMultiRenderer.setXAxisMax(maxX);
            }

            XYSeries totalDataSeries = totalDataset.getSeriesAt(0);
            totalDataSeries.getMaxX();
            // The magnitude chart gets this window on every update, without the length test used
            // for the other charts.
            totalMultiRenderer.setXAxisMin(windowMin);
            totalMultiRenderer.setXAxisMax(maxX);
            }

            // Repaints are skipped while paused, so the charts freeze on screen until resume.
            if (xChartView != null) {
                if (pauseState != 1)
                    xChartView.repaint();
            }

            if (yChartView != null) {
                if (pauseState != 1)
                    yChartView.repaint();
            }

            if (zChartView != null) {
                if (pauseState != 1)
                    zChartView.repaint();
            }

            if (totalChartView != null) {
                if (pauseState != 1)
                    totalChartView.repaint();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
