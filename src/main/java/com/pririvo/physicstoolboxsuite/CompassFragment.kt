/*
 * Shows a compass heading and the device's tilt. It reads the orientation sensor, or, when the
 * device has none, combines gravity and magnetic-field readings into a rotation matrix. Sensor
 * callbacks only store target azimuth, pitch and roll. A Handler loop eases smoothed values toward
 * those targets every 20 ms and pushes them to the heading text and the compass view. onCreateView
 * must run first, since it creates the binding and interpolator and picks the sensors that
 * onResume registers and onPause unregisters.
 */
package com.pririvo.physicstoolboxsuite

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics

import java.text.DecimalFormat

import kotlin.math.abs

import databinding.FragmentCompassBinding

class CompassFragment : Fragment(), SensorEventListener {

    private var binding: FragmentCompassBinding? = null
    private var analytics: FirebaseAnalytics? = null

    /**
     * Latest gravity and magnetic-field readings; onSensorChanged combines them only once both are
     * non-null.
     */
    private var gravity: FloatArray? = null
    private var geomagnetic: FloatArray? = null
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null
    private var sensorManager: SensorManager? = null
    private var orientationSensor: Sensor? = null
    private var interpolator: AccelerateInterpolator? = null
    /**
     * While true, updateTask returns without reposting, which ends the loop until onResume posts
     * it again.
     */
    private var paused = false
    /**
     * normalizeDegree keeps smoothedAzimuth in [0, 360); targetAzimuth is written by
     * onSensorChanged and is what the loop eases toward.
     */
    private var smoothedAzimuth = 0f
    private var targetAzimuth = 0f
    private var smoothedPitch = 0f
    private var smoothedRoll = 0f
    private var rawPitch = 0f
    private var rawRoll = 0f

    private var decimalFormat = DecimalFormat("0.0")
    private val maxStep = 1f

    protected val handler = Handler()
    /**
     * Handler() is bound to the looper of the thread that constructs the fragment, so this task
     * runs there.
     */
    private var updateTask: Runnable = object : Runnable {
        override fun run() {
            if (paused) return

            // Views are updated only while some smoothed value differs from its target; the task
            // reposts either way.
            if (smoothedAzimuth != targetAzimuth || rawRoll != smoothedRoll || rawPitch != smoothedPitch) {
                var corrected = targetAzimuth
                // Shifts the target by 360 so the easing takes the short way across 0/360:
                // smoothed 10 and target 350 give a gap of 340, so corrected becomes -10 and the
                // value moves down through 0 instead of up through 180.
                if (targetAzimuth - smoothedAzimuth > 180) corrected -= 360
                else if (targetAzimuth - smoothedAzimuth < -180) corrected += 360

                var diff = corrected - smoothedAzimuth
                diff = if (abs(diff) > maxStep) {
                    if (diff > 0) maxStep else -maxStep
                } else diff

                val t = if (abs(diff) > maxStep) 0.4f else 0.3f
                // Each tick covers the fraction getInterpolation(t) of the remaining gap. The
                // default AccelerateInterpolator squares its input, so t = 0.3 moves 9 percent of
                // the way, for example from 0 to 9 toward 100. normalizeDegree then folds a result
                // below 0 back into range.
                smoothedAzimuth += (corrected - smoothedAzimuth) * interpolator!!.getInterpolation(t)
                smoothedAzimuth = normalizeDegree(smoothedAzimuth)

                // Pitch step
                var diffPitch = rawPitch - smoothedPitch
                diffPitch = if (abs(diffPitch) > maxStep) {
                    if (diffPitch > 0) maxStep else -maxStep
                } else diffPitch
                // Pitch and roll use the same easing, without wrap correction or normalization.
                smoothedPitch += (rawPitch - smoothedPitch) * interpolator!!.getInterpolation(
                    if (abs(diffPitch) > maxStep) 0.4f else 0.3f
                )

                // Roll step
                var diffRoll = rawRoll - smoothedRoll
                diffRoll = if (abs(diffRoll) > maxStep) {
                    if (diffRoll > 0) maxStep else -maxStep
                } else diffRoll
                smoothedRoll += (rawRoll - smoothedRoll) * interpolator!!.getInterpolation(
                    if (abs(diffRoll) > maxStep) 0.4f else 0.3f
                )

                // Turns the negated azimuth back into a clockwise heading: smoothed 90 gives 270,
                // and smoothed 0 gives 360, which the N range below still matches. toInt
                // truncates, so 22.9 counts as 22.
                val deg = abs(smoothedAzimuth - 360).toInt()
                binding!!.compassLayout.headingText.text = deg.toString() + "°"

                // The ranges split integer headings 0 to 360 into eight sectors with no gaps or
                // overlaps, so exactly one suffix is appended; 22 is N and 23 is NE.
                if (deg >= 335 || deg <= 22) binding!!.compassLayout.headingText.append(" N")
                if (293 <= deg && deg < 335) binding!!.compassLayout.headingText.append(" NW")
                if (248 <= deg && deg < 293) binding!!.compassLayout.headingText.append(" W")
                if (202 <= deg && deg < 248) binding!!.compassLayout.headingText.append(" SW")
                if (158 <= deg && deg < 202) binding!!.compassLayout.headingText.append(" S")
                if (112 <= deg && deg < 158) binding!!.compassLayout.headingText.append(" SE")
                if (67 <= deg && deg < 112) binding!!.compassLayout.headingText.append(" E")
                if (23 <= deg && deg < 67) binding!!.compassLayout.headingText.append(" NE")

                // Sends the smoothed azimuth, pitch and roll
                binding!!.compassLayout.compassView.updateOrientation(smoothedAzimuth, smoothedPitch, smoothedRoll)
            }

            // Reposts itself, about 50 ticks per second, until paused or its callbacks are
            // removed.
            handler.postDelayed(this, 20)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCompassBinding.inflate(inflater, container, false)

        smoothedAzimuth = 0f
        targetAzimuth = 0f
        // Keeps the loop idle until onResume clears the flag.
        paused = true
        interpolator = AccelerateInterpolator()

        val context = activity!!
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // The orientation sensor is preferred. Only when it is absent are the gravity and
        // magnetic-field sensors looked up, and the same null check picks the branch in onPause,
        // onResume and onSensorChanged.
        orientationSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_ORIENTATION)

        if (orientationSensor == null) {
            accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_GRAVITY)
            magnetometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        // Only warns; the screen still loads and registers whatever sensors were found.
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            val builder = AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
            builder.setTitle(getString(R.string.magnetometer_not_detected))
            builder.setMessage(getString(R.string.no_magnetometer))
            builder.setPositiveButton("OK", null)
            builder.show()
        }

