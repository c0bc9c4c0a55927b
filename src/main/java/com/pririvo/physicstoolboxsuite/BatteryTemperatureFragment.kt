/*
 * Shows the battery temperature in a text view, in Celsius or Fahrenheit, and lets the bottom
 * navigation switch to the CPU temperature screen. onCreateView inflates the layout, wires the
 * navigation, binds temperatureView and logs a screen-view event. onResume reads the unit
 * preference and subscribes to battery changes, and onPause disposes that subscription.
 * temperatureView must be bound in onCreateView before any reading arrives, because each emission
 * writes to it on the main thread.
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
import com.google.firebase.analytics.FirebaseAnalytics
import rxbattery.BatteryState
import rxbattery.RxBattery
import io.reactivex.disposables.Disposable
import java.text.DecimalFormat

class BatteryTemperatureFragment : Fragment() {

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
    private var analytics: FirebaseAnalytics? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_battery_temp, container, false)
        val fragmentManager = fragmentManager
        val navigation =
            view.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        navigation.setOnNavigationItemSelectedListener { item: MenuItem ->
            var fragment: Fragment? = null
            // Only the cpu item starts a transaction; any other item leaves this fragment in place
            // but still returns true, so it is shown as selected.
            when (item.itemId) {
                R.id.cpu -> fragment = CpuTemperatureFragment()
            }
            if (fragment != null) {
                fragmentManager!!.beginTransaction().replace(R.id.fragment_frame, fragment).commit()
            }

            return@setOnNavigationItemSelectedListener true
        }
        temperatureView = view.findViewById(R.id.tv_total)
        analytics = FirebaseAnalytics.getInstance(requireActivity())
        analytics?.let {
            val screenViewParams = Bundle()
            screenViewParams.putString(FirebaseAnalytics.Param.SCREEN_NAME, "BatteryTemperatureFragment")
            it.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, screenViewParams)
        }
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
        // The "mph" preference selects Fahrenheit and is re-read on every resume, so a change made
        // elsewhere applies when this screen comes back.
        useFahrenheit = prefs.getBoolean("mph", false)
        // Readings are observed on the main thread because the subscriber writes straight to the
        // view; if activity is null, no subscription is made and disposable becomes null.
        disposable = activity?.let { fragmentActivity ->
            RxBattery.changes(fragmentActivity)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

                .subscribe { reading: BatteryState ->
                    temperature =  reading.temperature.toDouble() / 10
                    // The reading is divided by 10, so a raw 315 becomes 31.5 °C, or 1.8 × 31.5 +
                    // 32 = 88.7 °F, which decimalFormat prints with one decimal; the Celsius
                    // branch prints the double as it is.
                    if (useFahrenheit) {
                        temperatureUnit = "°F"
                        temperature = (1.8 * temperature) + 32
                        val formatted: String = decimalFormat.format(temperature)
                        temperatureView.text = "$formatted °F"
                    } else {
                        temperatureView.text = "$temperature °C"
                    }
                }
        }
    }
}
