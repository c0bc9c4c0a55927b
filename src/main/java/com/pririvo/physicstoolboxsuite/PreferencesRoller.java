package com.pririvo.physicstoolboxsuite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

/**
 * Settings screen for the roller tool. It holds the same links and dialogs as the other screens,
 * plus two exclusive checkbox groups: local/elapsed time stamps and a four-way sensor choice.
 */
public class PreferencesRoller extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, because PreferenceActivity sets its content view
        // there. A later call throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // This must precede every findPreference call. A key missing from this resource gives
        // null, and the chained listener call then throws NullPointerException.
        addPreferencesFromResource(R.xml.preferences_roller);

        findPreference("rate_app").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                // This needs an app that handles the market scheme. Otherwise
                                // startActivity throws ActivityNotFoundException.
                                Uri uri = Uri.parse("market://details?id=com.example.physicstoolboxsuite");
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    // No store client installed; nothing to open.
                                }
                                // Unlike onPreferenceTreeClick, return true here to indicate you consumed the click
                                return true;
                            }
                        }
                );

        findPreference("email_developer").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                // createChooser shows the system picker every time and always
                                // resolves. startActivity therefore does not throw when no mail
                                // app is installed.
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                // EXTRA_EMAIL takes a String array, even for a single address.
                                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@examplesoftware.example"});
                                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Physics Toolbox Suite");
                                startActivity(Intent.createChooser(i, "Share via"));

                                // Unlike onPreferenceTreeClick, return true here to indicate you consumed the click
                                return true;
                            }
                        }
                );

        findPreference("website").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("http://www.examplesoftware.example/"));
                                startActivity(i);
                                // Unlike onPreferenceTreeClick, return true here to indicate you consumed the click
                                return true;
                            }
                        }
                );

        findPreference("community").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://www.facebook.com/ExampleApps/"));
                                startActivity(i);
                                // Unlike onPreferenceTreeClick, return true here to indicate you consumed the click
                                return true;
                            }
                        }
                );

        findPreference("twitt").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://twitter.com/exampleapps"));
                                startActivity(i);

                                // Unlike onPreferenceTreeClick, return true here to indicate you consumed the click
                                return true;
                            }
                        }
                );

        findPreference("aboutus").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                // This explicit intent works only if AboutUsActivity is declared
                                // in the manifest.
                                Intent goToAboutUs = new Intent(getApplicationContext(), AboutUsActivity.class);
                                startActivity(goToAboutUs);

                                // Unlike onPreferenceTreeClick, return true here to indicate you consumed the click
                                return true;
                            }
                        }
                );

        // These casts require each key to be a CheckBoxPreference in preferences_roller. Any other
        // type throws ClassCastException.
        localCheckPref = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        zeroCheckPref = (CheckBoxPreference) findPreference("checkboxPref0");

        // checkboxPref0 and checkboxPrefLocal behave as a radio pair: changing either one ticks it
        // and clears the other.
        zeroCheckPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                zeroCheckPref.setChecked(true);
                localCheckPref.setChecked(false);
                return false; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        localCheckPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                localCheckPref.setChecked(true);
                zeroCheckPref.setChecked(false);
                return false; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        accelBaroPref = (CheckBoxPreference) findPreference("accelbaro");
        accelGyroPref = (CheckBoxPreference) findPreference("accelgyro");
        accelLinearPref = (CheckBoxPreference) findPreference("accellinear");
        linearBaroPref = (CheckBoxPreference) findPreference("linearbaro");

        // This is a four-way exclusive group covering accelbaro, accelgyro, accellinear and
        // linearbaro. Each listener ticks its own box and clears the other three. Adding a fifth
        // option means a new listener and a cleared entry in all four existing ones.
        accelBaroPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // setChecked on the other boxes saves their values but does not call their change
                // listeners, so these four listeners never chain into one another. Because false is
                // returned, the framework does not then set the tapped box to newValue, so the
                // setChecked call on it here stands. After any change, at most one of the four stays
                // ticked.
                accelBaroPref.setChecked(true);
                accelGyroPref.setChecked(false);
                accelLinearPref.setChecked(false);
                linearBaroPref.setChecked(false);
                return false; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        accelGyroPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                accelBaroPref.setChecked(false);
                accelGyroPref.setChecked(true);
                accelLinearPref.setChecked(false);
                linearBaroPref.setChecked(false);
                return false; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        accelLinearPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                accelBaroPref.setChecked(false);
                accelGyroPref.setChecked(false);
                accelLinearPref.setChecked(true);
                linearBaroPref.setChecked(false);
                return false; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        linearBaroPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                accelBaroPref.setChecked(false);
                accelGyroPref.setChecked(false);
                accelLinearPref.setChecked(false);
                linearBaroPref.setChecked(true);
                return false; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        findPreference("privacypolicy").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                // This is built on the activity because a dialog needs an activity
                                // window. The application context would not work here.
                                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesRoller.this, R.style.AppCompatAlertDialogStyle);
                                builder.setTitle("Privacy Policy");
                                builder.setMessage("Downloading our apps does not require any registration of personal information with Example Software. Example Software does not collect any personally-identifying data on you or your use of any of our applications. However, Example Software may make use of non-personally-identifying usage statistics (i.e., clicks, sensor mode usage, time in app, etc.). Example Software does not access a user's sensor data of any type.\n \nAfter installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. \n\nApp Permissions Explained\n \nEach Example Software app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:\n\u2022\tLocation: to determine precise location via the GPS (for the GPS mode)\n \n\u2022\tPhotos/Media/Files: to save and/or read recorded sensor data\n \n\u2022\tStorage: to save and/or read recorded sensor data\n \n\u2022\tCamera: to control the camera flash (for the Stroboscope mode)\n \n\u2022\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n \n\u2022\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n \n");
                                builder.setPositiveButton("OK", null);
                                builder.show();
                                // Unlike onPreferenceTreeClick, return true here to indicate you consumed the click
                                return true;
                            }
                        }
                );

        changelogPref = findPreference("changelog");

        changelogPref.setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesRoller.this, R.style.AppCompatAlertDialogStyle);
                                builder.setTitle(getString(R.string.changelog));
                                builder.setMessage(R.string.changelog_notes);
                                builder.setPositiveButton("OK", null);
                                builder.show(); // and show dialogue

                                // Unlike onPreferenceTreeClick, return true here to indicate you consumed the click
                                return true;
                            }
                        }
                );
    }

    /**
     * These fields are filled in onCreate and read by the listeners registered there. They are
     * null before onCreate runs.
     */
    CheckBoxPreference zeroCheckPref;
    CheckBoxPreference localCheckPref;
    CheckBoxPreference accelBaroPref;
    CheckBoxPreference accelGyroPref;
    CheckBoxPreference accelLinearPref;
    CheckBoxPreference linearBaroPref;
    Preference changelogPref;
}
