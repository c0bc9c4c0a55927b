/*
 * Shows live accelerometer, gyroscope, pressure and linear-acceleration readings as text, plots
 * the three linear-acceleration axes and pressure on two scrolling charts, and can record the
 * readings to a CSV file. onSensorChanged stores the latest value of each sensor in fields and
 * refreshes the text views. While recording and not paused, it also appends one delimited row per
 * event to logBuffer, which is written to logWriter every 100 rows and when recording stops. A
 * ChartUpdateTask ticks every 100 ms on the UI thread, adds the current field values as chart
 * points and slides the x-range to the newest data. The floating button moves recordingState
 * through start and stop, and the pause button toggles pauseState. onResume depends on
 * onCreateView having run first, because it attaches the chart views to the inflated layout and
 * registers the sensors.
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

/**
 * The fragment is the listener for all four sensor types, so one callback receives every event and
 * tells the sensors apart by type.
 */
public class RollerCoasterFragment2 extends Fragment implements SensorEventListener {


    /**
     * All setup happens in onCreateView and onResume rather than here.
     */
    public RollerCoasterFragment2() {
        // Required empty public constructor
    }


    /**
     * Bound in onCreateView and rewritten on every sensor event, each with the latest value of one
     * axis rounded to two decimals.
     */
    TextView accelXText, accelYText, accelZText, gyroXText, gyroYText, gyroZText, pressureText, linearXText, linearYText, linearZText;
    private SensorManager sensorManager;
    private GraphicalView accelChartView;
    private GraphicalView barometerChartView;

    /**
     * Linear-acceleration series of the accel chart. Index 1 in linearDataset, the y series, is
     * the one the ticker reads for the newest x when it scrolls the window.
     */
    private XYSeries linearXSeries;
    private XYSeries linearYSeries;
    private XYSeries linearZSeries;
    private XYSeries accelSeries;

    /**
     * Open only while recording. It is created when recording starts in the floating button
     * handler, and closed on stop, in closeLogWriter, or when the fragment leaves.
     */
    private BufferedWriter logWriter;

    /**
     * Pressure chart data, holding the one series that setupBarometerChart adds.
     */
    private XYMultipleSeriesDataset barometerDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer barometerChartRenderer = new XYMultipleSeriesRenderer();
    /**
     * Renderer for the pressure line. onResume copies its width from pressureRenderer2.
     */
    XYSeriesRenderer barometerRenderer = new XYSeriesRenderer();
    /**
     * Colours and widths for the x, y and z linear series. They match the dataset series by the
     * order in which both are added.
     */
    XYSeriesRenderer rendererX = new XYSeriesRenderer();
    XYSeriesRenderer rendererY = new XYSeriesRenderer();
    XYSeriesRenderer rendererZ = new XYSeriesRenderer();
    private XYMultipleSeriesDataset linearDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer linearChartRenderer = new XYMultipleSeriesRenderer(2);

    /**
     * The running chart ticker. onResume replaces it, and onPause and leaveFragment cancel it, so
     * a new one does not run beside an old one.
     */
    protected ChartUpdateTask chartUpdateTask;

    InputMethodManager inputMethod;
    private XYSeriesRenderer zSeriesRenderer;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    double threshold;
    /**
     * elapsedTime is the chart clock in seconds, advanced 0.10 per tick. startTime and
     * elapsedSeconds are wall-clock values used for the log's time column.
     */
    double elapsedTime, startTime = 0, elapsedSeconds = 0;
    /**
     * Decimal separator of the default locale, from which loadPreferences picks the CSV delimiter.
     */
    char decimalSeparator;
    boolean useLocalTime;
    /**
     * Column separator for log rows. twoDecimalFormat follows the locale, so in comma locales
     * values look like 9,81 and the delimiter becomes a semicolon to keep numbers and columns
     * apart.
     */
    String delimiter = ",";

    private boolean commaEnabled;
    private boolean fastestEnabled;
    private boolean gameEnabled;
    private boolean uiEnabled;
    private boolean normalEnabled;
    double totalTime = 0;
    DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");
    /**
     * Root of shared storage. The log path under it is built as a string in several places, and
     * each must use the same /PhysicsToolboxSuite/ folder.
     */
    File externalDir = Environment.getExternalStorageDirectory();

    /**
     * Rows buffered since the last write. Reaching 100 in onSensorChanged triggers a write, and
     * the count returns to 0 on each write or close.
     */
    private int sampleCount = 0;
    /**
     * Set to a timestamp-based default when recording starts, then replaced by the text the user
     * enters in the naming dialog.
     */
    private String fileName = "";

    String commaPattern = "(\\d+),(\\d+)";
    private int unusedCounter = 0;

    int unusedMode = 0;

    /**
     * Latest reading of each sensor. onSensorChanged overwrites these, and both the log rows and
     * the chart ticker read them. A sensor that has not reported yet leaves its values at 0.
     */
    private double gyroX = 0;
    private double gyroY = 0;
    private double gyroZ = 0;
    private double linearX = 0;
    private double linearY = 0;
    private double linearZ = 0;
    private double pressure = 0;

    long pauseStartTime = 0; // Uptime at the moment the chart is paused
    long pauseEndTime = 0; // Uptime at the moment the chart is resumed
    long pausedSeconds = 0;
    long totalPausedMillis = 0; // Pause offset subtracted from the chart time
    long viewStartTime;
    /**
     * Preference flags read in onResume. Each one that is set replaces this fragment with another
     * screen.
     */
    boolean gyroEnabled, linearEnabled, linearBaroEnabled, accelBaroEnabled;

