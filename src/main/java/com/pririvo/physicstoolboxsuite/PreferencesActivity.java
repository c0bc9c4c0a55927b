/*
 * Builds the main settings screen from an XML preference resource and wires each entry to an
 * action inside onCreate. Link entries start other activities: a store page, a mail chooser and
 * several web pages. The privacy and changelog entries show in-app dialogs instead. Two pairs of
 * checkbox preferences behave like radio buttons, because each listener sets both boxes itself and
 * then vetoes the framework's own change. Every key passed to findPreference must exist in the
 * resource, since the returned preference is used straight away.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

/**
 * Keeps the radio-style checkboxes in fields so each anonymous listener can reach its partner box
 * after onCreate has returned.
 */
public class PreferencesActivity extends PreferenceActivity {

    /**
     * Assigned once in onCreate, before the listeners that read them are attached, so the
     * listeners never see an unset field.
     */
    CheckBoxPreference localCheckPref, normalPref, fastestPref, zeroCheckPref;
    /**
     * changelogPref receives the click listener below; gamePref is only looked up.
     */
    Preference changelogPref, gamePref;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before the content is set: requestWindowFeature throws once content exists,
        // and addPreferencesFromResource sets it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Inflates the preference hierarchy; each findPreference call below depends on this having
        // run first, otherwise it returns null.
        addPreferencesFromResource(R.xml.preferencescreen);

        findPreference("rate_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // This scheme is handled only by an installed store app, so the start call below
                // can fail on a device without one.
                Uri uri = Uri
                        .parse("market://details?id=com.example.physicstoolboxsuite");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Without this catch an ActivityNotFoundException would close the settings screen.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No app can open the store link; leave the screen as it is.
                }

                // Returning true tells the framework the click is handled, so no default action
                // runs for this entry.
                return true;
            }
        });

        findPreference("email_developer").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // ACTION_SEND with text/plain lets any app that accepts plain text pick up
                        // the recipient and subject extras.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        // EXTRA_EMAIL is read as a String array, so even a single address goes in
                        // an array.
                        String[] email = { "support@developer.example" };
                        i.putExtra(Intent.EXTRA_EMAIL, email);
                        i.putExtra(Intent.EXTRA_SUBJECT, "Physics Toolbox Suite");
                        // createChooser makes the system show the app picker on every click rather
                        // than reusing a remembered default.
                        PreferencesActivity.this.startActivity(Intent.createChooser(i, "Share via"));

                        return true;
                    }
                });


        // when the user clicks the "Website" preference item
        findPreference("website").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // ACTION_VIEW with an http URI is resolved to whichever browser handles
                        // the link.
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri
                                .parse("http://www.developer.example"));
                        PreferencesActivity.this.startActivity(intent);
                        return true;
                    }
                });




        // when the user clicks the "Community" preference item
        findPreference("community").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // Same view-intent pattern as the website entry, with a different page.
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.facebook.com/ExampleApps/"));
                        PreferencesActivity.this.startActivity(intent);
                        return true;
                    }
                });
        // when the user clicks the "Twitter" preference item
        findPreference("twitt").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // Same view-intent pattern as the website entry, with a different page.
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://twitter.com/exampleapps"));
                        PreferencesActivity.this.startActivity(intent);
                        return true;
                    }
                });

        // local and zero checkboxes: only one stays checked
        localCheckPref = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        // The casts require these keys to be declared as checkbox preferences in the resource,
        // otherwise a ClassCastException is thrown here.
        zeroCheckPref = (CheckBoxPreference) findPreference("checkboxPref0");

        // Each listener of the pair forces its own box checked and clears its partner, then
        // returns false so the framework does not apply the clicked value over it.
        zeroCheckPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            // Trace: local is checked and the user taps zero, so newValue is true. Zero is set to
            // true and local to false. Tapping zero again sends false, but it is forced back to
            // true, so a box cannot be unticked by itself.
            public boolean onPreferenceChange(Preference p, Object newValue) {
                // setChecked also stores the boolean under the preference's key, so the pair stays
                // consistent in the saved preferences as well as on screen.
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


        //normal vs fastest: only one stays checked

        fastestPref = (CheckBoxPreference) findPreference("fastest");
        // Fetched as a plain Preference, so its entry need not be a checkbox.
        gamePref = findPreference("game");
        normalPref = (CheckBoxPreference) findPreference("normal");


        // This is the same pattern as the local/zero pair: check this box, clear the other one,
        // return false so the click cannot untick it.
        fastestPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            // Trace: normal is checked and the user taps fastest. Fastest becomes true, normal
            // becomes false, and false is returned so the tapped value is dropped.
            public boolean onPreferenceChange(Preference p, Object newValue) {
                fastestPref.setChecked(true);
                normalPref.setChecked(false);
                return false;
            }
        });
        normalPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                // Both boxes are set before returning, so the order of these two calls does not
                // matter.
                fastestPref.setChecked(false);
                normalPref.setChecked(true);
                return false;
            }
        });




        // when the user clicks the "Privacy Policy" preference item
        findPreference("privacypolicy").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // Uses the AppCompat builder with an explicit AppCompat style, which that
                        // builder needs for its theme attributes.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(PreferencesActivity.this, R.style.AppCompatAlertDialogStyle);
                        dialog.setTitle("Privacy Policy");
                        // A fixed message built by concatenation. "\n \n" separates paragraphs,
                        // and each bullet character plus a tab starts one permission item.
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
                        // A null listener means OK just dismisses the dialog.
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

                        AlertDialog.Builder dialog = new AlertDialog.Builder(PreferencesActivity.this, R.style.AppCompatAlertDialogStyle);
                        // The title is resolved through getString; the message below is passed as
                        // a resource id and resolved by the builder's int overload.
                        dialog.setTitle(getString(R.string.changelog));
                        dialog.setMessage(R.string.changelog_notes);
                        dialog.setPositiveButton("OK",null);
                        dialog.show();

                        return true;
                    }
                });


    }



}
