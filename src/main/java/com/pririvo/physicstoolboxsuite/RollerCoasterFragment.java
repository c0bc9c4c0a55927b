/*
 * Shows live g-force, linear acceleration, angular velocity and pressure readouts, plots g-force
 * and angular velocity on two scrolling charts, and can record every reading to a CSV file that
 * the user then names and shares. Sensor callbacks in onSensorChanged store the latest values in
 * fields. A background GraphUpdateTask samples those fields every 100 ms and, on the UI thread,
 * appends chart points and slides the visible x window. The floating action button steps
 * recordState from 0 to 1 (open file, write header) and then to 2 (flush, close, prompt for a
 * name, share) before it returns to 0, with rows buffered in recordBuffer and written every 100
 * rows. The pause button toggles pauseState, which halts chart points and recorded rows, and adds
 * up the paused time in totalPaused. onCreateView builds the renderers and datasets, and onResume,
 * which the fragment lifecycle always runs afterwards, creates the chart views and registers the
 * sensors.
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

/**
 * Registered in onResume as the listener for four sensor types, so every sensor event of this
 * screen arrives in onSensorChanged.
 */
public class RollerCoasterFragment extends Fragment implements SensorEventListener

{
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Wall-clock milliseconds when the current recording began; onSensorChanged subtracts it to
     * get the seconds column.
     */
    double recordStartTime = 0;
    double recordSeconds = 0;
    /**
     * Latest linear acceleration per axis in m/s², kept until the next event of that sensor type.
     */
    private double linearX = 0;
    private double linearY = 0;
    private double linearZ = 0;
    /**
     * The three g-force chart series; the task reads the newest x from the y series (dataset index
     * 1).
     */
    private XYSeries accelXSeries;
    private XYSeries accelYSeries;
    private XYSeries accelZSeries;
    private GraphicalView accelChartView;
    /**
     * A new task is created on every resume; onPause and returnToMainFragment cancel it.
     */
    protected GraphUpdateTask graphTask;
    XYSeriesRenderer accelXRenderer = new XYSeriesRenderer();
    XYSeriesRenderer accelYRenderer = new XYSeriesRenderer();
    XYSeriesRenderer accelZRenderer = new XYSeriesRenderer();
    XYSeriesRenderer yRenderer = new XYSeriesRenderer();
    XYSeriesRenderer zRenderer = new XYSeriesRenderer();
    XYSeriesRenderer xRenderer = new XYSeriesRenderer();
    /**
     * Holds the x, y and z angular velocity series in that order, matching the renderer order in
     * configureGyroChart.
     */
    private XYMultipleSeriesDataset gyroDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer gyroChartRenderer = new XYMultipleSeriesRenderer();
    private GraphicalView gyroChartView;
    private XYSeries xSeries;
    private XYSeries ySeries;
    private XYSeries zSeries;
    /**
     * When true, the CSV time column holds local clock time instead of seconds since the recording
     * started.
     */
    boolean useLocalTime;
    XYSeriesRenderer spareRenderer = new XYSeriesRenderer();
    /**
     * CSV column separator; it switches to ";" when the locale writes decimals with a comma, so
     * values such as "1,25" do not split a column.
     */
    String separator = ",";
    char decimalSeparator;
    double spareDouble = 0;
    DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");
    /**
     * Open only while recordState is 1; each recording opens it anew and closes it on stop.
     */
    private BufferedWriter logWriter;
    File storageDir = Environment.getExternalStorageDirectory();
    /**
     * Counts rows added since the last write to logWriter; a write happens at 100.
     */
    private int sampleCount = 0;
    private InputMethodManager inputMethodManager;
    /**
     * Starts as the timestamp of the recording and is replaced by whatever the user types in the
     * name dialog.
     */
    private String fileName = "";
    String decimalPairRegex = "(\\d+)" +
            "," + "(\\d+)";
    private int spareIndex = 0;
    int spareCount = 0;
    private double gyroX = 0;
    private double gyroY = 0;
    private double gyroZ = 0;
    /**
     * Latest barometric reading, which Android reports in hPa.
     */
    private double pressure = 0;
    private XYMultipleSeriesDataset accelDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer accelChartRenderer = new XYMultipleSeriesRenderer(2);
    /**
     * Uptime in milliseconds captured when the view is created.
     */
    long startUptime;
    /**
     * Chart time in seconds, advanced by 0.1 on each pass of the background loop and used as the x
     * value of new points.
     */
    double elapsedTime;
    /**
     * Recorded rows are only added while this is not negative.
     */
    double offsetTime;
    private XYSeries titleSeries;
    TextView xValuesText;
    TextView yValuesText;
    TextView zValuesText;
    TextView axText;
    TextView ayText;
    TextView azText;
    TextView gxText;
    TextView gyText;
    TextView gzText;
    TextView pressureText;
    /**
     * State of the pause button.
     * 0 - graphs running
     * 1 - graphs paused
     */

    public int pauseState;

    /**
     * State of data recording.
     * 0 - ready to record
     * 1 - recording
     * 2 - recording stopped and ready to share
     */
    int recordState = 0;

    /**
     * Uptime in milliseconds when the current pause began; both values return to 0 once the pause
     * ends.
     */
    long pauseStart = 0;
    long pauseEnd = 0;
    long pausedSeconds = 0;
    /**
     * totalPaused, summed in milliseconds, is subtracted from chart time in seconds when g-force
     * points are added.
     */
    long totalPaused = 0;


