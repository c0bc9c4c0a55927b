/*
 * Lets the user choose which sensors to record together, then stores the choice and moves to
 * MultiDataFragment. onCreateView finds the nine chips and queries PackageManager for hardware
 * features. Chips for missing sensors are made uncheckable and relabelled as unavailable. It also
 * logs a screen-view event and wires the floating button to saveSelectionAndNavigate. That method
 * copies each checked chip into a boolean field and writes all nine booleans to default
 * SharedPreferences under "multi…" keys. The chip fields must be assigned by onCreateView before
 * the button can be pressed.
 */
package com.pririvo.physicstoolboxsuite

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics

class MultiSensorSetupFragment : Fragment() {

    /**
     * Each "Selected" flag mirrors one chip and is copied into SharedPreferences by
     * saveSelectionAndNavigate.
     */
    private var barometerSelected = false
    private var magnetometerSelected = false
    private var lightSelected = false
    private var inclinometerSelected = false
    private var gpsSelected = false
    private var soundSelected = false
    /**
     * These "has" flags are filled from PackageManager in onCreateView.
     */
    private var hasMicrophone = false
    private var hasGps = false
    private var hasBarometer = false
    private var hasGyroscope = false
    private var hasLight = false
    private var hasCompass = false
    private var analytics: FirebaseAnalytics? = null
    private var clickCount = 0
    /**
     * Set in onCreateView, so any access before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gforceChip: Chip
    lateinit var linearChip: Chip
    lateinit var gyroChip: Chip
    lateinit var baroChip: Chip
    lateinit var magnetChip: Chip
    lateinit var lightChip: Chip
    lateinit var inclinometerChip: Chip
    lateinit var soundChip: Chip
    lateinit var gpsChip: Chip
    private var accelerometerSelected = false
    private var linearSelected = false
    private var gyroSelected = false

    /**
     * Runs on each press of the floating button and reads the chips' current checked state.
     */
    private fun saveSelectionAndNavigate(view: View) {
        clickCount++

        if (clickCount >= 1) {
            // A chip made uncheckable in onCreateView cannot be checked, so its sensor is never
            // marked selected here.
            if (gforceChip.isChecked)accelerometerSelected = true
            if (gyroChip.isChecked) gyroSelected = true
            if (linearChip.isChecked) linearSelected = true
            if (baroChip.isChecked) barometerSelected = true
            if (magnetChip.isChecked) magnetometerSelected = true
            if (lightChip.isChecked) lightSelected = true
            if (inclinometerChip.isChecked) inclinometerSelected = true
            if (soundChip.isChecked) soundSelected = true
            if (gpsChip.isChecked) gpsSelected = true

            // Nothing is saved and the screen stays put unless at least one sensor is selected.
            if (accelerometerSelected || linearSelected || gyroSelected ||
                barometerSelected || magnetometerSelected || lightSelected  ||
                gpsSelected || soundSelected || inclinometerSelected) {
                // The !! throws if the fragment is no longer attached to an activity.
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity!!.applicationContext)
                val editor = sharedPref.edit()
                editor.putBoolean("multiAccelerometer", accelerometerSelected)
                editor.putBoolean("multiLinear", linearSelected)
                editor.putBoolean("multiGyro", gyroSelected)
                editor.putBoolean("multiMagnetometer", magnetometerSelected)
                editor.putBoolean("multiBarometer", barometerSelected)
                editor.putBoolean("multiLight", lightSelected)
                editor.putBoolean("multiInclinometer", inclinometerSelected)
                editor.putBoolean("multiSound", soundSelected)
                editor.putBoolean("multiGPS", gpsSelected)
                // apply() writes to disk asynchronously, but the in-memory preferences already
                // hold the new values when the next fragment starts.
                editor.apply()
                val nextFrag = MultiDataFragment()
                // The transaction is not added to the back stack, so Back from MultiDataFragment
                // does not return to this setup screen.
                fragmentManager!!.beginTransaction()
                    .replace(R.id.fragment_frame, nextFrag)
                    .commit()
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_new_multi, container, false)
        gforceChip = rootView.findViewById(R.id.accelerometerChip)
        linearChip = rootView.findViewById(R.id.linearaccelerationChip)
        gyroChip = rootView.findViewById(R.id.gyroChip)
        baroChip = rootView.findViewById(R.id.baroChip)
        magnetChip = rootView.findViewById(R.id.magnetChip)
        lightChip = rootView.findViewById(R.id.lightChip)
        inclinometerChip = rootView.findViewById(R.id.inclinometerChip)
        soundChip = rootView.findViewById(R.id.soundChip)
        gpsChip = rootView.findViewById(R.id.gpsChip)
        // Only the barometer, gyroscope, light, compass, GPS and microphone are queried, and only
        // the first four lead to chip changes below.
        val packageManager = activity!!.packageManager
        hasBarometer = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)
        hasGyroscope = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
        hasLight = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT)
        hasCompass = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
        hasGps = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
        hasMicrophone = packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)

        // Without a gyroscope, both the linear acceleration chip and the gyro chip are disabled.
        if (!hasGyroscope) {
            linearChip.isCheckable = false
            gyroChip.isCheckable = false
            linearChip.text = this.getString(R.string.linear_acceleration) + " - " + getString(
                R.string.sensor_not_available
            )
            gyroChip.text = this.getString(R.string.gyro) + " - " + getString(
                R.string.sensor_not_available
            )
            gyroChip.chipBackgroundColor = resources.getColorStateList(R.color.color_image_back)
            linearChip.chipBackgroundColor = resources.getColorStateList(R.color.color_image_back)
            val layoutParams = linearChip.layoutParams
            // LayoutParams width is in pixels. It is widened so the longer "not available" label
            // fits, and the same value is used for every disabled chip.
            layoutParams.width = 750
            linearChip.layoutParams = layoutParams
            linearChip.setTextColor(Color.WHITE)
            val layoutParams2 = gyroChip.layoutParams
            layoutParams2.width = 750
            gyroChip.layoutParams = layoutParams2
            gyroChip.setTextColor(Color.WHITE)
        }
        if (!hasBarometer) {
            baroChip.isCheckable = false
            baroChip.chipBackgroundColor = resources.getColorStateList(R.color.color_image_back)
            baroChip.text = this.getString(R.string.baro) + " - " + getString(
                R.string.sensor_not_available
            )
            val layoutParams3 = baroChip.layoutParams
            layoutParams3.width = 750
            baroChip.layoutParams = layoutParams3
            baroChip.setTextColor(Color.WHITE)
        }
        if (!hasLight) {
            lightChip.isCheckable = false
            lightChip.chipBackgroundColor = resources.getColorStateList(R.color.color_image_back)
            lightChip.text = this.getString(R.string.light_meter) + " - " + getString(
                R.string.sensor_not_available
            )
            val layoutParams4 = lightChip.layoutParams
            layoutParams4.width = 750
            lightChip.layoutParams = layoutParams4
            lightChip.setTextColor(Color.WHITE)
        }
        // A missing compass disables two chips, the magnetometer chip and the inclinometer chip.
        if (!hasCompass) {
            magnetChip.isCheckable = false
            magnetChip.chipBackgroundColor = resources.getColorStateList(R.color.color_image_back)
            magnetChip.text = this.getString(R.string.magnet) + " - " + getString(
                R.string.sensor_not_available
            )
            inclinometerChip.isCheckable = false
            inclinometerChip.chipBackgroundColor = resources.getColorStateList(R.color.color_image_back)
            inclinometerChip.text = this.getString(R.string.orient) + " - " + getString(
                R.string.sensor_not_available
            )
            val layoutParams5 = magnetChip.layoutParams
            layoutParams5.width = 750
            magnetChip.layoutParams = layoutParams5
            magnetChip.setTextColor(Color.WHITE)
            val layoutParams6 = inclinometerChip.layoutParams
            layoutParams6.width = 750
            inclinometerChip.layoutParams = layoutParams6
            inclinometerChip.setTextColor(Color.WHITE)
        }
        // Logs a SCREEN_VIEW event each time the view is created, under the screen name
        // "MultiRecordFragment".
        analytics = FirebaseAnalytics.getInstance(requireActivity())
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, "MultiRecordFragment")
        }
        analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        val fab = rootView.findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener {
            saveSelectionAndNavigate(it)
        }

        return rootView
    }




    override fun onDestroyView() {
        super.onDestroyView()
    }
}
