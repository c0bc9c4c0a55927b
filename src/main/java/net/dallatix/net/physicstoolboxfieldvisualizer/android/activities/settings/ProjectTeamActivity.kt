/*
 * Shows the project team page. It parses the team HTML string resource into styled text, lays an
 * underline-suppressing span over each link, and puts the result in textView4 with tap handling
 * turned on. All of this happens once in onCreate, after the layout is set.
 */
package net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.settings

import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

import com.pririvo.physicstoolboxsuite.ar.R

class ProjectTeamActivity : AppCompatActivity() {

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * lateinit: it is assigned in onCreate right after setContentView, and any access before then
     * throws.
     */
    lateinit var firstLink : TextView

    // Keeps links clickable but draws them without an underline
    private class NoUnderlineSpan : UnderlineSpan() {
        /**
         * Skipping super means underlining is switched off instead of on for the covered text.
         */
        override fun updateDrawState(tp: TextPaint) {
            tp.isUnderlineText = false
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.team_page_activity)

        firstLink = findViewById<TextView>(R.id.textView4)

        val textForDisplaying = Html.fromHtml(
            getString(R.string.team_text_desc)
        ) as Spannable

        // Spans are searched over the full length, so every link in the string is found.
        val urlSpans = textForDisplaying.getSpans(0, textForDisplaying.length, URLSpan::class.java)

        for (span in urlSpans) {
            // Matches each URLSpan's range exactly; the link span remains, so clicks still work
            // without the underline.
            textForDisplaying.setSpan(
                NoUnderlineSpan(),
                textForDisplaying.getSpanStart(span),
                textForDisplaying.getSpanEnd(span),
                0
            )
        }
        firstLink.text = textForDisplaying
        // Taps reach the URLSpans only with LinkMovementMethod installed.
        firstLink.movementMethod = LinkMovementMethod.getInstance()
    }

}
