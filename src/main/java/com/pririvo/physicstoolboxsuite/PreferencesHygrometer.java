/*
 * Builds a settings screen from an XML preference resource and attaches a listener to each entry
 * it looks up by key, all once inside onCreate. Link entries start other activities through
 * intents: a store page, an email chooser and three web addresses. Checkbox entries form four
 * groups (local/zero, four speeds, graph/readout, three line widths). In each group, a change
 * listener checks the tapped box and clears its siblings through setChecked, which stores the
 * values, so after any tap the group has exactly one box checked. Two more entries open alert
 * dialogs, one with literal text and one with string resources.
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
 * Suppression at class level covers the deprecated PreferenceActivity calls used throughout, such
 * as addPreferencesFromResource and findPreference, not only those inside onCreate.
 */
@SuppressWarnings("deprecation")
public class PreferencesHygrometer extends PreferenceActivity {

    /**
     * These fields are assigned in onCreate and read inside the anonymous listeners, which lets
     * each listener reach the sibling boxes of its group; they are null until onCreate has looked
     * them up.
     */
    CheckBoxPreference localCheckBox;
    CheckBoxPreference zeroCheckBox;
    CheckBoxPreference fastestCheckBox;
    CheckBoxPreference gameCheckBox;
    CheckBoxPreference normalCheckBox;
    CheckBoxPreference uiCheckBox;
    CheckBoxPreference graphCheckBox;
    CheckBoxPreference readoutCheckBox;
    CheckBoxPreference lineSmallCheckBox;
    CheckBoxPreference lineMediumCheckBox;
    CheckBoxPreference lineLargeCheckBox;
    /**
     * Assigned and given its click listener in onCreate; nothing else in this class reads it.
     */
    Preference changelogPref;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before any content is attached to the window;
        // addPreferencesFromResource below installs the list content, and requesting a feature
        // after content exists throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Inflates the hierarchy that every findPreference call below searches; a key missing from
        // this XML makes findPreference return null, and the listener call that follows then
        // throws NullPointerException.
        addPreferencesFromResource(R.xml.preferences_hygrometer);

