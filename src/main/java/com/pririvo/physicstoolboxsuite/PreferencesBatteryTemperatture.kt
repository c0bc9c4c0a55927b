/*
 * Hosts a settings screen inflated from an XML preference resource and attaches an action to each
 * entry: a store page, an email chooser, a website and social pages, privacy and changelog
 * dialogs, and an about screen. A km/h check box and an mph check box are kept mutually exclusive
 * by change listeners that set both boxes themselves and reject the framework's own update. Every
 * click handler returns true, marking the click as consumed.
 */
package com.pririvo.physicstoolboxsuite

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceActivity
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import java.util.LinkedHashMap

class PreferencesBatteryTemperatture : PreferenceActivity() {

    @JvmField
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * These fields are set in onCreate so that the two change listeners can flip both boxes; they
     * are null until then, which is why the handlers use !!.
     */
    private var kmhPreference: CheckBoxPreference? = null
    private var mphPreference: CheckBoxPreference? = null
    /**
     * It is looked up and used with a safe call, so a resource without a "changelog" key leaves
     * this null and attaches no listener.
     */
    private var changelogPreference: Preference? = null

    /**
     * Opens the store listing through a market: URI; if no app handles it, the
     * ActivityNotFoundException is swallowed and the click still counts as handled.
     */
    private fun openMarket(preference: Preference): Boolean {
        val uri = Uri.parse("market://details?id=com.example.physicstoolboxsuite")
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
        }
        return true
    }

    /**
     * Builds a plain-text ACTION_SEND with a preset recipient and subject, then wraps it in a
     * chooser so the user picks the app that sends it.
     */
    private fun emailDeveloper(preference: Preference?): Boolean {

        val email = Intent(Intent.ACTION_SEND)
        email.type = "text/plain"
        email.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@appmaker.example"))
        email.putExtra(Intent.EXTRA_SUBJECT, "Physics Toolbox Suite")
        startActivity(Intent.createChooser(email, "Share via"))
        return true
    }

    /**
     * Sends an ACTION_VIEW for the website URI; as in the other click handlers, the preference
     * argument is not read.
     */
    private fun openWebsite(preference: Preference?): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("http://www.appmaker.example")
        startActivity(intent)
        return true
    }

    private fun openFacebook(preference: Preference?): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://www.facebook.com/example/")
        startActivity(intent)
        return true
    }

    private fun openTwitter(preference: Preference?): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://twitter.com/example")
        startActivity(intent)
        return true
    }

    /**
     * newValue is not read. Both boxes are set directly, and returning false stops the framework
     * from applying newValue to the tapped box.
     */
    private fun onKmhChanged(preference: Preference, newValue: Any?): Boolean {
        // Always keep a km/h check box checked
        kmhPreference!!.isChecked = true
        // Clearing the other box makes the pair act like radio buttons. For example, tapping an
        // already checked km/h box proposes false, but this handler checks it again and returns
        // false, so it stays checked.
        mphPreference!!.isChecked = false
        return false
    }

    /**
     * This mirrors onKmhChanged: whatever value the tap proposes, mph ends checked and km/h ends
     * unchecked, and returning false keeps the framework from toggling mph itself.
     */
    private fun onMphChanged(preference: Preference, newValue: Any?): Boolean {
        kmhPreference!!.isChecked = false
        mphPreference!!.isChecked = true
        return false
    }

    /**
     * Shows the policy as a fixed string in a dialog; the OK button has no listener, so it only
     * dismisses the dialog.
     */
    private fun showPrivacyPolicy(preference: Preference): Boolean {
        val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setTitle("Privacy Policy")
        builder.setMessage(
            "Downloading our apps does not require any registration of personal information with Example Labs. Example Labs does not collect any personally-identifying data on you or your use of any of our applications. However, Example Labs may make use of non-personally-identifying usage statistics (i.e., clicks, sensor mode usage, time in app, etc.). Example Labs does not access a user's sensor data of any type.\n" +
                    " \n" +
                    "After installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. \n\n" +
                    "App Permissions Explained\n" +
                    " \n" +
                    "Each Example Labs app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:\n" +
                    "•\tLocation: to determine precise location via the GPS (for the GPS mode)\n" +
                    " \n" +
                    "•\tPhotos/Media/Files: to save and/or read recorded sensor data\n" +
                    " \n" +
                    "•\tStorage: to save and/or read recorded sensor data\n" +
                    " \n" +
                    "•\tCamera: to control the camera flash (for the Stroboscope mode)\n" +
                    " \n" +
                    "•\tMicrophone: to collect audio information (for the Sound Meter, Tone " +
                    "Detector, Oscilloscope, and Spectrum Analyzer modes)\n" +
                    " \n" +
                    "•\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n" +
                    " " +
                    "\n"
        )
        builder.setPositiveButton("OK", null)
        builder.show()
        return true
    }

    private fun openAboutUs(preference: Preference?): Boolean {
        startActivity(Intent(this.applicationContext, AboutUsActivity::class.java))
        return true
    }

    /**
     * Unlike the privacy dialog, the title and message here come from string resources, so the
     * changelog text can change without touching this code.
     */
    private fun showChangelog(preference: Preference?): Boolean {
        val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setTitle(getString(R.string.changelog))
        builder.setMessage(R.string.changelog_notes)
        builder.setPositiveButton("OK", null)
        builder.show()
        return true
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to come before any content is set, which is why it precedes
        // super.onCreate and the preference inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // All the findPreference calls below depend on this inflation; a key missing from the XML
        // makes findPreference return null, and setting its listener then throws.
        addPreferencesFromResource(R.xml.preferencesbatterytemp)

        findPreference("rate_app").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { openMarket(it) }

        findPreference("email_developer").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { emailDeveloper(it) }

        findPreference("website").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { openWebsite(it) }

        findPreference("community").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { openFacebook(it) }

        findPreference("twitt").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { openTwitter(it) }

        // The casts throw if the "kmh" or "mph" entries are not CheckBoxPreference.
        kmhPreference =
            findPreference("kmh") as CheckBoxPreference
        mphPreference =
            findPreference("mph") as CheckBoxPreference
        // Both listeners are attached after both fields are assigned, so either handler can safely
        // touch both boxes.
        kmhPreference!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                onKmhChanged(
                    preference,
                    newValue
                )
            }
        mphPreference!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                onMphChanged(
                    preference,
                    newValue
                )
            }

        findPreference("privacypolicy").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { showPrivacyPolicy(it) }

        findPreference("aboutus").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { openAboutUs(it) }

        changelogPreference = findPreference("changelog")
        changelogPreference?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { showChangelog(it) }

    }
}
