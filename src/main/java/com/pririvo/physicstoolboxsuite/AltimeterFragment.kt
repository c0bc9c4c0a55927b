package com.pririvo.physicstoolboxsuite

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.text.DecimalFormat

/**
 * Shows the altitude worked out from the barometer with SensorManager.getAltitude. The sea-level
 * pressure is the one typed in PreferencesAltimeter ("pressuresealevel", in hPa) when set, and the
 * standard atmosphere otherwise.
 */
class AltimeterFragment : Fragment(), SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var pressureSensor: Sensor? = null
    private var altitudeView: TextView? = null
    private var pressureView: TextView? = null
    private var seaLevelView: TextView? = null
    private var seaLevelPressure = SensorManager.PRESSURE_STANDARD_ATMOSPHERE
    private val altitudeFormat = DecimalFormat("0.00")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_altimeter, container, false)
        altitudeView = rootView.findViewById(R.id.altitude_value)
        pressureView = rootView.findViewById(R.id.pressure_value)
        seaLevelView = rootView.findViewById(R.id.sea_level_value)
        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        pressureSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PRESSURE)

        // Graph and digital go back to the barometer screens; returning false keeps the tapped
        // item unselected.
        val bottomNavigation = rootView.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            var fragment: Fragment? = null
            when (item.itemId) {
                R.id.graph -> fragment = BarometerFragment2()
                R.id.digital -> fragment = BarometerDigitalFragment()
            }
            if (fragment != null) {
                parentFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment).commit()
            }
            false
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // The preference holds the text typed in the settings dialog, so it is parsed here. An
        // empty or unreadable value falls back to the standard atmosphere.
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        seaLevelPressure = preferences.getString("pressuresealevel", null)?.trim()?.toFloatOrNull()
            ?: SensorManager.PRESSURE_STANDARD_ATMOSPHERE
        seaLevelView?.text = altitudeFormat.format(seaLevelPressure) + " hPa"
        sensorManager!!.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onPause() {
        super.onPause()
        sensorManager!!.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val pressure = event.values[0]
        pressureView?.text = altitudeFormat.format(pressure) + " hPa"
        altitudeView?.text = altitudeFormat.format(SensorManager.getAltitude(seaLevelPressure, pressure)) + " m"
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        altitudeView = null
        pressureView = null
        seaLevelView = null
    }
}
