package com.pririvo.physicstoolboxsuite

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows what the challenges of the Play suite are and who made them; opened from its menu.
 */
class AboutActivityPlay : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_page)

        val txtView = findViewById<TextView>(R.id.page_text)!!
        // The string holds HTML; its links become URLSpans.
        txtView.text = Html.fromHtml(getString(R.string.about_play_text))
        // Without a link movement method, taps on the links would do nothing.
        txtView.movementMethod = LinkMovementMethod.getInstance()
    }
}
