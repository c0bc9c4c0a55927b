/*
 * Builds a settings screen from an XML preference resource and attaches click and change listeners
 * to its entries. Link-style entries start other activities: a store listing, a mail chooser, web
 * pages, or an in-app about screen. Two entries show modal dialogs, one with fixed text and one
 * with resource text. Two checkbox groups, a pair for time stamps and a trio for line width, are
 * made to act like radio groups by listeners that share the checkbox fields. All wiring happens
 * once in onCreate after the resource is inflated, because each lookup by key needs the inflated
 * hierarchy.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

/**
 * Activity hosting the settings; every listener is registered in onCreate and none is removed, so
 * they last as long as the activity's preference hierarchy.
 */
public class PreferencesSound extends PreferenceActivity {
    /**
     * These are fields rather than locals so each anonymous change listener can reach its partner
     * boxes; they are assigned in onCreate and are null before it runs.
     */
    CheckBoxPreference zeroCheckBox;
    CheckBoxPreference localCheckBox;
    CheckBoxPreference smallLineCheckBox;
    CheckBoxPreference mediumLineCheckBox;
    CheckBoxPreference largeLineCheckBox;
    /**
     * Holds the changelog entry, whose click listener is set at the end of onCreate.
     */
    Preference changelogPref;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must come before super.onCreate, because window features can only be requested before
        // the activity installs its content view; requesting one later throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Inflates the preference entries; every findPreference call below depends on the keys
        // defined in this resource, so this step has to come first.
        addPreferencesFromResource(R.xml.preferencessound);

        // Opens the store listing through the market scheme, which an installed store client
        // resolves.
        findPreference("rate_app").setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                Uri uri = Uri.parse("market://details?id=com.example.physicstoolboxsuite");
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(gotoMarket);
                } catch (ActivityNotFoundException e) {
                    // No store client installed; nothing to open.
                }
                // Returning true tells the framework the click was handled, so no default
                // handling, such as launching an intent attached to the entry, follows.
                return true; }
        });

        findPreference("email_developer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Builds an ACTION_SEND with a text/plain type, one recipient in the address array
                // and a prefilled subject; the chooser lets the user pick any app that accepts it.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@northwind-apps.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Physics Toolbox Suite");
                startActivity(Intent.createChooser(emailIntent, "Share via"));
                return true;
            }
        });

        // This entry and the next open web pages in whichever app handles a view intent for their
        // https address.
        findPreference("community").setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://social.northwind-apps.example/community/"));
                startActivity(intent);
                return true;
            }
        });
        findPreference("twitt").setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://microblog.northwind-apps.example/news"));
                startActivity(intent);
                return true;
            }
        });
        findPreference("aboutus").setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Starts the in-app about screen by explicit class rather than through a URI.
                Intent intent = new Intent(getApplicationContext(), AboutUsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // Both lookups are cast to CheckBoxPreference, so these keys must name checkbox entries in
        // the XML resource.
        localCheckBox = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        zeroCheckBox = (CheckBoxPreference) findPreference("checkboxPref0");

        // The two time stamp choices behave like radio buttons
        zeroCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(
              Preference preference, Object newValue) {
                // Whichever box fires the listener is set on and its partner off; returning
                // newValue lets the framework apply only a checked value afterwards.
                zeroCheckBox.setChecked(true);
                localCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });

        // Mirrors the listener above with the roles swapped: turning on the local box clears the
        // zero box.
        localCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(
              Preference preference, Object newValue) {
                localCheckBox.setChecked(true);
                zeroCheckBox.setChecked(false);

                return (Boolean) newValue;
            }
        });
        findPreference("website").setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.northwind-apps.example"));
                startActivity(intent);
                return true;
            }
        });

        // The three line width boxes are looked up by key; each listener below leaves exactly one
        // of them checked.
        smallLineCheckBox = (CheckBoxPreference) findPreference("linesmall");
        mediumLineCheckBox= (CheckBoxPreference) findPreference("linemedium");
        largeLineCheckBox = (CheckBoxPreference) findPreference("linelarge");

        // Line width choices are mutually exclusive
        smallLineCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(
                    Preference preference, Object newValue) {
                // Example: small is checked and the user taps it, so newValue is false; the
                // listener re-checks small, clears the other two, and returns false so the
                // framework does not uncheck it, leaving small as the only choice.
                smallLineCheckBox.setChecked(true);
                mediumLineCheckBox.setChecked(false);
                largeLineCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });

        mediumLineCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(
                    Preference preference, Object newValue) {
                // Example: large is checked and the user taps medium, so newValue is true; small
                // and large are cleared, and returning true lets the framework store medium as
                // checked.
                smallLineCheckBox.setChecked(false);
                mediumLineCheckBox.setChecked(true);
                largeLineCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });

        largeLineCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(
                    Preference preference, Object newValue) {
                // Same pattern for large: the other two boxes are cleared before the framework
                // applies the new value.
                smallLineCheckBox.setChecked(false);
                mediumLineCheckBox.setChecked(false);
                largeLineCheckBox.setChecked(true);
                return (Boolean) newValue;
            }
        });

        findPreference("privacypolicy").setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The builder takes the activity rather than the application context, because a
                // dialog needs an activity window; the style resource sets its look.
                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesSound.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Privacy Policy");
                // The policy text is one fixed English string built by concatenation, with bullet
                // characters and blank lines between items, so unlike the changelog it does not
                // come from string resources.
                builder.setMessage("Downloading our apps does not require any registration of personal information with Northwind Apps. Northwind Apps does not collect any personally-identifying data on you or your use of any of our applications. However, Northwind Apps may make use of non-personally-identifying usage statistics (i.e., clicks, sensor mode usage, time in app, etc.). Northwind Apps does not access a user's sensor data of any type.\n" +
                        " \nAfter installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. " +
                        "\n\nApp Permissions Explained\n " +
                        "\nEach Northwind Apps app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:" +


                        "\n\u2022\tLocation: to determine precise location via the GPS (for the GPS mode)" +
                        "\n \n\u2022\tPhotos/Media/Files: to save and/or read recorded sensor data" +
                        "\n \n\u2022\tStorage: to save and/or read recorded sensor data" +
                        "\n \n\u2022\tCamera: to control the camera flash (for the Stroboscope mode)" +
                        "\n \n\u2022\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)" +
                        "\n \n\u2022\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data" +
                        "\n \n");
                // A null listener means OK only dismisses the dialog.
                builder.setPositiveButton("OK",
                        null);

                // show creates and displays the dialog in one call; returning true afterwards
                // consumes the click.
                builder.show();
                return true;
            }
        });

        changelogPref = findPreference("changelog");
        changelogPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesSound.this, R.style.AppCompatAlertDialogStyle);
                // The title and body come from string resources, so the changelog text can change
                // without touching this code.
                builder.setTitle(getString(R.string.changelog));
                builder.setMessage(R.string.changelog_notes);
                builder.setPositiveButton("OK",
                        null);
                builder.show();
                return true;
            }
        });
    }
}
