/*
 * Shows the CPU temperature read from the first thermal zone, in Celsius or Fahrenheit, with
 * bottom navigation back to the battery screen. onResume subscribes to battery changes only as a
 * trigger: each battery event reads the thermal file again, updates hasError and temperature, and
 * writes either the value or a no-data message to temperatureView. onPause disposes the
 * subscription, so reads stop while the screen is paused. temperatureView must be bound by
 * onCreateView before the first event arrives.
 */
package com.pririvo.physicstoolboxsuite

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import rxbattery.BatteryState
import rxbattery.RxBattery
import io.reactivex.disposables.Disposable
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.DecimalFormat

class CpuTemperatureFragment : Fragment() {

    lateinit var temperatureView: TextView
    private var disposable: Disposable? = null
    private var  useMs: Boolean = false
    private var useFahrenheit: Boolean = false
    private var temperature: Double = 0.0
    private var decimalFormat = DecimalFormat("0.0")
    private var temperatureUnit = "°C"
    private var pendingText = ""
    private var cachedIndex1 = -1
    private var cachedIndex2 = -1
    private var cachedIndex3 = -1
    private var cachedIndex4 = -1
    private var hasError = false

    // Reads the first thermal zone through a shell command; returns "ERROR" on failure.
    fun readCpuTemperature(): String {
        return try {
            // waitFor blocks until cat exits, and callers here run it from the subscriber, which
            // observes on the main thread.
            val process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp")
            process.waitFor()
            val reader = BufferedReader(
                InputStreamReader(
                    process.inputStream
                )
            )

            val line = try {
                reader.readLine()
            } finally {
                reader.close()
                process.destroy()
            }
            // The line is treated as millidegrees, so "45000" yields 45.0 and the string "45.0"; a
            // null line or non-numeric text throws, and the catch below turns that into "ERROR".
            val milliDegrees = line.toFloat()
            val temperatureC = milliDegrees / 1000
            temperatureC.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            "ERROR"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_cpu_temp, container, false)
        val fragmentManager = fragmentManager
        val navigation =
            view.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        navigation.setOnNavigationItemSelectedListener { item: MenuItem ->
            var fragment: Fragment? = null
            when (item.itemId) {
                // Only the battery item replaces this fragment; other items change nothing but are
                // still reported as handled.
                R.id.battery -> fragment = BatteryTemperatureFragment()
            }
            if (fragment != null) {
                fragmentManager!!.beginTransaction().replace(R.id.fragment_frame, fragment).commit()
            }

            return@setOnNavigationItemSelectedListener true
        }
        temperatureView = view.findViewById(R.id.tv_total)
        return view
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume, which assigns a new disposable each time. dispose() is called only when
        // isDisposed returns false.
        disposable?.let {
            if (!it.isDisposed) {
                disposable?.dispose()
            }
        } }

    override fun onResume() {
        super.onResume()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity?.getApplicationContext())
        prefs.getBoolean("screen_on", false)
        useMs = prefs.getBoolean("ms", true)
        // The "mph" preference selects Fahrenheit and is re-read on each resume.
        useFahrenheit = prefs.getBoolean("mph", false)
        disposable = activity?.let { fragmentActivity ->
            RxBattery.changes(fragmentActivity)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { reading: BatteryState ->
                    temperature =  reading.temperature.toDouble()
                    val cpuTemp  = readCpuTemperature()
                    if (cpuTemp.contains("ERROR")) {
                        print("Error")
                        // hasError stays set until a later read succeeds. Until then, each reading
                        // shows no_data while the fragment is added.
                        hasError = true
                    } else {
                        hasError = false
                        temperature = readCpuTemperature().toDouble()
                    }
                    // Conversion runs even when hasError is set, and the no-data message then
                    // hides the result. isAdded guards getString, which needs an attached context.
                    // For example, a read of 45.0 gives 1.8 × 45 + 32 = 113.0, shown as "113.0
                    // °F".
                    if (useFahrenheit) {
                       temperatureUnit = "°F"
                        temperature = (1.8 * temperature) + 32
                        val formatted: String = decimalFormat.format(temperature)
                        if (hasError && isAdded) {
                            temperatureView.text = getString(R.string.no_data)
                        } else {
                            temperatureView.text = "$formatted °F"
                        }
                    } else if (hasError && isAdded) {
                        temperatureView.text = getString(R.string.no_data)
                    } else {
                        temperatureView.text = "$temperature °C"
                    }
                }
        }
    }
}
