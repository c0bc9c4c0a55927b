/*
 * Builds the altimeter and barometer settings screen from its own preference resource and wires
 * every entry in onCreate. It repeats the main screen's link entries and privacy and changelog
 * dialogs. It also has four radio-style checkbox groups: local versus zero, three line sizes,
 * graph versus readout, and three pressure units. Each listener checks its own box, clears the
 * rest of its group and returns false so the framework does not apply the clicked value. A
 * sea-level pressure entry opens a numeric text dialog. On OK the typed text goes into a field and
 * into the default shared preferences under the same key.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Group checkboxes are fields so the anonymous listeners, which run after onCreate returns, can
 * clear the other members of their group.
 */
public class PreferencesAltimeter extends PreferenceActivity {

    /**
     * Each field is assigned in onCreate before the listener that reads it is attached.
     */
    CheckBoxPreference localCheckPref, hPaPref, mmHgPref, inHgPref, smallLinePref, mediumLinePref, largeLinePref, graphPref, readoutPref, zeroCheckPref;
    Preference changelogPref;

    /**
     * Holds the text from the most recent OK press of the sea-level dialog; it stays null until
     * the first OK.
     */
    String seaLevelPressure;


    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // This resource differs from the main screen's, so each key looked up below must be
        // declared in it.
        addPreferencesFromResource(R.xml.preferences_barometer);


        findPreference("rate_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                Uri uri = Uri
                        .parse("market://details?id=com.example.physicstoolboxsuite");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // A device with no store app throws ActivityNotFoundException here; the catch
                // keeps the screen open.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // no app can open the market link
                }

