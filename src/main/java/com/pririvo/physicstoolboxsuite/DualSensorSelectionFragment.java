/*
 * Lets the user pick two sensors, one from each of two chip groups, and opens DualGraphFragment
 * once both are set. Each chip group's listener compares the checked chip's text against eight
 * localized sensor names and stores the match in firstSensor or secondSensor. The plot button
 * reads those two fields. If both are non-empty, it saves them to the default shared preferences
 * under "sensorOne" and "sensorTwo" and swaps DualGraphFragment into fragment_frame. Nothing stops
 * both picks from being the same sensor.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DualSensorSelectionFragment  extends Fragment {
    Button plotButton;

    private final String tag = "Chips Example";
    /**
     * Holds the localized name chosen in chipGroup2, or "" when nothing is chosen there; the plot
     * button refuses to proceed while it is empty.
     */
    String firstSensor = "";
    /**
     * Same as firstSensor, but for the choice made in chipGroup1.
     */
    String secondSensor = "";


    /**
     * Formats times as hours:minutes:seconds.milliseconds, for example 14:03:07.250.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    double startValue = 0;
    double endValue = 0;
    XYSeriesRenderer chartRenderer1 = new XYSeriesRenderer();
    XYSeriesRenderer chartRenderer2 = new XYSeriesRenderer();
    XYSeriesRenderer chartRenderer3 = new XYSeriesRenderer();
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer chartRenderer4 = new XYMultipleSeriesRenderer();
    XYSeriesRenderer chartRenderer5 = new XYSeriesRenderer();
    String separator = ",";
    double total = 0;
    /**
     * Rounds to three decimals, so 1.23456 formats as 1.235.
     */
    DecimalFormat decimalFormat3 = new DecimalFormat("0.000");
    /**
     * Resolved once, when the fragment object is constructed.
     */
    File storageDir = Environment.getExternalStorageDirectory();
    private int counter = 0;
    private String sensorLabel = "";
    /**
     * Matches two runs of digits joined by a comma, such as "12,34", and captures each run as its
     * own group.
     */
    String pattern = "(\\d+),(\\d+)";
    private int index = 0;
    int count = 0;
    private double accumulatorX = 0.0;
    private double accumulatorY = 0.0;
    private double accumulatorZ = 0.0;
    private double accumulatorMagnitude = 0.0;
    private XYMultipleSeriesDataset dataset2 = new XYMultipleSeriesDataset();
    /**
     * Built with two scales, so its series can be drawn against two separate y axes.
     */
    private XYMultipleSeriesRenderer secondRenderer = new XYMultipleSeriesRenderer(2);

    long startTime = 0;
    long endTime = 0;
    long elapsedTime = 0;

    long recordTime = 0;
    Boolean enabledX = true;
    Boolean enabledY = true;
    Boolean enabledZ = true;
    Boolean enabledMagnitude = true;
    Boolean enabledAux = false;
    private double maxValue = 0.0;
    private double minValue = 0.0;
    private double lastValue = 0.0;
    private float lastReadingX = 0.0f;
    private float lastReadingY = 0.0f;
    private float lastReadingZ = 0.0f;

    int sampleCount = 0;
    ArrayList<String> labels = new ArrayList<>();

    private PowerManager.WakeLock wakeLock = null;

    public int mode = 0;

    private int state = 0;

    String selectedOption = "2";

    int sampleIndex = 0;

    int updateCount = 0;

    /**
     * Rounds to two decimals, so 3.14159 formats as 3.14.
     */
    DecimalFormat decimalFormat2 = new DecimalFormat("0.00");
    public XYSeriesRenderer chartRenderer6 = new XYSeriesRenderer();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view =   inflater.inflate(R.layout.fragment_dual_selection, container, false);


        // The plot button is the only way forward from this screen; its handler depends on both
        // chip listeners having filled in their fields first.
        plotButton = view.findViewById(R.id.plot_button);

        plotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both names must be non-empty; either group left without a checked chip falls
                // through to the reminder toast.
                if (!firstSensor.isEmpty() && !secondSensor.isEmpty())
                {
                    Toast.makeText(getActivity().getApplicationContext(), firstSensor + " + " + secondSensor,
                            Toast.LENGTH_SHORT).show();

                    // The preferences are keyed to the application context, so any screen in the
                    // app reading "sensorOne" and "sensorTwo" sees this pair.
                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

                    final SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putString("sensorOne", firstSensor);
                    editor.putString("sensorTwo", secondSensor);

                    // commit() writes synchronously, so both values are stored before the fragment
                    // swap below is queued.
                    editor.commit();
                    final DualGraphFragment dualGraphFragment = new DualGraphFragment();
                    // The swap is not added to the back stack, so pressing back does not return to
                    // this selection screen.
                    getFragmentManager().beginTransaction().replace(R.id.fragment_frame, dualGraphFragment).commit();
                }

                else
                {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.two_sensors_selected),
                            Toast.LENGTH_SHORT).show();
                }




            }
        });
        // This listener fills firstSensor from the group with id chipGroup2.
        final ChipGroup chipGroupFirst = view.findViewById(R.id.chipGroup2);

        chipGroupFirst.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // If the checked id finds no chip, as when the group's selection is cleared, the
                // else branch resets the field to "".
                Chip chip;

                String gForceName;
                String linearAccelName;
                String gyroName;
                String barometerName;
                String magnetometerName;
                String lightMeterName;
                String inclinometerName;

                // Selected chip
                if ((chip = chipGroupFirst.findViewById(checkedId)) != null)
                {
                    // The names are read from resources on every change, so they follow the
                    // current locale. They are the same strings the chips are expected to display.
                    gForceName = getString(R.string.g_force);
                    linearAccelName = getString(R.string.linear_acceleration);
                    gyroName = getString(R.string.gyro);
                    barometerName = getString(R.string.barometer);
                    magnetometerName = getString(R.string.magnetometer);
                    lightMeterName = getString(R.string.light_meter);
                    inclinometerName = getString(R.string.inclinometer);
                    final String soundMeterName = getString(R.string.sound_meter);

                    // The eight checks run one after another without else. If the chip text
                    // matches none of them, firstSensor keeps its previous value. If two resource
                    // strings were equal, the later check would win.
                    if (String.valueOf(chip.getText()).equals(gForceName))
                    {
                        firstSensor = gForceName;
                    }



                    if (String.valueOf(chip.getText()).equals(linearAccelName))
                    {
                        firstSensor = linearAccelName;
                    }

                    if (String.valueOf(chip.getText()).equals(gyroName))
                    {
                        firstSensor = gyroName;
                    }

                    if (String.valueOf(chip.getText()).equals(barometerName))
                    {
                        firstSensor = barometerName;
                    }

                    if (String.valueOf(chip.getText()).equals(magnetometerName))
                    {
                        firstSensor = magnetometerName;
                    }


                    if (String.valueOf(chip.getText()).equals(lightMeterName))
                    {
                        firstSensor = lightMeterName;
                    }

                    if (String.valueOf(chip.getText()).equals(inclinometerName))
                    {
                        firstSensor = inclinometerName;
                    }

                    if (String.valueOf(chip.getText()).equals(soundMeterName))
                    {
                        firstSensor = soundMeterName;
                    }


                }
                else
                {
                    // With no chip checked, the empty name makes the plot button show its
                    // two-sensors reminder.
                    firstSensor = "";
                }
            }
        });


        // This group, id chipGroup1, feeds secondSensor and mirrors the first listener step for
        // step.
        final ChipGroup chipGroupSecond = view.findViewById(R.id.chipGroup1);

        chipGroupSecond.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                Chip chip;

                String gForceName;
                String linearAccelName;
                String gyroName;
                String barometerName;
                String magnetometerName;
                String lightMeterName;
                String inclinometerName;

                // Selected chip
                if ((chip = chipGroupSecond.findViewById(checkedId)) != null)
                {
                    gForceName = getString(R.string.g_force);
                    linearAccelName = getString(R.string.linear_acceleration);
                    gyroName = getString(R.string.gyro);
                    barometerName = getString(R.string.barometer);
                    magnetometerName = getString(R.string.magnetometer);
                    lightMeterName = getString(R.string.light_meter);
                    inclinometerName = getString(R.string.inclinometer);
                    final String soundMeterName = getString(R.string.sound_meter);

                    if (String.valueOf(chip.getText()).equals(gForceName))
                    {
                        secondSensor = gForceName;
                    }



                    if (String.valueOf(chip.getText()).equals(linearAccelName))
                    {
                        secondSensor = linearAccelName;
                    }

                    if (String.valueOf(chip.getText()).equals(gyroName))
                    {
                        secondSensor = gyroName;
                    }

                    if (String.valueOf(chip.getText()).equals(barometerName))
                    {
                        secondSensor = barometerName;
                    }

                    if (String.valueOf(chip.getText()).equals(magnetometerName))
                    {
                        secondSensor = magnetometerName;
                    }


                    if (String.valueOf(chip.getText()).equals(lightMeterName))
                    {
                        secondSensor = lightMeterName;
                    }

                    if (String.valueOf(chip.getText()).equals(inclinometerName))
                    {
                        secondSensor = inclinometerName;
                    }

                    if (String.valueOf(chip.getText()).equals(soundMeterName))
                    {
                        secondSensor = soundMeterName;
                    }


                }
                else
                {
                    // Clearing this group's selection blocks plotting until a second sensor is
                    // chosen again.
                    secondSensor = "";
                }
            }
        });

        // The view is returned with both listeners attached; the two fields start empty on every
        // new fragment instance.
        return view;
    }
}
