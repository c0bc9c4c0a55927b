/*
 * Shows the received signal strength of the current Wi-Fi connection as a live line chart, and can
 * record it to a CSV file that the user names and shares. A main-thread Handler runnable polls the
 * RSSI every two seconds into the shared rssi field. While recording, it also appends a time,RSSI
 * row to an in-memory list. A background SamplingTask ticks every 100 ms, advancing sampleTime and
 * publishing progress so the main thread plots (sampleTime, rssi) and scrolls the X axis. The
 * record button moves recordState from idle to recording to stop, and the pause button ends the
 * sampling loop, so resuming starts a new task.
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
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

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

public class WifiChartFragment extends Fragment {

    /**
     * The only series in the chart's dataset: x is sampleTime in seconds, y is the latest polled
     * RSSI in dBm.
     */
    private XYSeries rssiSeries;
    private XYSeries series;
    /**
     * Open only while recordState is 1; it gets the header at start and all buffered rows in one
     * write on stop.
     */
    private BufferedWriter writer;
    private XYSeriesRenderer seriesRenderer;

    boolean initialFlag=true;

    DecimalFormat twoDecimals=new DecimalFormat("0.00");

    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    long lastFrameTime;

    XYSeriesRenderer lineRenderer=new XYSeriesRenderer();
    /**
     * Wall-clock milliseconds when recording began; elapsed row times are measured from it when
     * saveLocally is false.
     */
    double recordStartMillis=0;
    double recordedTime=0;
    /**
     * Seconds of sampling-loop time, advanced by 0.1 per 100 ms tick on the background thread and
     * used as the x of each plotted point. It is not advanced while paused and is not reset when a
     * new task starts.
     */
    double sampleTime;
    String separator=",";
    double maxValue=0;

    String digitPairPattern="(\\d+),(\\d+)";

    DecimalFormat threeDecimals=new DecimalFormat("0.000");
    /**
     * Base folder for the log file and for the renamed file shared after recording.
     */
    File externalDir= Environment.getExternalStorageDirectory();
    private int pad=0;
    private String fileName="";
    private int spare=0;

    InputMethodManager inputMethodManager;

    /**
     * When true, rows carry wall-clock HH:mm:ss.SSS times instead of elapsed seconds; it is reread
     * in onResume.
     */
    boolean saveLocally;


    int spareZ=0;

    private GraphicalView chartView;


    private XYMultipleSeriesDataset dataset=new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer multipleSeriesRenderer=new XYMultipleSeriesRenderer();

    protected SamplingTask samplingTask;


    long pauseStartMillis=0;
    long pauseEndMillis=0;
    long pausedMillis=0;
    long totalPausedMillis=0;

    Boolean flagQ=true;
    Boolean flagR=true;

    Boolean flagS=true;
    Boolean flagT=true;


    Boolean flagU=false;

    private double valueV=0;
    private double valueW=0;
    private double valueX=0;

    private float valueY=0;
    private float valueZ=0;
    private float valueA=0;


    /**
     * Rows added by pollRunnable during a recording, kept in memory and written to the file only
     * when recording stops.
     */
    ArrayList<String> recordedLines=new ArrayList<>();

    /**
     * 0 means idle and 1 means recording; the record button raises it to 2 only briefly, as a stop
     * request that resets it to 0.
     */
    int recordState=0;

    private PowerManager.WakeLock wakeLock=null;

    /**
     * 0 means running and 1 means paused; the pause button raises it to 2, which is handled at
     * once as a resume back to 0. The sampling loop and row buffering both test it.
     */
    public int pauseState=0;

    private int stateG=0;

    String stateString="2";

    int orientation=0;

    private WifiManager wifiManager;

    private boolean wifiConnected;
    public int signalLevel=0;

    public XYSeriesRenderer pointRenderer=new XYSeriesRenderer();

    /**
     * Created only when Wi-Fi is connected in onCreateView; while it stays null the RSSI is never
     * polled and rssi keeps 0.
     */
    private Handler handler=null;

    /**
     * Latest polled RSSI in dBm, written by pollRunnable and read by onProgressUpdate for every
     * plotted point.
     */
    int rssi=0;
    private TextView rssiText;


    /**
     * Cancels the running task and swaps in a fresh instance of this fragment, so the chart,
     * series, sampleTime and recording state all start over. Relies on onResume having already
     * created samplingTask.
     */
    private void restartFragment(){
        samplingTask.cancel(true);
        // Creating WifiChartFragment object to be called
        WifiChartFragment chartFragment = new WifiChartFragment();

        // Getting reference to the FragmentManager
        FragmentManager fragmentManager = getFragmentManager();

        // Creating a new FragmentTransaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Placing the new fragment in the frame
        fragmentTransaction.replace(R.id.fragment_frame, chartFragment);

        // Committing the transaction
        fragmentTransaction.commit();
    }


    /**
     * Builds the view, starts RSSI polling only if Wi-Fi is up, applies the fixed orientation,
     * wires the record, pause, restart and navigation controls, and sizes the chart text for the
     * screen density.
     */
    @Override

    public View onCreateView(@SuppressLint("NewApi")
                             LayoutInflater inflater, @SuppressLint("NewApi") ViewGroup container,
                             @SuppressLint({"NewApi", "LocalSuppress"}) Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.wififragment, container, false);


        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Sets wifiConnected, which decides below whether the polling handler exists at all.
        checkNetworkConnected();

        rssiText=rootView.findViewById(R.id.x_values);
        rssiText.setTextColor(Color.WHITE);



        // Without a handler, onResume and onPause skip pollRunnable, so SamplingTask still adds
        // points but all of them have rssi 0.
        if (wifiConnected) {
            logWifiInfo();
            handler = new Handler();
        }
        else{

            // If user is not connected to a network a dialog-alert is shown

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.alert));
            builder.setMessage(getString(R.string.not_connected_wifi));
            builder.setPositiveButton("OK", null);
            builder.show();
        }


        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());


        // Get Checkbox value and assign it to the variable saveLocally

        saveLocally=sharedPreferences.getBoolean("checkboxPrefLocal",false);
        // Create directory inside external storage

        File appDir =new File(Environment.getExternalStorageDirectory()+"/PhysicsToolboxSuite/");
        // mkdir creates only the last folder and its result is ignored; an open failure later is
        // caught when the writer is created.
        if (!appDir.exists()){appDir.mkdir();}
        multipleSeriesRenderer.setExternalZoomEnabled(true);


        final FloatingActionButton  fab =  rootView.findViewById(R.id.fab);

        final ImageButton pauseButton =  rootView.findViewById(R.id.bt_pause);
        final ImageButton restartButton = rootView.findViewById(R.id.restart_button);



        lastFrameTime=SystemClock.uptimeMillis();


        // Check shared prefs for fixed orientation

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());


        // Any value other than 1, including the default 0, locks the screen to portrait.
        orientation=prefs.getInt("orientation",orientation);

        if (orientation==1){getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
        else{getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}


        // Request a new layout pass for the button once it is attached
        fab.post(new Runnable() {
            @Override
            public void run() {

                fab.requestLayout();

            }
        });


        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //RECORD BUTTON

                // See if write_external permission is granted

                if(getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED  ) {

                    File appDir =new File(Environment.getExternalStorageDirectory()+"/PhysicsToolboxSuite/");
                    if (!appDir.exists()){appDir.mkdir();}

                    // Only a granted permission advances the state; without it the state is
                    // unchanged, so a click while idle does nothing.
                    recordState++;

                }

                // Same path the writer opens; the stop dialog renames this file to the name the
                // user enters.
                final File logFile = new File(externalDir + "/PhysicsToolboxSuite/accelerometer_log.csv");


                // If Record is selected date is extracted from phone and file name ready to be used
                if (recordState==1) {

                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");

                    fileName = sdf.format(cal.getTime());
                    // Strips whitespace so the default name has no space between its date and time
                    // parts.
                    fileName = fileName.replaceAll("\\s+","");

                    Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show();

                    // Start time for the elapsed seconds written in each row.
                    recordStartMillis=System.currentTimeMillis();

                    // Create file and write first row with t and P


                    //external storage


                    try {
                        // FileWriter without append truncates any earlier log at this path; the
                        // header names the two columns, time and P.
                        writer = new BufferedWriter(new FileWriter(externalDir + "/PhysicsToolboxSuite/accelerometer_log.csv"));
                        writer.write("time" + separator +   "P\n");

                    } catch (IOException e) {
                        // On failure the state goes back to idle and the icon stays unchanged, so
                        // the next click tries again.
                        Log.e("One", "Could not write file " + e.getMessage());
                        writer = null;
                        recordState = 0;
                        return;}

                    // Change icon to stop during first recording
                    fab.setImageResource(R.drawable.ic_action_av_stop);


                }// Recordstate=1

//SAVE AND SHARE RECORDED DATA

                if (recordState == 2) {

                    Snackbar.make(getView(), R.string.data_recording_stopped,Snackbar.LENGTH_SHORT).show();
                    // Captured before the list is cleared. ArrayList.toString gives a bracketed,
                    // comma-separated form: rows "1.000,-50\n" and "3.000,-52\n" become
                    // "[1.000,-50\n, 3.000,-52\n]", which is sent as the share text.
                    final String sharedText = recordedLines.toString();


                    // Flush and close writer. Bring up dialog with filename

                    try {
                        // All buffered rows are joined and written after the header in a single
                        // append.
                        StringBuilder out = new StringBuilder();
                        for (String str : recordedLines) {
                            out.append(str);
                        }
                        writer.append(out.toString());
                        writer.flush();
                        recordedLines.clear();
                        recordState=0;
                    }
                    catch (IOException e) {
                        Log.e("One","Could not write file " + e.getMessage());}
                    finally {
                        // Closes the writer whether or not the write succeeded.
                        try { writer.close(); } catch (IOException e) { Log.e("One","Could not close file " + e.getMessage()); }
                    }



                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.file_name));

                    // Set up the input
                    final EditText nameInput = new EditText(getActivity().getApplicationContext());
                    nameInput.setTextColor(Color.WHITE);
                    nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The new EditText is empty, so the default name is just the timestamp taken
                    // when recording started.
                    String defaultName = nameInput.getText().toString() + fileName;


                    nameInput.setText("");

                    // Set up the buttons


                    nameInput.append(defaultName);
                    builder.setView(nameInput);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            fileName = nameInput.getText().toString();

                            final android.content.SharedPreferences.Editor editor = prefs.edit();

                            editor.putString("fileName", fileName);
                            editor.apply();

                            // The new file sits next to the log in the app folder; for example,
                            // the name run1 gives /PhysicsToolboxSuite/run1.csv.
                            File  newFile = new File((externalDir + "/PhysicsToolboxSuite" + "/" + fileName + ".csv"));
                            // If the rename fails, the share and the saved-file message are
                            // skipped and the data stays in accelerometer_log.csv.
                            boolean success = logFile.renameTo(newFile);
                            if(!success) {
                                System.out.println("File was not successfully renamed");
                                return;
                            }


                            // getUriForFile needs this authority to match a FileProvider declared
                            // for the app, and the file must lie under one of that provider's
                            // configured paths.
                            Uri pathUri = FileProvider.getUriForFile(getContext(), "com.pririvo.physicstoolboxsuite.provider", newFile);


                            final Intent intent = new Intent(Intent.ACTION_SEND);

                            // Lets the app picked in the chooser read the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            intent.setType("text/plain");

                            intent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");

                            intent.putExtra(Intent.EXTRA_TEXT, sharedText);

                            intent.putExtra(Intent.EXTRA_STREAM, pathUri);

                            startActivity(Intent.createChooser(intent, getString(R.string.share_file_using)));

                            // The empty listener is still needed so the snackbar shows its dismiss
                            // action; tapping that action closes the snackbar.
                            View.OnClickListener dismissListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Nothing to do, the action only dismisses the snackbar
                                }

                            };
                                // Indefinite length, so the saved path stays visible until the
                                // user dismisses it.
                                Snackbar.make(getView(), getString(R.string.file_saved) + " /PhysicsToolboxSuite/" + fileName+".csv", Snackbar.LENGTH_INDEFINITE)
                                        .setAction(getString(R.string.dismiss), dismissListener).show();

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard that was forced open when the dialog appeared.
                            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);


                        }//onClick
                    });


                    builder.show();

                    // After dialog has been shown, show input method

                    nameInput.requestFocus();

                    inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    // SHOW_FORCED opens the keyboard for the name field right away.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    // Revert to the original icon

                    fab.setImageResource(R.drawable.ic_action_add);

                    // Reset recording state

                    recordState=0;

                    recordedLines.clear();

                    // Stopping while paused also resumes: the paused task has already left its
                    // loop, so a new one is started to keep plotting.
                    if (pauseState == 1) {
                        pauseButton.setImageResource(R.drawable.pause);
                        pauseState = 0;
                        if (samplingTask != null && samplingTask.getStatus() != AsyncTask.Status.FINISHED)
                            samplingTask.cancel(true);
                        samplingTask = new SamplingTask();
                        samplingTask.execute(getActivity().getApplicationContext());
                    }

                    pauseState=0;


                }// change file name

            }});



        pauseButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint({"InlinedApi", "NewApi"})

            @Override

            public void onClick(View v) {

                // The first click gives 1 (pause); the second gives 2, handled below as a resume
                // that resets it to 0.
                pauseState++;


                // If pause button has been pressed compute corresponding paused miliseconds

                if (pauseState==1){ pauseButton.setImageResource(R.drawable.play);

                    // With pauseState now 1, the sampling loop ends and pollRunnable stops
                    // buffering rows, so no points or rows are added while paused.
                    pauseStartMillis=SystemClock.uptimeMillis();

                    // If recording, alert user that recording has been paused

                    if (recordState==1){

                        Snackbar.make(getView(), R.string.recording_paused,Snackbar.LENGTH_LONG).show();


                    }

                }

                if(pauseState==2) {

                    pauseButton.setImageResource(R.drawable.pause);

                    pauseState=0;

                    pauseEndMillis=SystemClock.uptimeMillis();

                    pausedMillis=(pauseEndMillis-pauseStartMillis)+totalPausedMillis;

                    pausedMillis=pausedMillis/1000;

                    pauseStartMillis=0;
                    pauseEndMillis=0;


                    totalPausedMillis=totalPausedMillis+pausedMillis;

                    // If recording alert user that recording has started


                    if (recordState==1){

                        Snackbar.make(getView(), R.string.recording_resumed,Snackbar.LENGTH_LONG).show();

                    }



                    // Cancel samplingtask ans create new one to refresh charts

                    if(samplingTask != null && samplingTask.getStatus() != AsyncTask.Status.FINISHED)
                        samplingTask.cancel(true);

                    // The old task finished its loop when paused, and an AsyncTask instance can
                    // run only once, so a new instance resumes the plot.
                    samplingTask = new SamplingTask();

                    samplingTask.execute(getActivity().getApplicationContext());



                }


            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint({"InlinedApi", "NewApi"})
            @Override
            public void onClick(View v) {
                // Starts over with a fresh fragment; see restartFragment.
                restartFragment();
            }
        });

        // Setting up chart's appearance by screen size

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Exact standard densities get fixed sizes; any other densityDpi falls through to the last
        // branch.
        int dpi=(metrics.densityDpi); {

            // MDPI screen dpi==160

            if (dpi==DisplayMetrics.DENSITY_MEDIUM) {

                // AChartEngine margins are top, left, bottom, right in pixels; left and bottom
                // grow with density to fit the larger labels.
                multipleSeriesRenderer.setMargins(new int[]{20, 30, 15, 0});

                multipleSeriesRenderer.setAxisTitleTextSize(14);

                multipleSeriesRenderer.setChartTitleTextSize(14);

                multipleSeriesRenderer.setLabelsTextSize(14);

                multipleSeriesRenderer.setLegendTextSize(14);

            }


            // HDPI screen dpi==240

            else if (dpi==DisplayMetrics.DENSITY_HIGH) {

                multipleSeriesRenderer.setMargins(new int[]{20, 30, 15, 0});

                multipleSeriesRenderer.setAxisTitleTextSize(21);

                multipleSeriesRenderer.setChartTitleTextSize(21);

                multipleSeriesRenderer.setLabelsTextSize(21);

                multipleSeriesRenderer.setLegendTextSize(21);

            }


            // XHDPI screen dpi==320

            else if (dpi==DisplayMetrics.DENSITY_XHIGH) {

                multipleSeriesRenderer.setMargins(new int[]{20, 30, 25, 0});

                multipleSeriesRenderer.setAxisTitleTextSize(30);

                multipleSeriesRenderer.setChartTitleTextSize(30);

                multipleSeriesRenderer.setLabelsTextSize(30);

                multipleSeriesRenderer.setLegendTextSize(30);

            }


            // XXHDPI screen dpi==480

            else if (dpi==DisplayMetrics.DENSITY_XXHIGH) {

                multipleSeriesRenderer.setMargins(new int[]{20, 45, 50, 0});

                multipleSeriesRenderer.setAxisTitleTextSize(36);

                multipleSeriesRenderer.setChartTitleTextSize(36);

                multipleSeriesRenderer.setLabelsTextSize(36);

                multipleSeriesRenderer.setLegendTextSize(36);

            }


            // XXXHDPI screen dpi==640

            else if (dpi==DisplayMetrics.DENSITY_XXXHIGH) {

                multipleSeriesRenderer.setMargins(new int[]{20, 55, 75, 0});

                multipleSeriesRenderer.setAxisTitleTextSize(55);

                multipleSeriesRenderer.setChartTitleTextSize(55);

                multipleSeriesRenderer.setLabelsTextSize(55);

                multipleSeriesRenderer.setLegendTextSize(55);

            }


            // Specific values for in between screen pixel densities


            else{

                // Densities between standard values, such as 420 dpi, use size 30. Only those
                // strictly between 480 and 640, such as 560 dpi, get size 55 and the wider margins
                // below.
                multipleSeriesRenderer.setMargins(new int[]{20, 35, 25, 0});

                multipleSeriesRenderer.setAxisTitleTextSize(30);

                multipleSeriesRenderer.setChartTitleTextSize(30);

                multipleSeriesRenderer.setLabelsTextSize(30);

                multipleSeriesRenderer.setLegendTextSize(30);

                if ((getResources().getDisplayMetrics().densityDpi)>DisplayMetrics.DENSITY_XXHIGH&&(getResources().getDisplayMetrics().densityDpi)<DisplayMetrics.DENSITY_XXXHIGH){

                    multipleSeriesRenderer.setMargins(new int[]{20, 65, 105, 0});

                    multipleSeriesRenderer.setAxisTitleTextSize(55);

                    multipleSeriesRenderer.setChartTitleTextSize(55);

                    multipleSeriesRenderer.setLabelsTextSize(55);

                    multipleSeriesRenderer.setLegendTextSize(55);

                }



            }



        }

        multipleSeriesRenderer.setFitLegend(true);

        multipleSeriesRenderer.setChartTitle(getString(R.string.rssi_vs_time));

        multipleSeriesRenderer.setApplyBackgroundColor(true);

        multipleSeriesRenderer.setBackgroundColor(Color.rgb(33,33,33));

        multipleSeriesRenderer.setXTitle(getString(R.string.time));

        multipleSeriesRenderer.setYTitle("RSSI (dBm)");
        multipleSeriesRenderer.setShowGrid(true);

        multipleSeriesRenderer.setClickEnabled(true);

        multipleSeriesRenderer.setMarginsColor(Color.rgb(33,33,33));

        multipleSeriesRenderer.setAxesColor(Color.WHITE);

        // X panning is turned off again by the sampling loop while it follows new samples.
        multipleSeriesRenderer.setPanEnabled(true,true);

        multipleSeriesRenderer.setZoomEnabled(true,true);

        multipleSeriesRenderer.setYLabelsAlign(Paint.Align.LEFT);



        // Only rssiSeries is added to the dataset. It is series 0 and is drawn by
        // lineRenderer, the first renderer, so series and renderers must be added in matching
        // order.
        String seriesTitle2=getString(R.string.title_activity_accelerometer)+(dataset.getSeriesCount()+1);

        // series and seriesRenderer receive a series and renderer that are not added to the
        // dataset or to multipleSeriesRenderer, so nothing of theirs is drawn.
        XYSeries placeHolder;
        placeHolder=new XYSeries(seriesTitle2);
        lineRenderer.setColor(Color.WHITE);
        multipleSeriesRenderer.addSeriesRenderer(lineRenderer);

        rssiSeries=new XYSeries(" ");
        dataset.addSeries(rssiSeries);


        series =placeHolder;
        seriesRenderer =new XYSeriesRenderer();


        BottomNavigationView bnv = rootView.findViewById(R.id.bottom_navigation);

        bnv.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment selectedFragment = null;
                // Only the digital item switches fragments; any other item leaves this one in
                // place.
                switch (item.getItemId()) {



                    case R.id.digital:
                        // Create a new fragment and specify the fragment
                        selectedFragment = new WifiDigitalFragment();

                        break;
                }
                // Insert the fragment into the frame
                if (selectedFragment != null) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.fragment_frame, selectedFragment)
                            .commit();
                }

                // Returning false means the tapped item is not shown as selected.
                return false;
            }
        });



        // Inflate the layout for this fragment
        return rootView;

    }



    @Override
    public void onPause() {
        // Stops plotting and RSSI polling while hidden; onResume restarts both. Assumes onResume
        // has created samplingTask.
        samplingTask.cancel(true);
        if (handler != null) handler.removeCallbacks(pollRunnable);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Closes a file left open by a recording that is still running when the fragment is
        // destroyed.
        if (recordState == 1 && writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
            recordState = 0;
        }
        super.onDestroy();
    }

    @Override

    public void onResume() {


        super.onResume();


        // Cancels a still-running task before starting a new one, so only one loop advances
        // sampleTime at a time.
        if(samplingTask != null && samplingTask.getStatus() != AsyncTask.Status.FINISHED)

            samplingTask.cancel(true);

        samplingTask= new SamplingTask();

        samplingTask.execute(getActivity().getApplicationContext());

        // post runs pollRunnable at once, and it then reschedules itself; onPause removes it, so
        // each resume starts one polling chain.
        if (handler != null) handler.post(pollRunnable);

        SharedPreferences sharedPreferences=
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Get Checkbox value and assign it to the variable saveLocally

        saveLocally = sharedPreferences.getBoolean("checkboxPrefLocal", false);





        if (sharedPreferences.getBoolean("screen_on",false)) {getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
        else{getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}

        boolean thinLine=sharedPreferences.getBoolean("linesmall",false);
        boolean mediumLine=sharedPreferences.getBoolean("linemedium",false);
        boolean thickLine=sharedPreferences.getBoolean("linelarge",false);

        // Reset line thickness before changing it
        lineRenderer.setLineWidth(4);

        // Checked in order after the default of 4, so the last true one wins; for example,
        // linesmall and linelarge both true give width 7.
        if (thinLine==true) {lineRenderer.setLineWidth(3f);}
        if (mediumLine==true) {lineRenderer.setLineWidth(4f);}
        if (thickLine==true) {lineRenderer.setLineWidth(7f);}

        // Built once and kept across resumes; getView is non-null here because onCreateView has
        // already run.
        if (chartView == null) {

            ViewGroup layout=getView().findViewById(R.id.chart);
            chartView = ChartFactory.getLineChartView(getActivity(), dataset, multipleSeriesRenderer);
            multipleSeriesRenderer.setClickEnabled(true);

//When user performs long click we can check if she selected a series


            chartView.setOnLongClickListener(new View.OnLongClickListener(){
              @Override
              public boolean onLongClick(View v)
              {
                  SeriesSelection seriesSelection = chartView.getCurrentSeriesAndPoint();

                  // Returning true only when a point is under the touch consumes the long click;
                  // otherwise the event passes on.
                  if (seriesSelection == null) {

                      return false;

                  } else {

                      return true;

                  }


              }
          });


            chartView.addZoomListener(new ZoomListener(){
                @Override
                public void zoomApplied(ZoomEvent zoomEvent){
                    if (zoomEvent.isZoomIn())
                    {

                    }
                }
                @Override
                public void zoomReset(){}
            }, true, true);

            chartView.addPanListener(new PanListener() {
                @Override
                public void panApplied() {
                }
            });


            layout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }

    }

    @Override
    public void onStop() {

        super.onStop();


    }


    /**
     * Only an active Wi-Fi network that is connected or connecting counts; mobile data or no
     * network gives false.
     */
    public void checkNetworkConnected(){
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        // Only a Wi-Fi network counts here.
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnectedOrConnecting() ) {
            wifiConnected=true;

        } else {
            wifiConnected=false;

        }
    }

    public void logWifiInfo(){
        WifiInfo info= wifiManager.getConnectionInfo();
        String ssid = info.getSSID();
        String bssid = info.getBSSID();
        int frequency = info.getFrequency();
        int linkspeed = info.getLinkSpeed();
        int ip = info.getIpAddress();
        String ipString = String.format( "%d.%d.%d.%d",
                (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
    }

// Polls the RSSI of the current connection every two seconds
Runnable pollRunnable=new Runnable() {
    @Override
    public void run() {
        rssi=wifiManager.getConnectionInfo().getRssi();
        // calculateSignalLevel returns 0 to 99 for 100 levels, so after the increment signalLevel
        // runs from 1 to 100.
        signalLevel=WifiManager.calculateSignalLevel(rssi,100);
        signalLevel++;
        rssiText.setText(rssi+" dBm");
        // While recording and not paused, each polled sample becomes a row of the file.
        if (recordState==1 && pauseState==0) {
            // The time is either wall-clock HH:mm:ss.SSS or seconds since recording began; 2500 ms
            // after the start with rssi -55, this gives "2.500,-55\n".
            recordedLines.add((saveLocally ? timeFormat.format(System.currentTimeMillis()) : threeDecimals.format((System.currentTimeMillis()-recordStartMillis)/1000)) + separator + rssi + "\n");
        }
        // Reschedules itself, so polling continues every 2000 ms until onPause removes it.
        handler.postDelayed(this,2000);
    }
};



 //Sampling Task


 protected class SamplingTask extends AsyncTask<Context, Integer, String> {

@Override
protected void onPreExecute() {
super.onPreExecute();

        }

@Override
protected String doInBackground(Context... params) {

        // The count is passed along, but onProgressUpdate plots from sampleTime and rssi instead.
        int count = 0;
        // Runs off the main thread until paused; a pause ends the loop and the task, which is why
        // resuming starts a new task.
        while (pauseState != 1) {
        try {
        // cancel(true) interrupts this sleep; the exception is caught below, and the next pass
        // sees isCancelled and breaks.
        Thread.sleep(100);
        double newestX,xMin,xMax,yMax;
        xMax=multipleSeriesRenderer.getXAxisMax();
        xMin=multipleSeriesRenderer.getXAxisMin();
        // Advances one tick even if the task was cancelled or paused during the sleep.
        sampleTime=sampleTime+0.1;

        if (!isCancelled()) {

        // Follow the newest samples only once an axis range is set
        if (xMax != Double.MAX_VALUE && xMax != -Double.MAX_VALUE
                || xMin != Double.MAX_VALUE && xMin != -Double.MAX_VALUE) {

        yMax=multipleSeriesRenderer.getYAxisMax();

        // Bounds equal to plus or minus Double.MAX_VALUE are treated as unset; once either bound
        // is set, the window keeps its width and ends at the newest x.
        newestX=dataset.getSeriesAt(0).getMaxX();

        // For example, min 0, max 20 and newest x 35 give a window from 15 to 35.
        xMin=newestX-Math.abs(xMax-xMin);

        // pauseState may have changed during the sleep; if it is now paused, panning is re-enabled
        // instead of moving the window.
        if (pauseState==1){multipleSeriesRenderer.setPanEnabled(true,true);}


        else {

        // While following, the user can't drag the window along X, but can still pan Y.
        multipleSeriesRenderer.setPanEnabled(false,true);
        multipleSeriesRenderer.setXAxisMax(newestX);
        multipleSeriesRenderer.setXAxisMin(xMin);
        }
        }

        // Hands off to onProgressUpdate on the main thread, which adds the point and repaints.
        publishProgress(count);
        count++;
        } else {
        break;
        }
        } catch (Exception ex) {
        // Exceptions, including the interrupt from cancel, are only printed, and the loop goes on.
        ex.printStackTrace();
        }
        }
        return "COMPLETE!";

        }

@Override
protected void onProgressUpdate(Integer... values) {
super.onProgressUpdate(values);

if (pauseState!=1){

        // rssi changes only on each 2 s poll while points come every 0.1 s, so about twenty points
        // share each value and the line is drawn as steps.
        rssiSeries.add(sampleTime,rssi);
        }


        double maxXvalue,newXAxisMin,newestX;


        maxXvalue=rssiSeries.getMaxX();
        newestX=dataset.getSeriesAt(0).getMaxX();

        // A fixed 21-second window used only while the newest x is below 24; for example, newest x
        // 5 gives -16 to 5. After that, the background loop keeps the window moving.
        newXAxisMin=(newestX-21);

        if (newXAxisMin<3) {

        multipleSeriesRenderer.setXAxisMin(newXAxisMin);
        multipleSeriesRenderer.setXAxisMax(newestX);
        }

        if (chartView != null)

        {

        // No repaint while paused, so the chart keeps its last frame.
        if (pauseState!=1){chartView.repaint();}


        }



        }

        }


        }
