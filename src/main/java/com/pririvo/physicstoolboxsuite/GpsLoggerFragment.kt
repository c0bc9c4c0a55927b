package com.pririvo.physicstoolboxsuite

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import gps.BearingFormatter
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/*

Shows the current GPS readings (latitude, longitude, altitude, speed, direction and accuracy)
and logs time, latitude and longitude to a CSV file.

[BUTTON]

    (1) To start recording GPS data:
    Tap the button, and it will change to a stop icon.
    The status will be "data recording started!".

    (2) To stop:
    Tap the button again, and it will change to an add icon
    again. A dialog with a text box asks for a file name,
    and then you can share your file.
*/

class GpsLoggerFragment : Fragment(), LocationListener, GpsStatus.Listener {

//Create fields

    private var latitudeView: TextView? = null
    private var longitudeView: TextView? = null
    private var altitudeView: TextView? = null
    private var speedView: TextView? = null
    private var satellitesView: TextView? = null
    private var directionView: TextView? = null
    private var accuracyView: TextView? = null
    private var useMetric = false
    private var useMph = false

    private var fileName: String? = null
    /**
     * Each fab tap adds one: 1 starts recording, 2 stops it, and the stop branch sets it back to
     * 0.
     */
    private var recordingState = 0
    private var writer: BufferedWriter? = null
    private var useFeet = false
    /**
     * Rows added since the last write; the buffer is written to the file when this reaches 20.
     */
    private var bufferedRowCount = 0
    var startTime = 0.0
    private var localMode = false
    var viewCache: MutableMap<Int, View> = mutableMapOf()

/*The decimal formatter.

Inside the formatter, note the "0.00" in the parentheses right after the instantiation. It specifies two decimal places.
Initialize an inputMethodManager to null too.*/

    private val formatter = DecimalFormat("0.00")
    private var inputMethodManager: InputMethodManager? = null

//Instantiate the log buffer ArrayList, locationManager, and the separator (a comma).

    private val logBuffer = ArrayList<String>()
    private var locationManager: LocationManager? = null
    val separator = ","

        //Here, we create a buffered writer instance for accelerometer_log.csv

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView =inflater.inflate(R.layout.fragment_gps, container, false)
        val bottomNav = rootView.findViewById<BottomNavigationView>(R.id.bottom_navigation)

        bottomNav.setOnNavigationItemSelectedListener { item: MenuItem ->

            when (item.itemId) {
                R.id.advanced_stats -> {
                    val intent = Intent(activity, GpsTestActivity::class.java)
                    startActivity(intent)
                }
                R.id.speedometer -> {
                    val speedometerFragment = SpeedometerGPSFragment()
                    val fragmentManager = requireActivity().supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    // Add the SpeedometerGPSFragment to the container
                    fragmentTransaction.replace(R.id.fragment_frame, speedometerFragment)
                    // Add the transaction to the back stack (optional)
                    fragmentTransaction.addToBackStack(null)
                    // Commit the transaction
                    fragmentTransaction.commit()

                }
            }

            // Returning false leaves the tapped item unselected in the bottom bar.
            false
        }

        //Create a date format and use it to request a snapshot of the current time, so when you export data,
        //the file will have the date as part of the title.

