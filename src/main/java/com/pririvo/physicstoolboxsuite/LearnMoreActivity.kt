/*
 * Fills two text views from HTML string resources, keeping their links tappable but drawing them
 * without underlines. Over every URLSpan range it adds a span that turns underlining off, and
 * LinkMovementMethod routes taps to those URLSpans.
 */
package com.pririvo.physicstoolboxsuite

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

class LearnMoreActivity : AppCompatActivity() {

    @JvmField
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_more)

        val physicsTextView = findViewById<TextView>(R.id.physics_core_textview)
        // The cast throws if the result of fromHtml is not Spannable; setSpan below needs the
        // mutable type.
        val physicsText = Html.fromHtml(getString(R.string.physics_info)) as Spannable
        val physicsUrls = physicsText.getSpans(0, physicsText.length, URLSpan::class.java)
        for (span in physicsUrls) {
            // The new span covers the same range as the URLSpan, which stays in place, so the link
            // still responds to taps.
            physicsText.setSpan(
                PhysicsLinkSpan(),
                physicsText.getSpanStart(span),
                physicsText.getSpanEnd(span),
                0
            )
        }
        physicsTextView.text = physicsText
        // Without this movement method, taps on the URLSpans would do nothing.
        physicsTextView.movementMethod = LinkMovementMethod.getInstance()

        val careersTextView = findViewById<TextView>(R.id.careers_core_textview)
        val careersText = Html.fromHtml(getString(R.string.careers_info)) as Spannable
        val careersUrls = careersText.getSpans(0, careersText.length, URLSpan::class.java)
        for (span in careersUrls) {
            careersText.setSpan(
                CareersLinkSpan(),
                careersText.getSpanStart(span),
                careersText.getSpanEnd(span),
                0
            )
        }
        careersTextView.text = careersText
        careersTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Its updateDrawState only clears the underline flag, so despite its base class it removes
     * underlining; CareersLinkSpan matches it.
     */
    private class PhysicsLinkSpan : UnderlineSpan() {
        override fun updateDrawState(tp: TextPaint) {
            tp.isUnderlineText = false
        }
    }

    private class CareersLinkSpan : UnderlineSpan() {
        override fun updateDrawState(tp: TextPaint) {
            tp.isUnderlineText = false
        }
    }
}
