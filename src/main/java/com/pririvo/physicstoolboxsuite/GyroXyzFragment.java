/*
 * Shows live gyroscope readings for three axes, as numbers and as three scrolling line charts, and
 * can record them to a CSV file that is then renamed and shared. onSensorChanged stores the latest
 * x, y and z values in shared fields. appendSample turns those values into on-screen text and,
 * while recording, into buffered CSV rows that are written 100 at a time. A ChartUpdateTask
 * started in onResume ticks every 100 ms, adds one point per chart from the same fields and
 * scrolls the visible time window. The record, pause and restart buttons drive the recordingState
 * and pauseState counters, which appendSample and the chart task both read. onCreateView must run
 * before onResume, because it builds the series that the chart views and the task use.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.ActionBar;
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
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

/**
 * The fragment is its own SensorEventListener, so this same instance is registered and
 * unregistered with the SensorManager in onResume, onPause and switchToGraph.
 */
public class GyroXyzFragment extends Fragment implements SensorEventListener {

    private XYSeries angularSeries;
    /**
     * When true, recorded rows carry the time of day instead of seconds since recording started.
     * It is read from the checkboxPrefLocal preference in onCreateView, loadPreferences and
     * onResume.
     */
    boolean saveLocally;
    /**
     * Selects the 1000 µs registration plus a poll thread that calls appendSample once a second.
     * While it is set, onSensorChanged only stores values and does not call appendSample itself.
     */
    private boolean normalMode;

    private PowerManager.WakeLock wakeLock;
    private XYSeriesRenderer spareRenderer;
    private boolean useComma;
    private boolean gameMode;
    private boolean uiMode;
    TextView yValueText;
    TextView zValueText;
    private boolean fastestMode;
    private XYSeries zSeries;
    private GraphicalView zChartView;

    TextView xValueText;
    private GraphicalView xChartView;
    private XYSeries ySeries;
    private GraphicalView yChartView;

    /**
     * 0 while the display runs and 1 while paused. The pause handler briefly raises it to 2 on the
     * second press and then resets it to 0. appendSample and the chart task both skip their work
     * when it is 1.
     */
    public int pauseState = 0;
    Boolean graphVisible = true;
    Thread pollThread;
    String timeText;
    private XYSeries xSeries;
    Boolean xVisible = true;
    Boolean yVisible = true;
    Boolean zVisible = true;
    /**
     * Chart clock in seconds, advanced by 0.1 on every ChartUpdateTask tick whether or not the
     * display is paused. It counts ticks rather than measuring time.
     */
    double elapsedTime;
    private SensorManager sensorManager;
    boolean enabled = true;
    /**
     * Built with the default locale, so its decimal mark follows the device settings;
     * loadPreferences picks the CSV separator to match.
     */
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    /**
     * Formats elapsed recording seconds with six decimals, which is microsecond resolution.
     */
    DecimalFormat preciseFormat = new DecimalFormat("0.000000");
    XYSeriesRenderer yRenderer = new XYSeriesRenderer();
    XYSeriesRenderer zRenderer = new XYSeriesRenderer();
    String initialValue = "2";
    double startMillis = 0;
    /**
     * Holds System.nanoTime() from the moment recording starts; appendSample subtracts it to
     * produce the time column.
     */
    double startNanos = 0;

    /**
     * appendSample adds rows only while this is not negative; it starts at 0.
     */
    double sensorOffset;
    double elapsedSeconds = 0;
    char decimalSeparator;
    double timeOffset = 0;
    String commaPattern = "(\\d+),(\\d+)";
    SimpleDateFormat timeFormat = new java.text.SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * CSV field separator. loadPreferences switches it to a semicolon when the locale uses a comma
     * as its decimal mark.
     */
    String separator = ",";
    double lastRead = 0;
    DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");
    File externalDir = Environment.getExternalStorageDirectory();
    /**
     * Counts rows added to buffer since the last write to logWriter; appendSample writes the
     * buffer out and resets this counter when it reaches 100.
     */
    private int rowCount = 0;
    private String fileName = "";

    private int sampleCount = 0;
    Boolean stopped = false;
    /**
     * 0 while idle and 1 while recording. The record button raises it to 2 for a single click, and
     * the stop branch sets it back to 0. appendSample, onPause, onStop and switchToGraph all test
     * for 1.
     */
    int recordingState = 0;
    /**
     * Opened on the app's files directory when recording starts, and closed on stop or in
     * switchToGraph. Between those points it is written only in 100-row batches.
     */
    private BufferedWriter logWriter;
    /**
     * A new task is created on each onResume and cancelled in onPause and switchToGraph.
     */
    protected ChartUpdateTask chartTask;
    InputMethodManager inputMethodManager;

    private double sumX;
    private double sumY;
    private double sumZ;
    int sessionId = 0;
    XYSeriesRenderer xRenderer = new XYSeriesRenderer();