        //Rate This App
        Preference rateApp = findPreference("rate_app");
        // Returning true from a click listener tells the framework the click was handled, so it
        // skips its own handling for the entry, such as firing an intent declared on it; each
        // click listener in this class returns true.
        rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // If no installed app handles the market: scheme, startActivity throws
                // ActivityNotFoundException, which is caught here so the tap does nothing. The
                // website, Facebook and Twitter entries do not catch it.
                Uri uri = Uri.parse("market://details?id=com.example.physicstoolboxsuite");
                // The market scheme is resolved by whichever installed app registers for it, since
                // the intent names no package.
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
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // ACTION_SEND with type text/plain can be handled by any app that accepts shared
                // plain text, not only mail apps; EXTRA_EMAIL must be a String array, so the
                // single address is wrapped in one.
                Intent sendEmail = new Intent(Intent.ACTION_SEND);
                sendEmail.setType("text/plain");
                String[] sendTo = {"support@northwindlabs.example"};
                sendEmail.putExtra(Intent.EXTRA_EMAIL, sendTo);
                sendEmail.putExtra(Intent.EXTRA_SUBJECT, "Physics Toolbox Suite");
                // createChooser makes the picker show each time with the given title, even if the
                // user has set a default handler for this kind of intent.
                startActivity(Intent.createChooser(sendEmail, "Share via"));
                return true;
            }
        });

        //Website
        Preference website = findPreference("website");
        website.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // A plain view intent with no package, so any app that handles http addresses can
                // open it.
                browserIntent.setData(Uri.parse("http://www.northwindlabs.example"));
                startActivity(browserIntent);
                return true;
            }
        });

        //Facebook
        Preference communityFacebook = findPreference("community");
        communityFacebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent fbIntent = new Intent(Intent.ACTION_VIEW);
                fbIntent.setData(Uri.parse("https://www.facebook.com/NorthwindLabsApps/"));
                startActivity(fbIntent);
                return true;
            }
        });

        //Twitter
        Preference twitter = findPreference("twitt");
        twitter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent twitIntent = new Intent(Intent.ACTION_VIEW);
                twitIntent.setData(Uri.parse("https://twitter.com/northwindlabs"));
                startActivity(twitIntent);
                return true;
            }
        });

        //toggle between local and zero options
        localCheckBox = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        // The cast throws ClassCastException if the XML declares some other preference type under
        // this key, and a missing key leaves the field null.
        zeroCheckBox = (CheckBoxPreference) findPreference("checkboxPref0");
        // onPreferenceChange runs before the framework stores the new value. Example: with local
        // checked, tapping zero passes newValue true; setChecked checks zero and clears local,
        // storing both, and true is returned, so the framework's own write matches what is already
        // set.
        zeroCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                zeroCheckBox.setChecked(true);
                localCheckBox.setChecked(false);
                // Returning newValue lets the framework store a check on the clicked box once this
                // listener returns, and refuses an uncheck so the box stays checked.
                return (Boolean) newValue;
            }
        });
        // Mirror of the zero listener with the roles swapped, so whichever box of the pair is
        // tapped ends up checked.
        localCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                localCheckBox.setChecked(true);
                zeroCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });

        //select one speed option
        fastestCheckBox = (CheckBoxPreference) findPreference("fastest");
        gameCheckBox = (CheckBoxPreference) findPreference("game");
        normalCheckBox = (CheckBoxPreference) findPreference("normal");
        uiCheckBox = (CheckBoxPreference) findPreference("ui");

        // Each speed listener writes all four boxes, checked for its own and cleared for the other
        // three. Example: with normal checked, tapping fastest passes newValue true; fastest is
        // checked, game, normal and ui are cleared, and true is returned. Tapping fastest again
        // passes false, the listener keeps it checked, and false is returned, so no speed is left
        // unselected.
        fastestCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestCheckBox.setChecked(true);
                gameCheckBox.setChecked(false);
                normalCheckBox.setChecked(false);
                uiCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });

        // A new speed box needs its own listener and an added clear call in each of the four
        // existing listeners, or two speeds could be checked at once.
        gameCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestCheckBox.setChecked(false);
                gameCheckBox.setChecked(true);
                normalCheckBox.setChecked(false);
                uiCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });

        normalCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestCheckBox.setChecked(false);
                gameCheckBox.setChecked(false);
                normalCheckBox.setChecked(true);
                uiCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });

        uiCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestCheckBox.setChecked(false);
                gameCheckBox.setChecked(false);
                normalCheckBox.setChecked(false);
                uiCheckBox.setChecked(true);
                return (Boolean) newValue;
            }
        });

        //Toggle between graph and readout options
        graphCheckBox = (CheckBoxPreference) findPreference("graphh");
        readoutCheckBox = (CheckBoxPreference) findPreference("readaouth");
        // Graph and readout form another exclusive pair, handled the same way as the local/zero
        // pair.
        graphCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                graphCheckBox.setChecked(true);
                readoutCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });
        readoutCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                graphCheckBox.setChecked(false);
                readoutCheckBox.setChecked(true);
                return (Boolean) newValue;
            }
        });

        //select one graph line width
        lineSmallCheckBox = (CheckBoxPreference) findPreference("linesmall");
        lineMediumCheckBox = (CheckBoxPreference) findPreference("linemedium");
        lineLargeCheckBox = (CheckBoxPreference) findPreference("linelarge");

        // The line-width group follows the speed scheme with three boxes: the tapped width is
        // checked and the other two cleared, and returning newValue keeps the framework from
        // unchecking a width tapped while already checked.
        lineSmallCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallCheckBox.setChecked(true);
                lineMediumCheckBox.setChecked(false);
                lineLargeCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });

        lineMediumCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallCheckBox.setChecked(false);
                lineMediumCheckBox.setChecked(true);
                lineLargeCheckBox.setChecked(false);
                return (Boolean) newValue;
            }
        });

        lineLargeCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallCheckBox.setChecked(false);
                lineMediumCheckBox.setChecked(false);
                lineLargeCheckBox.setChecked(true);
                return (Boolean) newValue;
            }
        });

        //Privacy Policy
        Preference privacyPolicy = findPreference("privacypolicy");
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The style id is passed as the dialog's theme, so the dialog takes its look from
                // that style rather than only from this activity's theme.
                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesHygrometer.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Privacy Policy");
                // The policy text is a string literal, not a resource, so resource-based
                // translation does not reach it and it must be edited here.
                builder.setMessage(
                        "" +
                                "Downloading our apps does not require any registration of personal " +
                                "information with Northwind Labs. Northwind Labs does not collect" +
                                " any data on you or your use of any of our applications after " +
                                "it is installed onto your mobile device. After installation, any physical " +
                                "data measurements recorded using the mobile device's sensors is stored in " +
                                "the internal memory of the mobile device, unless otherwise transmitted " +
                                "voluntarily by the user to a third party through the data export feature. " +
                                "Northwind Labs apps do not require Internet permissions.\n " +
                                "\n" +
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
                // A null listener on the positive button means tapping OK only dismisses the
                // dialog.
                builder.setPositiveButton("OK", null);
                builder.show();
                return true;
            }
        });

        //Changelog
        changelogPref = findPreference("changelog");
        changelogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesHygrometer.this, R.style.AppCompatAlertDialogStyle);
                // Both texts come from string resources: getString resolves the title here, while
                // setMessage takes the resource id and resolves it itself.
                builder.setTitle(getString(R.string.changelog));
                builder.setMessage(R.string.changelog_notes);
                builder.setPositiveButton("OK", null);
                builder.show();
                return true;
            }
        });

    }
}
