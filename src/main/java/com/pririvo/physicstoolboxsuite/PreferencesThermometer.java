/*
 * Sets up the thermometer settings screen from an XML preference resource and attaches behaviour
 * to its entries. Link entries start intents that open a store page, an email composer, a website
 * and two social pages. Five groups of checkboxes are made to act like radio buttons, and two
 * entries open dialogs with the privacy text and the changelog. All wiring happens once in
 * onCreate. The CheckBoxPreference fields are filled there before any listener can run, so each
 * anonymous listener can reach its sibling boxes through them.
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
 * Extends the framework PreferenceActivity, so the XML entries are stored in the app's default
 * shared preferences and the rest of the app reads the choices from there.
 */
public class PreferencesThermometer extends PreferenceActivity {

    /**
     * Kept as a field only so the changelog listener can be attached. The dialog it opens does not
     * need it.
     */
    Preference changelogPreference;
    /**
     * Each checkbox field below belongs to one mutually exclusive group: zero/local, the four
     * boxes keyed fastest, game, normal and ui, grapht/readaoutt, the three temperature units, and
     * the three line sizes.
     */
    CheckBoxPreference zeroCheckBox;
    CheckBoxPreference localCheckBox;
    CheckBoxPreference fastestCheckBox;
    CheckBoxPreference gameCheckBox;
    CheckBoxPreference normalCheckBox;
    CheckBoxPreference uiCheckBox;
    CheckBoxPreference graphCheckBox;
    CheckBoxPreference readoutCheckBox;
    CheckBoxPreference celsiusCheckBox;
    CheckBoxPreference fahrenheitCheckBox;
    CheckBoxPreference kelvinCheckBox;
    CheckBoxPreference lineSmallCheckBox;
    CheckBoxPreference lineMediumCheckBox;
    CheckBoxPreference lineLargeCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before the activity's content is set up, so this call
        // comes ahead of super.onCreate and the preference inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Every key looked up below must exist in this XML. findPreference returns null for an
        // unknown key, and the setOn…Listener or setChecked call on that result would then throw.
        addPreferencesFromResource(R.xml.preferences_thermometer);

        //rate app
        findPreference("rate_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // Returning true from a click listener marks the click as handled, so the framework
            // does no further processing for it.
            public boolean onPreferenceClick(Preference preference) {

                //go to Play Store
                Uri uri = Uri.parse("market://details?id=com.example.app");
                // ACTION_VIEW with a market: URI resolves only when an app that handles that
                // scheme is installed, which is why the start below is guarded.
                Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToPlayStore);
                } catch (ActivityNotFoundException e) {
                    // No store client installed; nothing to open.
                }

