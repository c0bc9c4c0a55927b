/*
 * Shows the device's relative-humidity reading and records it to a CSV file under
 * PhysicsToolboxSuite on external storage. onResume registers the fragment as the humidity
 * sensor's listener. onSensorChanged then updates the text view and, while recording and not
 * paused, appends time and value strings to an in-memory buffer that is written out every 100
 * samples. The floating button steps a click counter through start (open the writer, write the
 * header) and stop (flush, close, then rename and share the file). The pause button toggles a
 * status that suspends both the display updates and the buffering.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.util.Date;

public class HygrometerFragment extends Fragment implements SensorEventListener {

    /**
     * Two decimal places for display and CSV values, e.g. 45.678 becomes "45.68"; the decimal mark
     * follows the default locale.
     */
    DecimalFormat df2 = new DecimalFormat("0.00"); //Numberformat -> sensor values
    Sensor humiditySensor;
    long start_Time;
    TextView humidityView;
    char decimalSeparator;
    private SensorManager mSensorManager;
    /**
     * Wall-clock start of the current recording in milliseconds from System.currentTimeMillis;
     * elapsed-time rows are measured from it.
     */
    double recording_start_time = 0;
    /**
     * 0 means running and 1 means paused; the pause button increments it and turns 2 back into 0.
     */
    public int pause_status = 0;
    double total_sum = 0;
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
    boolean graph;
    boolean gaussh;
    // Values for writing file to SD-Card:
    String separator = ",";
    /**
     * Opened by a successful start click and closed by the stop click; set to null when opening
     * fails.
     */
    private BufferedWriter writer;
    /**
     * Pending CSV text, two strings per sample: the time followed by the separator, then the value
     * followed by a newline.
     */
    ArrayList<String> buffer = new ArrayList<String>();
    /**
     * Name typed in the stop dialog, without the .csv extension; it is also saved to preferences
     * under "fileName".
     */
    private String fileName = "";
    long pause_time_start = 0L;
    long pause_time_end = 0L;
    long time_dif_pause = 0L;
    /**
     * Total paused milliseconds over all pause/resume cycles of this fragment; time_dif_pause
     * holds the same total in whole seconds.
     */
    long pause_time_sum = 0L;

    private int bufferedSamples = 0;
    int state = 0;
    /**
     * Click counter for the record button: 1 after a start, 2 on the next click, which stops the
     * recording and resets it to 0.
     */
    int recording = 0;
    // recording is set to 1 by clicking the record-button ('fab')
    String numberPairRegex = "(\\d+),(\\d+)";
    File sdCard = Environment.getExternalStorageDirectory();
    private boolean comma;
    boolean local_time;
    int orientation = 0;
    String unit;
    double baseline;
    private float lastHumidity = 0; //last value from Sensor
    private float last_val_y = 0;
    private float last_val_z = 0;

    /**
     * Picks the CSV column separator from the locale's decimal mark, so numbers are not split
     * across columns. A locale that writes 12,5 gets ';' and one that writes 12.5 gets ','. Any
     * other mark keeps the previous separator. Also rereads the local-time flag, which chooses the
     * timestamp format in onSensorChanged.
     */
    private void loadPreferences() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
        if (decimalSeparator == ',') separator = ";";
        if (decimalSeparator == '.') separator = ",";

        comma = sharedPreferences.getBoolean("comma", true);
        local_time = sharedPreferences.getBoolean("checkboxPrefLocal", false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_digital_hygrometer, container, false);
        start_Time = SystemClock.uptimeMillis();
        // mkdir creates only the last directory level and its result is ignored; if the folder is
        // still missing, the FileWriter on start throws and the recording is not begun.
        File directory = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
        if (!directory.exists()) {
            directory.mkdir();
        }

        humidityView = view.findViewById(R.id.tv_total);
        humidityView.setTextColor(Color.WHITE);

        ImageButton pauseButton = view.findViewById(R.id.bt_pause);
        // Final so the stop dialog's listener can store the chosen file name.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext().getApplicationContext());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        gaussh = sharedPreferences.getBoolean("gauss", true);
        local_time = sharedPreferences.getBoolean("checkboxPrefLocal", false);
        orientation = prefs.getInt("orientation", orientation);

        mSensorManager = (SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);

        humiditySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);

        final FloatingActionButton fab = view.findViewById(R.id.fab);
        // Queued to run once the button is attached, which forces another layout pass for it.
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // On Android 6.0 and later this shows an explanation dialog and then a runtime
                // request when write permission is missing; the request is asynchronous, so the
                // check below still sees the old state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                }

                // Without write permission the counter is not advanced, so a first click with
                // recording at 0 matches no case and does nothing; the user must click again after
                // granting.
                if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                }

                else {
                    File file = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    recording++;
                }

                // Reloaded on each click so a new recording uses the current locale separator and
                // timestamp choice.
                loadPreferences();
                // Fixed temporary log path: the start case writes here and the stop dialog renames
                // it to the user's name.
                final File file = new File(sdCard + "/PhysicsToolboxSuite/" + "light_sensor_log" + ".csv");
                switch (recording) {

                    case 1:
                        Snackbar.make(getView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show();
                        recording_start_time = System.currentTimeMillis();
                        try {
                            writer = new BufferedWriter(
                                    new FileWriter(sdCard + "/PhysicsToolboxSuite/" + "light_sensor_log" + ".csv"));
                            // Header row, e.g. "time,Relative Humidity" or "time;Relative
                            // Humidity" depending on the separator.
                            writer.write("time" + separator + "Relative Humidity" + "\n");

                        } catch (IOException e) {
                            // Opening failed: the counter returns to 0 so the next click tries to
                            // start again, and the button icon stays unchanged.
                            Log.e("One", "Could not write file " + e.getMessage());
                            writer = null;
                            recording = 0;
                            break;
                        }

                        fab.setImageResource(R.drawable.ic_action_av_stop);
                        break;
                    case 2:
                        Snackbar.make(getView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();
                        // Captured before the buffer is cleared, so it holds only the rows not yet
                        // flushed by onSensorChanged, in ArrayList's bracketed, comma-joined text
                        // form.
                        final String sharedText = buffer.toString();

                        // after Stopping the datarecord-process all datas inside the ArrayList will put inside the csv-file and afterwards the buffer will be restarted.
                        try {
                            StringBuilder sb = new StringBuilder();
                            for (String s : buffer) {
                                sb.append(s);
                            }

                            // Writes the remaining rows after the ones already flushed in
                            // 100-sample batches, then closes the file before it is renamed.
                            writer.append(sb.toString());
                            writer.flush();
                            writer.close();
                            buffer.clear();
                            recording = 0;
                        } catch (IOException e) {
                            Log.e("One", "Could not write file " + e.getMessage());
                        }

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog);
                        alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);

                        alert.setTitle(getString(R.string.file_name));

                        // Set an EditText view to get user input
                        final EditText input = new EditText(getActivity().getApplicationContext());
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        alert.setView(input);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Used as a bare name: the ".csv" extension and the
                                // PhysicsToolboxSuite folder are added below.
                                fileName = input.getText().toString();

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("fileName", fileName);
                                editor.apply();

                                File to = new File(sdCard + "/PhysicsToolboxSuite/" + fileName + ".csv");
                                // If the rename fails (for example, the target path cannot be
                                // created), the method returns and neither the share chooser nor
                                // the saved-file message appears.
                                boolean isRenamed = file.renameTo(to);
                                if (!isRenamed) {
                                    System.out.println("File was not successfully renamed");
                                    return;
                                }

                                // Following lines are used to send the file via email, cloud...
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // getUriForFile throws IllegalArgumentException unless a
                                // FileProvider with this authority covers the target path.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.example.physicstoolboxsuite.provider", to));
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_file_using)));

                                // No action needed: tapping a Snackbar action dismisses the
                                // Snackbar by itself.
                                View.OnClickListener dismissListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v2) {
                                    }
                                };

                                Snackbar snackbar = Snackbar
                                        .make(getView(), getString(R.string.file_saved) + " /PhysicsToolboxSuite/" + fileName + ".csv", Snackbar.LENGTH_INDEFINITE)
                                        .setAction(getString(R.string.dismiss), dismissListener);

                                snackbar.show();

                            }
                        });
                        // The dialog does not block, so the lines below run at once and reset the
                        // recording state before the user enters a name.
                        alert.show();
                        fab.setImageResource(R.drawable.ic_action_add);
                        recording = 0;
                        buffer.clear();
                        // Clears any pause left over from this recording so the next one starts
                        // unpaused, with the matching icon.
                        if (pause_status == 1) pauseButton.setImageResource(R.drawable.ic_av_pause);
                        pause_status = 0;
                        break;
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause
                ++pause_status;
                // Entering pause: the display freezes and onSensorChanged buffers nothing until
                // the next click.
                if (pause_status == 1) {
                    pauseButton.setImageResource(R.drawable.ic_av_play_arrow);
                    pause_time_start = SystemClock.uptimeMillis();
                    // if timer is active due to recording, it will be stopped for the time
                    //the Pause-Button is pressed
                    if (recording == 1) {
                        Snackbar.make(getView(), R.string.recording_paused, Snackbar.LENGTH_LONG).show();
                    }
                }

                if (pause_status == 2) {
                    pauseButton.setImageResource(R.drawable.ic_av_pause);
                    pause_status = 0;
                    pause_time_end = SystemClock.uptimeMillis();
                    // Adds this pause's length, e.g. pause at 10000 ms and resume at 12500 ms adds
                    // 2500; with no earlier pauses, time_dif_pause becomes 2 by integer division.
                    pause_time_sum = (pause_time_end - pause_time_start) + pause_time_sum;
                    time_dif_pause = pause_time_sum / 1000;
                    pause_time_start = 0l;
                    pause_time_end = 0l;

                    if (recording == 1) {
                        Snackbar.make(getView(), R.string.recording_resumed, Snackbar.LENGTH_LONG).show();
                    }

                }
            }
        });
        return view;

    }

    @Override
    public void onPause() {
        // Be sure to unregister the sensor when the activity pauses.
        // unless recording one wants to use the app in other apps
        if (recording != 1) mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Writes out the rows still buffered so an interrupted recording keeps its last samples;
        // the file keeps its temporary name because only the stop dialog renames it.
        mSensorManager.unregisterListener(this);
        if (recording == 1 && writer != null) {
            try {
                for (String row : buffer) {
                    writer.append(row);
                }
                writer.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
            recording = 0;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the fastest rate; onPause removes the listener only when no recording is
        // running.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY), SensorManager.SENSOR_DELAY_FASTEST);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        gaussh = sharedPreferences.getBoolean("gauss", true);
        graph = sharedPreferences.getBoolean("graphh", true);

        // Keeps the screen awake while this fragment is resumed if the "screen_on" preference is
        // set, and clears the flag otherwise.
        if (sharedPreferences.getBoolean("screen_on", false)) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // With the "graphh" preference on, a HygrometerFragment2 instance replaces the content of
        // fragment_frame.
        if (graph) {
            HygrometerFragment2 fragment = new HygrometerFragment2();
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_frame, fragment)
                    .commit();
        }

        local_time = sharedPreferences.getBoolean("checkboxPrefLocal", false);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    double elapsedTime = 0;
    DecimalFormat secondsFormat = new DecimalFormat("0.000");
    String humidityText;
    String elapsedText;

    @Override
    public void onSensorChanged(SensorEvent event) {

        // For the relative-humidity sensor, values[0] is the humidity in percent.
        lastHumidity = event.values[0];

        humidityText = df2.format(lastHumidity);

        unit = "%";

        // While paused, the view keeps showing the last value from before the pause.
        if (pause_status != 1)
            humidityView.setText(humidityText + " " + unit);

        // Elapsed-time timestamps, e.g. a sample 12345 ms after the start gives 12.345 and the row
        // "12.345,45.68" with the ',' separator.
        if (recording == 1 && pause_status == 0 && baseline >= 0 && local_time == false) {

            elapsedTime = (System.currentTimeMillis() - recording_start_time) / 1000.0;
            elapsedText = secondsFormat.format(elapsedTime);
            // Each sample adds two entries (time, then value), so buffer holds 2*bufferedSamples
            // strings.
            buffer.add(elapsedText + separator);
            buffer.add(humidityText + "\n");

            bufferedSamples++;

        }


        // Clock-time timestamps such as "14:03:07:250", with a colon before the milliseconds,
        // taken when the sample arrives.
        if (recording == 1 && pause_status == 0 && baseline >= 0 && local_time == true) {
            final String date_format = "HH:mm:ss:SSS";
            final SimpleDateFormat sdf = new SimpleDateFormat(date_format);
            final String currentTime = sdf.format(new Date());

            buffer.add(currentTime + separator);
            buffer.add(humidityText + "\n");

            bufferedSamples++;

        }

        // bufferedSamples counts samples, not buffer entries. Every 100 samples (200 strings) the
        // buffer is appended to the open writer and emptied, so memory use stays bounded.
        if (bufferedSamples == 100) {
            StringBuilder sb = new StringBuilder();

            for (String s : buffer) {
                sb.append(s);
            }
            try {
                writer.append(sb.toString());
            } catch (IOException e) {
                // The error is only printed, and the buffer is still cleared below, so the rows of
                // this batch are not kept.
                e.printStackTrace();
            }

            bufferedSamples = 0;

            buffer.clear();
        }

    }

    /**
     * Shows an explanation dialog only when write permission is missing; the system request starts
     * when the user presses OK.
     */
    public void requestStoragePermission() {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            alertDialog.setTitle(getString(R.string.permission_required));
            alertDialog.setMessage(R.string.write_file_permission);
            alertDialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 1 identifies this request in the activity's
                            // permission-result callback.
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    });

            alertDialog.show();
        }
    }

}