    /**
     * 1 requests landscape; any other value requests portrait.
     */
    int orientation;
    private XYSeriesRenderer seriesRenderer;
    private SensorManager sensorManager;
    /**
     * Formats every readout and CSV value with two decimals, using the locale's decimal separator.
     */
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    Boolean flagOne = true;
    Boolean flagTwo = true;
    Boolean flagThree = true;
    Boolean flagFour = true;
    Boolean flagFive = false;
    /**
     * Latest accelerometer values divided by 9.8, so they are in multiples of gravity.
     */
    private double gForceX = 0;
    private double gForceY = 0;
    private double gForceZ = 0;
    private float spareFloatOne = 0;
    private float spareFloatTwo = 0;
    private float spareFloatThree = 0;
    int spareInt = 0;
    /**
     * Holds one string per column, 11 per row with a newline after the last, until they are
     * written to logWriter.
     */
    ArrayList<String> recordBuffer = new ArrayList<>();

    /**
     * Load preferences
     */

    private void loadPreferences() {


        // Runs on every resume and before each recording step, so the separator and flags reflect
        // the current settings.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //getting decimal separator for current locale

        decimalSeparator =
                (new DecimalFormatSymbols()).getDecimalSeparator();

        //choosing the column separator depending on decimal separator

        if (decimalSeparator == ',') {
            separator = ";";
        }

        // Any other decimal separator leaves separator at its previous value.
        if (decimalSeparator == '.') {
            separator = ",";
        }

        // These flags are refreshed here and again in onResume.
        useLocalTime = sp.getBoolean("checkboxPrefLocal", false);
        fastestMode = sp.getBoolean("fastest", false);
        gameMode = sp.getBoolean("game", false);
        uiMode = sp.getBoolean("ui", false);
        normalMode = sp.getBoolean("normal", false);

    }

    /**
     * Its line width follows the same line-size preferences as the g-force renderers.
     */
    public XYSeriesRenderer extraRenderer = new XYSeriesRenderer();
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Sampling-mode choices read from preferences; sensor registration in onResume always uses
     * SENSOR_DELAY_UI.
     */
    private boolean fastestMode;
    private boolean gameMode;
    private boolean uiMode;
    private boolean normalMode;
    /**
     * When set in preferences, onResume swaps this fragment for another screen.
     */
    boolean accelBaroEnabled;
    boolean accelLinearEnabled;
    boolean linearBaroEnabled;

