package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.format.AngleFormatter
import app.format.DegreeFormatter
import com.pririvo.physicstoolboxsuite.R
import com.pririvo.physicstoolboxsuite.angleBetween
import org.koin.android.ext.android.inject
import kotlin.math.atan2

/**
 * Protractor: shows the tilt of the device from the gravity sensor, and the angle of the arm
 * dragged on the screen from the vertex at the bottom centre, against the horizontal.
 * Both readings are formatted by the Koin-provided formatters.
 */
class ProtractorFragment : BasePermissionFragment(), SensorEventListener {

    private val angleFormatter: AngleFormatter by inject()
    private val degreeFormatter: DegreeFormatter by inject()

    private var sensorManager: SensorManager? = null
    private var gravitySensor: Sensor? = null

    override val layoutId: Int
        get() = R.layout.fragment_protractor

    override fun bindViews(view: View) {
        views[R.id.tilt_angle] = view.findViewById(R.id.tilt_angle)
        views[R.id.arm_angle] = view.findViewById(R.id.arm_angle)
        views[R.id.protractor_area] = view.findViewById(R.id.protractor_area)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupListeners() {
        val area = views[R.id.protractor_area]!!
        area.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                val vertex = PointF(v.width / 2f, v.height.toFloat())
                showArmAngle(vertex.angleBetween(PointF(event.x, event.y)))
            }
            true
        }
    }

    override fun loadData() {
        sensorManager = requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        gravitySensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_GRAVITY)
    }

    override fun onResume() {
        super.onResume()
        sensorManager?.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onPause() {
        super.onPause()
        sensorManager?.unregisterListener(this)
    }

    /**
     * The tilt is the angle of gravity in the screen plane from the device's y axis: 0 held
     * upright, 90 lying on its side.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val tilt = Math.toDegrees(atan2(event.values[0].toDouble(), event.values[1].toDouble()))
        (views[R.id.tilt_angle] as TextView?)?.text = degreeFormatter.format(tilt)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    private fun showArmAngle(angle: Double) {
        (views[R.id.arm_angle] as TextView?)?.text = angleFormatter.format(angle)
    }

    companion object {
        @JvmStatic
        fun newInstance() = ProtractorFragment()
    }
}