        @SuppressLint("SimpleDateFormat") var df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val date = Date()
        // Date-only name; it is replaced with a date-and-time name when recording starts.
        fileName = df.format(date)
        val fab = rootView.findViewById<FloatingActionButton>(R.id.fab)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity?.applicationContext)
        localMode = sharedPreferences.getBoolean("checkboxPrefLocal", false)

        //Associate each TextView with its ID

        latitudeView = rootView.findViewById(R.id.latitudeText)
        longitudeView = rootView.findViewById(R.id.longitudeText)
        altitudeView = rootView.findViewById(R.id.altitudeText)
        speedView = rootView.findViewById(R.id.speedText)
        satellitesView = rootView.findViewById(R.id.satellitesText)
        directionView = rootView.findViewById(R.id.directionText)
        accuracyView = rootView.findViewById(R.id.accuracyText)

        // Set All values to be looking for signal

        latitudeView?.setText(R.string.looking_for_signal)
        longitudeView?.setText(R.string.looking_for_signal)
        altitudeView?.setText(R.string.looking_for_signal)
        speedView?.setText(R.string.looking_for_signal)
        directionView?.setText(R.string.looking_for_signal)
        accuracyView?.setText(R.string.looking_for_signal)

        //Add a click listener to the fab button.
        //And set it perform as previously explained.

        fab.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // Runs on every tap, including the stopping one, whose branch then removes all
                // updates for this listener.
                startGpsUpdates()

                // Every recording uses this same path, and the file is renamed after sharing.
                val file = File(requireContext().filesDir, "accelerometer_log.csv")

                recordingState++

                if (recordingState == 1) {

                    val calendar = Calendar.getInstance()
                    val formatter = SimpleDateFormat("yyyy-MM-dd HH.mm.ss")
                    // The pattern puts one space between the date and the time; the next step
                    // removes it.
                    fileName = formatter.format(calendar.time)

                    //Remove any blank spaces in the new file name

                    fileName = Regex("\\s+").replace(fileName!!, "")
                    Snackbar.make(view!!, getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show()
                    // Milliseconds since the epoch, stored as a Double.
                    startTime = System.currentTimeMillis().toDouble()
                    fab.setImageResource(R.drawable.ic_action_av_stop)

                    try {
                        // FileWriter without append truncates any earlier file at this path.
                        writer = BufferedWriter(FileWriter(file))
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    try {
                        // The file starts with an empty line, then the header.
                        writer!!.newLine()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    try {
                        writer!!.write("time" + separator)
                        // Header is "time,Latitude,Longitude,,", while each row ends with a single
                        // separator.
                        writer!!.write("Latitude" + separator + "Longitude" + separator + separator)

                        writer!!.write("\n")
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }

                if (recordingState == 2) {
                    Snackbar.make(view!!, getString(R.string.data_recording_stopped), Snackbar.LENGTH_SHORT).show()

                    // removeUpdates drops every request for this listener, including the one made
                    // in onStart, so that request is made again here.
                    stopGpsUpdates()
                    locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this@GpsLoggerFragment)
                    val sharedText = logBuffer.toString()

                    try {

                        val logBufferContents = StringBuilder()

                        // Appends the rows still buffered (fewer than 20) before the file is
                        // closed.
                        for (logEntry in logBuffer) {
                            logBufferContents.append(logEntry)
                        }

                        writer!!.append(logBufferContents.toString())
                        writer!!.flush()
                        writer!!.close()

                         logBuffer.clear()
                        recordingState = 0
                    } catch (ioe: IOException) {
                        // State and buffer are still reset below, even when this write fails.
                        Log.e("One", "Could not write file " + ioe.message)

                    }

                    AlertDialog.Builder(activity, android.R.style.Theme_Holo_Dialog)

                    // Create a new AlertDialog builder instance for the input dialog
                    val alert = AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)

                    // Set the title for the input dialog box
                    alert.setTitle(getString(R.string.file_name))

                    // Initialize an EditText element
                    val input = EditText(activity?.applicationContext)

                    // Add a single line of text input
                    input.inputType = InputType.TYPE_CLASS_TEXT

                    // Get the default file name
                    var newFileName: String? = input.text.toString()
                    // The text box is empty here, so this yields just fileName.
                    newFileName += fileName

                    // Display the default name in the text box
                    input.setText("")
                    input.append(newFileName)

                    // Set the text box as the dialog's view
                    alert.setView(input)

                    // On OK, rename and share the file
                    alert.setPositiveButton("OK", FileRenameShareListener(this@GpsLoggerFragment, input, sharedPreferences, file, sharedText))

                    // Display the dialog
                    alert.show()

                    // Focus the text box and show the keyboard
                    input.requestFocus()

                    inputMethodManager = activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    // SHOW_FORCED keeps the keyboard up until FileRenameShareListener hides it.
                    inputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED,0)

                    fab.setImageResource(R.drawable.ic_action_add)
                    recordingState = 0
                    logBuffer.clear()

                }
            }
        })

        return rootView
    }

