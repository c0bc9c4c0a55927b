/*
 * Settings activity for the ruler: it inflates its preferences from a resource and gives each
 * link-style entry a click handler that opens the store page, a mail chooser, a web page, the
 * about screen or a text dialog. The unit box has no handler; the framework saves its state
 * itself.
 */
package com.pririvo.physicstoolboxsuite

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceActivity
import android.view.Window
import androidx.appcompat.app.AlertDialog

/**
 * Settings screen of the ruler: "cm" picks centimetres, cleared it picks inches. Plus the usual
 * links.
 */
class PreferencesRuler : PreferenceActivity() {

    /**
     * The empty catch means a tap with no store app does nothing, and true is still returned so
     * the click counts as handled.
     */
    private fun openMarket(preference: Preference): Boolean {
        // If no installed app handles the market scheme, startActivity throws
        // ActivityNotFoundException.
        val uri = Uri.parse("market://details?id=com.example.physicstoolboxsuite")
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
        }
        return true
    }

    private fun emailDeveloper(preference: Preference): Boolean {
        val email = Intent(Intent.ACTION_SEND)
        email.type = "text/plain"
        // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in one.
        email.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@examplesoftware.example"))
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // The chooser lets the user pick any app that accepts a plain-text send.
        startActivity(Intent.createChooser(email, "Share via"))
        return true
    }

    /**
     * The URL comes from the caller rather than from the preference, so one helper serves all
     * three web entries.
     */
    private fun openUrl(url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
        return true
    }

    /**
     * A positive button with a null listener only closes the dialog.
     */
    private fun showPrivacyPolicy(preference: Preference): Boolean {
        val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setTitle("Privacy Policy")
        builder.setMessage(R.string.privacy_policy_text)
        builder.setPositiveButton("OK", null)
        builder.show()
        return true
    }

    /**
     * Built the same way as the privacy dialog, but the title comes from a string resource.
     */
    private fun showChangelog(preference: Preference): Boolean {
        val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setTitle(getString(R.string.changelog))
        builder.setMessage(R.string.changelog_notes)
        builder.setPositiveButton("OK", null)
        builder.show()
        return true
    }

    /**
     * requestWindowFeature must run before any content is added, so it comes ahead of
     * super.onCreate and the preference inflation.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Every key looked up below must exist in preferencesruler. The "cm" box needs no
        // listener: the ruler reads it on every resume.
        addPreferencesFromResource(R.xml.preferencesruler)

        // Each result is used without a null check, so a key missing from the resource stops
        // onCreate with a NullPointerException.
        findPreference("rate_app").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { openMarket(it) }
        findPreference("email_developer").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { emailDeveloper(it) }
        findPreference("website").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { openUrl("http://www.examplesoftware.example") }
        findPreference("community").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { openUrl("https://www.facebook.com/ExampleApps/") }
        findPreference("twitt").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { openUrl("https://twitter.com/exampleapps") }
        findPreference("aboutus").onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                startActivity(Intent(applicationContext, AboutUsActivity::class.java))
                true
            }
        findPreference("privacypolicy").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { showPrivacyPolicy(it) }
        findPreference("changelog").onPreferenceClickListener =
            Preference.OnPreferenceClickListener { showChangelog(it) }
    }
}
