/*
 * Shows GPS speed on a speedometer view, in mi/h or km/h depending on the "mph" preference. A
 * bottom navigation bar leads to GpsLoggerFragment or GpsTestActivity. The fragment is its own
 * LocationListener. Updates are requested in onCreateView, onStart and onResume and removed in
 * onPause and onStop. Each fix in onLocationChanged drives the gauge. locationManager is assigned
 * only in onStart, so onResume, onPause, onStop and onGpsStatusChanged rely on onStart having run
 * first.
 */
package com.pririvo.physicstoolboxsuite

import android.content.Context
import android.content.Intent
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import databinding.SpeedometerBinding
import kotlin.math.roundToInt

class SpeedometerGPSFragment : Fragment(), LocationListener, GpsStatus.Listener {
    private var metricEnabled = false
    private var mphEnabled = false
    private lateinit var binding: SpeedometerBinding
    private val className = SpeedometerGPSFragment::class.java.name
    private lateinit var locationManager: LocationManager
    private var separator = ","

    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.basic -> {
                val nextFrag = GpsLoggerFragment()
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_frame, nextFrag)
                    .addToBackStack(null)
                    .commit()
            }

            R.id.advanced_stats -> {
                startActivity(Intent(activity, GpsTestActivity::class.java))
            }
        }

        // Returning false tells the bottom navigation not to show the tapped item as selected.
        return false
    }

    /**
     * This looks up its own LocationManager because the locationManager field is still unset when
     * onCreateView runs. It asks for at most one fix per 1000 ms or 1 m of movement. Without
     * location permission, requestLocationUpdates throws SecurityException.
     */
    fun requestGpsUpdates() {
        val manager = (activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1f, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = SpeedometerBinding.inflate(inflater, container, false)
        val bottomNavView = binding.bottomNave
        bottomNavView.setOnNavigationItemSelectedListener { item ->
            onBottomNavItemSelected(
                item
            )
        }
        requestGpsUpdates()
        return binding.root
    }

    override fun onGpsStatusChanged(event: Int) {
        when (event) {
            GpsStatus.GPS_EVENT_SATELLITE_STATUS -> {
                // The !! throws NullPointerException if getGpsStatus returns null.
                val gpsStatus: GpsStatus = locationManager.getGpsStatus(null)!!
                val satellites = gpsStatus.satellites
                val sat = satellites.iterator()
                while (sat.hasNext()) {
                    val satellite = sat.next()
                }
            }
        }
    }

    override fun onLocationChanged(location: Location) {
        val dLat = location.latitude
        val dLong = location.longitude
        val dAcc = location.accuracy.toDouble()
        var dSpeed = location.speed

        // location.speed is in m/s. For example, 10 m/s times 2.23694 gives 22.3694, which toLong
        // truncates to 22 mi/h. The km/h branch gives 10 times 3.6, which is 36.
        if (mphEnabled) {
            dSpeed = (location.speed * 2.23694).toLong().toFloat()
        } else if (!mphEnabled) {
            dSpeed = (dSpeed * 3.6).toFloat()
        }
        // The speed is rounded to a whole number before it reaches the gauge, so 36.4 km/h shows
        // as 36.
        binding.speedometer.receiveData(dSpeed.roundToInt(), 1000) {
            Log.v(
                className, "Running speedometer"
            )
        }

    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }

    override fun onPause() {
        // Stops fixes while the fragment is paused; onResume registers again.
        locationManager.removeUpdates(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // 0 ms and 0 m ask for every fix the GPS provider delivers.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity?.applicationContext)
        val keepScreenOn = sharedPref.getBoolean("screen_on", false)
        metricEnabled = sharedPref.getBoolean("ms", true)
        // Both keys are read on every resume, so a changed setting takes effect on return. With no
        // "mph" value stored, the gauge defaults to km/h.
        mphEnabled = sharedPref.getBoolean("mph", false)
        if (mphEnabled) {
            binding.speedometer.setMetricText("mi/h")
        } else {
            binding.speedometer.setMetricText("km/h")
        }
    }

    override fun onStart() {
        super.onStart()
        // Assigned here, before onResume, onPause and onStop use it.
        locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this)
    }

    override fun onStop() {
        locationManager.removeUpdates(this)
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
