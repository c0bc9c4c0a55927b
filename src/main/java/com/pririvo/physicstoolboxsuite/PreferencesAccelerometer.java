/*
 * Settings screen for the accelerometer mode that also measures how fast accelerometer events
 * arrive and shows that rate in the collection-rate summaries. onCreate loads the preference
 * layout and wires links, info dialogs and upgrade dialogs. It also turns the timestamp,
 * collection-rate and line-size checkbox groups into exclusive choices. registerSensors reads the
 * four rate keys from the default shared preferences, resets the timing state and registers this
 * activity as the accelerometer listener. Each event then reaches updateRate, which shares
 * startNanos, sampleCount and frequency with registerSensors, while onResume and onPause register
 * and unregister around visibility.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The activity is its own SensorEventListener, so the same object is registered through every
 * sensor manager field and unregistered in onPause and at the start of registerSensors.
 */
public class PreferencesAccelerometer extends PreferenceActivity implements SensorEventListener {

    /**
     * Exclusive with localCheckBox: the change listeners set in onCreate check the clicked one and
     * clear the other.
     */
    CheckBoxPreference zeroPrefCheckBox;
    CheckBoxPreference localCheckBox;
    CheckBoxPreference fastestCheckBox;
    CheckBoxPreference normalCheckBox;
    /**
     * With the medium and large boxes this forms a group where the listeners in onCreate check the
     * clicked box and clear the other two.
     */
    CheckBoxPreference smallLineCheckBox;
    CheckBoxPreference mediumLineCheckBox;
    CheckBoxPreference largeLineCheckBox;
    /**
     * Looked up with the same key as fastestCheckBox, so both fields refer to the one "fastest"
     * preference; its summary carries the measured rate.
     */
    Preference fastestSummaryPref;
    Preference gameSummaryPref;
    /**
     * Same preference object as normalCheckBox (key "normal"); its summary switches between a
     * fixed rate label and a descriptive string.
     */
    Preference normalPref;
    Sensor accelerometer;
    private SensorManager sensorManager;
    /**
     * This field and the next two each hold the result of getSystemService(SENSOR_SERVICE);
     * registerSensors uses one per delay mode, while unregistering goes through sensorManager.
     */
    private SensorManager gameSensorManager;
    private SensorManager uiSensorManager;
    private SensorManager normalSensorManager;
    /**
     * Key "game"; its click listener is installed by updateRate rather than by onCreate.
     */
    Preference gamePref;
    /**
     * Wall-clock time in milliseconds when onCreate ran.
     */
    double startTime;
    Preference changelogPref;
    Preference movingAveragePref;
    Preference kalmanPref;
    Preference lowPassPref;
    /**
     * Offset from baseNanos of the first event since the last registerSensors; 0 means no event
     * yet and is the cue for updateRate to start timing.
     */
    private float startNanos = 0;
    /**
     * Times are kept as offsets from this instant so the float fields hold small numbers rather
     * than the raw nanoTime value.
     */
    private final long baseNanos = System.nanoTime();
    private boolean fastestEnabled;
    private boolean gameEnabled;
    private boolean uiEnabled;
    public float rate = 0;
    double average = 0;
    int count = 0;
    /**
     * Localized prefix for the rate summary, loaded in onCreate.
     */
    String collectionRateLabel;
    double previousValue = 0;
    /**
     * Offset from baseNanos of the latest event.
     */
    private float currentNanos = 0;

