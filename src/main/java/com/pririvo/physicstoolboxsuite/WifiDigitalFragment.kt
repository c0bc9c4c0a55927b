/*
 * Shows live Wi-Fi readings: signal strength in dBm plus SSID, BSSID, frequency and link speed,
 * refreshed every two seconds by a self-rescheduling runnable on a Handler. onCreateView must run
 * first, because it fetches the WifiManager, records the connection state, binds the text views
 * and wires the bottom navigation. onResume then starts polling if that recorded state was
 * connected, and shows an alert otherwise. onStop removes the pending callback, and picking the
 * graph item in the bottom navigation replaces this fragment with the chart fragment.
 */
package com.pririvo.physicstoolboxsuite

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.File
import java.text.DecimalFormat

class WifiDigitalFragment : Fragment() {

    /**
     * Nothing in this class adds entries to this map; it is only emptied, when the view is
     * destroyed.
     */
    val viewCache = mutableMapOf<Int, View>()

    private var analytics: FirebaseAnalytics? = null

    private var wifiManager: WifiManager? = null
    var isConnected : Boolean = false

    var unit : String = ""
    var path : File = Environment.getExternalStorageDirectory()
    var delimiter = ","
    var data : ArrayList<String> = ArrayList()
    var decimalFormat = DecimalFormat("0.00")
    var format = ""

    var rssi : Int = 0
    var signalLevel = 0

    /**
     * Sets isConnected from the active network. It is false when there is no active network, and
     * true while a Wi-Fi network is connecting or connected.
     */
    fun updateConnectionState() {
        val connectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        // For example, when the active network is mobile data, the type check fails and
        // isConnected becomes false, so onResume shows the alert instead of polling.
        isConnected = networkInfo != null &&
                networkInfo.type == ConnectivityManager.TYPE_WIFI &&
                networkInfo.isConnectedOrConnecting
    }

    private var totalTextView: TextView? = null
    private var tvTotal: TextView? = null
    var ssidTextView: TextView? = null
    var bssidTextView: TextView? = null
    var frequencyTextView: TextView? = null
    var linkSpeedTextView: TextView? = null

    // Reads the connection details and formats the IP address
    fun formatIpAddress() {
        val wifiInfo = wifiManager!!.connectionInfo
        val ssid = wifiInfo.ssid
        val bssid = wifiInfo.bssid
        val frequency = wifiInfo.frequency
        val linkSpeed = wifiInfo.linkSpeed
        val ip = wifiInfo.ipAddress
        val ipAddress = String.format("%d.%d.%d.%d", ip and 0xff, ip shr 8 and 0xff,
            ip shr 16 and 0xff, ip shr 24 and 0xff)
    }

    private var refreshHandler: Handler? = null
    private val intervalMs: Long = 2000

    /**
     * Each run ends by posting itself again, so a single post starts a loop that repeats every
     * intervalMs (2000 ms) until removeCallbacks is called with this same object.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            // The !! throws if wifiManager or its connectionInfo is null, so the loop relies on
            // onCreateView having set wifiManager before onResume posts it.
            rssi = wifiManager?.connectionInfo?.rssi!!
            // calculateSignalLevel returns 0 to 99 for 100 levels, so the increment makes
            // signalLevel range from 1 to 100.
            signalLevel = WifiManager.calculateSignalLevel(rssi, 100)
            signalLevel++

            totalTextView?.text = "$rssi dBm"
            ssidTextView?.text = "SSID: "+wifiManager?.connectionInfo!!.ssid
            bssidTextView?.text = "BSSID: "+wifiManager?.connectionInfo!!.bssid
            // getString needs the fragment to be attached to a context, which is why the loop has
            // to be stopped before the fragment leaves the screen.
            frequencyTextView?.text = ""+ getString(R.string.frequency) +": "+ wifiManager?.connectionInfo!!.frequency +" Mhz"
            linkSpeedTextView?.text = ""+ getString(R.string.link_speed) +" "+ wifiManager?.connectionInfo!!.linkSpeed +" Mbps"

            refreshHandler?.postDelayed(this, intervalMs)
        }
    }

    private val secondPollRunnable = object : Runnable {
        override fun run() {
            rssi = wifiManager?.connectionInfo!!.rssi
            signalLevel = WifiManager.calculateSignalLevel(rssi, 100)
            signalLevel++

            totalTextView?.text = "$rssi dBm"
            ssidTextView?.text = "SSID: "+wifiManager?.connectionInfo!!.ssid
            bssidTextView?.text = "BSSID: "+wifiManager?.connectionInfo!!.bssid
            frequencyTextView?.text = ""+ getString(R.string.frequency) +": "+ wifiManager?.connectionInfo!!.frequency +" Mhz"
            linkSpeedTextView?.text = ""+ getString(R.string.link_speed) +" "+ wifiManager?.connectionInfo!!.linkSpeed +" Mbps"

            refreshHandler?.postDelayed(this, intervalMs)
        }
    }

    /**
     * Only the graph item produces a fragment, so any other item id causes no transaction. The
     * method still returns true, which marks the tapped item as selected.
     */
    class NavigationListener(private val fragmentManager: FragmentManager?) : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            var wifiChartFragment: WifiChartFragment? = null
            when (item.itemId) {
                R.id.graph -> {
                    wifiChartFragment = WifiChartFragment()
                }

            }
            if (wifiChartFragment != null) {
                // The !! throws if a null manager was passed in, but this line is reached only
                // after the graph item is picked.
                fragmentManager!!.beginTransaction().replace(R.id.fragment_frame, wifiChartFragment).commit()
            }

            return true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_wifi_digital, container, false)
        wifiManager = requireActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The connection state is read only here, so every later onResume acts on the state from
        // when the view was created.
        updateConnectionState()
        totalTextView = rootView.findViewById(R.id.tv_total)

        analytics = FirebaseAnalytics.getInstance(requireActivity())
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "WifiDigitalFragment")
        analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        tvTotal = rootView.findViewById(R.id.tv_total)
        ssidTextView = rootView.findViewById(R.id.tv_ssd_name)
        bssidTextView = rootView.findViewById(R.id.tv_bssid_name)
        frequencyTextView = rootView.findViewById(R.id.tv_frequency)
        linkSpeedTextView = rootView.findViewById(R.id.tv_ip)

        //bottom navigation view
        val navigation: BottomNavigationView = rootView.findViewById(R.id.bottom_navigation)
        // The listener receives the fragment's fragmentManager property and swaps fragments inside
        // the fragment_frame container.
        navigation.setOnNavigationItemSelectedListener(NavigationListener(fragmentManager))

        return rootView
    }

    override fun onResume() {
        super.onResume()
        if (isConnected) {
            formatIpAddress()
            // Removing any pending pollRunnable before a new Handler replaces the old one stops a
            // second loop from running after a repeated resume.
            refreshHandler?.removeCallbacks(pollRunnable)
            // The no-argument Handler binds to the Looper of the calling thread, which is the main
            // thread in onResume, so the runnable is allowed to update views.
            refreshHandler = Handler()
            refreshHandler?.post(pollRunnable)
        } else {
            val message = getString(R.string.not_connected_wifi)
            val builder = AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
            builder.setTitle(getString(R.string.alert))
            builder.setMessage(message)
            // With a null listener, the OK button only dismisses the dialog.
            builder.setPositiveButton("OK", null)
            builder.show()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Stopping here instead of in onPause keeps readings updating while the fragment is partly
        // covered but still visible.
        refreshHandler?.removeCallbacks(pollRunnable)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