    /**
     * Latest reading per axis. onSensorChanged writes these values, and both appendSample and the
     * chart task's progress step read them. Each chart point therefore uses whatever value is
     * current at that tick.
     */
    private float gyroX = 0F;
    private float gyroY = 0F;
    private float gyroZ = 0F;
    TextView maxRangeText;
    Sensor gyroscope;
    private XYMultipleSeriesDataset xDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer xChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesDataset yDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer yChartRenderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesDataset zDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer zChartRenderer = new XYMultipleSeriesRenderer();
    XYSeriesRenderer spareRendererA = new XYSeriesRenderer();
    XYSeriesRenderer spareRendererB = new XYSeriesRenderer();
    long startUptime;
    /**
     * CSV text not yet written to the file, stored as four strings per row (time, x, y, z), with
     * the last string ending in a newline.
     */
    ArrayList<String> buffer = new ArrayList<>();
    /**
     * Wall-clock milliseconds at which the current pause began; it is 0 when not paused.
     */
    long pauseStart = 0;
    long pauseEnd = 0;
    /**
     * Sum of all completed pauses, in milliseconds. It is only ever added to, and is subtracted
     * (as seconds) from elapsedTime whenever chart points are added.
     */
    long totalPaused = 0;


    long resumeOffset = 0;

    /**
     * Reads recording options into fields before a recording starts or stops. The separator
     * follows the locale's decimal mark: with a comma mark, a value such as 0,25 would split a
     * comma-separated row, so a semicolon is used. With a dot mark the separator is a comma, and
     * any other mark keeps the previous separator. Each mode flag defaults to false, and the comma
     * option defaults to true.
     */
    private void loadPreferences() {

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

            DecimalFormatSymbols sym = new DecimalFormatSymbols();
            decimalSeparator = sym.getDecimalSeparator();
            if (decimalSeparator == ',') {
                separator = ";";
            }
            if (decimalSeparator == '.'){
                separator = ",";
            }

        useComma = true;
        useComma = preferences.getBoolean("comma", useComma);

        saveLocally = false;
        saveLocally = preferences.getBoolean("checkboxPrefLocal", saveLocally);
        fastestMode = false;
        fastestMode = preferences.getBoolean("fastest", fastestMode);
        gameMode = false;
        gameMode = preferences.getBoolean("game", gameMode);
        uiMode = false;
        uiMode = preferences.getBoolean("ui", uiMode);
        normalMode = false;
        normalMode = preferences.getBoolean("normal", normalMode);


    }

