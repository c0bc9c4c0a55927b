/*
 * Shows the magnetometer description screen. It parses an HTML string resource into styled text
 * and hides the underline on each link while keeping the links tappable. It then labels the screen
 * with the name and vendor of the device's default magnetic-field sensor. Everything runs once in
 * onCreate, after setContentView, so that findViewById can find the TextViews.
 */
package net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.settings

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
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

class DescriptionActivity : AppCompatActivity() {

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Both lateinit fields are assigned only when a magnetic-field sensor exists; reading them on
     * a device without one throws UninitializedPropertyAccessException.
     */
    lateinit var sensorName: String
    lateinit var vendorName: String

    // Keeps links clickable but draws them without an underline
    private class NoUnderlineSpan : UnderlineSpan() {
        /**
         * Does not call super, so this span turns underlining off where UnderlineSpan would turn
         * it on.
         */
        override fun updateDrawState(tp: TextPaint) {
            tp.isUnderlineText = false
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.magnetometer_description)

        val descriptionText = findViewById<TextView>(R.id.textView16)
        // The cast lets setSpan add spans below; it would throw ClassCastException if fromHtml
        // returned an immutable Spanned.
        val textForDisplaying = Html.fromHtml(
            getString(R.string.magnetometer_text_desc)
        ) as Spannable

        // Collects every URLSpan across the whole text, from index 0 to its length; text with no
        // links gives an empty array and the loop does nothing.
        val urlSpans = textForDisplaying.getSpans(0, textForDisplaying.length, URLSpan::class.java)

        for (span in urlSpans) {
            // Covers exactly each link's start-to-end range; the URLSpan itself stays, so tap
            // handling is unchanged.
            textForDisplaying.setSpan(
                NoUnderlineSpan(),
                textForDisplaying.getSpanStart(span),
                textForDisplaying.getSpanEnd(span),
                0
            )
        }
        descriptionText.text = textForDisplaying
        // Without LinkMovementMethod the links would be drawn but taps would not open them.
        descriptionText.movementMethod = LinkMovementMethod.getInstance()


        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // getDefaultSensor returns null when the device has no magnetometer.
        val sensor =
            sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

        val sensorNameText = findViewById<TextView>(R.id.sensorName)
        val vendorText = findViewById<TextView>(R.id.vendor)


        // On null, both sensor labels keep the text the layout gives them.
        if (sensor != null) {
            sensorName = sensor.name
            vendorName = sensor.vendor
            // The name label is joined with a space, the vendor label with a colon and a space.
            sensorNameText.text = getString(R.string.sensor_name) + " " + sensorName
            vendorText.text = getString(R.string.vendor) + ": " + vendorName

        }
    }


}