    /**
     * Pressure points for the barometer chart, at index 0 of barometerDataset.
     */
    private XYSeries pressureSeries;
    /**
     * Holds the line width chosen in onResume. It is attached to no chart; only its width is
     * copied to barometerRenderer.
     */
    public XYSeriesRenderer pressureRenderer2 = new XYSeriesRenderer();

    Boolean showSeriesA = true, showSeriesB = true, showSeriesC = true, showSeriesD = true, showSeriesE = false;
    /**
     * Latest accelerometer reading in g units, after division by 9.80.
     */
    private double accelX = 0, accelY = 0, accelZ = 0;
    private float lastAccelX = 0, lastAccelY = 0, lastAccelZ = 0;
    int unusedState = 0;
    /**
     * Pending CSV text with one element per column, each ending in its delimiter or a newline, so
     * 11 elements make one row.
     */
    ArrayList<String> logBuffer = new ArrayList<>();
    private PowerManager.WakeLock wakeLock = null;

    /**
     * 0 means running and 1 means paused. The pause button increments it and turns 2 back into 0.
     */
    public int pauseState = 0;
    private int unusedFlag = 0;
    String defaultValue = "2";
    /**
     * Read from preferences in onCreateView. A value of 1 locks landscape and any other value
     * locks portrait.
     */
    int orientation = 0;
    int recordingState = 0;// 0 = not recording; 1 = recording started; 2 = recording stopped
    /**
     * Formats every displayed and logged value, so readings are rounded to two decimals; for
     * example 9.8066 becomes 9.81.
     */
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

    /**
     * Get saved preferences from SharedPreferences object
     */
    private void loadPreferences() {
        // Reads the shared defaults on each call, so changes made in settings take effect at the
        // next button press or resume.
        SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // With a comma separator a comma delimiter would split numbers, so rows use ';'. Any
        // separator other than ',' or '.' keeps whatever delimiter was set before, initially ','.
        decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
        if (decimalSeparator == ',')
            delimiter = ";";
        if (decimalSeparator == '.')
            delimiter = ",";

        commaEnabled = customSharedPreference.getBoolean("comma", true);
        useLocalTime = customSharedPreference.getBoolean("checkboxPrefLocal",  false);
        fastestEnabled = customSharedPreference.getBoolean("fastest", false);
        gameEnabled = customSharedPreference.getBoolean("game", false);
        uiEnabled = customSharedPreference.getBoolean("ui", false);
        normalEnabled = customSharedPreference.getBoolean("normal", false);
    }

    /**
     * Method to leave this fragment by cancelling AsyncTask,
     * unregistering sensors and starting Sensor Fragment
     */
    private void leaveFragment() {
        // closeLogWriter also sets recordingState to 0, so sensor events that arrive before
        // unregistering stop adding rows.
        closeLogWriter();
        // cancel(true) interrupts the sleeping background loop. The interrupt is caught inside the
        // loop, and the next pass exits at the isCancelled check.
        chartUpdateTask.cancel(true);
        sensorManager.unregisterListener(this);
        FragmentManager fragmentManager = getFragmentManager();
        // Replaces this fragment inside fragment_frame. onResume uses the same kind of transaction
        // when a preference selects another screen.
        Fragment sensorDataFragment = new SensorDataFragment();
        fragmentManager.beginTransaction()
            .replace(R.id.fragment_frame, sensorDataFragment)
            .commit();
    }