    /**
     * Called once per accelerometer event; estimates the event rate as events counted so far
     * divided by seconds since the first event, and rewrites the summaries on every ninth event.
     */
    public void updateRate() {
        int roundedFreq;
        // The first event after a reset starts the clock; registerSensors sets startNanos back to
        // 0.
        if (startNanos == 0) {
            startNanos = System.nanoTime() - baseNanos;
        }
        currentNanos = System.nanoTime() - baseNanos;
        // Nanoseconds to seconds, e.g. 45,000,000 ns gives 0.045 s.
        float elapsedTime = (currentNanos - startNanos) / 1000000000.0f;
        // The division happens before sampleCount is incremented, so it counts the intervals after
        // the first event: on the ninth call sampleCount is 8, and 8 events over 0.045 s give
        // about 177.8 Hz.
        frequency = sampleCount / elapsedTime;
        sampleCount++;
        // Math.round on a float returns an int, so the summary shows whole hertz, 177.8 becoming
        // 178.
        roundedFreq = Math.round(frequency);
        // only update summary every N samples
        if (sampleCount % 9 == 0) {
            // Reached on calls 9, 18, 27 and so on, since sampleCount was already incremented;
            // only the checked mode's summary gets the live number and the other gets back its
            // descriptive text.
            if (fastestCheckBox.isChecked()) {
                fastestSummaryPref.setSummary(collectionRateLabel+": " + roundedFreq + " Hz");
                normalPref.setSummary(getString(R.string.ui_collect));
            }
            // Replaces the game preference's click listener with an equivalent new one on every
            // ninth event; nothing in this class sets a click listener on it before the ninth
            // event.
            gamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesAccelerometer.this);

                    // The market scheme hands the store listing link to an installed store app.
                    builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Uri marketUri = Uri.parse("market://details?id=com.example.sensorsuitepro");
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                            startActivity(myIntent);
                        }
                    }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                        // The negative button only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int id) {
                            // no action
                        }
                    });
                    final android.app.AlertDialog dialog = builder.create();
                    // Custom upgrade layout inside a dialog window with no title bar.
                    dialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    // Sizing waits for onShow because the ImageView has its laid-out width only
                    // after the dialog is shown, and the buttons are fetched from the shown
                    // dialog.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            ImageView img = dialog.findViewById(R.id.goProDialogImage);
                            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
                            float bmpWidth = img.getWidth();
                            // Keeps the bitmap's aspect ratio at the view's width: a bitmap 600
                            // wide and 400 high in a view 300 wide gives a height of 300*400/600 =
                            // 200.
                            float bmpHeight = bmpWidth * image.getHeight() / image.getWidth();
                            LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(Math.round(bmpWidth), Math.round(bmpHeight));
                            img.setLayoutParams(myParams);
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18f);
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18f);
                        }
                    });
                    // Background colour for the whole dialog window, paired with the white button
                    // text set in onShow.
                    dialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
                    dialog.show();
                    return true;
                }
            });
            // The normal mode is reported with a fixed 1 Hz label rather than the measured rate.
            if (normalCheckBox.isChecked()) {
                normalPref.setSummary(collectionRateLabel+": " + "1" + " Hz");
                fastestSummaryPref.setSummary(getString(R.string.fastest_collection));
            }
        }
    }

    /**
     * Restarts the measurement and re-registers this activity for accelerometer events at each
     * delay mode whose preference key is true.
     */
    public void registerSensors() {
        // unregister all sensors
        sensorManager.unregisterListener(this);
        // Resetting here makes the next event open a new timing window; without it the rate would
        // average across a pause or a mode change.
        startNanos = 0;
        frequency = 0;
        sampleCount = 0;
        // Reads the values the checkboxes persist, including those a change listener has just set
        // before calling here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        fastestEnabled = prefs.getBoolean("fastest",false);
        gameEnabled = prefs.getBoolean("game",false);
        uiEnabled = prefs.getBoolean("ui",false);
        normalEnabled = prefs.getBoolean("normal",false);
        // With all four keys false, their default, nothing is registered, updateRate is not called
        // and the summaries keep their last text.
        if(fastestEnabled||normalEnabled||uiEnabled||gameEnabled) {
            if(fastestEnabled) {
                // register sensor with preference
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
            }
            if(gameEnabled) {
                // Each mode goes through its own manager field but registers the same listener and
                // default accelerometer, so with several keys true all events land in one
                // onSensorChanged and one count.
                gameSensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            }
            if(uiEnabled) {
                uiSensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            }
            if(normalEnabled) {
                normalSensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }
    /**
     * Last computed events per second; reset to 0 in registerSensors.
     */
    protected float frequency = 0;
    /**
     * Events since the last reset; also the basis of the nine-event summary refresh.
     */
    private int sampleCount = 0;
    private boolean normalEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        CheckBoxPreference darkPref = (CheckBoxPreference) findPreference("name");

        //------------add preferences from a resource-----------------
        addPreferencesFromResource(R.xml.preferencesaccelerometer);
        // Milliseconds since the epoch when the screen was created.
        startTime = System.currentTimeMillis();
        //-----------rate the app
        Preference rateapp = findPreference("rate_app");
        // Opens the app's store listing; if no app can handle the market link, the exception is
        // caught and the screen stays as it is.
        rateapp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //startMarket
                String url = "market://details?id=com.example.sensorsuite";
                Uri marketUri = Uri.parse(url);
                Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                try {
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    // No app can open the store link; leave the screen as it is.
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
//------------Email the developer--- create intent that allows user to email; then create the intent chooser that allows user to select which email app to use
        Preference emaildeveloper = findPreference("email_developer");
        emaildeveloper.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Plain-text send intent with a fixed recipient and subject; the chooser lets the
                // user pick which mail or sharing app to use.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // Add the recipients or recipient list to the Intent
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@acme-labs.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Physics Toolbox Suite");
                startActivity(Intent.createChooser(emailIntent, "Share via"));
                return true;
            }
        });
//---------checkbox for whether to use local time zone or not
        localCheckBox = ((CheckBoxPreference) findPreference("checkboxPrefLocal"));
