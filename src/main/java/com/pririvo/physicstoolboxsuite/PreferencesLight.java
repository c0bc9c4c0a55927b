/*
 * Builds the light meter settings from its XML resource and gives each entry found by key a
 * listener, all within onCreate. Link entries fire intents, and one starts an activity of this app
 * by class. The three checkbox groups (local/zero, footcandle/lux and three line widths) stay
 * single-choice because each change listener checks its own box and clears its siblings. It then
 * returns false, so the framework never applies the tapped value on top. Two entries show alert
 * dialogs.
 */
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
 * Settings screen for the light meter. It repeats the hygrometer screen's links and dialogs and
 * adds an About Us entry. In place of the speed and graph/readout groups, it has a
 * footcandle/lux unit pair. Here only onCreate carries the deprecation suppression, not the class.
 */
public class PreferencesLight extends PreferenceActivity{

    /**
     * Assigned in onCreate and read from the anonymous listeners so each can clear its siblings;
     * they hold null before onCreate has run.
     */
    CheckBoxPreference localCheckBox;
    CheckBoxPreference zeroCheckBox;
    CheckBoxPreference lineSmallCheckBox;
    CheckBoxPreference lineMediumCheckBox;
    CheckBoxPreference lineLargeCheckBox;
    CheckBoxPreference footcandleCheckBox;
    CheckBoxPreference luxCheckBox;
    Preference changelogPref;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState){
        // Has to precede addPreferencesFromResource, which puts content in the window; a feature
        // requested after content exists makes the call throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // This resource shares keys such as checkboxPref0 and linesmall with the hygrometer
        // screen's XML; each key looked up below must exist in it, or findPreference returns null
        // and the listener call throws NullPointerException.
        addPreferencesFromResource(R.xml.preferenceslight);

        //Rate This App
        Preference rateApp = findPreference("rate_app");
        rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // Returns true so the framework treats the click as handled and does no further
            // handling for the entry.
            public boolean onPreferenceClick(Preference preference) {
                // startActivity throws ActivityNotFoundException when no app handles the URI. It is
                // caught here, not in the other link-out entries.
                Uri uri = Uri.parse("market://details?id=com.example.physicstoolboxsuite");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No store app is installed; nothing to open.
                }
                return true;
            }
        });

        //Email
        Preference emailDev = findPreference("email_developer");
        emailDev.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Plain-text ACTION_SEND offered through a chooser titled with the given text; the
                // recipient list must be a String array, even for one address.
                Intent sendEmail = new Intent(Intent.ACTION_SEND);
                sendEmail.setType("text/plain");
                String[] sendTo = {"support@northwindlabs.example"};
                sendEmail.putExtra(Intent.EXTRA_EMAIL, sendTo);
                sendEmail.putExtra(Intent.EXTRA_SUBJECT, "Physics Toolbox Suite");
                startActivity(Intent.createChooser(sendEmail, "Share via"));
                return true;
            }
        });

        //Facebook
        Preference communityFacebook = findPreference("community");
        communityFacebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent fbIntent = new Intent(Intent.ACTION_VIEW);
                fbIntent.setData(Uri.parse("https://www.facebook.com/NorthwindLabsApps/"));
                startActivity(fbIntent);
                return true;
            }
        });

        //About Us
        Preference aboutUs = findPreference("aboutus");
        aboutUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The explicit intent names AboutUsActivity by class, so no intent resolution or
                // chooser is involved; the application context only supplies the package, while
                // startActivity is called on this activity.
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
                return true;
            }
        });

        //Twitter
        Preference twitter = findPreference("twitt");
        twitter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent twitIntent = new Intent(Intent.ACTION_VIEW);
                twitIntent.setData(Uri.parse("https://twitter.com/northwindlabs"));
                startActivity(twitIntent);
                return true;
            }
        });

        //toggle between local and zero options
        localCheckBox = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        zeroCheckBox = (CheckBoxPreference) findPreference("checkboxPref0");
        // Example: with local checked, tapping zero passes newValue true; zero is checked and
        // local cleared, both stored by setChecked, and false is returned. Tapping zero while it
        // is checked passes false, the listener keeps it checked, and false again blocks the
        // framework's write.
        zeroCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                zeroCheckBox.setChecked(true);
                localCheckBox.setChecked(false);
                // Returning false keeps the framework from applying newValue to the clicked box
                // after this method, so tapping the checked box leaves it checked.
                return false;
            }
        });
        // Every change listener in this class returns false where the hygrometer screen returns
        // newValue; the user sees the same result because setChecked has already stored the box
        // states.
        localCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                localCheckBox.setChecked(true);
                zeroCheckBox.setChecked(false);
                return false;
            }
        });

        //choose between footcandle and lux units
        footcandleCheckBox = (CheckBoxPreference) findPreference("footcandle");
        luxCheckBox = (CheckBoxPreference) findPreference("lux");
        // The unit pair works like local/zero. Example: with footcandle checked, tapping lux
        // passes newValue true; footcandle is cleared, lux checked, and false is returned, leaving
        // lux as the only unit selected.
        luxCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                footcandleCheckBox.setChecked(false);
                luxCheckBox.setChecked(true);
                return false;
            }
        });
        footcandleCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                footcandleCheckBox.setChecked(true);
                luxCheckBox.setChecked(false);
                return false;
            }
        });

        //Website
        Preference website = findPreference("website");
        // Registered after the unit pair rather than with the other links; the order of
        // registration has no effect, since each listener is bound to its own entry.
        website.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://www.northwindlabs.example/#!citations/c683"));
                startActivity(browserIntent);
                return true;
            }
        });

        //select one graph line width
        lineSmallCheckBox = (CheckBoxPreference) findPreference("linesmall");
        lineMediumCheckBox = (CheckBoxPreference) findPreference("linemedium");
        lineLargeCheckBox = (CheckBoxPreference) findPreference("linelarge");
        // Each width listener writes all three boxes, so after any tap in the group exactly one
        // width is checked, whatever state the group started in; a new width box needs clearing in
        // all three existing listeners too.
        lineSmallCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                lineSmallCheckBox.setChecked(true);
                lineMediumCheckBox.setChecked(false);
                lineLargeCheckBox.setChecked(false);
                return false;
            }
        });
        lineMediumCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                lineSmallCheckBox.setChecked(false);
                lineMediumCheckBox.setChecked(true);
                lineLargeCheckBox.setChecked(false);
                return false;
            }
        });
        lineLargeCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                lineSmallCheckBox.setChecked(false);
                lineMediumCheckBox.setChecked(false);
                lineLargeCheckBox.setChecked(true);
                return false;
            }
        });

        //Privacy Policy
        Preference privacyPolicy = findPreference("privacypolicy");
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The style id becomes the dialog's theme, applied over this activity's context.
                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesLight.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Privacy Policy");
                // This policy text is a separate literal from the hygrometer screen's and differs
                // from it, so an edit to one does not reach the other.
                builder.setMessage(
                        "" +
                                "Downloading our apps does not require any registration of personal " +
                                "information with Northwind Labs. Northwind Labs does not collect" +
                                " any personally-identifying data on you or your use of any of our " +
                                "applications. However, Northwind Labs may make use of " +
                                "non-personally-identifying usage statistics (i.e., " +
                                "clicks, sensor mode usage, time in app, etc.). Northwind Labs does not " +
                                "access a user's sensor data of any type.\n " +
                                "\n" +
                                "After installation, any physical data measurements recorded " +
                                "using the mobile device's sensors is stored in the internal " +
                                "memory of the mobile device, unless otherwise transmitted " +
                                "voluntarily by the user to a third party through the data export feature. " +
                                "\n\n" +
                                "App Permissions Explained\n" +
                                " \n" +
                                "Each Northwind Labs app requires different levels of permissions " +
                                "depending upon the sensors capabilities of each app. At most, the " +
                                "following permissions are required for the following purposes:\n" +
                                "•\tLocation: to determine precise location via the GPS (for the GPS mode)\n " +
                                "\n•\tPhotos/Media/Files: to save and/or read recorded sensor data\n " +
                                "\n•\tStorage: to save and/or read recorded sensor data\n " +
                                "\n•\tCamera: to control the camera flash (for the Stroboscope mode)\n " +
                                "\n•\tMicrophone: to collect audio information (for the Sound Meter, " +
                                "Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n " +
                                "\n•\tOther: to control the camera flash and to prevent the mobile " +
                                "device from entering sleep mode while collecting data\n " +
                                "\n");
                // Passing null as the OK listener makes the button only dismiss the dialog.
                builder.setPositiveButton("OK", null);
                builder.show();
                return true;
            }
        });

        //Changelog
        changelogPref = findPreference("changelog");
        changelogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesLight.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(R.string.changelog));
                // R.string.changelog_notes is the same resource the hygrometer screen shows, so
                // editing that string changes the changelog on both screens.
                builder.setMessage(R.string.changelog_notes);
                builder.setPositiveButton("OK", null);
                builder.show();
                return true;
            }
        });
    }

}