    /**
     * Writes out rows still buffered and closes the log file while recording is active.
     */
    private void closeLogWriter() {
        // Only state 1 has an open writer. Otherwise there is nothing to write, and the method
        // returns without touching the buffer or the counters.
        if (recordingState != 1 || logWriter == null) {
            return;
        }
        try {
            // Joins the column strings into one text so the writer gets a single append.
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : logBuffer) {
                stringBuilder.append(s);
            }
            logWriter.append(stringBuilder.toString());
            logWriter.close();
        } catch (IOException e) {
            // After a write error the buffer and state are still reset below, so the pending rows
            // are dropped.
            Log.e("One", "Could not write file " + e.getMessage());
        }
        logBuffer.clear();
        sampleCount = 0;
        // Returns to idle so the floating button's next press starts a new recording at state 1.
        recordingState = 0;
    }

    /**
     * Sets the text sizes and styling of barometerChartRenderer and creates pressureSeries.
     * onCreateView calls it before onResume builds the chart view from the same renderer and
     * dataset. Each call adds another renderer and series.
     */
    public void setupBarometerChart() {
        // Get screen resolution
        int resolution = getResources().getDisplayMetrics().densityDpi;
        // Text sizes grow with screen density: 14 at low and medium, 21 at high, 28 at xhigh, 36
        // at xxhigh and 55 at xxxhigh. Unlisted densities fall to the default of 28 unless the
        // check below overrides them.
        switch(resolution) {
            case DisplayMetrics.DENSITY_LOW:
                barometerChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                barometerChartRenderer.setAxisTitleTextSize(14);
                barometerChartRenderer.setChartTitleTextSize(14);
                barometerChartRenderer.setLabelsTextSize(14);
                barometerChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                barometerChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                barometerChartRenderer.setAxisTitleTextSize(14);
                barometerChartRenderer.setChartTitleTextSize(14);
                barometerChartRenderer.setLabelsTextSize(14);
                barometerChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                barometerChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                barometerChartRenderer.setAxisTitleTextSize(21);
                barometerChartRenderer.setChartTitleTextSize(21);
                barometerChartRenderer.setLabelsTextSize(21);
                barometerChartRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                barometerChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                barometerChartRenderer.setAxisTitleTextSize(28);
                barometerChartRenderer.setChartTitleTextSize(28);
                barometerChartRenderer.setLabelsTextSize(28);
                barometerChartRenderer.setLegendTextSize(28);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                barometerChartRenderer.setMargins(new int[]{20, 40, 40, 0});
                barometerChartRenderer.setAxisTitleTextSize(36);
                barometerChartRenderer.setChartTitleTextSize(36);
                barometerChartRenderer.setLabelsTextSize(36);
                barometerChartRenderer.setLegendTextSize(36);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                barometerChartRenderer.setMargins(new int[]{20, 55, 75, 0});
                barometerChartRenderer.setAxisTitleTextSize(55);
                barometerChartRenderer.setChartTitleTextSize(55);
                barometerChartRenderer.setLabelsTextSize(55);
                barometerChartRenderer.setLegendTextSize(55);
                break;
            default:
                barometerChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                barometerChartRenderer.setAxisTitleTextSize(28);
                barometerChartRenderer.setChartTitleTextSize(28);
                barometerChartRenderer.setLabelsTextSize(28);
                barometerChartRenderer.setLegendTextSize(28);
                break;
        }
        // Check for density between XXHDPI and 640 dpi
        if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            barometerChartRenderer.setMargins(new int[]{20, 55, 75, 0});
            barometerChartRenderer.setAxisTitleTextSize(55);
            barometerChartRenderer.setChartTitleTextSize(55);
            barometerChartRenderer.setLabelsTextSize(55);
            barometerChartRenderer.setLegendTextSize(55);
        }

        barometerChartRenderer.setFitLegend(true);
        barometerChartRenderer.setChartTitle(getString(R.string.pressure_vs_time));
        barometerChartRenderer.setApplyBackgroundColor(true);
        barometerChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        barometerChartRenderer.setXTitle(getString(R.string.time));
        barometerChartRenderer.setYTitle(getString(R.string.pressure_hpa));
        barometerChartRenderer.setShowGrid(true);

        // Enable on click listener
        barometerChartRenderer.setClickEnabled(true);

        // Margins take the same dark color as the background
        barometerChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));

        barometerChartRenderer.setAxesColor(Color.WHITE);
        // Allow both pan and zoom
        barometerChartRenderer.setPanEnabled(true, true);
        barometerChartRenderer.setZoomEnabled(true, true);
        barometerChartRenderer.setYLabelsAlign(Paint.Align.LEFT);

        String title = getString(R.string.barometer) + (barometerDataset.getSeriesCount() + 1);
        new XYSeries(title);

        // achartengine pairs series renderers with series by index, so this renderer and
        // pressureSeries are both at index 0.
        barometerRenderer.setColor(Color.WHITE);
        barometerChartRenderer.addSeriesRenderer(barometerRenderer);
        // The series title is what the legend shows.
        pressureSeries = new XYSeries("hPa");
        barometerRenderer.setLineWidth(2);
        barometerDataset.addSeries(pressureSeries);
    }
    /**
     * Shows an explanation dialog when write permission is missing. The system request starts only
     * after the user taps OK, so the permission check that follows in the same button press still
     * fails.
     */
    public void requestWritePermission() {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // Explain the need for the permission in a dialog and request it on confirmation
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.permission_required));
            builder.setMessage(R.string.write_file_permission);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 1. This fragment handles no permission result, so recording
                    // starts on a later press made after the grant.
                    ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                }
            });
            builder.show();
        }
    }

    /**
     * Inflates the layout, binds the text views and buttons, and configures the accel chart
     * renderer and series. The chart views are created later in onResume, which needs getView() to
     * return this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_roller_coaster, container, false);

        accelXText = rootView.findViewById(R.id.x_values);
        accelYText = rootView.findViewById(R.id.y_values);
        accelZText = rootView.findViewById(R.id.z_values);
        linearXText = rootView.findViewById(R.id.max_range_textview);
        linearYText = rootView.findViewById(R.id.ayvalues);
        linearZText = rootView.findViewById(R.id.azvalues);
        gyroXText = rootView.findViewById(R.id.gx_values);
        gyroYText = rootView.findViewById(R.id.gy_values);
        gyroZText = rootView.findViewById(R.id.gz_values);
        pressureText = rootView.findViewById(R.id.bx_values);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        sensorManager = (SensorManager) this.getActivity().getSystemService(Context.SENSOR_SERVICE);

        useLocalTime = preferences.getBoolean("checkboxPrefLocal", false);

        // Creates the app folder up front. mkdir creates only the last level and its result is
        // ignored, so a failure shows up later as an IOException when the log file is opened.
        File path = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");

        if (!path.exists()){
            path.mkdir();
        }
        linearChartRenderer.setExternalZoomEnabled(true);
        final FloatingActionButton fab = rootView.findViewById(R.id.fab);
        final ImageButton pauseButton = rootView.findViewById(R.id.bt_pause);
        final ImageButton restartButton = rootView.findViewById(R.id.restart_button);
        viewStartTime = SystemClock.uptimeMillis();

        // Shared preferences to detect orientation
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // When no preference is stored, the current field value 0 is kept, which locks portrait.
        orientation = prefs.getInt("orientation", orientation);
        if (orientation == 1) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Redraw bounds of fab to accomodate orientation change
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });
        // Each press that passes the permission check advances recordingState. Going from 0 to 1
        // opens the log and writes the header. Going from 1 to 2 writes the remaining rows, closes
        // the file, asks for a name and returns the state to 0.
        fab.setOnClickListener(new View.OnClickListener() {

            // Start or stop recording sensor data
            @Override
            public void onClick(View view) {

                // On Android 6.0 and later, writing to storage is a runtime permission, so a
                // missing grant first shows the explanation dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestWritePermission();
                }

                // The state advances only when permission is already granted. Otherwise the press
                // reloads preferences and changes nothing else.
                if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    File path = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
                    if (!path.exists()) {
                        path.mkdir();
                    }
                    recordingState++;
                }
                // Reloaded on each press, so the new recording uses the current delimiter and
                // time-mode settings.
                loadPreferences();
                // Every recording is written under this fixed name first and renamed only after
                // the user confirms a name. A log that was never renamed is overwritten by the
                // next recording.
                final File logFile = new File(externalDir + "/PhysicsToolboxSuite/accelerometer_log.csv");

                if (recordingState == 1) {
                    Calendar cal = Calendar.getInstance(); // creates calendar
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss"); // creates a formatter for the "yyyy-MM-dd HH.mm.ss" format.
                    // The pattern has one space, which is removed below, so the default name is
                    // the date and time run together.
                    fileName = sdf.format(cal.getTime());
                    fileName = fileName.replaceAll("\\s+","");
                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT)
                            .show();

                    // Wall-clock start of the elapsed-time column. A row logged 1500 ms later
                    // shows 1.5.
                    startTime = System.currentTimeMillis();

                    try {
                        // FileWriter truncates any existing file of the same name. The header has
                        // 11 columns, matching the 11 elements appended per row in
                        // onSensorChanged.
                        logWriter = new BufferedWriter(new FileWriter(externalDir + "/PhysicsToolboxSuite/accelerometer_log.csv"));
                        // Write headers
                        logWriter.write("time" + delimiter + "gFx" + delimiter + "gFy" + delimiter + "gFz" + delimiter + "ax" + delimiter + "ay" + delimiter + "az" + delimiter + "wx" + delimiter + "wy" + delimiter + "wz" + delimiter + "P" + "\n");
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // Returning to 0 lets the next press try again from the start.
                        recordingState = 0;
                        return;
                    }

                    // The icon now shows stop, which is what the next press does.
                    fab.setImageResource(R.drawable.ic_action_av_stop);

                }

                // Reached on the press after a recording has started.
                if (recordingState == 2) {

                    Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT)
                            .show();
                    // Captured before the buffer is cleared. It holds only the rows not yet
                    // written to the file, in ArrayList's bracketed, comma-separated form, and
                    // becomes the share text.
                    final String sharedText = logBuffer.toString();

                    try

                    {
                        StringBuilder stringBuilder = new StringBuilder(); // Write data
                        for (String s : logBuffer) {
                            stringBuilder.append(s);
                        }
                        logWriter.append(stringBuilder.toString());

                        logWriter.flush();
                        logWriter.close();
                        logBuffer.clear();

                        // The state is reset here and again after the dialog setup below.
                        recordingState = 0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }

                    // Show pop up window to name the file
                    final AlertDialog.Builder fileNameAlert = new AlertDialog.Builder(getActivity());
                    fileNameAlert.setTitle(getString(R.string.file_name));

                    // Enable text input for alert
                    final EditText fileNameInput = new EditText(getActivity().getApplicationContext());

                    fileNameInput.setInputType(InputType.TYPE_CLASS_TEXT);

                    // Set default text to date/time the file was created
                    String defaultName = fileNameInput.getText().toString() + fileName;
                    fileNameInput.setText("");
                    fileNameInput.append(defaultName);

                    fileNameAlert.setView(fileNameInput);

                    // Runs when the user confirms. By then the log file was already written and
                    // closed above.
                    fileNameAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Uses the value entered in the alert for the file name
                            fileName = fileNameInput.getText().toString();
                            // Save the file name changes
                            SharedPreferences.Editor editor = prefs.edit(); // Store the preference
                            // Stores the last chosen name under the fileName preference key.
                            editor.putString("fileName", fileName);
                            editor.apply();

                            // Rename the file from accelerometer_log to user-entered name
                            File newName = new File(externalDir + "/PhysicsToolboxSuite/" + fileName + ".csv");
                            // renameTo reports failure by returning false. In that case sharing
                            // and the saved-file message are skipped, and only the keyboard is
                            // hidden.
                            boolean renamed = logFile.renameTo(newName);
                            if (!renamed) {
                                // Error in renaming file
                                System.out.println("File was not successfully renamed");
                                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);
                                return;
                            }

                            // Open share options for data file
                            Uri fileUri = FileProvider.getUriForFile(getContext(), "com.pririvo.physicstoolboxsuite.provider", newName);

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // Lets the receiving app read the content URI without holding storage
                            // permission itself.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");
                            intent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            startActivity(Intent.createChooser(intent, getString(R.string.share_file_using)));

                            // Show final confirmation that file was saved
                            View.OnClickListener dismissListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            };
                            Snackbar.make(getView(), getString(R.string.file_saved) + " /PhysicsToolboxSuite/" + fileName + ".csv", Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getString(R.string.dismiss), dismissListener)
                                    .show();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);
                        }
                    });
                    fileNameAlert.show();
                    fileNameInput.requestFocus();

                    // Open keyboard when alert displayed
                    inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the keyboard open for the name field. Both exits of the OK handler
                    // hide it again.
                    inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    // Reset button image
                    fab.setImageResource(R.drawable.ic_action_add);
                    // Reset data recording variables and pause state
                    recordingState = 0;
                    logBuffer.clear();
                    pauseState = 0;
                }
            }
        });
        // Toggles the freeze. While pauseState is 1, the ticker adds no points and skips repaints,
        // and sensor events add no log rows.
        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pauseState++;
                if (pauseState == 1) {
                    // Change appearance of button
                    pauseButton.setImageResource(R.drawable.play);
                    // Uptime rather than wall-clock time, so clock changes during the pause do not
                    // alter the offset.
                    pauseStartTime = SystemClock.uptimeMillis();

                    if (recordingState == 1)
                        Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG)
                                .show();
                }
                if (pauseState == 2) {
                    pauseButton.setImageResource(R.drawable.pause);
                    pauseState = 0;
                    pauseEndTime = SystemClock.uptimeMillis();
                    // Worked numbers: a 3000 ms pause and a second pause of 2500 ms give an offset
                    // of 5500 ms.
                    totalPausedMillis = pauseEndTime - pauseStartTime + totalPausedMillis;
                    pauseStartTime = 0;
                    pauseEndTime = 0;
                    // The offset, in seconds, is subtracted from elapsedTime when linear points
                    // are added in onProgressUpdate. Pressure points do not use this offset.
                    if (recordingState == 1)
                        Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG)
                                .show();
                }
            }
        });
        // Goes to SensorDataFragment, first writing and closing any open recording.
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveFragment();
            }
        });

        // Get size of resolution
        int resolution = getResources().getDisplayMetrics().densityDpi;
        // Same density table as in setupBarometerChart, applied to the accel chart. Both tables
        // need the same edits if sizes change.
        switch(resolution) {
            case DisplayMetrics.DENSITY_LOW:
                linearChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                linearChartRenderer.setAxisTitleTextSize(14);
                linearChartRenderer.setChartTitleTextSize(14);
                linearChartRenderer.setLabelsTextSize(14);
                linearChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                linearChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                linearChartRenderer.setAxisTitleTextSize(14);
                linearChartRenderer.setChartTitleTextSize(14);
                linearChartRenderer.setLabelsTextSize(14);
                linearChartRenderer.setLegendTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                linearChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                linearChartRenderer.setAxisTitleTextSize(21);
                linearChartRenderer.setChartTitleTextSize(21);
                linearChartRenderer.setLabelsTextSize(21);
                linearChartRenderer.setLegendTextSize(21);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                linearChartRenderer.setMargins(new int[]{20, 30, 25, 0});
                linearChartRenderer.setAxisTitleTextSize(28);
                linearChartRenderer.setChartTitleTextSize(28);
                linearChartRenderer.setLabelsTextSize(28);
                linearChartRenderer.setLegendTextSize(28);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                linearChartRenderer.setMargins(new int[]{20, 40, 40, 0});
                linearChartRenderer.setAxisTitleTextSize(36);
                linearChartRenderer.setChartTitleTextSize(36);
                linearChartRenderer.setLabelsTextSize(36);
                linearChartRenderer.setLegendTextSize(36);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                linearChartRenderer.setMargins(new int[]{20, 55, 75, 0});
                linearChartRenderer.setAxisTitleTextSize(55);
                linearChartRenderer.setChartTitleTextSize(55);
                linearChartRenderer.setLabelsTextSize(55);
                linearChartRenderer.setLegendTextSize(55);
                break;
            default:
                linearChartRenderer.setMargins(new int[]{20, 30, 15, 0});
                linearChartRenderer.setAxisTitleTextSize(28);
                linearChartRenderer.setChartTitleTextSize(28);
                linearChartRenderer.setLabelsTextSize(28);
                linearChartRenderer.setLegendTextSize(28);
                break;
        }
        // Check for density between XXHDPI and 640 dpi
        if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
            linearChartRenderer.setMargins(new int[]{20, 55, 75, 0});
            linearChartRenderer.setAxisTitleTextSize(55);
            linearChartRenderer.setChartTitleTextSize(55);
            linearChartRenderer.setLabelsTextSize(55);
            linearChartRenderer.setLegendTextSize(55);
        }

        linearChartRenderer.setFitLegend(true);
        linearChartRenderer.setChartTitle(getString(R.string.accel_vs_time));
        linearChartRenderer.setApplyBackgroundColor(true);
        linearChartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        linearChartRenderer.setXTitle(getString(R.string.time));
        linearChartRenderer.setYTitle(getString(R.string.acceleration));
        linearChartRenderer.setShowGrid(true);

        // Enable on click listener
        linearChartRenderer.setClickEnabled(true);

        // Margins take the same dark color as the background
        linearChartRenderer.setMarginsColor(Color.rgb(33, 33, 33));

        linearChartRenderer.setAxesColor(Color.WHITE);
        // Allow both pan and zoom
        linearChartRenderer.setPanEnabled(true, true);
        linearChartRenderer.setZoomEnabled(true, true);
        linearChartRenderer.setYLabelsAlign(Paint.Align.LEFT);

        String title = getString(R.string.title_activity_accelerometer) + (linearDataset.getSeriesCount() + 1);
        XYSeries series = new XYSeries(title);

        rendererX.setColor(Color.rgb(211, 47, 47)); // Red 700 from Material Design
        rendererY.setColor(Color.rgb(76, 175, 80)); // Green 500
        rendererZ.setColor(Color.rgb(79, 195, 247)); // Light blue 300

        // Renderers are added in the same order as the series below, so index 0 is red x, 1 green
        // y and 2 blue z.
        linearChartRenderer.addSeriesRenderer(rendererX);
        linearChartRenderer.addSeriesRenderer(rendererY);
        linearChartRenderer.addSeriesRenderer(rendererZ);

        linearXSeries = new XYSeries(("x"));
        linearYSeries = new XYSeries(("y"));
        linearZSeries = new XYSeries(("z"));

        linearDataset.addSeries(linearXSeries);
        linearDataset.addSeries(linearYSeries);
        linearDataset.addSeries(linearZSeries);
        accelSeries = series;
        zSeriesRenderer = new XYSeriesRenderer();
        // The datasets and renderers are fields initialised once per instance, so each further
        // onCreateView on the same instance adds another set of series and renderers.
        setupBarometerChart();

        return rootView;
    }

    /**
     * The ticker is cancelled in every case, which freezes the charts. Sensors stay registered
     * during a recording so rows keep being logged.
     */
    @Override
    public void onPause() {
        chartUpdateTask.cancel(true);
        // Keep sensors on for recording while changing orientation
        if (recordingState != 1) {
            sensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters before closing so no event buffers into a closed writer. closeLogWriter
        // writes any pending rows if a recording is still open.
        sensorManager.unregisterListener(this);
        closeLogWriter();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Restarts the ticker; applies the screen, line-width and screen-switch preferences;
        // builds the two chart views on the first resume; and registers the four sensors.
        super.onResume();

        sensorManager.unregisterListener(this); // Unregister before the sensors are registered again below

        loadPreferences();

        // A task left from an earlier resume is cancelled. Otherwise two tickers would each add
        // 0.10 to elapsedTime every 100 ms, doubling the chart clock rate.
        if (chartUpdateTask != null && chartUpdateTask.getStatus() != AsyncTask.Status.FINISHED) {
            chartUpdateTask.cancel(true);
        }
        chartUpdateTask = new ChartUpdateTask();
        chartUpdateTask.execute(getActivity().getApplicationContext());

        // Check for screen on
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean screenEnabled = preferences.getBoolean("screen_on",  false);
        if (screenEnabled)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Otherwise, clear it

        // Switch to another sensor fragment if one is selected in the preferences

        gyroEnabled = preferences.getBoolean("accelgyro", false);
        linearEnabled = preferences.getBoolean("accellinear", false);
        linearBaroEnabled = preferences.getBoolean("linearbaro", false);
        accelBaroEnabled = preferences.getBoolean("accelbaro", false);

        // Each set flag commits a replace. If several are set they run in order and the later one
        // ends on top, so linear wins over gyro, which wins over the sensor data screen.
        if (accelBaroEnabled) {
            // commit only schedules the transaction, so the rest of onResume still runs on this
            // fragment.
            FragmentManager fragmentManager = getFragmentManager();
            Fragment sensorDataFragment = new SensorDataFragment();
            fragmentManager.beginTransaction()
                .replace(R.id.fragment_frame, sensorDataFragment)
                .commit();
        }

        if (gyroEnabled) {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment gyroFragment = new RollerCoasterFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_frame, gyroFragment)
                    .commit();
        }
        if (linearEnabled) {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment linearFragment = new AccelLinearFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_frame, linearFragment)
                    .commit();
        }

        fastestEnabled = preferences.getBoolean("fastest", false);
        gameEnabled = preferences.getBoolean("game", false);
        uiEnabled = preferences.getBoolean("ui", false);
        normalEnabled = preferences.getBoolean("normal", false);

        useLocalTime = preferences.getBoolean("checkboxPrefLocal", false);

        // Get and set size of line from preferences menu
        boolean linesmall = preferences.getBoolean("linesmall", false);
        boolean linemedium = preferences.getBoolean("linemedium", false);
        boolean linelarge = preferences.getBoolean("linelarge", false);

        // Width 2 is the default. If several size flags are set, the later check wins, so large
        // beats medium and medium beats small.
        rendererX.setLineWidth(2);
        rendererY.setLineWidth(2);
        rendererZ.setLineWidth(2);
        pressureRenderer2.setLineWidth(2);

        if (linesmall) {
            rendererX.setLineWidth(1);
            rendererY.setLineWidth(1);
            rendererZ.setLineWidth(1);
            pressureRenderer2.setLineWidth(1);
        }
        if (linemedium) {
            rendererX.setLineWidth(2);
            rendererY.setLineWidth(2);
            rendererZ.setLineWidth(2);
            pressureRenderer2.setLineWidth(2);
        }
        if (linelarge) {
            rendererX.setLineWidth(4);
            rendererY.setLineWidth(4);
            rendererZ.setLineWidth(4);
            pressureRenderer2.setLineWidth(4);
        }
        // The pressure line takes the same width, for example 4 when linelarge is set.
        barometerRenderer.setLineWidth(pressureRenderer2.getLineWidth());

        // Chart views are built once per fragment instance. Later resumes reuse them and rely on
        // the ticker for repaints.
        if (accelChartView == null) {
            LinearLayout layout = getView().findViewById(R.id.chart);
            accelChartView = ChartFactory.getLineChartView(getActivity(), linearDataset, linearChartRenderer);
            linearChartRenderer.setClickEnabled(true);

            accelChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Consumes the long press only when it lands on a data point. Returning false
                    // otherwise lets default handling continue.
                    SeriesSelection seriesSelection = accelChartView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;
                }
            });

            accelChartView.addZoomListener(new ZoomListener() {
                public void zoomApplied(ZoomEvent e) {
                    e.isZoomIn();
                }

                public void zoomReset() {
                }
            }, true, true);

            accelChartView.addPanListener(new PanListener() {
                public void panApplied() {
                }
            });
            // Fills the chart container in the layout.
            layout.addView(accelChartView, new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));


        }
        // All four sensors use the UI rate. getDefaultSensor returns null for a sensor the device
        // lacks; that registration then fails and the reading stays 0.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_UI);

        if (barometerChartView == null) {
            // The barometer chart is built the same way, inside the barometerGraph container.
            LinearLayout layout = getView().findViewById(R.id.barometerGraph);
            barometerChartView = ChartFactory.getLineChartView(getActivity(), barometerDataset, barometerChartRenderer);
            barometerChartRenderer.setClickEnabled(true);

            barometerChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    SeriesSelection seriesSelection = barometerChartView.getCurrentSeriesAndPoint();
                    return seriesSelection != null;
                }
            });

            barometerChartView.addZoomListener(new ZoomListener() {
                public void zoomApplied(ZoomEvent e) {
                    e.isZoomIn();
                }

                public void zoomReset() {
                }
            }, true, true);

            barometerChartView.addPanListener(new PanListener() {
                public void panApplied() {
                }
            });
            layout.addView(barometerChartView, new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * Runs on the main thread for each event from any registered sensor. It updates only the
     * fields of the sensor that fired, then formats, logs and displays all of them.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            // Dividing by 9.80 turns m/s² into g units for the gF columns; for example 9.80665
            // m/s² shows as 1.00.
            accelX = event.values[0] / 9.80;
            accelY = event.values[1] / 9.80;
            accelZ = event.values[2] / 9.80;
        }

        // Angular rates in rad/s, stored unchanged.
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            gyroX = event.values[0];
            gyroY = event.values[1];
            gyroZ = event.values[2];
        }

        // The first value is the pressure in hPa.
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            pressure = event.values[0];
        }

        // Acceleration without gravity, in m/s². These are the values plotted on the accel chart.
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            linearX = event.values[0];
            linearY = event.values[1];
            linearZ = event.values[2];
        }

        // Format each value with 2 decimal places
        String formattedGX = twoDecimalFormat.format(gyroX);
        String formattedGY = twoDecimalFormat.format(gyroY);
        String formattedGZ = twoDecimalFormat.format(gyroZ);

        String formattedPressure = twoDecimalFormat.format(pressure);

        String formattedLinearX = twoDecimalFormat.format(linearX);
        String formattedLinearY = twoDecimalFormat.format(linearY);
        String formattedLinearZ = twoDecimalFormat.format(linearZ);

        String formattedAX = twoDecimalFormat.format(accelX);
        String formattedAY = twoDecimalFormat.format(accelY);
        String formattedAZ = twoDecimalFormat.format(accelZ);

        // Buffer values for the log file
        if (recordingState == 1 && pauseState == 0 && threshold >= 0 && !useLocalTime) {
            // Dividing by 1000.000 gives seconds as a double, so 2345 ms becomes 2.345. The raw
            // double is written, not a formatted value.
            elapsedSeconds = ((System.currentTimeMillis() - startTime) / 1000.000);
            logBuffer.add(elapsedSeconds + delimiter); // Elapsed time
            logBuffer.add(formattedAX + delimiter);
            logBuffer.add(formattedAY + delimiter);
            logBuffer.add(formattedAZ + delimiter);
            logBuffer.add(formattedLinearX + delimiter);
            logBuffer.add(formattedLinearY + delimiter);
            logBuffer.add(formattedLinearZ + delimiter);
            logBuffer.add(formattedGX + delimiter);
            logBuffer.add(formattedGY + delimiter);
            logBuffer.add(formattedGZ + delimiter);
            logBuffer.add(formattedPressure + "\n");

            sampleCount++;
        }

        // Use this statement if using local time instead of time since start
        if (recordingState == 1 && pauseState == 0 && threshold >= 0 && useLocalTime) {
            // Time of day with colons between all fields, including milliseconds, in the form
            // hours:minutes:seconds:milliseconds.
            String formattedDate = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
            logBuffer.add(formattedDate + delimiter);
            logBuffer.add(formattedAX + delimiter);
            logBuffer.add(formattedAY + delimiter);
            logBuffer.add(formattedAZ + delimiter);
            logBuffer.add(formattedLinearX + delimiter);
            logBuffer.add(formattedLinearY + delimiter);
            logBuffer.add(formattedLinearZ + delimiter);
            logBuffer.add(formattedGX + delimiter);
            logBuffer.add(formattedGY + delimiter);
            logBuffer.add(formattedGZ + delimiter);
            logBuffer.add(formattedPressure + "\n");

            sampleCount++;

        }
        // Save to external text file when log buffer is full
        if (sampleCount == 100) {

            StringBuilder stringBuilder = new StringBuilder(); // Write data
            for (String s : logBuffer) {
                stringBuilder.append(s);
            }
            try {
                // After an IOException the rows are still cleared below, so they are lost.
                logWriter.append(stringBuilder.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            sampleCount = 0;
            logBuffer.clear();
        }


        // The text views update on every event, even while paused. Pausing freezes only the charts
        // and the log.
        accelXText.setText("x: " + formattedAX + " ");
        accelYText.setText("y: " + formattedAY + " ");
        accelZText.setText("z: " + formattedAZ + " ");
        gyroXText.setText("x: " + formattedGX + " ");
        gyroYText.setText("y: " + formattedGY + " ");
        gyroZText.setText("z: " + formattedGZ + " ");
        pressureText.setText("x: " + formattedPressure + " ");

        linearXText.setText("x: " + formattedLinearX + " ");
        linearYText.setText("y: " + formattedLinearY + " ");
        linearZText.setText("z: " + formattedLinearZ + " ");

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Drives the charts. The background loop sleeps 100 ms and publishes a tick, and each tick
     * runs onProgressUpdate on the UI thread. That is the same thread as onSensorChanged, so both
     * touch the fields and series without overlapping.
     */
    protected class ChartUpdateTask extends AsyncTask<Context, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(Context... contexts) {
            // Loops until cancelled. Each pass sleeps first, so the first tick arrives about 100
            // ms after execute.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                try {
                    Thread.sleep(100);

                    if (isCancelled()) {
                        break;
                    }

                    publishProgress(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "COMPLETE!";
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Values of ±Double.MAX_VALUE on both ends are treated as an unset range, and the
            // follow logic is skipped until a real range exists.
            double accelMaxX = linearChartRenderer.getXAxisMax();
            double accelMinX = linearChartRenderer.getXAxisMin();
            double barometerMaxX = barometerChartRenderer.getXAxisMax();
            double barometerMinX = barometerChartRenderer.getXAxisMin();

            // The chart clock advances a fixed 0.10 s per tick and reads no clock, so a point
            // added on the 50th tick sits at about x = 5.0.
            elapsedTime = elapsedTime + 0.10;

            if ((accelMaxX == Double.MAX_VALUE || accelMaxX == -Double.MAX_VALUE) && (accelMinX == Double.MAX_VALUE || accelMinX == -Double.MAX_VALUE)) {

            } else {
                // Keeps the current span but slides it to end at the newest y-series point. With a
                // 10 s span and a newest x of 42.3, the window becomes 32.3 to 42.3.
                double maxX = linearDataset.getSeriesAt(1).getMaxX();
                double minX = maxX - Math.abs(accelMaxX - accelMinX);

                if (pauseState == 1) { // Allow user to change the range if the chart is paused
                    linearChartRenderer.setPanEnabled(true, true);
                    linearChartRenderer.setZoomEnabled(true, false);
                } else {
                    // While running, horizontal panning is off because the window is repositioned
                    // on every tick.
                    linearChartRenderer.setPanEnabled(false, true);
                    linearChartRenderer.setZoomEnabled(true, true);
                    linearChartRenderer.setXAxisMax(maxX);
                    linearChartRenderer.setXAxisMin(minX);
                }
            }
            if ((barometerMaxX == Double.MAX_VALUE || barometerMaxX == -Double.MAX_VALUE) && (barometerMinX == Double.MAX_VALUE || barometerMinX == -Double.MAX_VALUE)) {

            } else {
                double yRange = barometerChartRenderer.getYAxisMax();
                double maxX = barometerDataset.getSeriesAt(0).getMaxX();
                // The barometer window reuses the accel chart's current span and ends at the
                // newest pressure point.
                double minX = maxX - Math.abs(accelMaxX - accelMinX);

                if (pauseState == 1) { // Allow user to change the range if the chart is paused
                    barometerChartRenderer.setPanEnabled(true, true);
                    barometerChartRenderer.setZoomEnabled(true, false);
                } else {
                    barometerChartRenderer.setPanEnabled(false, true);
                    barometerChartRenderer.setZoomEnabled(true, true);
                    barometerChartRenderer.setXAxisMax(maxX);
                    barometerChartRenderer.setXAxisMin(minX);
                }
            }

            if (pauseState != 1) { // Only add points if the chart is not paused
                // Add points to graphs
                linearXSeries.add(elapsedTime - totalPausedMillis / 1000.0, linearX);
                linearYSeries.add(elapsedTime - totalPausedMillis / 1000.0, linearY);
                linearZSeries.add(elapsedTime - totalPausedMillis / 1000.0, linearZ);
                // Zero means no pressure reading has arrived, so nothing is plotted until the
                // barometer reports.
                if (pressure != 0)
                    pressureSeries.add(elapsedTime, pressure);
            }

            // Update views
            double newestX = linearDataset.getSeriesAt(1).getMaxX(); // Max x added to timeline
            // For the first seconds the window is pinned to 21 s ending at the newest point; at a
            // newest x of 10.0 it shows -11.0 to 10.0. From a newest x of 24 on, this check fails
            // and only the follow logic above sets the range.
            double windowMinX = newestX - 21;

            if (windowMinX < 3) {
                linearChartRenderer.setXAxisMin(windowMinX);
                linearChartRenderer.setXAxisMax(newestX);
            }

            // Skipped while paused, so the ticker does not redraw over the frozen view the user is
            // panning or zooming.
            if (accelChartView != null && pauseState != 1) {
                accelChartView.repaint();
            }

            double newestPressureX = barometerDataset.getSeriesAt(0).getMaxX(); // Max x added to timeline
            double pressureWindowMinX = newestPressureX - 21;

            // Requiring at least one pressure point leaves the range alone until the first reading
            // arrives.
            if (pressureWindowMinX < 3 && pressureSeries.getItemCount() > 0) {
                // The early barometer window ends at the newest pressure point and spans the
                // same 21 s as the accel chart.
                barometerChartRenderer.setXAxisMin(pressureWindowMinX);
                barometerChartRenderer.setXAxisMax(newestPressureX);
            }

            if (barometerChartView != null && pauseState != 1) {
                barometerChartView.repaint();
            }
        }
    }
}