//---------checkbox for whether to make 'zero' point the start of recording or not;
        zeroPrefCheckBox = ((CheckBoxPreference) findPreference("checkboxPref0"));
//---------go to the website
        Preference website = findPreference("website");
        // Opens the web page in whatever app handles a VIEW intent for that URI.
        website.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent browsing = new Intent(Intent.ACTION_VIEW);
                browsing.setData(Uri.parse("http://www.acme-labs.example"));
                startActivity(browsing);
                return true;
            }
        });
//---------go to the facebook page
        Preference facebook = findPreference("community");
        // Same pattern as the website link, for the community page.
        facebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent browsing = new Intent(Intent.ACTION_VIEW);
                browsing.setData(Uri.parse("https://www.facebook.com/ExampleApps/"));
                startActivity(browsing);
                return true;
            }
        });
//---------go to the twitter page
        Preference twitt = findPreference("twitt");
        // Same pattern, for the social profile page.
        twitt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent browsing = new Intent(Intent.ACTION_VIEW);
                browsing.setData(Uri.parse("https://twitter.com/exampleapps"));
                startActivity(browsing);
                return true;
            }
        });
//----------calibrate the g-force fragment
        Preference calibrate = findPreference("calibrategforce");
        // Starts the calibration screen as its own activity via an explicit intent.
        calibrate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getApplicationContext(), CalibrateGForceFragment.class));
                return true;
            }
        });
//------ Show the about us screen
        Preference aboutus =
                findPreference("aboutus");
        // Starts the about screen as its own activity.
        aboutus.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
                return true;
            }
        });
//checkbox for whether to make 'zero' point the start of recording or not;
        zeroPrefCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Together with the local listener this acts as a radio pair: clicking the
                // unchecked box gives newValue true, checks it and clears the other; clicking the
                // checked box gives false, which is returned to reject the change, so one box
                // stays checked.
                zeroPrefCheckBox.setChecked(true);
                localCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });
//checkbox for whether to use local time zone or not;
        localCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Mirror of the zero-start listener with the roles swapped.
                localCheckBox.setChecked(true);
                zeroPrefCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });

        // sensor manager + 4 modes for polling
        fastestSummaryPref = findPreference("fastest");
        // Key "game"; the same object is stored again in gamePref below.
        gameSummaryPref = findPreference("game");
        normalPref = findPreference("normal");

        // One manager per delay mode, matching the four registrations in registerSensors.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        gameSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        uiSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        normalSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // Stored here; registerSensors looks up the default accelerometer again for each
        // registration.
        accelerometer = sensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        // Runs before the checkbox fields below are assigned; onResume calls registerSensors again
        // when the activity resumes.
        registerSensors();
        // Prefix that updateRate puts before the measured rate.
        collectionRateLabel = getString(R.string.sensor_collection_rate);
        //----------Select the collection rate
        fastestCheckBox = ((CheckBoxPreference) findPreference("fastest"));
        gamePref = findPreference("game");
        normalCheckBox = ((CheckBoxPreference) findPreference("normal"));

//checkbox group for collection rate;
        fastestCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // setChecked persists both values, so registerSensors, called next, reads fastest
                // true and normal false and re-registers at the fastest delay; returning newValue
                // rejects an uncheck, keeping one mode selected.
                fastestCheckBox.setChecked(true);
                normalCheckBox.setChecked(false);
                registerSensors();
                return (Boolean) newValue;
            }
        });
        normalCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Mirror of the fastest listener: persists normal true and fastest false, then
                // re-registers at the normal delay.
                fastestCheckBox.setChecked(false);
                normalCheckBox.setChecked(true);
                registerSensors();
                return (Boolean) newValue;
            }
        });
//checkbox group for line size;
        smallLineCheckBox = ((CheckBoxPreference) findPreference("linesmall"));
        mediumLineCheckBox = ((CheckBoxPreference) findPreference("linemedium"));
        largeLineCheckBox = ((CheckBoxPreference) findPreference("linelarge"));
        // Each line-size listener checks its own box and clears the other two; returning newValue
        // rejects unchecking the selected size, so one size always stays chosen through these
        // listeners.
        smallLineCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                smallLineCheckBox.setChecked(true);
                mediumLineCheckBox.setChecked(false);
                largeLineCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });
        // Medium size: same rule as the small and large listeners.
        mediumLineCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                smallLineCheckBox.setChecked(false);
                mediumLineCheckBox.setChecked(true);
                largeLineCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });
        // Large size: same rule as the small and medium listeners.
        largeLineCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                smallLineCheckBox.setChecked(false);
                mediumLineCheckBox.setChecked(false);
                largeLineCheckBox.setChecked(true);
                return (Boolean) newValue;
            }
        });
