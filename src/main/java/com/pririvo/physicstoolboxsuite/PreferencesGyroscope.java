/*
 * Shows the gyroscope settings screen and, while it is open, listens to the device gyroscope to
 * show how fast samples actually arrive. registerSensorListeners reads the stored rate flags and
 * makes one registration per enabled rate. It runs from onCreate, onResume and the fastest and
 * normal checkbox listeners, and onPause unregisters through sensorManager. Each event passes
 * through updateSampleRate, which keeps a shared count and origin time, and every ninth event
 * onSensorChanged writes the measured rate into the summary of the checked rate row. Several
 * checkbox groups behave as radio groups, and the remaining rows open links, store pages or
 * dialogs.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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

public class PreferencesGyroscope extends PreferenceActivity implements SensorEventListener {

    /**
     * Four handles fetched separately from SENSOR_SERVICE. registerSensorListeners registers
     * through one per rate, but unregisterListener is only ever called on sensorManager.
     */
    private SensorManager sensorManager, gameSensorManager, uiSensorManager, normalSensorManager;
    Sensor gyroscope;
    double startTime;
    /**
     * Read once in onCreate and used as the prefix of the measured-rate summary.
     */
    String sensorCollectionRate;
    CheckBoxPreference fastestCheckbox, localCheckbox, zeroCheckbox, normalCheckbox,
            smallLineCheckbox, mediumLineCheckbox, largeLineCheckbox;
    Preference fastestPreference, gamePreference, uiPreference, normalPreference, gameRow, changelogPreference;

    /**
     * Zero means no event has arrived since the last reset. It is only tested against zero, and
     * registerSensorListeners clears it so the next event starts a new measurement.
     */
    private float sampleStartNanos = 0;
    private float lastSampleNanos = 0;
    /**
     * Time of the first event since the last reset; elapsed time for the rate is measured from
     * here.
     */
    private long sampleOriginNanos = 0;
    /**
     * Events per second, recomputed on every event.
     */
    protected float sampleRate = 0;
    /**
     * Events counted since the last reset; it also decides which events refresh the summaries.
     */
    private int sampleCount = 0;
    /**
     * Copies of the stored rate flags as last read by registerSensorListeners.
     */
    private boolean fastestEnabled, normalEnabled, uiEnabled, gameEnabled;

    /**
     * Called once per sensor event. The nth event since a reset divides n-1, the number of
     * intervals after the first event, by the seconds since that first event. For example, the
     * 11th event arriving 0.5 s after the first gives 10 / 0.5 = 20 Hz. On the first event both
     * numerator and elapsed time are zero, so sampleRate is NaN in float arithmetic until the next
     * event, and Math.round turns that into 0 in onSensorChanged.
     */
    public void updateSampleRate() {
        long nowNanos = System.nanoTime();
        // The first event after a reset fixes the origin, so its own interval is never counted.
        if (sampleStartNanos == 0) {
            sampleStartNanos = nowNanos;
            sampleOriginNanos = nowNanos;
        }
        lastSampleNanos = nowNanos;
        // The count before this sample is used, then incremented
        sampleRate = sampleCount++ / ((nowNanos - sampleOriginNanos) / 1000000000f);
    }

    /**
     * Unregisters first and clears the counters, so the measured rate starts over for the new rate
     * choice. The flags come from the default shared preferences under the same keys as the rate
     * checkboxes, with false when a key is absent.
     */
    public void registerSensorListeners() {
        sensorManager.unregisterListener(this);
        sampleStartNanos = 0;
        sampleRate = 0;
        sampleCount = 0;

        // Register different rate at different intervals
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        fastestEnabled = sharedPrefs.getBoolean("fastest", false);
        gameEnabled = sharedPrefs.getBoolean("game", false);
        uiEnabled = sharedPrefs.getBoolean("ui", false);
        normalEnabled = sharedPrefs.getBoolean("normal", false);
        // With every flag false no registration is made, so no events arrive and the summaries
        // keep whatever text they had.
        if (fastestEnabled || normalEnabled || uiEnabled || gameEnabled) {
            if (fastestEnabled) {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
            }
            if (gameEnabled) {
                gameSensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
            }
            if (uiEnabled) {
                uiSensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
            }
            if (normalEnabled) {
                normalSensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before addPreferencesFromResource adds the screen's content, because window
        // features cannot be requested after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Every key looked up below must exist in this resource. findPreference gives null for a
        // missing key, and the listener calls on it would then throw.
        addPreferencesFromResource(R.xml.preferencesgyro);

        startTime = System.currentTimeMillis();

        Preference rateApp = findPreference("rate_app");
        // Returning true marks the click as handled, so the preference does nothing further on its
        // own.
        rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse("market://details?id=com.example.suite");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No app can open the store link; leave the screen as it is.
                }
                return true;
            }
        });
        Preference emailDeveloper = findPreference("email_developer");
        emailDeveloper.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens a chooser of apps that accept plain-text sends, with recipient and subject
                // already filled in.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@suite.example" });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Physics Toolbox Suite");
                startActivity(Intent.createChooser(emailIntent, "Share via"));
                return true;
            }});
        Preference website = findPreference("website");
        website.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://www.suite.example"));
                startActivity(browserIntent);
                return true;
            }
        });
        Preference community = findPreference("community");
        community.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://www.facebook.com/example-page/"));
                startActivity(browserIntent);
                return true;
            }
        });
        Preference twitt = findPreference("twitt");
        twitt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://twitter.com/example_account"));
                startActivity(browserIntent);
                return true;
            }
        });
        Preference aboutUs = findPreference("aboutus");
        aboutUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
                return true;
            }
        });

        localCheckbox = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        zeroCheckbox = (CheckBoxPreference) findPreference("checkboxPref0");
        // The zero and local boxes act as a pair of radio buttons: clicking either forces it on
        // and the other off. Returning false stops the framework from applying the clicked box's
        // own toggle, so clicking the box that is already checked leaves it checked instead of
        // clearing it.
        zeroCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                zeroCheckbox.setChecked(true);
                localCheckbox.setChecked(false);
                return false;
            }
        });

        // Same rule as the zero handler, with the roles swapped.
        localCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                localCheckbox.setChecked(true);
                zeroCheckbox.setChecked(false);
                return false;
            }
        });
        // Set-up sampling rate functionality
        fastestPreference = findPreference("fastest");
        gamePreference = findPreference("game");
        uiPreference = findPreference("ui");
        normalPreference = findPreference("normal");

        // Get instances of the SensorManager
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        gameSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        uiSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        normalSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // Registers at the stored rate straight away. onResume follows onCreate and calls it
        // again, and the unregister at its start clears what sensorManager registered here.
        registerSensorListeners();
        sensorCollectionRate = getString(R.string.sensor_collection_rate);

        // findPreference returns the same objects held in fastestPreference and gamePreference
        // above, now also kept under these fields.
        fastestCheckbox = (CheckBoxPreference) findPreference("fastest");
        gameRow = findPreference("game");
        normalCheckbox = (CheckBoxPreference) findPreference("normal");
        // Fastest and normal form a radio pair. setChecked stores the new state in the default
        // shared preferences, so the following registerSensorListeners reads the choice just made
        // and re-registers at that rate. Returning false keeps the framework from applying the
        // clicked box's toggle on top.
        fastestCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestCheckbox.setChecked(true);
                normalCheckbox.setChecked(false);
                registerSensorListeners();
                return false;
            }
        });
        normalCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestCheckbox.setChecked(false);
                normalCheckbox.setChecked(true);
                registerSensorListeners();
                return false;
            }
        });

        smallLineCheckbox = (CheckBoxPreference) findPreference("linesmall");
        mediumLineCheckbox = (CheckBoxPreference) findPreference("linemedium");
        largeLineCheckbox = (CheckBoxPreference) findPreference("linelarge");
        // The three line-size boxes form a radio group. Each handler checks its own box and clears
        // the other two, and returns false so a click on the checked box keeps it checked.
        smallLineCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                smallLineCheckbox.setChecked(true);
                mediumLineCheckbox.setChecked(false);
                largeLineCheckbox.setChecked(false);
                return false;
            }
        });
        mediumLineCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                smallLineCheckbox.setChecked(false);
                mediumLineCheckbox.setChecked(true);
                largeLineCheckbox.setChecked(false);
                return false;
            }
        });
        largeLineCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                smallLineCheckbox.setChecked(false);
                mediumLineCheckbox.setChecked(false);
                largeLineCheckbox.setChecked(true);
                return false;
            }
        });

        Preference privacyPolicy = findPreference("privacypolicy");
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Built with the AndroidX dialog and the app's dialog style; the OK button has no
                // handler and only dismisses.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PreferencesGyroscope.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Privacy Policy");
                builder.setMessage("Downloading our apps does not require any registration of personal information with Example Apps. Example Apps does not collect any personally-identifying data on you or your use of any of our applications. However, Example Apps may make use of non-personally-identifying usage statistics (i.e., clicks, sensor mode usage, time in app, etc.). Example Apps does not access a user's sensor data of any type.\n \nAfter installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. \n\nApp Permissions Explained\n \nEach Example Apps app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:\n\u2022\tLocation: to determine precise location via the GPS (for the GPS mode)\n \n\u2022\tPhotos/Media/Files: to save and/or read recorded sensor data\n \n\u2022\tStorage: to save and/or read recorded sensor data\n \n\u2022\tCamera: to control the camera flash (for the Stroboscope mode)\n \n\u2022\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n \n\u2022\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n \n");
                builder.setPositiveButton("OK", null);
                builder.show();
                return true;
            }
        });
        Preference smoothing = findPreference("movingaverage");
        smoothing.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Built with the platform AlertDialog, whose buttons dismiss it after their
                // handler runs. The positive button opens a store page for another app.
                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesGyroscope.this);
                // Add the buttons
                builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Uri uri = Uri.parse("market://details?id=com.example.suitepro");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    }
                });
                // The empty handler only lets the default dismissal close the dialog.
                builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                // Set other dialog properties
                AlertDialog dialog = builder.create();
                // The custom layout is set between create and show so it becomes the dialog's
                // content when show builds the window.
                dialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
                // Requested before show for the same reason as in onCreate: features cannot be
                // requested once content exists.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Styling waits for the show callback because getButton returns null until show
                // has created the dialog's views.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        ImageView view = dialog.findViewById(R.id.goProDialogImage);
                        Bitmap bm=BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
                        float viewWidth = view.getWidth();
                        // Keeps the bitmap's aspect ratio at the view's current width. For
                        // example, a 900 px wide view with a 600×450 bitmap gets height 900 × 450
                        // / 600 = 675.
                        view.setLayoutParams(new LinearLayout.LayoutParams(Math.round(viewWidth), Math.round(viewWidth*bm.getHeight()/bm.getWidth())));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
                    }
                });
                // Applied to the window before show, so the dialog first appears with this
                // background.
                dialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
                dialog.show();
                return true;
            }
        });
        changelogPreference = findPreference("changelog");
        changelogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Title and notes both come from string resources; OK only dismisses.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PreferencesGyroscope.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(PreferencesGyroscope.this.getString(R.string.changelog));
                builder.setMessage(R.string.changelog_notes);
                builder.setPositiveButton("OK", null);
                builder.show();
                return true;
            }
        });
    }

    /**
     * Registrations are only made again through registerSensorListeners, which runs from onCreate,
     * onResume and from the fastest and normal checkbox listeners.
     */
    @Override
    public void onPause() {
        // Stop receiving sensor updates while paused
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers after the unregister in onPause, which also restarts the rate measurement
        // from zero.
        registerSensorListeners();
    }

    /**
     * Every event updates the rate, but the screen only refreshes when sampleCount is a multiple
     * of 9, on the 9th, 18th and so on event since the last reset. This limits how often summaries
     * and listeners are rewritten. The event's values are never read; only its arrival counts.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        updateSampleRate();
        int hz = Math.round(sampleRate);
        if (sampleCount % 9 == 0) {
            // Only the fastest row shows the measured rate; the normal row gets a fixed string.
            if (fastestCheckbox.isChecked()) {
                fastestPreference.setSummary(sensorCollectionRate + ": " + hz + " Hz");
                normalPreference.setSummary(getString(R.string.ui_collect));
            }
            // The game row's click handler is attached here, not in onCreate. This code therefore
            // gives it no handler until the first refresh on the ninth event, and each later
            // refresh replaces it with an identical new one.
            gameRow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesGyroscope.this);
                    // Add the buttons
                    builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Uri uri = Uri.parse("market://details?id=com.example.suitepro");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        }
                    });
                    builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
                    // Set other dialog properties
                    AlertDialog dialog = builder.create();
                    dialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            ImageView view = dialog.findViewById(R.id.goProDialogImage);
                            Bitmap bm=BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
                            float viewWidth = view.getWidth();
                            view.setLayoutParams(new LinearLayout.LayoutParams(Math.round(viewWidth), Math.round(viewWidth*bm.getHeight()/bm.getWidth())));
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
                        }
                    });
                    dialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
                    dialog.show();
                    return true;
                }
            });
            // The normal row shows a fixed 1 Hz label, not the measured hz. The two branches are
            // checked independently, so if both boxes were checked, this branch's summaries would
            // be written last and remain.
            if (normalCheckbox.isChecked()) {
                normalPreference.setSummary(sensorCollectionRate + ": 1 Hz");
                fastestPreference.setSummary(getString(R.string.fastest_collection));
            }
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
