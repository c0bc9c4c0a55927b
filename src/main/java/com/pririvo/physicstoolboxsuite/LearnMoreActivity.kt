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

        val txtView = findViewById<TextView>(R.id.physics_core_textview)
        // The cast relies on fromHtml returning text that can take new spans.
        val sequence = Html.fromHtml(getString(R.string.physics_info)) as Spannable
        val urls = sequence.getSpans(0, sequence.length, URLSpan::class.java)
        // Each link keeps its URLSpan, so taps still open it. The added span covers the same range
        // and only changes how the link is drawn.
        for (span in urls) {
            sequence.setSpan(
                PhysicsLinkSpan(),
                sequence.getSpanStart(span),
                sequence.getSpanEnd(span),
                0
            )
        }
        txtView.text = sequence
        // Without a link movement method, taps on the spans would not reach the URLSpan.
        txtView.movementMethod = LinkMovementMethod.getInstance()

        val txtView2 = findViewById(R.id.careers_core_textview) as TextView
        val sequence2 = Html.fromHtml(getString(R.string.careers_info)) as Spannable
        val urls2 = sequence2.getSpans(0, sequence2.length, URLSpan::class.java)
        // The same treatment as the physics text, using the careers string and its own span class.
        for (span in urls2) {
            sequence2.setSpan(
                CareersLinkSpan(),
                sequence2.getSpanStart(span),
                sequence2.getSpanEnd(span),
                0
            )
        }
        txtView2.text = sequence2
        txtView2.movementMethod = LinkMovementMethod.getInstance()
    }

    private class PhysicsLinkSpan : UnderlineSpan() {
        /**
         * Overriding without calling super leaves the paint not underlined, where UnderlineSpan
         * would normally underline it.
         */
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