//----------Info about Privacy Policy
        Preference privacypolicy = findPreference("privacypolicy");
        // Shows the privacy text inline in a dialog; the OK button has a null listener, so it only
        // dismisses.
        privacypolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Uses the AndroidX AlertDialog with the app's style, unlike the upgrade dialogs,
                // which use the framework AlertDialog.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PreferencesAccelerometer.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Privacy Policy");
                builder.setMessage("Downloading our apps does not require any registration of personal information with Acme Labs. Acme Labs does not collect any personally-identifying data on you or your use of any of our applications. However, Acme Labs may make use of non-personally-identifying usage statistics (i.e., clicks, sensor mode usage, time in app, etc.). Acme Labs does not access a user's sensor data of any type.\n" +
                        " \n" +
                        "After installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. \n" +
                        "\n" +
                        "App Permissions Explained\n" +
                        " \n" +
                        "Each Acme Labs app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:\n" +
                        "•\tLocation: to determine precise location via the GPS (for the GPS mode)\n" +
                        " \n" +
                        "•\tPhotos/Media/Files: to save and/or read recorded sensor data\n" +
                        " \n" +
                        "•\tStorage: to save and/or read recorded sensor data\n" +
                        " \n" +
                        "•\tCamera: to control the camera flash (for the Stroboscope mode)\n" +
                        " \n" +
                        "•\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n" +
                        " \n" +
                        "•\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n" +
                        " \n");
                builder.setPositiveButton("OK", null);
                builder.show();
                return true;
            }
        });

        //-------create filter mode information
        movingAveragePref = findPreference("movingaverage");
        kalmanPref = findPreference("kalman");
        lowPassPref = findPreference("lowpass");
        // The three filter preferences each open the same upgrade dialog as the game preference,
        // built fresh on every click.
        movingAveragePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesAccelerometer.this);

                builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Uri marketUri = Uri.parse("market://details?id=com.example.sensorsuitepro");
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        startActivity(myIntent);
                    }
                }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // no action
                    }
                });
                final android.app.AlertDialog dialog = builder.create();
                dialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        ImageView img = dialog.findViewById(R.id.goProDialogImage);
                        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
                        float bmpWidth = img.getWidth();
                        // Same aspect-ratio sizing as in the game dialog: view width times bitmap
                        // height over bitmap width.
                        float bmpHeight = bmpWidth * image.getHeight() / image.getWidth();
                        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(Math.round(bmpWidth), Math.round(bmpHeight));
                        img.setLayoutParams(myParams);
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18f);
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18f);
                    }
                });
                dialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
                dialog.show();
                return true;
            }
        });
        // Kalman filter entry: identical upgrade dialog to the moving-average one.
        kalmanPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesAccelerometer.this);

                builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Uri marketUri = Uri.parse("market://details?id=com.example.sensorsuitepro");
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        startActivity(myIntent);
                    }
                }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // no action
                    }
                });
                final android.app.AlertDialog dialog = builder.create();
                dialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        ImageView img = dialog.findViewById(R.id.goProDialogImage);
                        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
                        float bmpWidth = img.getWidth();
                        float bmpHeight = bmpWidth * image.getHeight() / image.getWidth();
                        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(Math.round(bmpWidth), Math.round(bmpHeight));
                        img.setLayoutParams(myParams);
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18f);
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18f);
                    }
                });
                dialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
                dialog.show();
                return true;
            }
        });
        // Low-pass filter entry: identical upgrade dialog to the moving-average one.
        lowPassPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesAccelerometer.this);

                builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Uri marketUri = Uri.parse("market://details?id=com.example.sensorsuitepro");
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        startActivity(myIntent);
                    }
                }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // no action
                    }
                });
                final android.app.AlertDialog dialog = builder.create();
                dialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        ImageView img = dialog.findViewById(R.id.goProDialogImage);
                        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
                        float bmpWidth = img.getWidth();
                        float bmpHeight = bmpWidth * image.getHeight() / image.getWidth();
                        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(Math.round(bmpWidth), Math.round(bmpHeight));
                        img.setLayoutParams(myParams);
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18f);
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18f);
                    }
                });
                dialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
                dialog.show();
                return true;
            }
        });

        changelogPref = findPreference("changelog");
        // Changelog title and notes come from string resources; OK only dismisses.
        changelogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PreferencesAccelerometer.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(R.string.changelog));
                builder.setMessage(R.string.changelog_notes);
                builder.setPositiveButton("OK", null);
                builder.show();
                return true;
            }
        });

    }

    @Override
    public void onPause() {
        // Stops event delivery while the screen is not in the foreground, unregistering through
        // sensorManager before super.onPause.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers and resets the timing, so the rate shown after returning is measured
        // afresh.
        registerSensors();
    }

    /**
     * Accuracy changes are ignored; the rate depends only on when events arrive.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The event values are not read; each event only counts toward the measured rate.
        updateRate();
    }
}
