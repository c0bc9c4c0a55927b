/*
 * Times a pendulum with the proximity sensor: each reading above zero advances a counter, and from
 * the second such reading on, alternate readings start and stop a timer whose elapsed milliseconds
 * become one numbered row in the on-screen list and one CSV row in a buffer. The floating button
 * acts as a two-tap toggle; the second tap writes the buffer to a private file, asks for a name,
 * renames the file, offers it through a share chooser and then empties the buffer. Sensor
 * listening is tied to onResume and onPause, and the restart button swaps in a fresh fragment,
 * which zeroes every counter.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;
import androidx.fragment.app.ListFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PendulumFragment extends ListFragment implements SensorEventListener {
    ArrayAdapter<String> adapter;
    private String fileName = "";
    String separator = ",";
    double elapsedSeconds = 0;
    double totalTime = 0;
    private int sampleCount = 0;
    /**
     * Starts at -1 so the first counted reading brings it to 0; onSensorChanged keeps it equal to
     * the 1-based number of the period being recorded.
     */
    private int swingIndex = -1;
    private long startTime = 0;
    private long endTime = 0;
    private long period = 0;
    /**
     * Taps on the floating button since the last export; the second tap runs the export and sets
     * it back to 0.
     */
    private int tapCount = 0;
    private SensorManager sensorManager;
    private BufferedWriter logWriter;
    private File storageDir = Environment.getExternalStorageDirectory();
    int spareCounter = 0;
    public int extraCounter = 0;
    ArrayList<String> displayItems = new ArrayList<>();
    /**
     * CSV body kept in pairs, the index plus separator and then the period plus newline, joined
     * unchanged when the file is written.
     */
    ArrayList<String> logLines = new ArrayList<>();

    // Resets everything by replacing this fragment with a brand new one.
    private void restart() {
        // Stops callbacks to this instance before it is replaced, so the discarded fragment stops
        // receiving readings.
        sensorManager.unregisterListener(this);
        PendulumFragment fragment = new PendulumFragment();
        getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(
                R.layout.fragment_pendulum, container, false);
        final FloatingActionButton fab = rootView.findViewById(R.id.fab);
        ImageButton restartButton = rootView.findViewById(R.id.restart_button);

        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });

        // Temporary CSV file for the recorded periods

        final File logFile = new File(requireContext().getFilesDir(), "accelerometer_log.csv");
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext());

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                String date = dateFormat.format(calendar.getTime());
                fileName = date;
                // Removes the space between date and time, so the suggested name becomes one token
                // shaped like yyyy-MM-ddHH.mm.ss.
                fileName = fileName.replaceAll("\\s+", "");
                tapCount++;
                if(tapCount==1){
                    fab.setImageResource(R.drawable.ic_action_av_stop);
                }
                // The export runs however many periods were recorded; with none, the file holds
                // only the header line.
                if (tapCount == 2) {

                    try {
                        logWriter = new BufferedWriter(
                                new FileWriter(logFile));
                        logWriter.write("Event#, Time(ms)\n");
                        StringBuilder builder = new StringBuilder();
                        for (String line : logLines) {
                            builder.append(line);
                        }
                        logWriter.write(builder.toString());
                        logWriter.close();
                    } catch (IOException ioe) {
                        Log.e("One", "Could not write file "
                                + ioe.getMessage());
                    }

                    new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),
                            android.R.style.Theme_Material_Dialog_Alert);
                    alert.setTitle(getString(R.string.file_name));

                    //Create a new editText object
                    final EditText nameInput = new EditText(getActivity()
                            .getApplicationContext());
                    nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The new field is empty, so the suggestion is just the compact timestamp, and
                    // append leaves the cursor at its end.
                    String suggestedName = nameInput.getText().toString() + fileName;
                    nameInput.setText("");
                    nameInput.append(suggestedName);
                    alert.setView(nameInput);
                    // Captured now as the bracketed list text, because logLines is cleared right
                    // after the dialog is shown and before OK can be pressed.
                    final String sharedText = logLines.toString();

                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            fileName = nameInput.getText().toString();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("fileName", fileName);
                            editor.apply();
                            File sharedLogFile = new File(requireContext().getFilesDir(),
                                    fileName);
                            // The file takes the typed name with no extension added; if renaming
                            // fails the handler returns before sharing, although the name is
                            // already stored in preferences.
                            if (!logFile.renameTo(sharedLogFile)) return;
                            Uri logUri = FileProvider.getUriForFile(getContext(),
                                    "com.pririvo.physicstoolboxsuite.provider",
                                    sharedLogFile);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // Lets the app chosen in the chooser read the private file through the
                            // provider URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");
                            intent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            intent.putExtra(Intent.EXTRA_STREAM, logUri);
                            startActivity(Intent.createChooser(intent,
                                    getString(R.string.share_file_using)));

                            InputMethodManager mgr = (InputMethodManager)getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(nameInput.getWindowToken(),0);
                        }
                    });
                    alert.show();
                    nameInput.requestFocus();
                    // The dialog does not block, so the button icon, the buffer and the tap count
                    // reset as soon as it appears; the on-screen list is left as it is.
                    fab.setImageResource(R.drawable.ic_action_add);
                    logLines.clear();
                    tapCount = 0;
                }
            }
        });

        // Reset all values on button click
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        });

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, displayItems);
        setListAdapter(adapter);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering first keeps repeated resumes from leaving this listener registered more
        // than once.
        sensorManager.unregisterListener(this);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only readings above zero are counted; a zero reading changes nothing.
        if(event.values[0]>0.0){
            sampleCount++;
            swingIndex++;
            // Trace: reading 1 is skipped, reading 2 records the start time, reading 3 the end
            // time and period 1, reading 4 starts again, reading 5 gives period 2, and so on.
            if (sampleCount > 1) {
                if (sampleCount % 2 == 0) {
                    startTime = System.currentTimeMillis();
                    // Undoes the increment on start readings so the index advances once per
                    // completed period.
                    swingIndex--;
                } else {
                    endTime = System.currentTimeMillis();
                    period = endTime - startTime;
                    recordPeriod();
                    // Both times are cleared so the next period begins only at the next
                    // even-numbered reading.
                    startTime = 0;
                    endTime = 0;
                }
            }
        }
    }

    public void recordPeriod() {

        String displayString = swingIndex + "                         " +period;

        displayItems.add(displayString);
        // displayItems is the list backing the adapter, so the new row appears only after this
        // notify.
        adapter.notifyDataSetChanged();
        logLines.add(swingIndex + separator);
        logLines.add(period + "\n");

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
