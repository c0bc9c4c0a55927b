/*
 * Settings screen for the barometer tool, built from a preference XML, which also listens to the
 * pressure sensor only to measure and show how fast samples arrive. onCreate wires up the
 * preferences: groups of checkboxes for unit, line weight, time stamp mode and sample rate that
 * behave as single choices, plus rows that open the store, mail, web pages, an about screen and
 * text dialogs. registerSensorListeners reads the stored rate choices and subscribes at the
 * matching delays; onResume calls it and onPause unsubscribes. Each sensor event goes to
 * updateFrequency, which keeps a running average rate and, every ninth sample, writes it into the
 * rate rows' summaries.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PreferencesBarometer extends PreferenceActivity implements SensorEventListener {

    /**
     * Sample times in nanoseconds counted from baseNanos and held as float; a startNanos of 0
     * means no sample has arrived since the last reset, and registerSensorListeners sets it back
     * to 0.
     */
    private float startNanos = 0, lastNanos = 0;
    private final long baseNanos = System.nanoTime();
    /**
     * Average event rate since the first sample, recomputed on each event by updateFrequency and
     * reset to 0 whenever the listeners are registered again.
     */
    protected float frequencyHz = 0;
    /**
     * Events counted since the last reset; updateFrequency reads it before incrementing, so the
     * value it divides is the number of intervals between the first and the current sample.
     */
    private int sampleCount = 0;

    public float pressure = 0;
    //modes
    CheckBoxPreference zeroCheckBox;
    CheckBoxPreference localCheckBox;

    /**
     * Pressure unit choices; onCreate makes them act as one choice and checks Pa on the first
     * launch.
     */
    CheckBoxPreference inHgCheckBox;
    CheckBoxPreference hPaCheckBox;
    CheckBoxPreference mmHgCheckBox;
    CheckBoxPreference paCheckBox;

    /**
     * Line weight choices, kept to a single checked box by their change listeners in onCreate.
     */
    CheckBoxPreference smallLineCheckBox;
    CheckBoxPreference mediumLineCheckBox;
    CheckBoxPreference largeLineCheckBox;

    /**
     * Set in onCreate to the same "game" preference as gamePreference; updateFrequency attaches
     * the pro offer dialog to it.
     */
    Preference gameProPreference;
    Preference changelogPreference;

    Sensor barometerSensor;

    /**
     * All four managers come from getSystemService(SENSOR_SERVICE); each one registers the
     * listener at one delay in registerSensorListeners, while onPause and registerSensorListeners
     * unregister through sensorManager.
     */
    private SensorManager sensorManager;
    private SensorManager uiSensorManager;
    private SensorManager gameSensorManager;
    private SensorManager normalSensorManager;
    /**
     * Copies of the stored rate choices, read by registerSensorListeners to decide which delays
     * get a listener.
     */
    private boolean fastestEnabled;
    private boolean normalEnabled;
    private boolean uiEnabled;
    private boolean gameEnabled;
    /**
     * Text loaded in onCreate and placed before the measured rate in a summary, giving for example
     * "label: 50 Hz".
     */
    String sensorRateLabel;
    Preference fastestPreference;
    Preference gamePreference;
    Preference uiPreference;
    Preference normalPreference;
    /**
     * Checkbox views of the "fastest" and "normal" rate rows; updateFrequency checks which one is
     * ticked to choose the summaries it writes.
     */
    CheckBoxPreference fastestCheckBox;
    CheckBoxPreference normalCheckBox;

    double startTime;

    /**
     * Recomputes the average event rate as intervals counted divided by seconds since the first
     * event. For example, if the 11th event arrives 0.2 s after the first, sampleCount is 10
     * before the increment and the rate is 10 / 0.2 = 50 Hz. It must run once per event, and a
     * reset by registerSensorListeners starts a new average.
     */
    public void updateFrequency() {
        // The first event after a reset marks the start of the measurement window.
        if (startNanos == 0) startNanos = System.nanoTime() - baseNanos;

        lastNanos = System.nanoTime() - baseNanos;
        frequencyHz = sampleCount++ / ((lastNanos - startNanos) / 1000000000.0f);

        // Rounded for display only; frequencyHz keeps the fraction.
        int rate = Math.round(frequencyHz);

        //this is downsampling the rate
        if (sampleCount % 9 == 0)
        {
            // This block runs only when sampleCount has just reached 9, 18, 27 and so on, which
            // limits summary writes to one in nine events.
            if (fastestCheckBox.isChecked()) {

                // With the fastest rate chosen, its row shows the measured rate and the normal row
                // returns to its plain description.
                fastestPreference.setSummary(sensorRateLabel + ": " + rate + " Hz");
                normalPreference.setSummary(getString(R.string.ui_collect));

            }
            // Replaces the click listener on the game row each time this block runs; this is the
            // only place in this class that sets it, so the pro offer dialog is attached only
            // after nine events have arrived.
            gameProPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesBarometer.this);

                    // The positive button opens the pro app's store page; the negative one does
                    // nothing more than let the dialog close.
                    builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            Uri uri = Uri.parse("market://details?id=com.example.physicstoolboxsuitepro");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    })
                            .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                }
                            });
                    AlertDialog dialog = builder.create();
                    // The custom layout holds the promo image that the show listener below
                    // resizes.
                    dialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Runs once the dialog is on screen, when its image view and buttons can be
                    // looked up.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            ImageView iv = dialog.findViewById(com.pririvo.physicstoolboxsuite.R.id.goProDialogImage);
                            Bitmap bm = BitmapFactory.decodeResource(getResources(), com.pririvo.physicstoolboxsuite.R.drawable.popup600);
                            float imageWidthInPX = iv.getWidth();
                            // The height keeps the bitmap's aspect ratio at the view's current
                            // width: a 600 px wide view and a 600 by 400 bitmap give 600 * 400 /
                            // 600 = 400 px.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    Math.round(imageWidthInPX), Math.round(imageWidthInPX * bm.getHeight() / bm.getWidth()));
                            iv.setLayoutParams(layoutParams);
                            final Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            cancelButton.setTextColor(Color.WHITE);
                            final Button moreInfoButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            moreInfoButton.setTextColor(Color.WHITE);
                            moreInfoButton.setTextSize(18f);
                            cancelButton.setTextSize(18f);
                        }
                    });
                    // The window background gets the primary colour, and the white button text set
                    // in onShow is drawn on it.
                    dialog.getWindow().setBackgroundDrawableResource(com.pririvo.physicstoolboxsuite.R.color.my_primary);
                    dialog.show();
                    return true;
                }
            });

            // With normal chosen, the summary shows a fixed 1 Hz rather than the measured value,
            // and the fastest row returns to its description.
            if (normalCheckBox.isChecked()){
                normalPreference.setSummary(sensorRateLabel + ": 1 Hz");
                fastestPreference.setSummary(getString(R.string.fastest_collection));
            }}
    }
    /**
     * Restarts sampling from the stored rate choices: it drops the current listener, clears the
     * rate counters so the next average starts fresh, then registers once for each enabled delay.
     * The rate listeners in onCreate tick and untick their boxes before calling this, and
     * setChecked stores the value, so the choices read here are already the new ones.
     */
    public void registerSensorListeners()
    {
        sensorManager.unregisterListener(this);
        //resets the start time for the sensor
        startNanos = 0;

        //reset the update frequency
        frequencyHz = 0;
        sampleCount = 0;
        // These keys match the rate preferences' keys, so the flags follow their checkboxes.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        fastestEnabled = prefs.getBoolean("fastest", false);
        gameEnabled = prefs.getBoolean("game", false);
        uiEnabled = prefs.getBoolean("ui", false);
        normalEnabled = prefs.getBoolean("normal", false);

        if (fastestEnabled || normalEnabled || uiEnabled || gameEnabled)
        {
            // The four delay constants are requests to the sensor framework; the rate computed in
            // updateFrequency shows what the device actually delivers.
            if (fastestEnabled) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_FASTEST);
            }
            if (gameEnabled) {
                gameSensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_GAME);
            }
            if (uiEnabled) {
                uiSensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_UI);
            }
            if (normalEnabled) {
                normalSensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no title request has to come before the content is set, so it precedes
        // super.onCreate and the XML inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Builds the screen from XML; every findPreference call below depends on keys defined
        // there.
        addPreferencesFromResource(com.pririvo.physicstoolboxsuite.R.xml.preferences_barometer);

        startTime = System.currentTimeMillis();
        // The unit rows are looked up before the first run block because that block sets their
        // state.
        inHgCheckBox = (CheckBoxPreference) findPreference("inHg");
        hPaCheckBox = (CheckBoxPreference) findPreference("hPa");
        mmHgCheckBox = (CheckBoxPreference) findPreference("mmHg");
        paCheckBox = (CheckBoxPreference) findPreference("Pa");

        //gets preference listener and puts pressure units as Pa as default
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One-time flag: on the first launch it is stored as false and Pa becomes the only checked
        // unit, and later launches keep whatever the user chose.
        Boolean firstRun = settings.getBoolean("FIRSTRUNUPGRADEBAROMETER", true);
        if (firstRun) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("FIRSTRUNUPGRADEBAROMETER", false);
            editor.apply();
            inHgCheckBox.setChecked(false);
            hPaCheckBox.setChecked(false);
            mmHgCheckBox.setChecked(false);
            paCheckBox.setChecked(true);
        }


        // Opens this app's store page; if nothing can handle the link, the exception is caught and
        // the click is still reported as handled.
        findPreference("rate_app").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Uri uri = Uri.parse("market://details?id=com.example.physicstoolboxsuite");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app can open the store link; leave the screen as it is.
                        }
                        return true;
                    }
                });
        // Builds a plain text message with the address and subject filled in, and lets the user
        // pick the sending app through a chooser.
        findPreference("email_developer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(Intent.ACTION_SEND);

                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@toolbox.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "Physics Toolbox Suite");
                startActivity(Intent.createChooser(i, "Share via"));

                return true;
            }
        });
        findPreference("community").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://www.facebook.com/example/"));

                startActivity(browserIntent);

                return true;
            }
        });
        findPreference("twitt").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://twitter.com/example"));

                startActivity(browserIntent);

                return true;
            }
        });
        // Opens the in-app about screen rather than an external page.
        findPreference("aboutus").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent browserIntent = new Intent(getApplicationContext(), AboutUsActivity.class);
                startActivity(browserIntent);

                return true;
            }
        });

        //toggles the time stamp modes
        localCheckBox = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        zeroCheckBox = (CheckBoxPreference) findPreference("checkboxPref0");

        // The two time stamp modes act as a pair. Checking one clears the other, and returning the
        // new value lets the framework store it only when the clicked box becomes checked.
        zeroCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                zeroCheckBox.setChecked(true);
                localCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });
        localCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                localCheckBox.setChecked(true);
                zeroCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });

        //sensor mode toggler
        fastestPreference = findPreference("fastest");
        gamePreference = findPreference("game");
        uiPreference = findPreference("ui");
        normalPreference = findPreference("normal");

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        gameSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        uiSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        normalSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        barometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

        // Listeners registered this way deliver events on the main thread, so onSensorChanged
        // cannot run until this method has assigned the rate checkboxes and the label below that
        // updateFrequency uses.
        registerSensorListeners();

        sensorRateLabel = getString(R.string.sensor_collection_rate);
        fastestCheckBox = (CheckBoxPreference) findPreference("fastest");
        gameProPreference=  findPreference("game");
        normalCheckBox = (CheckBoxPreference) findPreference("normal");
        // Fastest and normal form a pair: the clicked one is ticked and the other cleared, then
        // listeners are registered again from the stored choices. The game and ui rows get no
        // change listener here.
        fastestCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                fastestCheckBox.setChecked(true);
                normalCheckBox.setChecked(false);
                registerSensorListeners();

                // Returning newValue stores true; clicking the ticked box again returns false, so
                // it stays ticked.
                return (Boolean) newValue;
            }
        });

        normalCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                fastestCheckBox.setChecked(false);
                normalCheckBox.setChecked(true);
                registerSensorListeners();

                return (Boolean) newValue;
            }
        });

        findPreference("website").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://www.toolbox.example/"));
                startActivity(browserIntent);

                return true;
            }
        });
        //line weight
        smallLineCheckBox = (CheckBoxPreference) findPreference("linesmall");
        mediumLineCheckBox = (CheckBoxPreference) findPreference("linemedium");
        largeLineCheckBox = (CheckBoxPreference) findPreference("linelarge");

        // Line weight options: the clicked one is checked and the other two are cleared. Returning
        // the new value lets the clicked box take it only when it becomes checked.
        smallLineCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                smallLineCheckBox.setChecked(true);
                mediumLineCheckBox.setChecked(false);
                largeLineCheckBox.setChecked(false);

                return (Boolean) newValue;
            }
        });

        mediumLineCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                smallLineCheckBox.setChecked(false);
                mediumLineCheckBox.setChecked(true);
                largeLineCheckBox.setChecked(false);

                return (Boolean) newValue;
            }
        });

        largeLineCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                smallLineCheckBox.setChecked(false);
                mediumLineCheckBox.setChecked(false);
                largeLineCheckBox.setChecked(true);

                return (Boolean) newValue;
            }
        });

        //units

        hPaCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Units follow the same single-choice pattern as line weight, over four boxes,
                // with Pa set as the starting choice by the first run block.
                inHgCheckBox.setChecked(false);
                hPaCheckBox.setChecked(true);
                mmHgCheckBox.setChecked(false);
                paCheckBox.setChecked(false);

                return (Boolean) newValue;
            }
        });

        inHgCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                inHgCheckBox.setChecked(true);
                hPaCheckBox.setChecked(false);
                mmHgCheckBox.setChecked(false);
                paCheckBox.setChecked(false);

                return (Boolean) newValue;
            }
        });

        mmHgCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                inHgCheckBox.setChecked(false);
                hPaCheckBox.setChecked(false);
                mmHgCheckBox.setChecked(true);
                paCheckBox.setChecked(false);

                return (Boolean) newValue;
            }
        });

        paCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                paCheckBox.setChecked(true);
                inHgCheckBox.setChecked(false);
                hPaCheckBox.setChecked(false);
                mmHgCheckBox.setChecked(false);

                return (Boolean) newValue;
            }
        });

        findPreference("privacypolicy").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Shows the privacy text in an AppCompat dialog with the app's dialog
                        // style; OK has no listener, so it only closes the dialog.
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PreferencesBarometer.this, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("Privacy Policy");
                        String dialogMessage = "Downloading our apps does not require any registration of personal information " +
                                "with Example Software. Example Software does not collect any personally-identifying data on you or your " +
                                "use of any of our applications. However, Example Software may make use of non-personally-identifying usage " +
                                "statistics (i.e., clicks, sensor mode usage, time in app, etc.). Example Software does not access a user's " +
                                "sensor data of any type.\n \n" +
                                "After installation, any physical data measurements recorded using the mobile device's sensors is stored in the " +
                                "internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party " +
                                "through the data export feature. \n\n" +
                                "App Permissions Explained\n \n" +
                                "Each Example Software app requires different levels of permissions depending upon the sensors " +
                                "capabilities of each app. At most, the following permissions are required for the " +
                                "following purposes:\n" +
                                "•\tLocation: to determine precise location via the GPS (for the GPS mode)\n " +
                                "\n•\tPhotos/Media/Files: to save and/or read recorded sensor data\n" +
                                " \n•\tStorage: to save and/or read recorded sensor data\n" +
                                " \n•\tCamera: to control the camera flash (for the Stroboscope mode)\n" +
                                " \n•\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n" +
                                " \n•\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n " +
                                "\n";
                        builder.setMessage(dialogMessage);
                        builder.setPositiveButton("OK", null);
                        builder.show();
                        return true;
                    }
                });
        // The title and notes come from string resources, unlike the privacy text written out
        // above.
        changelogPreference=  findPreference("changelog");
        changelogPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PreferencesBarometer.this, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle(getString(R.string.changelog));
                        builder.setMessage(R.string.changelog_notes);
                        builder.setPositiveButton("OK", null);
                        builder.show();
                        return true;
                    }
                });
    }

    /**
     * Accuracy changes are ignored; only event timing matters on this screen.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Stops the pressure listener while the screen is not in front; onResume registers again and
     * starts a new rate average.
     */
    @Override
    public void onPause() {
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * Also runs right after onCreate, so on launch registerSensorListeners runs from both places
     * and the counters start again here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerSensorListeners();
    }

    double lastValue = 0;
    int updateCount = 0;
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Each pressure event only counts toward the measured rate; the reading in event.values is
        // not used here.
        updateFrequency();

        int rate = Math.round(frequencyHz);
    }
    double elapsedTime = 0.0;
}
