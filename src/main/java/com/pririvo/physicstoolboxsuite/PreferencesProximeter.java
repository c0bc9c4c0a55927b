/*
 * Builds a settings screen from the preferencestone XML and attaches a click handler to each item
 * it uses. Each handler either starts another activity through an Intent (store page, mail
 * chooser, web pages, the about screen) or shows an alert dialog with fixed privacy text or the
 * changelog string. All of this wiring happens once in onCreate. The only field kept is the
 * changelog preference, and the screen has no checkbox logic.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

public class PreferencesProximeter extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate. PreferenceActivity sets its content view there,
        // and a window feature requested after content has been added throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Loads the preference tree, so it must come before any findPreference call. If a key used
        // below is absent from this XML, findPreference returns null and the chained
        // setOnPreferenceClickListener throws a NullPointerException.
        addPreferencesFromResource(R.xml.preferencestone);

        // Each handler below is an anonymous inner class that holds a reference to this activity.
        // The handler uses it for startActivity and as the dialog context.
        findPreference("rate_app").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                // The market scheme resolves only when a store app is installed.
                                // Otherwise startActivity throws the exception caught below, and
                                // the tap does nothing.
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
                                // With ACTION_SEND and a text/plain type, any app that accepts
                                // plain-text shares can appear as a target, not only mail clients.
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                // EXTRA_EMAIL expects a String array, even when there is a single
                                // recipient.
                                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@examplesoftware.example"});
                                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Physics Toolbox Suite");
                                // createChooser makes the system show the app picker with this
                                // title on every tap, instead of reusing a saved default app.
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
                                // A plain ACTION_VIEW on an https URI is handed to whichever
                                // browser or app claims the link.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://www.facebook.com/ExampleApps/"));
                                startActivity(i);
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
                                i.setData(Uri.parse("http://www.examplesoftware.example"));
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
                                // This is an explicit Intent that names the class, so the system
                                // starts AboutUsActivity directly instead of resolving the Intent
                                // by action.
                                Intent goToAboutUs = new Intent(getApplicationContext(), AboutUsActivity.class);
                                startActivity(goToAboutUs);

                                // Unlike onPreferenceTreeClick, return true here to indicate you consumed the click
                                return true;
                            }
                        }
                );

        findPreference("privacypolicy").setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                // The dialog is given this activity as its context, because it
                                // needs an activity window to attach to. The style id sets its
                                // look.
                                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesProximeter.this, R.style.AppCompatAlertDialogStyle);
                                builder.setTitle("Privacy Policy");
                                // The message is a fixed literal with \n line breaks and bullet
                                // characters followed by tabs. Because it is not read from
                                // resources, it shows the same text in every locale.
                                builder.setMessage("Downloading our apps does not require any registration of personal information with Example Software. Example Software does not collect any personally-identifying data on you or your use of any of our applications. However, Example Software may make use of non-personally-identifying usage statistics (i.e., clicks, sensor mode usage, time in app, etc.). Example Software does not access a user's sensor data of any type.\n \nAfter installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. \n\nApp Permissions Explained\n \nEach Example Software app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:\n\u2022\tLocation: to determine precise location via the GPS (for the GPS mode)\n \n\u2022\tPhotos/Media/Files: to save and/or read recorded sensor data\n \n\u2022\tStorage: to save and/or read recorded sensor data\n \n\u2022\tCamera: to control the camera flash (for the Stroboscope mode)\n \n\u2022\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n \n\u2022\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n \n");
                                // A null listener makes OK simply dismiss the dialog.
                                builder.setPositiveButton("OK", null);
                                // show() both creates and displays the dialog, and no reference to
                                // it is kept.
                                builder.show(); // and show dialogue

                                // Unlike onPreferenceTreeClick, return true here to indicate you consumed the click
                                return true;
                            }
                        }
                );

        // Looked up after addPreferencesFromResource like every other key. If the key is missing,
        // this field stays null and the next statement throws.
        changelogPref = findPreference("changelog");

        changelogPref.setOnPreferenceClickListener
                (
                        new Preference.OnPreferenceClickListener()
                        {
                            public boolean onPreferenceClick(Preference preference)
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesProximeter.this, R.style.AppCompatAlertDialogStyle);
                                // The title is resolved through getString, while setMessage takes
                                // the resource id directly. Both are resolved against the current
                                // locale at tap time.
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
     * Assigned once in onCreate and null before that.
     */
    Preference changelogPref;

}