    /**
     * Leaves this screen, stopping the chart loop and the sensors first so no callback touches
     * views that are being replaced.
     */
    private void returnToMainFragment() {

        graphTask.cancel(true);
        sensorManager.unregisterListener(this);
        // Runs before the fragment replacement so any rows still buffered reach the file.
        closeRecording();
        Fragment fragment = new SensorDataFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_frame, fragment)
                .commit();
    }


    /**
     * Writes out the rows still buffered and closes the log if a recording is running.
     */
    private void closeRecording() {
        // Acts only in state 1; the stop path in the button handler returns recordState to 0
        // within the same click, so a finished recording is never closed twice.
        if (recordState != 1 || logWriter == null) {
            return;
        }
        try {
            // Writes the leftover strings in the order they were added, completing the last
            // partial batch of fewer than 100 rows.
            for (String value : recordBuffer) {
                logWriter.append(value);
            }
            // Closing flushes whatever the BufferedWriter still holds in memory.
            logWriter.close();
        } catch (IOException e) {
            Log.e("One", "Could not write file " + e.getMessage());
        }
        // State is reset even after a write failure, so later calls return at once.
        recordBuffer.clear();
        recordState = 0;
    }

    /**
     * Sizes margins and text by screen density, styles the angular velocity chart, and adds three
     * renderers and three series. Renderer i draws dataset series i, so both lists must keep the
     * x, y, z order. Called once from onCreateView; each further call would add three more
     * renderers and series.
     */
    public void configureGyroChart() {


        int currentDeviceDPI = getResources().getDisplayMetrics()
                .densityDpi;

        // Only exact density buckets match a case; any other dpi falls to the default sizes of 28
        // before the range check below.
        switch(currentDeviceDPI) {
            case DisplayMetrics.DENSITY_LOW:
                // achartengine margins run top, left, bottom, right.
                gyroChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                gyroChartRenderer.setAxisTitleTextSize(14f);
                gyroChartRenderer.setChartTitleTextSize(14f);
                gyroChartRenderer.setLabelsTextSize(14f);
                gyroChartRenderer.setLegendTextSize(14f);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                gyroChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                gyroChartRenderer.setAxisTitleTextSize(14f);
                gyroChartRenderer.setChartTitleTextSize(14f);
                gyroChartRenderer.setLabelsTextSize(14f);
                gyroChartRenderer.setLegendTextSize(14f);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                gyroChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                gyroChartRenderer.setAxisTitleTextSize(21f);
                gyroChartRenderer.setChartTitleTextSize(21f);
                gyroChartRenderer.setLabelsTextSize(21f);
                gyroChartRenderer.setLegendTextSize(21f);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                gyroChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                gyroChartRenderer.setAxisTitleTextSize(28f);
                gyroChartRenderer.setChartTitleTextSize(28f);
                gyroChartRenderer.setLabelsTextSize(28f);
                gyroChartRenderer.setLegendTextSize(28f);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                gyroChartRenderer.setMargins(new int[]{20, 55, 50, 0});
                gyroChartRenderer.setAxisTitleTextSize(40f);
                gyroChartRenderer.setChartTitleTextSize(40f);
                gyroChartRenderer.setLegendTextSize(40f);
                gyroChartRenderer.setLabelsTextSize(40f);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                gyroChartRenderer.setMargins(new int[]{20, 55, 75, 0});
                gyroChartRenderer.setAxisTitleTextSize(55f);
                gyroChartRenderer.setChartTitleTextSize(55f);
                gyroChartRenderer.setLabelsTextSize(55f);
                gyroChartRenderer.setLegendTextSize(55f);
                break;
            default:
                gyroChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                gyroChartRenderer.setAxisTitleTextSize(28f);
                gyroChartRenderer.setChartTitleTextSize(28f);
                gyroChartRenderer.setLabelsTextSize(28f);
                gyroChartRenderer.setLegendTextSize(28f);
                break;


        }

        // Catches densities between the XXHIGH (480) and XXXHIGH (640) buckets, for example 560
        // dpi, which the switch sent to the default, and gives them the largest sizes.
        if((getResources().getDisplayMetrics()
                .densityDpi > DisplayMetrics.DENSITY_XXHIGH) && (getResources().getDisplayMetrics()
                .densityDpi < DisplayMetrics.DENSITY_XXXHIGH)) {
            gyroChartRenderer.setMargins(new int[]{20, 55, 75, 0});
            gyroChartRenderer.setAxisTitleTextSize(55f);
            gyroChartRenderer.setChartTitleTextSize(55f);
            gyroChartRenderer.setLabelsTextSize(55f);
            gyroChartRenderer.setLegendTextSize(55f);
        }

        gyroChartRenderer.setFitLegend(true);
        // Chart title from resources, so it follows the device language.
        gyroChartRenderer.setChartTitle(getString(R.string.angular_vs_time));//you can use any string id here
        gyroChartRenderer.setApplyBackgroundColor(true);
        // The dark background also fills the margins (set below), so the chart blends with the
        // screen.
        gyroChartRenderer.setBackgroundColor(Color.rgb(33,33,33));

        gyroChartRenderer.setXTitle(getString(R.string.time));//you can use any string id here
        gyroChartRenderer.setYTitle(getString(R.string.angular_rad));//you can use any string id here
        gyroChartRenderer.setShowGrid(true);
        gyroChartRenderer.setClickEnabled(true);
        gyroChartRenderer.setMarginsColor(Color.rgb(33,33,33));
        gyroChartRenderer.setAxesColor(Color.WHITE);
        // These are starting values; the background task switches pan and zoom depending on
        // whether the graphs are paused.
        gyroChartRenderer.setPanEnabled(true,  true);
        gyroChartRenderer.setZoomEnabled(true, true);
        gyroChartRenderer.setYLabelsAlign(Paint.Align.LEFT);


        //Create a title series
        String gyroSeriesTitle = "Angular Velocity vs Time" + (gyroDataset.getSeriesCount() + 1);
        XYSeries gyroSeries = new XYSeries(gyroSeriesTitle);

        // Same red, green and light blue as the g-force chart, so each axis has one colour on both
        // charts.
        xRenderer.setColor(Color.rgb(211,47,47));
        yRenderer.setColor(Color.rgb(76,175,80));
        zRenderer.setColor(Color.rgb(79,195,247));

        gyroChartRenderer.addSeriesRenderer(xRenderer);
        gyroChartRenderer.addSeriesRenderer(yRenderer);
        gyroChartRenderer.addSeriesRenderer(zRenderer);

        // The one-letter names appear in the legend.
        xSeries = new XYSeries("x");
        ySeries = new XYSeries("y");
        zSeries = new XYSeries("z");

        xRenderer.setLineWidth(2);
        zRenderer.setLineWidth(2);
        yRenderer.setLineWidth(2);

        // Series are added in the same order as their renderers above.
        gyroDataset.addSeries(xSeries);
        gyroDataset.addSeries(ySeries);
        gyroDataset.addSeries(zSeries);
    }



    /**
     * Does nothing when the permission is already held; otherwise it explains the need in a dialog
     * and asks only after the user presses OK.
     */
    public void requestStoragePermission() {

// Check if permission to write is granted
        int hasWriteStoragePermission = getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.permission_required));
            builder.setMessage(R.string.write_file_permission);

            // Request code 1 identifies this request in the activity's permission result callback.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            });
            builder.show();
        }
    }
    /**
     * Inflates the layout, binds the readouts, makes the output folder, applies the saved
     * orientation, wires the three buttons, and prepares both chart renderers and datasets. The
     * chart views themselves are made in onResume, because getView() returns null until this
     * method has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_roller_coaster, container, false);

        xValuesText = rootView.findViewById(R.id.x_values);
        yValuesText = rootView.findViewById(R.id.y_values);
        zValuesText = rootView.findViewById(R.id.z_values);
        // Shows linear acceleration on x, although the view id says otherwise.
        axText = rootView.findViewById(R.id.max_range_textview);
        ayText = rootView.findViewById(R.id.ayvalues);
        azText = rootView.findViewById(R.id.azvalues);
        gxText = rootView.findViewById(R.id.gx_values);
        gyText = rootView.findViewById(R.id.gy_values);
        gzText = rootView.findViewById(R.id.gz_values);
        // Shows the pressure reading.
        pressureText = rootView.findViewById(R.id.bx_values);

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getApplicationContext());

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        useLocalTime = sp.getBoolean("checkboxPrefLocal", false);

        // Making the folder can fail quietly without storage permission; the record button tries
        // again once permission is held.
        File myDirectory = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");

        if(!myDirectory.exists()) {
            myDirectory.mkdir();
        }


        accelChartRenderer.setExternalZoomEnabled(true);

        final FloatingActionButton fab = rootView.findViewById(R.id.fab);
        final ImageButton pauseButton = rootView.findViewById(R.id.bt_pause);
        final ImageButton restartButton = rootView.findViewById(R.id.restart_button);

        startUptime = SystemClock.uptimeMillis();

        final SharedPreferences orientationPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // With no saved value the field's default 0 is used, which selects portrait.
        orientation = orientationPrefs.getInt("orientation", orientation);
        if (orientation == 1) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Queued so the layout request runs after the button is attached and measured.
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });

        // Steps the recording state machine, 0 to 1 to start and 1 to 2 to stop, but only when
        // storage permission is held. The permission request is asynchronous, so a tap that
        // triggers it leaves the state unchanged and the user must tap again after granting.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int APIVersion = Build.VERSION.SDK_INT;
// Check if permission to write is granted
                if (APIVersion >= Build.VERSION_CODES.M) {
                    int hasWriteStoragePermission = getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission();
                    }
                }
                // Checked again for all API levels, since the dialog above cannot have granted
                // anything yet.
                int hasWriteStoragePermission = getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {

                    File myDirectory = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");

                    if(!myDirectory.exists()) {
                        myDirectory.mkdir();
                    }
                    // Moves 0 to 1 when idle and 1 to 2 while recording; the branches below act on
                    // the new value.
                    recordState++;
                }
                // Reloaded before the header is written so the header and rows use the same column
                // separator.
                loadPreferences();

                // Every recording writes to this fixed file name, which is renamed only when the
                // user confirms a name.
                final File file = new File(storageDir + "/PhysicsToolboxSuite/" + "accelerometer_log.csv");
                if (recordState == 1) {
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    final String formattedDate = df.format(c.getTime());

                    fileName = formattedDate;
                    // Removes the single space between the date and the time, so the default name
                    // has no whitespace.
                    fileName = fileName.replaceAll("\\s+","");
                    Snackbar.make(getView(), "Data recording started", Snackbar.LENGTH_SHORT).show();
                    // Wall-clock time, matching the System.currentTimeMillis() calls that compute
                    // each row's seconds.
                    recordStartTime = System.currentTimeMillis();

                    try {

                        // FileWriter truncates any earlier file of the same name, so an unrenamed
                        // previous recording is overwritten.
                        logWriter = new BufferedWriter(new FileWriter(storageDir + "/PhysicsToolboxSuite/" + "accelerometer_log.csv"));
                        //Writes the header line to the .csv file
                        logWriter.write(
                                "time" + separator +
                                        "gFx" + separator +
                                        "gFy" + separator +
                                        "gFz" + separator +
                                        "ax" + separator +
                                        "ay" + separator +
                                        "az" + separator +
                                        "wx" + separator +
                                        "wy" + separator +
                                        "wz" + separator +
                                        "P" +
                                        "\n"
                        );

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // On failure the state returns to idle and the button keeps its record
                        // icon.
                        recordState = 0;
                        return;
                    }
                    // The button now shows stop; the next tap takes the stop branch.
                    fab.setImageResource(R.drawable.ic_action_av_stop);
                }

                // Stop branch: writes the remaining rows, closes the file, then asks for a name
                // before renaming and sharing.
                if (recordState == 2) {
                    Snackbar.make(getView(), "Data recording stopped", Snackbar.LENGTH_SHORT).show();
                    // Taken before the buffer is cleared, so it holds only rows not yet written,
                    // in ArrayList.toString form with brackets and ", " between entries.
                    final String sharedText = String.valueOf(recordBuffer);
                    try {

                        StringBuilder sb = new StringBuilder();
                        //Takes the elements from the record buffer and adds it to the logWriter
                        for (String stringElement : recordBuffer) {
                            sb.append(stringElement);

                        }
                        // The leftover rows go after all earlier 100-row batches, keeping the file
                        // in time order.
                        logWriter.append(sb.toString());
                        logWriter.flush();
                        logWriter.close();
                        recordBuffer.clear();
                        // Set to 0 here and below, so closeRecording has nothing left to do for
                        // this recording.
                        recordState = 0;

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }

                    new AlertDialog.Builder
                            (getActivity(), android.R.style.Theme_Holo_Dialog);
                    // The dialog is non-blocking; show() returns at once, so the lines after it
                    // run before the user presses OK.
                    final AlertDialog.Builder alert = new AlertDialog.Builder
                            (getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                    alert.setTitle("File Name");
                    final EditText text = new EditText(getActivity().getApplicationContext());
                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The new field is empty, so the default text is exactly the timestamp name.
                    String s = text.getText().toString() + fileName;
                    text.setText("");
                    text.append(s);
                    alert.setView(text);


                    // Renames the finished file to the typed name, remembers the name, and opens
                    // the system share chooser with the file attached.
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            fileName = text.getText().toString();

                            // Stores the chosen name under "fileName" in the default preferences.
                            SharedPreferences.Editor editor = orientationPrefs.edit();
                            editor.putString("fileName", fileName);
                            editor.apply();

                            File to = new File(storageDir + "/PhysicsToolboxSuite/" + fileName + ".csv");
                            boolean renamed = file.renameTo(to);
                            // If the rename fails the handler stops here: nothing is shared and
                            // the file keeps its fixed name.
                            if (!renamed) {
                                System.out.println("File was not successfully renamed");
                                return;
                            }

                            Uri fileUri;
                            // The authority must match a FileProvider declared for the app, or
                            // this call throws.
                            fileUri = FileProvider.getUriForFile(getContext(),
                                    "com.pririvo.physicstoolboxsuite.provider",
                                    to);

                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            // Lets the receiving app read the content URI without holding storage
                            // permission.
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            sendIntent.setType("text/plain");

                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            startActivity(Intent.createChooser(sendIntent, "Share via"));

                            // An action needs a listener; a Snackbar dismisses itself when its
                            // action is tapped, so the body can stay empty.
                            View.OnClickListener onClickListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v) { }
                            };
                            Snackbar.make(getView(), getString(R.string.file_saved) +
                                            " /PhysicsToolboxSuite/" +
                                            fileName + ".csv"
                                    , Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getString(R.string.dismiss), onClickListener).show();
                            // Hides the keyboard that was forced open when the dialog appeared.
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

                        }
                    });

                    alert.show();
                    text.requestFocus();
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the keyboard up so the user can edit the name at once.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    fab.setImageResource(R.drawable.ic_action_add);
                    // These resets run right after the dialog appears, before the user confirms a
                    // name.
                    recordState = 0;
                    //clears the record buffer

                    recordBuffer.clear();
                    // Clears the pause flag so the next recording starts unpaused.
                    pauseState = 0;

                }
            }
        });

        // pauseState cycles 0, 1, 2 and is reset to 0 at 2, so each tap toggles between running
        // and paused.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseState++;

                if(pauseState == 1){
                    pauseButton.setImageResource(R.drawable.play);
                    // Uptime, not wall-clock time, so clock changes during a pause do not affect
                    // the total.
                    pauseStart = SystemClock.uptimeMillis();
                    if (recordState == 1) {
                        Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG).show();
                    }

                }
                if(pauseState == 2){
                    pauseButton.setImageResource(R.drawable.pause);
                    pauseState = 0;
                    pauseEnd = SystemClock.uptimeMillis();
                    // Example: paused at 10000 ms and resumed at 13500 ms adds 3500 ms, which
                    // later shifts g-force points 3.5 s left.
                    totalPaused = (pauseEnd - pauseStart) + totalPaused;
                    pauseEnd = 0;
                    pauseStart = 0;
                    // Recording keeps running through a pause; onSensorChanged just skips rows, so
                    // the time column jumps by the pause length.
                    if (recordState == 1) {
                        Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        });

        // Leaves this screen through returnToMainFragment.
        restartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnToMainFragment();
            }
        });


        // Same density sizing as the angular velocity chart, so both charts look alike.
        int currentDeviceDPI = getResources().getDisplayMetrics()
                .densityDpi;

        switch(currentDeviceDPI) {
            case DisplayMetrics.DENSITY_LOW:
                accelChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                accelChartRenderer.setAxisTitleTextSize(14f);
                accelChartRenderer.setChartTitleTextSize(14f);
                accelChartRenderer.setLabelsTextSize(14f);
                accelChartRenderer.setLegendTextSize(14f);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                accelChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                accelChartRenderer.setAxisTitleTextSize(14f);
                accelChartRenderer.setChartTitleTextSize(14f);
                accelChartRenderer.setLabelsTextSize(14f);
                accelChartRenderer.setLegendTextSize(14f);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                accelChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                accelChartRenderer.setAxisTitleTextSize(21f);
                accelChartRenderer.setChartTitleTextSize(21f);
                accelChartRenderer.setLabelsTextSize(21f);
                accelChartRenderer.setLegendTextSize(21f);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                accelChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                accelChartRenderer.setAxisTitleTextSize(28f);
                accelChartRenderer.setChartTitleTextSize(28f);
                accelChartRenderer.setLabelsTextSize(28f);
                accelChartRenderer.setLegendTextSize(28f);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                accelChartRenderer.setMargins(new int[]{20, 55, 50, 0});
                accelChartRenderer.setAxisTitleTextSize(40f);
                accelChartRenderer.setChartTitleTextSize(40f);
                accelChartRenderer.setLegendTextSize(40f);
                accelChartRenderer.setLabelsTextSize(40f);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                accelChartRenderer.setMargins(new int[]{20, 55, 75, 0});
                accelChartRenderer.setAxisTitleTextSize(55f);
                accelChartRenderer.setChartTitleTextSize(55f);
                accelChartRenderer.setLabelsTextSize(55f);
                accelChartRenderer.setLegendTextSize(55f);
                break;
            default:
                accelChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                accelChartRenderer.setAxisTitleTextSize(28f);
                accelChartRenderer.setChartTitleTextSize(28f);
                accelChartRenderer.setLabelsTextSize(28f);
                accelChartRenderer.setLegendTextSize(28f);
                break;


        }

        // Same in-between density range as in configureGyroChart.
        if((getResources().getDisplayMetrics()
                .densityDpi > DisplayMetrics.DENSITY_XXHIGH) && (getResources().getDisplayMetrics()
                .densityDpi < DisplayMetrics.DENSITY_XXXHIGH)) {
            accelChartRenderer.setMargins(new int[]{20, 55, 75, 0});
            accelChartRenderer.setAxisTitleTextSize(55f);
            accelChartRenderer.setChartTitleTextSize(55f);
            accelChartRenderer.setLabelsTextSize(55f);
            accelChartRenderer.setLegendTextSize(55f);
        }

        accelChartRenderer.setFitLegend(true);
        // Chart title from resources, like the angular velocity chart.
        accelChartRenderer.setChartTitle(getString(R.string.g_force_vs_time));//you can use any string id here
        accelChartRenderer.setApplyBackgroundColor(true);
        accelChartRenderer.setBackgroundColor(Color.rgb(33,33,33));

        accelChartRenderer.setXTitle(getString(R.string.time));//you can use any string id here
        accelChartRenderer.setYTitle(getString(R.string.g_force));//you can use any string id here
        accelChartRenderer.setShowGrid(true);
        accelChartRenderer.setClickEnabled(true);
        accelChartRenderer.setMarginsColor(Color.rgb(33,33,33));
        accelChartRenderer.setAxesColor(Color.WHITE);
        accelChartRenderer.setPanEnabled(true,  true);
        accelChartRenderer.setZoomEnabled(true, true);
        accelChartRenderer.setYLabelsAlign(Paint.Align.LEFT);


        //Create a title series
        String accelerometerSeriesTitle = getString(R.string.title_activity_accelerometer)
                + (accelDataset.getSeriesCount() + 1);
        XYSeries accelerometerSeries = new XYSeries(accelerometerSeriesTitle);

        accelXRenderer.setColor(Color.rgb(211,47,47));
        accelYRenderer.setColor(Color.rgb(76,175,80));
        accelZRenderer.setColor(Color.rgb(79,195,247));

        // Renderer order x, y, z must match the order the series are added below.
        accelChartRenderer.addSeriesRenderer(accelXRenderer);
        accelChartRenderer.addSeriesRenderer(accelYRenderer);
        accelChartRenderer.addSeriesRenderer(accelZRenderer);





        accelXSeries = new XYSeries("x");
        accelYSeries = new XYSeries("y");
        accelZSeries = new XYSeries("z");

        // The y series at index 1 is where both the task and onProgressUpdate read the newest time
        // value.
        accelDataset.addSeries(accelXSeries);
        accelDataset.addSeries(accelYSeries);
        accelDataset.addSeries(accelZSeries);

        titleSeries = accelerometerSeries;

        seriesRenderer = new XYSeriesRenderer();

        // Sets up the second chart's renderer and dataset so onResume can create its view.
        configureGyroChart();


        return rootView;
    }

    /**
     * Stops the chart loop but keeps the sensors registered while recording, so rows keep being
     * buffered and written while the screen is in the background.
     */
    public void onPause() {
        //cancel the task
        graphTask.cancel(true);

        if (recordState != 1) {
            sensorManager.unregisterListener(this);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // sensorManager is set only in onCreateView, so it can still be null if the view was never
        // created.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Writes out any buffered rows and closes the file if a recording is still running.
        closeRecording();
        super.onDestroy();
    }

    /**
     * Restarts the chart loop, applies preferences (screen redirects, keep-awake, line widths),
     * creates each chart view on the first resume and registers the four sensors.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Clears any registration left from a pause during recording, so the registrations below
        // do not add to old ones.
        sensorManager.unregisterListener(this);

        loadPreferences();

        // An AsyncTask can run only once, so a finished or cancelled task is replaced rather than
        // restarted.
        if (graphTask != null && graphTask.getStatus() != AsyncTask.Status.FINISHED) {
            graphTask.cancel(true);
        }

        graphTask = new GraphUpdateTask();
        //execute the Async task
        graphTask.execute(new Context[]{getActivity()
                .getApplicationContext()}

        );

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());

        // Each of these three preferences replaces this screen with another; if several are set,
        // all three replacements are committed and the last one wins.
        accelBaroEnabled = sp.getBoolean("accelbaro", false);

        accelLinearEnabled = sp.getBoolean("accellinear", false);

        linearBaroEnabled = sp.getBoolean("linearbaro", false);

        boolean screenOnPref = sp.getBoolean("screen_on", false);




        // Keeps the display awake while this screen is visible when the user asked for it.
        if (screenOnPref) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (accelBaroEnabled) {
            Fragment fragment = new SensorDataFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_frame, fragment)
                    .commit();

        }
        if (accelLinearEnabled) {
            Fragment fragment = new AccelLinearFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_frame, fragment)
                    .commit();

        }
        if (linearBaroEnabled) {
            Fragment fragment = new RollerCoasterFragment2();
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_frame, fragment)
                    .commit();
        }

        fastestMode = sp.getBoolean("fastest", false);
        gameMode = sp.getBoolean("game", false);
        uiMode = sp.getBoolean("ui", false);
        normalMode = sp.getBoolean("normal", false);

        useLocalTime = sp.getBoolean("checkboxPrefLocal", false);

        // All g-force widths start at 2; the flags are checked small, medium, large, so when
        // several are set the last one wins, for example small and large together give 4.
        boolean lineSmall = sp.getBoolean("linesmall", false);
        boolean lineMedium = sp.getBoolean("linemedium", false);
        boolean lineLarge = sp.getBoolean("linelarge", false);

        accelXRenderer.setLineWidth(2);
        accelYRenderer.setLineWidth(2);
        accelZRenderer.setLineWidth(2);
        extraRenderer.setLineWidth(2);

        if (lineSmall) {
            accelXRenderer.setLineWidth(1);
            accelYRenderer.setLineWidth(1);
            accelZRenderer.setLineWidth(1);
            extraRenderer.setLineWidth(1);
        }

        if (lineMedium) {
            accelXRenderer.setLineWidth(2);
            accelYRenderer.setLineWidth(2);
            accelZRenderer.setLineWidth(2);
            extraRenderer.setLineWidth(2);
        }

        if (lineLarge) {
            accelXRenderer.setLineWidth(4);
            accelYRenderer.setLineWidth(4);
            accelZRenderer.setLineWidth(4);
            extraRenderer.setLineWidth(4);
        }

        // Built only once; later resumes reuse the view already in the layout.
        if (accelChartView == null) {

            LinearLayout layout = getView().findViewById(R.id.chart);

            accelChartView = ChartFactory.getLineChartView(getActivity(), accelDataset, accelChartRenderer);

            accelChartRenderer.setClickEnabled(true);



            // Consumes the long press only when a point lies under the touch.
            accelChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = accelChartView.getCurrentSeriesAndPoint();
                    return (seriesSelection != null);
                }
            });




            accelChartView.addZoomListener(new ZoomListener() {
                public void zoomApplied(ZoomEvent e) {



                }
                public void zoomReset() {

                }

            }, true, true);

            accelChartView.addPanListener(new PanListener(){

                @Override
                public void panApplied () {

                }
            });



            // The chart fills its container in both directions.
            layout.addView(accelChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Register the accelerometer

        sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI
        );


        // Every sensor uses SENSOR_DELAY_UI; on a device without one of these sensors its readings
        // stay at 0.
        sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_UI
        );

        // Register the pressure sensor
        sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
                SensorManager.SENSOR_DELAY_UI
        );

        sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                SensorManager.SENSOR_DELAY_UI
        );


            // Same one-time creation as the g-force chart.
            if (gyroChartView == null) {

                // The angular velocity chart goes into this container.
                LinearLayout gyroLayout = getView().findViewById(R.id.barometerGraph);

                gyroChartView = ChartFactory.getLineChartView(getActivity(), gyroDataset, gyroChartRenderer);

                gyroChartRenderer.setClickEnabled(true);

                gyroChartView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        SeriesSelection seriesSelection = gyroChartView.getCurrentSeriesAndPoint();
                        return (seriesSelection != null);
                    }
                });




                gyroChartView.addZoomListener(new ZoomListener() {
                    public void zoomApplied(ZoomEvent e) {



                    }
                    public void zoomReset() {

                    }

                }, true, true);

                gyroChartView.addPanListener(new PanListener(){

                    @Override
                    public void panApplied () {

                    }
                });



                gyroLayout.addView(gyroChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

    /**
     * Stores the latest sensor values, buffers them while recording and updates the readouts
     */
    public void onSensorChanged(SensorEvent event) {


        // Each event carries only one sensor type; the other fields keep their last values, so
        // each row repeats the latest reading of the other sensors. A row is added for every event
        // of any of the four sensors.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Example: a phone lying flat reads about 9.81 on z, and 9.81 / 9.8 formats as "1.00".
            gForceX = event.values[0]/9.8;
            gForceY = event.values[1]/9.8;
            gForceZ = event.values[2]/9.8;
        }
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            gyroX = event.values[0];
            gyroY = event.values[1];
            gyroZ = event.values[2];
        }
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            // Only the first value of a pressure event is used.
            pressure = event.values[0];
        }
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            linearX = event.values[0];
            linearY = event.values[1];
            linearZ = event.values[2];
        }

        // Formatted once and reused for both the CSV row and the readouts, for example -0.456
        // becomes "-0.46".
        String _linearX = twoDecimalFormat.format(linearX);
        String _linearY = twoDecimalFormat.format(linearY);
        String _linearZ = twoDecimalFormat.format(linearZ);
        String _gyroX = twoDecimalFormat.format(gyroX);
        String _gyroY = twoDecimalFormat.format(gyroY);
        String _gyroZ = twoDecimalFormat.format(gyroZ);
        String _pressure = twoDecimalFormat.format(pressure);
        String _gForceX = twoDecimalFormat.format(gForceX);
        String _gForceY = twoDecimalFormat.format(gForceY);
        String _gForceZ = twoDecimalFormat.format(gForceZ);

        // Rows are added only while recording, unpaused and with a non-negative offsetTime; the
        // two blocks differ only in the time column.
        if ((recordState == 1) && (pauseState == 0) && (offsetTime >= 0) && (!useLocalTime)) {
            // Example: 2500 ms after the start gives 2.5. This number is appended without the
            // locale format, so it always uses a dot.
            recordSeconds = (System.currentTimeMillis() - recordStartTime) / 1000.0;
            // Eleven strings per row, with a newline after the pressure value.
            recordBuffer.add(recordSeconds + separator);
            recordBuffer.add(_gForceX + separator);
            recordBuffer.add(_gForceY + separator);
            recordBuffer.add(_gForceZ + separator);
            recordBuffer.add(_linearX + separator);
            recordBuffer.add(_linearY + separator);
            recordBuffer.add(_linearZ + separator);
            recordBuffer.add(_gyroX + separator);
            recordBuffer.add(_gyroY + separator);
            recordBuffer.add(_gyroZ + separator);
            recordBuffer.add(_pressure + "\n");
            sampleCount++;
        }
        if ((recordState == 1) && (pauseState == 0) && (offsetTime >= 0) && (useLocalTime)) {
            // Clock time with a colon before the milliseconds.
            String recordTime = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
            recordBuffer.add(recordTime + separator);
            recordBuffer.add(_gForceX + separator);
            recordBuffer.add(_gForceY + separator);
            recordBuffer.add(_gForceZ + separator);
            recordBuffer.add(_linearX + separator);
            recordBuffer.add(_linearY + separator);
            recordBuffer.add(_linearZ + separator);
            recordBuffer.add(_gyroX + separator);
            recordBuffer.add(_gyroY + separator);
            recordBuffer.add(_gyroZ + separator);
            recordBuffer.add(_pressure + "\n");
            sampleCount++;
        }

        // Every 100 rows (1100 strings) are passed to the writer, which keeps memory bounded
        // during long recordings.
        if (sampleCount == 100) {
            StringBuilder sb = new StringBuilder();
            //Takes the elements from the buffer and adds it to the logWriter
            for (String value : recordBuffer) {
                sb.append(value);

            }
            try {
                // If the write fails the trace is printed and the batch is still cleared below, so
                // those rows are lost.
                logWriter.append(sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            sampleCount = 0;
            recordBuffer.clear();
        }

        // The readouts change on every event of any sensor; without a handler, events arrive on
        // the main thread.
        xValuesText.setText("x: " + _gForceX + " ");
        yValuesText.setText("y: " + _gForceY + " ");
        zValuesText.setText("z: " + _gForceZ + " ");

        gxText.setText("x: " + _gyroX + " ");
        gyText.setText("y: " + _gyroY + " ");
        gzText.setText("z: " + _gyroZ + " ");

        // The pressure readout reuses the "x:" label.
        pressureText.setText("x: " + _pressure + " ");

        axText.setText("x: " + _linearX + " ");
        ayText.setText("y: " + _linearY + " ");
        azText.setText("z: " + _linearZ + " ");

    }

    /**
     * Accuracy changes are ignored; readings are used as reported.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * A loop that ticks every 100 ms: the background side advances the chart time and moves each
     * chart's x window, and onProgressUpdate on the UI thread adds points and repaints. It shares
     * pauseState, elapsedTime, the sensor fields and both renderers with the UI thread.
     */
    protected class GraphUpdateTask extends AsyncTask<Context, Integer, String> {

        /**
         * Loops until cancelled; cancel(true) interrupts the sleep, the exception is caught below,
         * and the next pass returns at the isCancelled check.
         */
        protected String doInBackground(Context... context) {

            // Passed to publishProgress; onProgressUpdate does not use it.
            int count = 0;




            while (true) {
                try {
                    // Sets the tick rate; elapsedTime assumes exactly 0.1 s per pass, however long
                    // the pass really takes.
                    Thread.sleep(100);

                    //Accelerometer Chart Flow Control

                    double accelMax = accelChartRenderer.getXAxisMax();
                    // achartengine reports an axis bound that was never set as plus or minus
                    // Double.MAX_VALUE; onProgressUpdate sets real bounds during the first 24 s.
                    double accelMin = accelChartRenderer.getXAxisMin();
                    double gyroMax = gyroChartRenderer.getXAxisMax();
                    double gyroMin = gyroChartRenderer.getXAxisMin();




                    // Advances even while paused; g-force points subtract totalPaused, angular
                    // points do not.
                    elapsedTime = elapsedTime + 100 / 1000.0;


                    if (isCancelled()) {
                        return "COMPLETE!";
                    }

                    // Proceeds once either bound of the g-force x axis holds a real value.
                    if (((accelMax != Double.MAX_VALUE) && (accelMax != -Double.MAX_VALUE)) || ((accelMin != Double.MAX_VALUE) && (accelMin != -Double.MAX_VALUE))) {


                        // Newest time value in the y series, which gets the same x as x and z.
                        double newestX = accelDataset.getSeriesAt(1).getMaxX();


                        // Keeps whatever width the user zoomed to.
                        double windowWidth = accelMax - accelMin;


                        // Example: window 3 to 24 (width 21) with newest x 30.5 moves to 9.5 to
                        // 30.5.
                        double windowMin = newestX - Math.abs(windowWidth);


                        // Paused: free pan on both axes and zoom on x only. Running: x pan is
                        // locked, and the window follows the newest point.
                        if (pauseState == 1) {
                            accelChartRenderer.setPanEnabled(true, true);
                            accelChartRenderer.setZoomEnabled(true, false);
                        } else {
                            accelChartRenderer.setPanEnabled(false, true);
                            accelChartRenderer.setZoomEnabled(true, true);
                            accelChartRenderer.setXAxisMax(newestX);
                            accelChartRenderer.setXAxisMin(windowMin);
                        }


                    }

                    //Gyroscope Graph Control Flow

                    if (((gyroMax != Double.MAX_VALUE) && (gyroMax != -Double.MAX_VALUE)) || ((gyroMin != Double.MAX_VALUE) && (gyroMin != -Double.MAX_VALUE))) {


                        double yGyroMax = gyroChartRenderer.getYAxisMax ();
                        // Newest time value in the x angular series.
                        double xGyroMax = gyroDataset.getSeriesAt(0).getMaxX();


                        // The width comes from the g-force chart, so both charts show the same
                        // time span.
                        double range = accelMax - accelMin;


                        double min = xGyroMax - Math.abs(range);


                        if (pauseState == 1) {
                            gyroChartRenderer.setPanEnabled(true, true);
                            gyroChartRenderer.setZoomEnabled(true, false);
                        } else {
                            gyroChartRenderer.setPanEnabled(false, true);
                            gyroChartRenderer.setZoomEnabled(true, true);
                            gyroChartRenderer.setXAxisMax(xGyroMax);
                            gyroChartRenderer.setXAxisMin(min);
                        }


                    }

                    // Triggers onProgressUpdate on the UI thread, where series and views may be
                    // changed.
                    publishProgress(count);
                    count++;


                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        }
        protected void onProgressUpdate(Integer... count) {
            super.onProgressUpdate(count);


            // No points are added while paused, so the frozen charts can be panned and zoomed.
            if (pauseState != 1) {

                //Data points added to the graphs

                accelXSeries.add(elapsedTime - totalPaused / 1000.0, gForceX);
                // Example: elapsedTime 20.0 with totalPaused 3500 ms puts the point at 16.5,
                // closing the gap a pause left.
                accelYSeries.add(elapsedTime - totalPaused / 1000.0, gForceY);
                accelZSeries.add(elapsedTime - totalPaused / 1000.0, gForceZ);

                // Angular points use raw elapsedTime, so after a pause the two charts' time axes
                // no longer line up.
                xSeries.add(elapsedTime, gyroX);
                ySeries.add(elapsedTime, gyroY);
                zSeries.add(elapsedTime, gyroZ);


            }

            // Newest x on the g-force chart, read from the y series.
            double max = accelDataset.getSeriesAt(1).getMaxX();


            // Example: max 10 gives min -11, a 21 s window ending at the newest point.
            double min = max - 21;

            // Forces the window only while min is below 3, which covers the first 24 s; after that
            // the background loop keeps the user's width.
            if (min < 3) {

                accelChartRenderer.setXAxisMin(min);
                accelChartRenderer.setXAxisMax(max);
            }
            if (accelChartView != null) {
                // No repaint while paused, so the view the user panned to stays in place.
                if (pauseState != 1) {
                    accelChartView.repaint();
                }
            }

            double xGyroMax = gyroDataset.getSeriesAt(0).getMaxX();

            // Same 21 s start-up window for the angular velocity chart, based on its own newest x.
            if (xGyroMax - 21 < 3) {

                gyroChartRenderer.setXAxisMin(xGyroMax - 21);
                gyroChartRenderer.setXAxisMax(xGyroMax);
            }

            if (gyroChartView != null) {
                if (pauseState != 1) {
                    gyroChartView.repaint();
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
