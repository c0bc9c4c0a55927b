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
 * Settings screen for the orientation tool. It opens store, mail and web pages, shows the privacy
 * policy and changelog dialogs, and keeps three groups of checkboxes mutually exclusive:
 * local/elapsed time stamps, fastest/normal, and the three line sizes.
 */
public class PreferencesOrientation extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate. PreferenceActivity sets its content view there, and
        // requesting a window feature after content exists throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // This must come before every findPreference below, because lookups only see preferences
        // already inflated from this resource. Each key used here must exist in the XML, or
        // findPreference returns null and the chained listener call throws NullPointerException.
        addPreferencesFromResource(R.xml.preferences_orientation);

        findPreference("rate_app").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                // The market scheme is handled by the store app. startActivity
                                // throws ActivityNotFoundException when nothing installed resolves
                                // it.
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
                                // Wrapping the intent in createChooser shows the system picker
                                // every time. The chooser itself always resolves, so startActivity
                                // does not throw when no mail app is installed.
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                // EXTRA_EMAIL is read as a String array, so even a single
                                // recipient goes inside one.
                                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@examplesoftware.example"});
                                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Physics Toolbox Suite");
                                startActivity(Intent.createChooser(i, "Share via"));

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


        // These casts assume each key is declared as a CheckBoxPreference in the XML. Any other
        // preference type throws ClassCastException here.
        spiritLevelPref = (CheckBoxPreference) findPreference("spiritlevel");

        localCheckPref = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        zeroCheckPref = (CheckBoxPreference) findPreference("checkboxPref0");

        // checkboxPref0 and checkboxPrefLocal act as a radio pair: changing either one ticks it
        // and clears the other.
        zeroCheckPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // This runs before the tapped box stores newValue. setChecked on the other box
                // saves its value to SharedPreferences but does not call that box's change
                // listener, so the two listeners never trigger each other. Only a true newValue
                // is then stored for the tapped box, so tapping a ticked box leaves it ticked.
                zeroCheckPref.setChecked(true);
                localCheckPref.setChecked(false);
                return (Boolean) newValue; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        localCheckPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                localCheckPref.setChecked(true);
                zeroCheckPref.setChecked(false);
                return (Boolean) newValue; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        findPreference("aboutus").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                // This is an explicit intent. AboutUsActivity must be declared in
                                // the manifest or startActivity throws ActivityNotFoundException.
                                Intent goToAboutUs = new Intent(getApplicationContext(), AboutUsActivity.class);
                                startActivity(goToAboutUs);

                                // Unlike onPreferenceTreeClick, return true here to indicate you consumed the click
                                return true;
                            }
                        }
                );

        fastestPref = (CheckBoxPreference) findPreference("fastest");
        normalPref = (CheckBoxPreference) findPreference("normal");
        commaPref = (CheckBoxPreference) findPreference("comma");

        // fastest and normal form the same kind of exclusive pair as the time stamp boxes. Each
        // listener ticks its own box and clears the other.
        fastestPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestPref.setChecked(true);
                normalPref.setChecked(false);
                return (Boolean) newValue; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        normalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestPref.setChecked(false);
                normalPref.setChecked(true);
                return (Boolean) newValue; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        findPreference("website").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("http://www.examplesoftware.example/#!citations/c683"));
                                startActivity(i);
                                // Unlike onPreferenceTreeClick, return true here to indicate you consumed the click
                                return true;
                            }
                        }
                );

        lineSmallPref = (CheckBoxPreference) findPreference("linesmall");
        lineMediumPref = (CheckBoxPreference) findPreference("linemedium");
        lineLargePref = (CheckBoxPreference) findPreference("linelarge");

        // This is a three-way group. Each line-size listener ticks its own box and clears the
        // other two, so after any change at most one size stays ticked. A new size needs a
        // listener of its own and a cleared entry in all three existing listeners.
        lineSmallPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallPref.setChecked(true);
                lineMediumPref.setChecked(false);
                lineLargePref.setChecked(false);
                return (Boolean) newValue; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        lineMediumPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallPref.setChecked(false);
                lineMediumPref.setChecked(true);
                lineLargePref.setChecked(false);
                return (Boolean) newValue; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        lineLargePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallPref.setChecked(false);
                lineMediumPref.setChecked(false);
                lineLargePref.setChecked(true);
                return (Boolean) newValue; // return false if you don't want to update the UI element (Checkbox or Radio button )
            }
        });

        findPreference("privacypolicy").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                // The dialog must be built on the activity, not the application
                                // context, because it needs the activity's window to attach to.
                                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesOrientation.this, R.style.AppCompatAlertDialogStyle);
                                builder.setTitle("Privacy Policy");
                                builder.setMessage("Downloading our apps does not require any registration of personal information with Example Software. Example Software does not collect any personally-identifying data on you or your use of any of our applications. However, Example Software may make use of non-personally-identifying usage statistics (i.e., clicks, sensor mode usage, time in app, etc.). Example Software does not access a user's sensor data of any type.\n \nAfter installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. \n\nApp Permissions Explained\n \nEach Example Software app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:\n\u2022\tLocation: to determine precise location via the GPS (for the GPS mode)\n \n\u2022\tPhotos/Media/Files: to save and/or read recorded sensor data\n \n\u2022\tStorage: to save and/or read recorded sensor data\n \n\u2022\tCamera: to control the camera flash (for the Stroboscope mode)\n \n\u2022\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n \n\u2022\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n \n");
                                builder.setPositiveButton("OK", null);
                                builder.show(); // and show dialogue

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
                                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesOrientation.this, R.style.AppCompatAlertDialogStyle);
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
     * These fields are assigned only in onCreate and are read later by the listeners created
     * there. They stay null until onCreate has run.
     */
    CheckBoxPreference zeroCheckPref;
    CheckBoxPreference localCheckPref;
    CheckBoxPreference fastestPref;
    CheckBoxPreference normalPref;
    CheckBoxPreference commaPref;
    CheckBoxPreference lineSmallPref;
    CheckBoxPreference lineMediumPref;
    CheckBoxPreference lineLargePref;
    CheckBoxPreference spiritLevelPref;
    Preference changelogPref;

}