                // Returning true marks the click as handled.
                return true;
            }
        });

        findPreference("email_developer").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // A plain-text ACTION_SEND carries the recipient array and subject to
                        // whichever app the user picks.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        String[] email = {"support@developer.example"};
                        i.putExtra(Intent.EXTRA_EMAIL, email);
                        i.putExtra(Intent.EXTRA_SUBJECT, "Physics Toolbox Suite");
                        // createChooser forces the picker to appear instead of a remembered
                        // default app.
                        PreferencesAltimeter.this.startActivity(Intent.createChooser(i, "Share via"));

                        return true;
                    }
                });



        // when the user clicks the "Community" preference item
        findPreference("community").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.facebook.com/ExampleApps/"));
                        PreferencesAltimeter.this.startActivity(intent);
                        return true;
                    }
                });
        // when the user clicks the "Twitter" preference item
        findPreference("twitt").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://twitter.com/exampleapps"));
                        PreferencesAltimeter.this.startActivity(intent);
                        return true;
                    }
                });

        // local and zero checkboxes: only one stays checked
        localCheckPref = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        // Both keys must be checkbox preferences in this resource, or the casts throw
        // ClassCastException.
        zeroCheckPref = (CheckBoxPreference) findPreference("checkboxPref0");

        // This follows the same pair rule as the main settings screen: this box is checked, the
        // partner is cleared, and false keeps the framework from applying the clicked value.
        zeroCheckPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            // Trace: tapping zero sets zero to true and local to false whatever newValue was, so
            // exactly one of the two stays checked.
            public boolean onPreferenceChange(Preference p, Object newValue) {
                zeroCheckPref.setChecked(true);
                localCheckPref.setChecked(false);
                return false;
            }
        });
        localCheckPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                localCheckPref.setChecked(true);
                zeroCheckPref.setChecked(false);
                return false;
            }
        });

        // when the user clicks the "Website" preference item
        findPreference("website").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {


                        // Opens a page through ACTION_VIEW in whichever app handles the link.
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri
                                .parse("http://www.developer.example/#!citations/c683"));
                        PreferencesAltimeter.this.startActivity(intent);
                        return true;
                    }
                });

        //line size checkbox preferences:
        smallLinePref = (CheckBoxPreference) findPreference("linesmall");
        mediumLinePref = (CheckBoxPreference) findPreference("linemedium");
        // Casting requires all three line keys to be checkbox preferences.
        largeLinePref = (CheckBoxPreference) findPreference("linelarge");


        // Each of the three line-size listeners checks its own box and clears the other two.
        // Returning false keeps the framework from applying the clicked value afterwards.
        smallLinePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            // Trace: medium is checked and the user taps small. Small becomes true, and medium and
            // large become false. Tapping small again sends false, but small is forced back to
            // true.
            public boolean onPreferenceChange(Preference p, Object newValue) {
                smallLinePref.setChecked(true);
                mediumLinePref.setChecked(false);
                largeLinePref.setChecked(false);

                return false;
            }
        });
        // Same rule for medium: it is forced on and the other two sizes are cleared.
        mediumLinePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                smallLinePref.setChecked(false);
                mediumLinePref.setChecked(true);
                largeLinePref.setChecked(false);

                return false;
            }
        });
        // Same rule for large: it is forced on and the other two sizes are cleared.
        largeLinePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                smallLinePref.setChecked(false);
                mediumLinePref.setChecked(false);
                largeLinePref.setChecked(true);

                return false;
            }
        });

        /****** graph or readout *******/
        final String GRAPH = "graph";
        final String READOUT = "readaout";
        graphPref = (CheckBoxPreference) findPreference(GRAPH);
        readoutPref = (CheckBoxPreference) findPreference(READOUT);


        // Graph and readout form a pair like local and zero, so one view mode is always selected.
        graphPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                graphPref.setChecked(true);
                readoutPref.setChecked(false);
                return false;
            }
        });
        // Choosing readout clears graph; false keeps the tapped value from being applied over
        // this.
        readoutPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                graphPref.setChecked(false);
                readoutPref.setChecked(true);
                return false;
            }
        });

        // The three pressure unit keys must be checkbox preferences in the resource.
        inHgPref = (CheckBoxPreference) findPreference("inHg");
        hPaPref = (CheckBoxPreference) findPreference("hPa");
        mmHgPref = (CheckBoxPreference) findPreference("mmHg");


        // Trace: inHg is checked and the user taps hPa. inHg becomes false, hPa becomes true and
        // mmHg becomes false, leaving one unit selected.
        hPaPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                inHgPref.setChecked(false);
                hPaPref.setChecked(true);
                mmHgPref.setChecked(false);

                return false;
            }
        });
        // Same rule for inHg: it is forced on and the other two units are cleared.
        inHgPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                inHgPref.setChecked(true);
                hPaPref.setChecked(false);
                mmHgPref.setChecked(false);

                return false;
            }
        });
        // Same rule for mmHg: it is forced on and the other two units are cleared.
        mmHgPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                inHgPref.setChecked(false);
                hPaPref.setChecked(false);
                mmHgPref.setChecked(true);

                return false;
            }
        });
        //Dialog for entering seal level pressure:
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // This entry does not edit itself; it opens a dialog and writes the result back under its
        // own key.
        findPreference("pressuresealevel").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(PreferencesAltimeter.this, android.R.style.Theme_Holo_Dialog);
                        float dpi = getResources().getDisplayMetrics().density;

                        dialog = new AlertDialog.Builder(PreferencesAltimeter.this, android.R.style.Theme_Material_Dialog_Alert);
                        // The title comes from a string resource; the builder used from here on
                        // has the Material alert theme.
                        dialog.setTitle(getString(R.string.pressure_sea_level_value));

                        // The input is built in code and installed as the dialog's only view.
                        final EditText editText = new EditText(getApplicationContext());
                        // The text colour is set explicitly to white so it shows against the dark
                        // Material alert background.
                        editText.setTextColor(Color.WHITE);
                        // TYPE_CLASS_NUMBER without the decimal flag gives a digits-only keyboard,
                        // so "1013" can be typed but "1013.25" cannot. The text is not checked
                        // afterwards, so whatever is in the field is stored, including no text.
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER );
                        dialog.setView(editText);


                        // Attached only to the positive button, so dismissing the dialog any other
                        // way stores nothing.
                        AlertDialog.OnClickListener dialogButtonClickListener = new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is read when OK is pressed, not when the dialog is
                                // built, so it reflects what the user typed.
                                seaLevelPressure = editText.getText().toString();
                                Toast.makeText(getApplicationContext(), getString(R.string.pressure_sea_level_value) + " " + seaLevelPressure, Toast.LENGTH_SHORT).show();


                                // The value is stored as a String, so any reader of this key has
                                // to parse it into a number.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("pressuresealevel", seaLevelPressure);
                                // apply writes to disk in the background without blocking the UI
                                // thread, unlike commit.
                                editor.apply();

                            }
                        };
                        dialog.setPositiveButton("OK", dialogButtonClickListener);
                        dialog.show();


                        return true;
                    }
                });

        // when the user clicks the "Privacy Policy" preference item
        findPreference("privacypolicy").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // Fully qualified because android.app.AlertDialog is imported for the
                        // pressure dialog; this AppCompat builder needs the AppCompat style passed
                        // here.
                        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(PreferencesAltimeter.this, R.style.AppCompatAlertDialogStyle);
                        dialog.setTitle("Privacy Policy");
                        // Same fixed privacy text as the main settings screen; "\n \n" separates
                        // paragraphs and each bullet plus tab starts a permission item.
                        dialog.setMessage("Downloading our apps does not require any registration of personal information with Example Software. Example Software does not collect any personally-identifying data on you or your use of any of our applications. " +
                                "However, Example Software may make use of non-personally-identifying usage statistics (i.e., clicks, sensor mode usage, time in app, etc.). Example Software does not access a user's sensor data of any type." +
                                "\n \n" +
                                "After installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. " +
                                "\n\n" +
                                "App Permissions Explained" +
                                "\n \n" +
                                "Each Example Software app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:" +
                                "\n" + "\u2022\tLocation: to determine precise location via the GPS (for the GPS mode)" +
                                "\n \n" + "\u2022\tPhotos/Media/Files: to save and/or read recorded sensor data" +
                                "\n \n" + "\u2022\tStorage: to save and/or read recorded sensor data" +
                                "\n \n" + "\u2022\tCamera: to control the camera flash (for the Stroboscope mode)" +
                                "\n \n" + "\u2022\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)" +
                                "\n \n" + "\u2022\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data" +
                                "\n \n");
                        // A null listener means OK only dismisses the dialog.
                        dialog.setPositiveButton("OK",null);
                        dialog.show();

                        return true;
                    }
                });



        // when the user clicks the "changelog" preference item
        changelogPref = findPreference("changelog");
        changelogPref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // The AppCompat builder is fully qualified for the same reason as the
                        // privacy dialog; the title and message come from string resources.
                        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(PreferencesAltimeter.this, R.style.AppCompatAlertDialogStyle);
                        dialog.setTitle(getString(R.string.changelog));
                        dialog.setMessage(R.string.changelog_notes);
                        dialog.setPositiveButton("OK",null);
                        dialog.show();

                        return true;
                    }
                });





    }





}