    /**
     * Leaves this screen for GyroscopeFragment. The chart task and the sensor listener are stopped
     * first, so nothing keeps feeding this fragment's series after it is replaced. Unlike the
     * bottom navigation path, this replacement is not added to the back stack.
     */
    private void switchToGraph() {

        chartTask.cancel(true);
        sensorManager.unregisterListener(this);
        // Only a running recording has pending rows. The rows still in buffer are appended and the
        // file closed, so it keeps every row up to this point. In this path the file is neither
        // renamed nor shared.
        if (recordingState == 1 && logWriter != null) {
            try {
                for (String part : buffer) {
                    logWriter.append(part);
                }
                logWriter.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
        }
        // replace this view with the gyroscope graph fragment
        GyroscopeFragment selectedTabFragment = new GyroscopeFragment();
        FragmentManager fragManager = getFragmentManager();
        fragManager.beginTransaction().replace(R.id.fragment_frame, selectedTabFragment).commit();

    }

    /**
     * Called once per sensor event, or once a second from pollThread in normal mode. It formats
     * the current three values to two decimals and adds one CSV row while recording and not
     * paused. It writes the buffer out once 100 rows have gathered, and refreshes the three text
     * views unless paused.
     */
    private void appendSample() {
        String xValuesString = twoDecimalFormat.format(gyroX);
        String yValuesString = twoDecimalFormat.format(gyroY);
        String zValuesString = twoDecimalFormat.format(gyroZ);

        // Default time column: seconds since startNanos. For example, a reading 2 500 000 000 ns
        // after the start becomes 2.5 s and is written as 2.500000.
        if(recordingState ==1 & pauseState == 0 & sensorOffset >= 0 && !saveLocally){
            long currentNanos = System.nanoTime();
            elapsedSeconds = (currentNanos - startNanos) / 1000000000.0;
            timeText = preciseFormat.format(elapsedSeconds);
            buffer.add(timeText + separator);
            buffer.add(xValuesString + separator);
            buffer.add(yValuesString + separator);
            buffer.add(zValuesString + "\n");
            rowCount++;
        }
        // With saveLocally set, the time column is the time of day, with a colon before the
        // milliseconds. The two branches exclude each other, so each call adds at most one row.
        if(recordingState ==1 & pauseState == 0 && sensorOffset >= 0 & saveLocally){

            SimpleDateFormat timeCsv = new java.text.SimpleDateFormat("HH:mm:ss:SSS");
            Date now = new Date();
            String timeText = timeCsv.format(now);
            buffer.add(timeText + separator);
            buffer.add(xValuesString + separator);
            buffer.add(yValuesString + separator);
            buffer.add(zValuesString + "\n");
            rowCount++;
        }
        // The file is written once per 100 rows rather than once per sample. Rows gathered after
        // the last batch stay in buffer until the stop button or switchToGraph writes them out.
        if (rowCount == 100) {
            StringBuilder data = new StringBuilder();
            for (String part : buffer) {
                data.append(part);
            }
            // Add the read strings to the stringBuilder object to simplify writing to file
            try {
                logWriter.append(data.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            rowCount = 0;
            buffer.clear();
        }

        // The text views are not updated while paused, so the numbers freeze together with the
        // charts.
        if(pauseState !=1) {
            xValueText.setText("x: " + xValuesString + " ");
            yValueText.setText("y: " + yValuesString + " ");
            zValueText.setText("z: " + zValuesString + " ");

        }
    }
    /**
     * Configures the y chart renderer and gives yDataset a single series named y, drawn with
     * yRenderer. It runs from onCreateView before any chart view exists; onResume later binds
     * yDataset and yChartRenderer to a view. Text sizes and the four margin values follow the
     * screen density bucket.
     */
    public void setupYChart() {
        int dpi = getResources().getDisplayMetrics().densityDpi;

        switch (dpi) {
            case DisplayMetrics.DENSITY_HIGH:
                yChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                yChartRenderer.setAxisTitleTextSize(21);
                yChartRenderer.setChartTitleTextSize(21);
                yChartRenderer.setLabelsTextSize(21);
                yChartRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_LOW:
                yChartRenderer.setMargins(new int[]{20, 30, 15, 0});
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
            case DisplayMetrics.DENSITY_XHIGH:
                yChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                yChartRenderer.setAxisTitleTextSize(30);
                yChartRenderer.setChartTitleTextSize(30);
                yChartRenderer.setLabelsTextSize(30);
                yChartRenderer.setLegendTextSize(30);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                yChartRenderer.setMargins(new int[]{20, 40, 40, 0});
                yChartRenderer.setAxisTitleTextSize(40);
                yChartRenderer.setChartTitleTextSize(40);
                yChartRenderer.setLabelsTextSize(40);
                yChartRenderer.setLegendTextSize(40);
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
                yChartRenderer.setAxisTitleTextSize(30);
                yChartRenderer.setChartTitleTextSize(30);
                yChartRenderer.setLabelsTextSize(30);
                yChartRenderer.setLegendTextSize(30);
                break;
        }
        // The switch above only matches exact bucket values. A density between XXHIGH (480) and
        // XXXHIGH (640), such as 560, falls to default, and this block then gives it the larger
        // text sizes.
        int currentDpi = getResources().getDisplayMetrics().densityDpi;
        if (currentDpi > DisplayMetrics.DENSITY_XXHIGH && currentDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            yChartRenderer.setMargins(new int[]{20, 75, 75, 0});
            yChartRenderer.setAxisTitleTextSize(55);
            yChartRenderer.setChartTitleTextSize(55);
            yChartRenderer.setLabelsTextSize(55);
            yChartRenderer.setLegendTextSize(55);
        }

        yChartRenderer.setFitLegend(true);
        yChartRenderer.setApplyBackgroundColor(true);
        yChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        // Of the three charts, only this one sets a y-axis title; only the z chart sets an x-axis
        // title.
        yChartRenderer.setYTitle(getString(R.string.angular_rad));
        yChartRenderer.setShowGrid(true);
        yChartRenderer.setClickEnabled(true);
        yChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        yChartRenderer.setAxesColor(Color.WHITE);
        yChartRenderer.setPanEnabled(true, true);
        yChartRenderer.setZoomEnabled(true, true);
        yChartRenderer.setYLabelsAlign(Paint.Align.LEFT);


        String renameStringBarometer = getString(R.string.barometer);
        int counter = yDataset.getSeriesCount() + 1;
        String seriesTitle3 = renameStringBarometer + counter;
        XYSeries barometerSeries = new XYSeries(seriesTitle3);
        yRenderer.setColor(Color.rgb(76, 175, 80));
        // Clearing the renderers and the dataset before adding one of each keeps exactly one
        // series at index 0, paired with renderer 0. ChartUpdateTask reads that series through
        // getSeriesAt(0), and calling this method again does not stack extra series.
        yChartRenderer.removeAllRenderers();
        yChartRenderer.addSeriesRenderer(yRenderer);
        ySeries = new XYSeries("y");
        yRenderer.setLineWidth(2.0f);
        yDataset.clear();
        yDataset.addSeries(ySeries);

    }
    /**
     * Sets up the z chart the same way as setupYChart, with its own colour and margins. It adds a
     * time title on the x axis instead of a y-axis title.
     */
    public void setupZChart() {

        int dpi = getResources().getDisplayMetrics().densityDpi;

        switch (dpi) {
            case DisplayMetrics.DENSITY_HIGH:
                zChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                zChartRenderer.setAxisTitleTextSize(21);
                zChartRenderer.setChartTitleTextSize(21);
                zChartRenderer.setLabelsTextSize(21);
                zChartRenderer.setLegendTextSize(21);
                break;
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
            case DisplayMetrics.DENSITY_XHIGH:
                zChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                zChartRenderer.setAxisTitleTextSize(30);
                zChartRenderer.setChartTitleTextSize(30);
                zChartRenderer.setLabelsTextSize(30);
                zChartRenderer.setLegendTextSize(30);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                zChartRenderer.setMargins(new int[]{20, 40, 40, 0});
                zChartRenderer.setAxisTitleTextSize(40);
                zChartRenderer.setChartTitleTextSize(40);
                zChartRenderer.setLabelsTextSize(40);
                zChartRenderer.setLegendTextSize(40);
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
                zChartRenderer.setAxisTitleTextSize(30);
                zChartRenderer.setChartTitleTextSize(30);
                zChartRenderer.setLabelsTextSize(30);
                zChartRenderer.setLegendTextSize(30);
                break;
        }
        int currentDpi = getResources().getDisplayMetrics().densityDpi;
        if (currentDpi > DisplayMetrics.DENSITY_XXHIGH && currentDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            zChartRenderer.setMargins(new int[]{20, 55, 75, 0});
            zChartRenderer.setAxisTitleTextSize(55);
            zChartRenderer.setChartTitleTextSize(55);
            zChartRenderer.setLabelsTextSize(55);
            zChartRenderer.setLegendTextSize(55);
        }

        zChartRenderer.setFitLegend(true);
        zChartRenderer.setApplyBackgroundColor(true);
        zChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        // This is the only chart of the three with an x-axis title.
        zChartRenderer.setXTitle(getString(R.string.time));
        zChartRenderer.setShowGrid(true);
        zChartRenderer.setClickEnabled(true);
        zChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        zChartRenderer.setAxesColor(Color.WHITE);
        zChartRenderer.setPanEnabled(true, true);
        zChartRenderer.setZoomEnabled(true, true);
        zChartRenderer.setYLabelsAlign(Paint.Align.LEFT);



        String renameStringBarometer = getString(R.string.barometer);
        int counter = 1 + zDataset.getSeriesCount();
        String seriesTitle2 = renameStringBarometer + counter;

        XYSeries barometerSeries = new XYSeries(seriesTitle2);
        zRenderer.setColor(Color.rgb(33, 150, 243));
        zChartRenderer.removeAllRenderers();
        zChartRenderer.addSeriesRenderer(zRenderer);
        zSeries = new XYSeries("z");
        zRenderer.setLineWidth(2.0f);
        zDataset.clear();
        zDataset.addSeries(zSeries);

    }

    /**
     * Builds the view and wires the record, pause, restart and navigation controls. It then
     * configures the x chart renderer and calls setupYChart and setupZChart, so all three datasets
     * hold their series before onResume creates the chart views and starts ChartUpdateTask. No
     * sensor is registered here; registration happens in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view =
                inflater.inflate(R.layout.fragment_gyro_x_y_z, container, false);

        BottomNavigationView navigation = view.findViewById(R.id.bottom_navigation);
        // Returning false leaves the graph item unselected in the bar. The replacement is put on
        // the back stack, so Back returns to this screen.
        navigation.setOnNavigationItemSelectedListener(

                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        FragmentTransaction transaction = null;
                        switch (item.getItemId()) {
                            case R.id.graph:
                                GyroscopeFragment fragment = new GyroscopeFragment();
                                FragmentManager manager = getActivity().getSupportFragmentManager();
                                transaction = manager.beginTransaction();
                                transaction.replace(R.id.fragment_frame, fragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                                break;
                }

                        return false;


                    }
                });


        xValueText = view.findViewById(R.id.x_values);
        yValueText = view.findViewById(R.id.y_values);
        zValueText = view.findViewById(R.id.z_values);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // Prepare maximum range string
        float maxRange = gyroscope != null ? gyroscope.getMaximumRange() : 0F;
        // With no gyroscope sensor the value falls back to 0, which is shown as 0.00.
        String formattedMaxRange = twoDecimalFormat.format(maxRange);
        maxRangeText = view.findViewById(R.id.max_range_textView);
        maxRangeText.setTextColor(Color.WHITE);
        maxRangeText.setText(getString(R.string.maximum_range) + formattedMaxRange);
        final PackageManager packageManager = getActivity().getPackageManager();

        // This only warns the user. The screen still builds, and the OK button just closes the
        // dialog.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
            androidx.appcompat.app.AlertDialog.Builder alertDialog =
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            alertDialog.setTitle(getString(R.string.gyroscope_not_detected));
            alertDialog.setMessage(getString(R.string.device_no_gyroscope));
            alertDialog.setPositiveButton("OK", null);
            alertDialog.show();

        }
        startMillis = System.currentTimeMillis();
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        saveLocally = shared.getBoolean("checkboxPrefLocal", false);
        Boolean updatedAxisGX = shared.getBoolean("axisGX", true);
        Boolean updatedAxisGY = shared.getBoolean("axisGY", true);
        Boolean updatedAxisGZ = shared.getBoolean("axisGZ", true);


        xChartRenderer.setExternalZoomEnabled(true);

        final FloatingActionButton fab =
                view.findViewById(R.id.fab);
        final ImageButton pauseButton =
                view.findViewById(R.id.bt_pause);

        final ImageButton restartButton =
                view.findViewById(R.id.restart_button);

        startUptime = SystemClock.uptimeMillis();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        fab.post(new Runnable() {
            public void run() {
                fab.requestLayout();
            }
        });

        // Start/stop toggle. Each press raises recordingState, so a value of 1 starts a recording
        // and 2 stops it. The stop branch sets it back to 0, so the next press starts a new
        // recording.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordingState++;

                // Runs on both presses. On the first press it sets the separator used for the
                // header and for every row of this recording.
                loadPreferences();

                // The working file always has the same name in the app's files directory. It is
                // overwritten each time a recording starts and renamed only after the user
                // confirms a name.
                File file = new File(requireContext().getFilesDir(), "accelerometer_log.csv");

                if (recordingState == 1) {

                    Calendar nowCalendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    // Default name offered in the stop dialog: the start date and time with all
                    // whitespace removed.
                    fileName = simpleDateFormat.format(nowCalendar.getTime());
                    fileName = fileName.replaceAll("\\s+", "");

                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show();
                    // Zero point for the elapsed-seconds time column.
                    startNanos = System.nanoTime();
                    try {
                        // FileWriter without append mode truncates any earlier content, and the
                        // header uses the separator chosen by loadPreferences.
                        logWriter = new BufferedWriter(
                                new FileWriter(file));

                        logWriter.write("time" + separator + "wx" + separator + "wy" + separator + "wz" + "\n");
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }

                    fab.setImageResource(R.drawable.ic_action_av_stop);
                }
                // Stop: the pending rows are written and the file is closed before the dialog
                // opens, so the file is complete by the time it is renamed.
                if (recordingState == 2) {
                    Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();
                    // Captured before the buffer is cleared. It holds the list text of the rows
                    // gathered since the last 100-row write and becomes the text body of the share
                    // intent.
                    final String sharedText = buffer.toString();



                    try {

                        StringBuilder data = new StringBuilder();
                        for (String part : buffer) {
                            data.append(part);
                        }
                        logWriter.append(data.toString());
                        logWriter.flush();
                        logWriter.close();
                        buffer.clear();
                        recordingState = 0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(getString(R.string.file_name));
                    // Set an EditText view to get user input
                    final EditText input = new EditText(getActivity().getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The EditText is new and empty at this point, so the prefilled text is just
                    // the timestamp name.
                    String fileNameWithExtension = input.getText().toString() + fileName;
                    input.setText("");
                    input.append(fileNameWithExtension);
                    alert.setView(input);
                    final File finalFile = file;
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {


                        public void onClick(DialogInterface dialog, int whichButton) {
                            // .csv is appended to whatever the user typed, and the resulting name
                            // is also stored under fileName in the default preferences.
                            fileName = input.getText().toString() + ".csv";

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("fileName", fileName);
                            editor.apply();
                            File to = new File(requireContext().getFilesDir(), fileName); // new name of the log file
                            // If the rename fails, nothing is shared and the log keeps its fixed
                            // working name, so the next recording overwrites it.
                            if (!finalFile.renameTo(to)) return;

                            // The file is shared as a content URI with a read grant rather than as
                            // a plain file path.
                            Uri fileLocation = FileProvider.getUriForFile(
                                    getContext(),
                                    "com.example.physicstoolboxsuite.provider",
                                    to);


                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            emailIntent.putExtra(Intent.EXTRA_STREAM, fileLocation);

                            startActivity(Intent.createChooser(emailIntent, getString(R.string.share_file_using)));

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                        }
                    });

                    alert.show();

                    // Forces the keyboard open so the name can be edited at once; the OK handler
                    // hides it again.
                    input.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    fab.setImageResource(R.drawable.ic_action_add);
                    // The state is reset here whether or not the write above succeeded.
                    recordingState = 0;
                    buffer.clear();
                    // A stop made while paused is resumed through the pause handler itself. That
                    // handler adds the paused span to totalPaused and restores the pause icon, and
                    // pauseState ends at 0 either way.
                    if (pauseState == 1) pauseButton.performClick();
                    pauseState = 0;

                }

            }

        });

        // Toggles between pause and run. On the second press the pause length is added up: paused
        // at 10 000 ms and resumed at 13 500 ms adds 3 500 to totalPaused, which shifts later
        // chart points back by 3.5 s. During a pause, recording rows and text updates stop, but
        // the sensor stays registered.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                pauseState++;
                if (pauseState == 1) {
                    pauseButton.setImageResource(R.drawable.play);
                    pauseStart = System.currentTimeMillis();
                    if (recordingState == 1) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.recording_paused, Toast.LENGTH_SHORT).show();
                    }

                }
                if (pauseState == 2) {
                    pauseButton.setImageResource(R.drawable.pause);
                    pauseState = 0;
                    pauseEnd = System.currentTimeMillis();
                    totalPaused = pauseEnd - pauseStart + totalPaused;
                    pauseStart = 0;
                    pauseEnd = 0;
                    if (recordingState == 1) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.recording_resumed, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });


        // The restart button leaves for GyroscopeFragment rather than resetting this screen.
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToGraph();
            }
        });


        // The x chart renderer is configured inline here with the same density scheme as
        // setupYChart, plus the chart title, which only this chart carries.
        int dpi = getResources().getDisplayMetrics().densityDpi;

        switch (dpi) {
            case DisplayMetrics.DENSITY_HIGH:
                xChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                xChartRenderer.setAxisTitleTextSize(21);
                xChartRenderer.setChartTitleTextSize(21);
                xChartRenderer.setLabelsTextSize(21);
                xChartRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_LOW:
                xChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                xChartRenderer.setAxisTitleTextSize(14);
                xChartRenderer.setChartTitleTextSize(14);
                xChartRenderer.setLabelsTextSize(14);
                xChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                xChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                xChartRenderer.setAxisTitleTextSize(14);
                xChartRenderer.setChartTitleTextSize(14);
                xChartRenderer.setLabelsTextSize(14);
                xChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                xChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                xChartRenderer.setAxisTitleTextSize(30);
                xChartRenderer.setChartTitleTextSize(30);
                xChartRenderer.setLabelsTextSize(30);
                xChartRenderer.setLegendTextSize(30);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                xChartRenderer.setMargins(new int[]{20, 45, 50, 0});
                xChartRenderer.setAxisTitleTextSize(40);
                xChartRenderer.setChartTitleTextSize(40);
                xChartRenderer.setLabelsTextSize(40);
                xChartRenderer.setLegendTextSize(40);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                xChartRenderer.setMargins(new int[]{20, 75, 75, 0});
                xChartRenderer.setAxisTitleTextSize(55);
                xChartRenderer.setChartTitleTextSize(55);
                xChartRenderer.setLabelsTextSize(55);
                xChartRenderer.setLegendTextSize(55);
                break;
            default:
                xChartRenderer.setMargins(new int[]{20, 35, 25, 0});
                xChartRenderer.setAxisTitleTextSize(30);
                xChartRenderer.setChartTitleTextSize(30);
                xChartRenderer.setLabelsTextSize(30);
                xChartRenderer.setLegendTextSize(30);
                break;
        }
        int currentDpi = getResources().getDisplayMetrics().densityDpi;
        if (currentDpi > DisplayMetrics.DENSITY_XXHIGH && currentDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            xChartRenderer.setMargins(new int[]{20, 65, 105, 0});
            xChartRenderer.setAxisTitleTextSize(55);
            xChartRenderer.setChartTitleTextSize(55);
            xChartRenderer.setLabelsTextSize(55);
            xChartRenderer.setLegendTextSize(55);
        }

        xChartRenderer.setChartTitle(getString(R.string.angular_vs_time));
        xChartRenderer.setFitLegend(true);
        xChartRenderer.setApplyBackgroundColor(true);
        xChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        xChartRenderer.setShowGrid(true);
        xChartRenderer.setClickEnabled(true);
        xChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        xChartRenderer.setAxesColor(Color.WHITE);
        xChartRenderer.setPanEnabled(true, true);
        xChartRenderer.setZoomEnabled(true, true);
        xChartRenderer.setYLabelsAlign(Paint.Align.LEFT);


        String renameStringAccelerometer = getString(R.string.title_activity_accelerometer);
        int counter2 = 1 + xDataset.getSeriesCount();
        String seriesTitle2 = renameStringAccelerometer + counter2;

        XYSeries angVelSeries = new XYSeries(seriesTitle2);
        xRenderer.setColor(Color.rgb(244, 67, 54));
        // Uses the same single-series pairing as setupYChart, keeping the series at index 0 for
        // ChartUpdateTask.
        xChartRenderer.removeAllRenderers();
        xChartRenderer.addSeriesRenderer(xRenderer);
        xSeries = new XYSeries("x");
        xDataset.clear();
        xDataset.addSeries(xSeries);

        angularSeries = angVelSeries;
        spareRenderer = new XYSeriesRenderer();

        // Both calls must run before onResume, which builds the chart views from these datasets
        // and starts the task that reads their first series.
        setupYChart();
        setupZChart();


        return view;


    }


    /**
     * Stops the chart task. The sensor stays registered while recording, so rows keep being added
     * while the screen is in the background.
     */
    @Override
    public void onPause() {

        chartTask.cancel(true);
        // keep receiving samples while a recording is running
        if (recordingState != 1) {
            sensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    /**
     * Restarts the live display each time the fragment becomes visible: it starts a fresh
     * ChartUpdateTask and applies the display preferences. It creates chart views where none
     * exist, and registers the sensor at the chosen rate.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Starts from no registration, because onPause leaves the listener registered during a
        // recording.
        sensorManager.unregisterListener(this);
        // Any earlier task that is still running is cancelled, so only one task feeds the series.
        if (chartTask != null) {
            if (!chartTask.getStatus()
                    .equals(AsyncTask.Status.FINISHED)) {
                chartTask.cancel(true);
            }
        }
        chartTask = new ChartUpdateTask();
        chartTask.execute(getActivity()
                .getApplicationContext());


        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        Boolean updatedAxisGX = shared.getBoolean("axisGX", true);

        Boolean updatedAxisGY = shared.getBoolean("axisGY", true);
        Boolean updatedAxisGZ = shared.getBoolean("axisGZ", true);
        Boolean lineSmall = shared.getBoolean("linesmall", false);

        Boolean lineMedium = shared.getBoolean("linemedium", false);

        Boolean lineLarge = shared.getBoolean("linelarge", false);
        Boolean keepOn = shared.getBoolean("screen_on", false);

        // Keeps the screen awake only while the screen_on preference is set; otherwise the flag is
        // cleared.
        if (keepOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The width starts at 2, and each set flag overrides it in the order small, medium, large,
        // so the last set flag wins. For example, with small and large both set the width becomes
        // 4.
        xRenderer.setLineWidth(2.0f);
        yRenderer.setLineWidth(2.0f);
        zRenderer.setLineWidth(2.0f);
        if(lineSmall){
            xRenderer.setLineWidth(1.0f);
            yRenderer.setLineWidth(1.0f);
            zRenderer.setLineWidth(1.0f);

        }
        if(lineMedium){
            xRenderer.setLineWidth(2.0f);
            yRenderer.setLineWidth(2.0f);
            zRenderer.setLineWidth(2.0f);
        }
        if(lineLarge){
            xRenderer.setLineWidth(4.0f);
            yRenderer.setLineWidth(4.0f);
            zRenderer.setLineWidth(4.0f);
        }

        // The mode flags are re-read on each resume, so a changed sampling setting applies without
        // recreating the view.
        saveLocally = false;
        saveLocally = shared.getBoolean("checkboxPrefLocal", saveLocally);
        fastestMode = false;
        fastestMode = shared.getBoolean("fastest", fastestMode);
        gameMode = false;
        gameMode = shared.getBoolean("game", gameMode);
        uiMode = false;
        uiMode = shared.getBoolean("ui", uiMode);
        normalMode = false;
        normalMode = shared.getBoolean("normal", normalMode);


        // Each chart view is created only when it is null, that is on the first resume after
        // onCreateView or after onDestroyView has cleared it. Later resumes reuse the view, and
        // only its data changes.
        if (xChartView == null) { // time vs x-axis chart
            LinearLayout layout = getView().findViewById(R.id.xchart);
            xChartView = ChartFactory.getLineChartView(getActivity(), xDataset, xChartRenderer);
            xChartRenderer.setClickEnabled(true);
            xChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press is consumed only when a chart point lies under the touch.
                    SeriesSelection selection = xChartView.getCurrentSeriesAndPoint();
                    return (selection != null);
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

            layout.addView(xChartView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }

        // yChart - Time vs y-axis chart
        if (yChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.ychart);
            yChartView = ChartFactory.getLineChartView(getActivity(), yDataset, yChartRenderer);
            yChartRenderer.setClickEnabled(true);
            yChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SeriesSelection selection = yChartView.getCurrentSeriesAndPoint();
                    return (selection != null);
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
            layout.addView(yChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        }

        // zChart - Time vs z-axis chart
        if (zChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.zchart);
            zChartView = ChartFactory.getLineChartView(getActivity(), zDataset, zChartRenderer);
            zChartRenderer.setClickEnabled(true);
            zChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SeriesSelection selection = zChartView.getCurrentSeriesAndPoint();
                    return (selection != null);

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
            layout.addView(zChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        }



        // Each set mode flag registers the listener with its own rate. When no flag is set, the
        // fastest rate is used.
        if (fastestMode || normalMode || gameMode || uiMode)
            {
                if(fastestMode)
                {
                    sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
                }
                if(normalMode)
                {
                    // sampling period in microseconds; the values are written once a second by the thread below
                    sensorManager.registerListener(this, gyroscope, 1000);

                    // A thread left from an earlier resume is interrupted first, so only one poll
                    // thread calls appendSample.
                    if (pollThread != null) {
                        pollThread.interrupt();
                    }
                    pollThread = new Thread() {
                        @Override
                        public void run() {
                            try {

                                while (!isInterrupted()) {
                                    Thread.sleep(1000);
                                    // Ends the loop once the fragment is detached, because the
                                    // next step needs the activity.
                                    if (getActivity() == null) return;
                                    // appendSample updates TextViews, so it runs on the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            appendSample();
                                        }
                                    });
                                }



                            } catch (InterruptedException e) {
                                // An interrupt from onResume or onStop ends up here and ends the
                                // thread.
                                System.out.println("missing activity");

                                return;
                            }
                        }
                    };
                    pollThread.start();
                }
                if(gameMode) {
                    sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
                }
                if(uiMode) {
                    sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_UI);
                }

            } else {
                sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
            }


    }

    /**
     * Accuracy changes are ignored; readings are used exactly as delivered.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Stores the three angular speeds from values[0] to values[2]; for TYPE_GYROSCOPE these are
     * rad/s about x, y and z. In every mode except normal, each event also goes through
     * appendSample, so a recording gets one row per event and its rate follows the registration
     * delay.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        gyroX = event.values[0];
        gyroY = event.values[1];
        gyroZ = event.values[2];

        if (!normalMode){appendSample();}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The chart views belong to the old layout; onResume builds them again for a new view.
        xChartView = null;
        yChartView = null;
        zChartView = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        // onStop ends the once-a-second sampling unless a recording is running. The sensor
        // listener itself is handled in onPause.
        if (pollThread != null && recordingState != 1) {
            pollThread.interrupt();
        }
    }

    /**
     * Background clock for the charts. doInBackground sleeps 100 ms per tick, moves each chart's
     * visible x range so it ends at the chart's latest point, and calls publishProgress.
     * onProgressUpdate then adds the points and repaints on the UI thread. The task runs until it
     * is cancelled.
     */
    protected class ChartUpdateTask extends AsyncTask<Context, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Context... params) {
            int i = 0;
            while (true) {
                try {
                    // cancel(true) interrupts this sleep. The exception is caught below and the
                    // loop goes on, so the task ends at the isCancelled check after the next full
                    // sleep.
                    Thread.sleep(100);

                    double xChartMax = xChartRenderer.getXAxisMax();
                    double xChartMin = xChartRenderer.getXAxisMin();

                    double yChartMax = yChartRenderer.getXAxisMax();
                    double yChartMin = yChartRenderer.getXAxisMin();
                    double zChartMax = zChartRenderer.getXAxisMax();
                    double zChartMin = zChartRenderer.getXAxisMin();


                    // Advanced before the cancellation check and also while paused; paused time is
                    // subtracted only when points are added.
                    elapsedTime = elapsedTime + 0.1;

                    if(isCancelled()){
                        return "COMPLETE!";
                    }
                    // all three charts scroll with the visible width of the x chart
                    if (xChartMax != Double.MAX_VALUE && xChartMax != -Double.MAX_VALUE ||
                            xChartMin != Double.MAX_VALUE && xChartMin != -Double.MAX_VALUE) {
                        // Runs once either bound differs from ±Double.MAX_VALUE. The current width
                        // is kept: with max 30 and min 9 the width is 21, so a newest point at
                        // 30.1 moves the view to 9.1–30.1. While paused, the range is left alone
                        // and x panning is enabled so the user can scroll back.
                        double xMax = xChartRenderer.getYAxisMax();
                        double xChartVisibleDifference = Math.abs(xChartMax - xChartMin);
                        double xMaxDataset = xDataset.getSeriesAt(0).getMaxX();
                        double xMaxNew = xMaxDataset - xChartVisibleDifference;
                        if (pauseState == 1){
                            xChartRenderer.setPanEnabled(true, true);
                        } else{
                            xChartRenderer.setPanEnabled(false, true);
                            xChartRenderer.setXAxisMax(xMaxDataset);
                            xChartRenderer.setXAxisMin(xMaxNew);
                        }

                    }

                    if (yChartMax != Double.MAX_VALUE && yChartMax != -Double.MAX_VALUE ||
                            yChartMin != Double.MAX_VALUE && yChartMin != -Double.MAX_VALUE) {
                        double yMax = yChartRenderer.getYAxisMax();
                        double yChartVisibleDifference = Math.abs(xChartMax - xChartMin);
                        double yMaxDataset = yDataset.getSeriesAt(0).getMaxX();
                        double yMaxNew = yMaxDataset - yChartVisibleDifference;
                        if (pauseState == 1){
                            yChartRenderer.setPanEnabled(true, true);
                            // For the y and z charts, pausing also turns off vertical zoom; while
                            // running, zoom works in both directions.
                            yChartRenderer.setZoomEnabled(true, false);
                        } else{
                            yChartRenderer.setPanEnabled(false, true);
                            yChartRenderer.setZoomEnabled(true, true);
                            yChartRenderer.setXAxisMax(yMaxDataset);
                            yChartRenderer.setXAxisMin(yMaxNew);
                        }

                    }

                    if (zChartMax != Double.MAX_VALUE && zChartMax != -Double.MAX_VALUE ||
                            zChartMin != Double.MAX_VALUE && zChartMin != -Double.MAX_VALUE) {
                        double zMax = zChartRenderer.getYAxisMax();
                        double zChartVisibleDifference = Math.abs(xChartMax - xChartMin);
                        double zMaxDataset = zDataset.getSeriesAt(0).getMaxX();
                        double zMaxNew = zMaxDataset - zChartVisibleDifference;
                        if (pauseState == 1){
                            zChartRenderer.setPanEnabled(true, true);
                            zChartRenderer.setZoomEnabled(true, false);
                        } else{
                            zChartRenderer.setPanEnabled(false, true);
                            zChartRenderer.setZoomEnabled(true, true);
                            zChartRenderer.setXAxisMax(zMaxDataset);
                            zChartRenderer.setXAxisMin(zMaxNew);
                        }

                    }


                    publishProgress(i);
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Runs on the UI thread once per tick.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);


            if(pauseState !=1){
                // The x coordinate is the tick clock minus the paused time in seconds. A 3 500 ms
                // pause subtracts 3.5. While paused nothing is added, so after resuming the curve
                // continues from the time it stopped.
                xSeries.add(elapsedTime-(totalPaused/1000.0), gyroX);
                ySeries.add(elapsedTime-(totalPaused/1000.0), gyroY);
                zSeries.add(elapsedTime-(totalPaused/1000.0), gyroZ);
            }

            // During the first 24 s of chart time the window stays 21 s wide and ends at the
            // newest point; at x = 5 the range is -16 to 5. Once the newest x reaches 24, xMaxNew
            // is 3 or more, and the width-keeping scroll in doInBackground takes over.
            double xSeriesMaxX = xSeries.getMaxX();
            double xSeriesMaxXDataset = xDataset.getSeriesAt(0).getMaxX();
            double xMaxNew = xSeriesMaxXDataset - 21;

            if (xMaxNew < 3) {
                xChartRenderer.setXAxisMin(xMaxNew);
                xChartRenderer.setXAxisMax(xSeriesMaxXDataset);
            }
            // The y and z charts test their own series but take both bounds from the x series, so
            // all three charts show the same range.
            double yMaxNew = yDataset.getSeriesAt(0).getMaxX() - 21;

            if (yMaxNew < 3) {
                yChartRenderer.setXAxisMin(xMaxNew);
                yChartRenderer.setXAxisMax(xSeriesMaxXDataset);
            }


            double zMaxNew = zDataset.getSeriesAt(0).getMaxX() - 21;

            if (zMaxNew < 3) {
                zChartRenderer.setXAxisMin(xMaxNew);
                zChartRenderer.setXAxisMax(xSeriesMaxXDataset);
            }



            // Repainting is skipped while paused, so the charts hold still for panning.
            if (xChartView != null && pauseState != 1) {
                xChartView.repaint();

            }

            if (yChartView != null && pauseState != 1) {
                yChartView.repaint();
            }
            if (zChartView != null && pauseState != 1) {
                zChartView.repaint();
            }



        }

    }

}