                return true;
            }
        });

        //email developer
        findPreference("email_developer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Builds a plain-text share intent. Apps that take text/plain can receive it, not
                // only mail clients.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // EXTRA_EMAIL must be a String array, even for a single recipient.
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Physics Toolbox Suite");
                // Wrapping the intent in a chooser always shows the picker, titled "Share via",
                // instead of silently using a default app.
                PreferencesThermometer.this.startActivity(Intent.createChooser(sendIntent, "Share via"));
                return true;
            }
        });

        //website
        findPreference("website").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The website, community and tweet entries all follow the same pattern: an
                // ACTION_VIEW intent with an http or https URI, so whichever app handles web links
                // opens the page.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.vendor.example"));
                startActivity(i);
                return true;
            }
        });

        //community
        findPreference("community").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.facebook.com/groups/example-group/"));
                startActivity(i);
                return true;
            }
        });

        //tweet
        findPreference("twitt").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://twitter.com/example_account"));
                startActivity(i);
                return true;
            }
        });

        // The zero and local boxes form a two-way group. These lookups must come after
        // addPreferencesFromResource, because that call creates the preferences.
        localCheckBox = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        zeroCheckBox = (CheckBoxPreference) findPreference("checkboxPref0");

        // setChecked does not call change listeners, so clearing a sibling here does not set off
        // that sibling's listener. It does write the new value to the shared preferences.
        // Returning false keeps the tapped box checked, since setChecked has already saved it.
        zeroCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // Tapping the box that is already checked gives newValue false. The listener rejects
            // that change and re-asserts true, so the group can never end up with no box checked.
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                zeroCheckBox.setChecked(true);
                localCheckBox.setChecked(false);
                return false;
            }
        });

        localCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                localCheckBox.setChecked(true);
                zeroCheckBox.setChecked(false);
                return false;
            }
        });

        // The four-way group works the same way. Each listener checks its own box and clears the
        // other three, so after any tap exactly the tapped box is checked.
        fastestCheckBox = (CheckBoxPreference) findPreference("fastest");
        gameCheckBox = (CheckBoxPreference) findPreference("game");
        normalCheckBox = (CheckBoxPreference) findPreference("normal");
        uiCheckBox = (CheckBoxPreference) findPreference("ui");

        // Example: "normal" is checked and the user taps "fastest". This listener sets fastest to
        // true and game, normal and ui to false, then returns false. The stored values end as
        // true, false, false, false.
        fastestCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestCheckBox.setChecked(true);
                gameCheckBox.setChecked(false);
                normalCheckBox.setChecked(false);
                uiCheckBox.setChecked(false);
                return false;
            }
        });

        gameCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestCheckBox.setChecked(false);
                gameCheckBox.setChecked(true);
                normalCheckBox.setChecked(false);
                uiCheckBox.setChecked(false);
                return false;
            }
        });

        normalCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestCheckBox.setChecked(false);
                gameCheckBox.setChecked(false);
                normalCheckBox.setChecked(true);
                uiCheckBox.setChecked(false);
                return false;
            }
        });

        uiCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestCheckBox.setChecked(false);
                gameCheckBox.setChecked(false);
                normalCheckBox.setChecked(false);
                uiCheckBox.setChecked(true);
                return false;
            }
        });

        // The keys "grapht" and "readaoutt" must match the XML exactly, spelling included, as must
        // every other key here.
        graphCheckBox = (CheckBoxPreference) findPreference("grapht");
        readoutCheckBox = (CheckBoxPreference) findPreference("readaoutt");

        graphCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                graphCheckBox.setChecked(true);
                readoutCheckBox.setChecked(false);
                return false;
            }
        });

        readoutCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                graphCheckBox.setChecked(false);
                readoutCheckBox.setChecked(true);
                return false;
            }
        });

        // The unit keys are spelled "celcius" and "farenheit". Any code reading these preferences
        // must use the same spellings.
        celsiusCheckBox = (CheckBoxPreference) findPreference("celcius");
        fahrenheitCheckBox = (CheckBoxPreference) findPreference("farenheit");
        kelvinCheckBox = (CheckBoxPreference) findPreference("kelvin");

        // Because setChecked never triggers the other boxes' listeners, the order of the three
        // calls does not matter. Each listener writes all three values directly.
        fahrenheitCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                celsiusCheckBox.setChecked(false);
                fahrenheitCheckBox.setChecked(true);
                kelvinCheckBox.setChecked(false);
                return false;
            }
        });

        // Example: "kelvin" is checked and the user taps "celcius". farenheit is cleared, celcius
        // is set, and kelvin is cleared, leaving only celcius true in storage.
        celsiusCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fahrenheitCheckBox.setChecked(false);
                celsiusCheckBox.setChecked(true);
                kelvinCheckBox.setChecked(false);
                return false;
            }
        });

        kelvinCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                celsiusCheckBox.setChecked(false);
                fahrenheitCheckBox.setChecked(false);
                kelvinCheckBox.setChecked(true);
                return false;
            }
        });

        // The line-size group uses the same exclusive-check scheme with three boxes.
        lineSmallCheckBox = (CheckBoxPreference) findPreference("linesmall");
        lineMediumCheckBox = (CheckBoxPreference) findPreference("linemedium");
        lineLargeCheckBox = (CheckBoxPreference) findPreference("linelarge");

        lineSmallCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallCheckBox.setChecked(true);
                lineMediumCheckBox.setChecked(false);
                lineLargeCheckBox.setChecked(false);
                return false;
            }
        });

        lineMediumCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallCheckBox.setChecked(false);
                lineMediumCheckBox.setChecked(true);
                lineLargeCheckBox.setChecked(false);
                return false;
            }
        });

        lineLargeCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallCheckBox.setChecked(false);
                lineMediumCheckBox.setChecked(false);
                lineLargeCheckBox.setChecked(true);
                return false;
            }
        });

        // The privacy entry shows a fixed dialog built in code rather than opening another screen.
        findPreference("privacypolicy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                // The builder is themed with the app's AppCompat dialog style. It is created from
                // this activity, so the dialog is tied to this screen's window.
                AlertDialog.Builder privacyPolicy = new AlertDialog.Builder(PreferencesThermometer.this, R.style.AppCompatAlertDialogStyle);
                privacyPolicy.setTitle("Privacy Policy");
                privacyPolicy.setMessage("Downloading our apps does not require any registration of personal information with Example Labs. Example Labs does not collect any data on you or your use of any of our applications after it is installed onto your mobile device. After installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. Example Labs apps do not require Internet permissions.\n \nApp Permissions Explained\n \nEach Example Labs app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:\n" +
                        "\u2022\tLocation: to determine precise location via the GPS (for the GPS mode)\n \n" +
                        "\u2022\tPhotos/Media/Files: to save and/or read recorded sensor data\n \n" +
                        "\u2022\tStorage: to save and/or read recorded sensor data\n \n" +
                        "\u2022\tCamera: to control the camera flash (for the Stroboscope mode)\n \n" +
                        "\u2022\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n \n" +
                        "\u2022\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n \n");
                // Passing a null listener to the positive button just dismisses the dialog when it
                // is pressed.
                privacyPolicy.setPositiveButton("OK", null);
                privacyPolicy.show();
                return true;
            }
        });

        // Unlike the privacy text, which is a hard-coded string, the changelog title and body come
        // from string resources.
        changelogPreference = findPreference("changelog");
        changelogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesThermometer.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(R.string.changelog));
                // setMessage with a resource id resolves the string when the dialog is built, so
                // the shown text follows the device's current locale.
                builder.setMessage(R.string.changelog_notes);
                builder.setPositiveButton("OK", null);
                builder.show();
                return true;
            }
        });

    }

}