        binding!!.calibrateButton.setOnClickListener { view: View -> onCalibrateClicked(view) }

        analytics = FirebaseAnalytics.getInstance(requireActivity())
        val screenViewParams = Bundle()
        screenViewParams.putString(FirebaseAnalytics.Param.SCREEN_NAME, "CompassFragment")
        analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, screenViewParams)

        return binding!!.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // onPause comes before this in the fragment lifecycle and removes updateTask, so the loop
        // that dereferences binding has already stopped.
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        paused = true
        // Removing the pending post, not just setting the flag, stops a quick onResume from
        // leaving two copies of the loop running.
        handler.removeCallbacks(updateTask)

        if (orientationSensor == null) {
            sensorManager!!.unregisterListener(this, accelerometer)
            sensorManager!!.unregisterListener(this, magnetometer)
        } else {
            sensorManager!!.unregisterListener(this, orientationSensor)
        }
    }

    override fun onResume() {
        super.onResume()
        // The fused path uses SENSOR_DELAY_GAME for both inputs and the orientation sensor uses
        // the fastest rate; the first tick comes one second later.
        if (orientationSensor == null) {
            sensorManager!!.registerListener(
                this,
                accelerometer,
                SensorManager.SENSOR_DELAY_GAME
            )
            sensorManager!!.registerListener(
                this,
                magnetometer,
                SensorManager.SENSOR_DELAY_GAME
            )
        } else {
            sensorManager!!.registerListener(
                this,
                orientationSensor,
                SensorManager.SENSOR_DELAY_FASTEST
            )
        }
        paused = false
        handler.postDelayed(updateTask, 1000)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (orientationSensor == null) {
            if (event.sensor.type == Sensor.TYPE_GRAVITY) gravity =
                event.values
            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) geomagnetic =
                event.values
            val gravityValues = gravity
            val geomagneticValues = geomagnetic
            if (gravityValues != null && geomagneticValues != null) {
                val rotation = FloatArray(9)
                val inclination = FloatArray(9)
                // getRotationMatrix returns false when the readings give no usable matrix, for
                // example near free fall; the previous targets then stay.
                if (SensorManager.getRotationMatrix(rotation, inclination, gravityValues, geomagneticValues)) {
                    val orientation = FloatArray(3)
                    SensorManager.getOrientation(rotation, orientation)
                    // This path sets the targets the update loop eases toward. The azimuth is
                    // negated to match the sign used in the orientation-sensor branch.
                    targetAzimuth = -Math.toDegrees(
                        orientation[0].toDouble()
                    ).toFloat()
                    // getOrientation gives radians, hence the conversion.
                    rawPitch = Math.toDegrees(orientation[1].toDouble()).toFloat()
                    rawRoll = Math.toDegrees(orientation[2].toDouble()).toFloat()
                }
            }
        } else {
            // Orientation-sensor values are already in degrees, with values[0] the azimuth;
            // negating and normalizing maps 90 to 270.
            targetAzimuth = normalizeDegree(-event.values[0])
            rawPitch = event.values[1]
            rawRoll = event.values[2]
        }
    }

    private fun onCalibrateClicked(view: View) {
        val context = context
        // Without an attached context there is no builder, and the null-safe calls below show
        // nothing.
        val alert = if (context != null) AlertDialog.Builder(context) else null

        // Inflate your custom view
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.view_alert_dialog_calibrate, null)

        alert?.setView(dialogView)
        alert?.setMessage(R.string.calibrate_compass)
        alert?.setTitle(getString(R.string.compass_calibration))
        alert?.setPositiveButton("OK") { dialog: DialogInterface, which: Int ->
            onCalibrateOk(dialog, which)
        }
        alert?.show()
    }

    private fun onCalibrateOk(dialog: DialogInterface, which: Int) {
    }

    /**
     * Adding 720 keeps any input above -720 non-negative before %, which in Kotlin takes the sign
     * of the dividend: -90 gives 630 % 360 = 270, and 370 gives 10.
     */
    private fun normalizeDegree(degree: Float): Float {
        return (degree + 720) % 360
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

}