//Renames the log file to the name entered in the dialog, saves that name and shares the file

    class FileRenameShareListener(fragment: GpsLoggerFragment, input: EditText, sharedPreferences: SharedPreferences, file: File, private val sharedText: String) : DialogInterface.OnClickListener {

        private var fragment: GpsLoggerFragment? = null
        private var input: EditText? = null
        private var sharedPreferences: SharedPreferences? = null
        private var file: File? = null

        init {
            this.fragment = fragment
            this.input = input
            this.sharedPreferences = sharedPreferences
            this.file = file
        }

        override fun onClick(dialog:DialogInterface, which:Int) {

            // Get the text from an EditText

            this.fragment!!.fileNameValue = this.input!!.text.toString()

            // Save the new file name in a shared preference

            val editor = sharedPreferences!!.edit()
            editor.putString("fileName", fragment!!.fileNameValue)
            editor.apply()

            val newFile = File(this.fragment!!.requireContext().filesDir, this.fragment!!.fileNameValue!!)

            // renameTo returns false on failure; the share below then uses the original file.
            val result = file!!.renameTo(newFile)

            if (!result)
                println("File was not successfully renamed")

            // Generate a content URI for sharing the file through the FileProvider

            val uri = FileProvider.getUriForFile(this.fragment!!.context!!, "com.example.physicstoolboxsuite.provider", if (result) newFile else file!!)

            // Create an intent to share the file
            val intent = Intent(Intent.ACTION_SEND)
            // Lets the receiving app read the content URI without storage permission.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.type = "text/plain"

            // Add the extras

            intent.putExtra(Intent.EXTRA_SUBJECT, this.fragment!!.fileNameValue!! + ".csv")
            // ArrayList.toString gives "[a, b, ...]", taken before the buffer was cleared.
            intent.putExtra(Intent.EXTRA_TEXT, sharedText)
            intent.putExtra(Intent.EXTRA_STREAM, uri)

            //Start the activity/intent

            fragment!!.startActivity(Intent.createChooser(intent, fragment!!.getString(R.string.share_file_using)))

            val inputMethodService = fragment!!.requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodService.hideSoftInputFromWindow(this.input!!.windowToken, 0)
        }
    }

    // Updates the readings, buffers log rows while recording and applies the display preferences
    override fun onLocationChanged(location: Location) {
        val latitude = location.latitude
        val longitude = location.longitude
        val accuracy = location.accuracy

        // Six decimals of latitude is about 0.11 m; String.format uses the default locale, so the
        // decimal mark may be a comma.
        latitudeView!!.text = String.format("%.6f", latitude) + "°"
        longitudeView!!.text = String.format("%.6f", longitude ) + "°"

        //Record the location data (latitude and longitude) if the counter is in state 1

        if (recordingState == 1) {

            // Rows are stamped with the device clock when the callback runs, e.g. 14:03:07:250.
            val formatter = SimpleDateFormat("HH:mm:ss:SSS")
            logBuffer.add(formatter.format(Date()) + separator)
            // Double.toString keeps full precision, unlike the six decimals shown on screen.
            logBuffer.add(location.latitude.toString() + separator)
            logBuffer.add(location.longitude.toString() + separator)

            logBuffer.add("\n")

            bufferedRowCount++
        }

        //Transfer the contents of the array buffer into a string only when there are 20 lines in the list, then reset the buffer and the counter.

        if (bufferedRowCount == 20) {

            var logItems = ""

            for (item in logBuffer) {
                // 20 rows × 4 entries = 80 strings joined.
                logItems += item
            }

            try {
                // Goes into the BufferedWriter; it is only sure to reach the file on flush or
                // close.
                writer!!.append(logItems)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            bufferedRowCount = 0
            logBuffer.clear()

        }

        // Preferences are read again on every fix, so changes take effect without reopening the
        // screen.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity?.applicationContext)
        val isKeepScreenOn = sharedPreferences.getBoolean("screen_on", false)
        useMetric = sharedPreferences.getBoolean("ms", true)
        useFeet = sharedPreferences.getBoolean("mph", false)
        // One "mph" preference switches altitude and accuracy to feet and speed to mi/h together.
        useMph = useFeet

        if (isKeepScreenOn) {
            activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        if (location.hasAltitude()) {
            if (!useFeet) altitudeView!!.text = formatter.format(location.altitude ) + " m"
            // 100 m × 3.28084 = 328.08 ft.
            if (useFeet) altitudeView!!.text = formatter.format(location.altitude  * 3.28084) + " ft" // convert meters to feet
        } else {
            altitudeView!!.text = "-"
        }

        if (location.hasSpeed()) {
            if (!useMph) {
                // 10 m/s × 3.6 = 36.00 km/h.
                val speed = location.speed * 3.6 // convert meter per second to km/h
                speedView!!.text = formatter.format(speed) + " km/h"
            }
            if (useMph) {
                // 10 m/s × 2.23694 = 22.37 mi/h.
                val speed = location.speed * 2.23694 // convert meter per second to mp/h
                speedView!!.text = formatter.format(speed) + " mi/h"
            }
        } else {
            speedView!!.text = "-"
        }

        directionView!!.text = BearingFormatter.format(location)
        if (location.hasAccuracy()) {
            if (useMph) {
                // 10 m × 3.281 = 32.81 ft.
                val accuracyFeet = location.accuracy * 3.281
                accuracyView!!.text = "± " + formatter.format(accuracyFeet) + " ft" // convert meters to feet
            } else {
                val accuracyText = String.format("%.2f",accuracy )
                accuracyView!!.text = "± $accuracyText m"
            }
        } else {
            accuracyView!!.setText("-")
        }

        location.hasBearing()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onPause() { // Disable the listener
        // onResume requests the updates again.
        locationManager!!.removeUpdates(this)
        super.onPause()
    }

    override fun onResume() { // Enable the listener
        super.onResume()
        locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this)
    }

    override fun onStart() { // Initiate a new instance of LocationManager using a method inherited from the context class
        super.onStart()

        locationManager = this.requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Request GPS updates as often as they are available

        locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this)
    }

    override fun onStop() { // Remove this as a listener to save resources once the phone is put asleep or the app is switched
        locationManager!!.removeUpdates(this)
        if (recordingState == 1) {
            try {
                writer?.flush()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDestroy() {
        if (recordingState == 1) {
            try {
                writer?.append(logBuffer.joinToString(""))
                writer?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        super.onDestroy()
    }

    override fun onGpsStatusChanged(event: Int) {

        // Only satellite-status events are handled; all others return at once.
        if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS ) return

        val status = this.locationManager!!.getGpsStatus(null)
        for (sat in status.getSatellites()) {
        }
    }

    override fun onProviderDisabled(provider: String) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

    }

    // The same getters and setters

    var recordingStateValue: Int
        get() { return this.recordingState }
        set(recordingState) { this.recordingState = recordingState }

    var fileNameValue: String?
        get() { return this.fileName  }
        set(fileName){this.fileName = fileName}

    var inputMethodManagerValue: InputMethodManager?
        get() { return this.inputMethodManager  }
        set(inputMethodManager ){this.inputMethodManager = inputMethodManager }

    /**
     * Returns the live list, so callers see and can change the fragment's buffer.
     */
    fun getLogBuffer(): ArrayList<String> {
        return logBuffer
    }

    fun startGpsUpdates() {
        // Start receiving GPS updates
        // You can use LocationManager to start GPS updates
        val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // At most one fix per 1000 ms and 1 m; calling this with the same listener replaces the 0
        // ms/0 m request from onStart.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1f, this)
    }

    fun stopGpsUpdates() {
        // Stop receiving GPS updates
        // You can use LocationManager to stop GPS updates
        val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Removes every request for this listener, not just the one made in startGpsUpdates.
        locationManager.removeUpdates(this)
    }
}
