/*
 * Shows the live pressure sensor reading in Pa, hPa, inHg or mmHg and can log it to a CSV file.
 * Sensor events feed updateReading, or in normal mode a poll thread feeds it once a second.
 * updateReading converts the stored reading and updates the text view. While recording and not
 * paused, it also adds time and pressure rows to an in-memory buffer, which is written out every
 * 100 rows. The floating button drives recordState: the first press opens the log and writes its
 * header, and the second writes the remaining rows, closes the writer, then asks for a file name
 * before renaming and sharing the file.
 */
package com.pririvo.physicstoolboxsuite

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.preference.PreferenceManager
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class BarometerDigitalFragment : Fragment(), SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var pressureSensor: Sensor? = null
    private var valueView: TextView? = null
    /**
     * The recording branches in updateReading add rows only while this is at least zero.
     */
    private var startOffset = 0.0
    /**
     * Holds System.nanoTime() from the moment recording starts; updateReading subtracts it to get
     * the elapsed seconds.
     */
    private var startTimeNanos = 0.0
    private var pollThread: Thread? = null
    private var elapsedSeconds = 0.0
    /**
     * Whole seconds of all completed pauses, derived from accumulatedMillis / 1000.
     */
    private var totalSeconds: Long = 0
    private var fileName = ""
    /**
     * CSV column separator; loadPreferences switches it to ";" when the locale writes decimals
     * with a comma, so a value like 1013,25 stays in one column.
     */
    private var separator = ","
    private var writer: BufferedWriter? = null
    /**
     * Each recorded reading adds two strings: the time plus separator, then the pressure plus a
     * newline.
     */
    private var buffer = ArrayList<String>()
    private var stringVal = ""
    private var pressureText = ""
    /**
     * Latest sensor value; updateReading overwrites it with the converted value before formatting.
     */
    private var pressure = 0f
    /**
     * Rows added since the last write to the file; reset to 0 once it reaches 100.
     */
    private var bufferedCount = 0
    private var unit: String? = null
    private var decimalSeparator = 0.toChar()
    private var useMmHg = false
    private var useInHg = false
    private var useHpa = false
    private var useClockTime = false
    // records number of times start/stop is pressed, 0 = reset state
    private var recordState = 0
    // records number of times pause button is pressed, 0 = reset state
    private var pauseState = 0
    /**
     * Elapsed seconds get six decimals, so 2.5 s is written as 2.500000.
     */
    private var preciseFormat: DecimalFormat = DecimalFormat("0.000000")
    private var pressureFormat: DecimalFormat = DecimalFormat("0.00")
    private var elapsedText: String? = null
    private var storageDir: File? = Environment.getExternalStorageDirectory()
    /**
     * Pause timing uses SystemClock.uptimeMillis() at pause and resume; the difference is added to
     * accumulatedMillis.
     */
    private var pauseStartMillis: Long = 0
    private var pauseEndMillis: Long = 0
    private var accumulatedMillis: Long = 0
    private var inputManager: InputMethodManager? = null
    private var analytics: FirebaseAnalytics? = null
    /**
     * fastMode and normalMode are read in loadPreferences and choose the sampling setup in
     * onResume.
     */
    private var fastMode = false
    private var normalMode = false
    val viewCache = mutableMapOf<Int, View?>()
    /**
     * Inflates the layout, looks up the pressure sensor, logs a screen view and wires the record,
     * pause and bottom-navigation listeners. The sensor itself is registered later, in onResume.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.fragment_barometer_digital_newui, container, false)
        valueView = rootView.findViewById(R.id.tv_total)
        val pauseButton = rootView.findViewById<ImageButton>(R.id.bt_pause)
        val fab = rootView.findViewById<FloatingActionButton>(R.id.fab)
        val appContext: Context = activity!!.applicationContext
        sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // getDefaultSensor returns null on devices without a barometer.
        pressureSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PRESSURE)
        val prefs =
            PreferenceManager.getDefaultSharedPreferences(activity!!.applicationContext.applicationContext)
        analytics = FirebaseAnalytics.getInstance(requireActivity())
        val screenViewParams = Bundle()
        screenViewParams.putString(FirebaseAnalytics.Param.SCREEN_NAME, "BarometerDigitalFragment")
        analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, screenViewParams)
        fab.setOnClickListener(View.OnClickListener {
            // First press gives 1 (start recording), second press gives 2 (stop); the stop branch
            // resets the value to 0.
            recordState++
            loadPreferences() // load preferences
            // Always the same name in the app's internal files directory. FileWriter without
            // append truncates it at each new recording.
            val logFile = File(context?.filesDir, "accelerometer_log.csv")
            if (recordState == 1) {
                val calendar = Calendar.getInstance()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH.mm.ss")
                // Timestamp such as yyyy-MM-dd HH.mm.ss; the regex below removes the space so the
                // default name has no whitespace.
                val formattedDate = dateFormat.format(calendar.time).also { fileName = it }
                val removeSpaces = "\\s+"
                val removeSpacesRegex = removeSpaces.toRegex()
                fileName = removeSpacesRegex.replace(formattedDate, "")
                Snackbar.make(view!!, getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT)
                    .show()
                startTimeNanos = System.nanoTime().toDouble()
                try {
                    // The header row is time and P joined by the current separator, so it reads
                    // "time,P" or "time;P".
                    writer = BufferedWriter(FileWriter(logFile))
                    writer!!.write(
                        "time"
                                + separator
                                + "P" + "\n"
                    )
                } catch (e: IOException) {
                    Log.e("One", "Could not write file " + e.message)
                    // Resetting to 0 means the next press tries to start again, and the button
                    // keeps its start icon.
                    recordState = 0
                    return@OnClickListener
                }
                fab.setImageResource(R.drawable.ic_action_av_stop)
            }
            if (recordState == 2) {
                Snackbar.make(view!!, R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show()
                // Taken before the buffer is cleared, so it holds, in list form, only the rows not
                // yet written to the file.
                val sharedText = buffer.toString()
                try {
                    val bufferString = java.lang.StringBuilder()
                    val iter: Iterator<String> = buffer.iterator()
                    while (iter.hasNext()) {
                        bufferString.append(iter.next())
                    }
                    // Writes the last partial batch (fewer than 100 rows) and then closes the
                    // file, so it is complete before renaming.
                    writer!!.append(bufferString.toString())
                    writer!!.flush()
                    writer!!.close()
                    buffer.clear()
                    recordState = 0
                } catch (e: IOException) {
                    Log.e("One", "Could not write file " + e.message)
                }
                AlertDialog.Builder(
                    activity,
                    android.R.style.Theme_Holo_Dialog
                )
                val builder = AlertDialog.Builder(
                    activity,
                    android.R.style.Theme_Material_Dialog_Alert
                )
                builder.setTitle(getString(R.string.file_name))
                val input = EditText(activity!!.applicationContext)
                input.inputType = InputType.TYPE_CLASS_TEXT
                // Pre-fills the name field with the generated timestamp name; the user can edit it
                // before confirming.
                val sb = StringBuilder()
                sb.append(input.text.toString())
                sb.append(fileName)
                val finalText = sb.toString()
                input.setText("")
                input.append(finalText)
                builder.setView(input)
                builder.setPositiveButton(
                    "OK"
                ) { dialog, which ->
                    fileName = input.text.toString()
                    val editor = prefs.edit()
                    editor.putString("fileName", fileName)
                    editor.apply()
                    val newFile = File(context?.filesDir, fileName)
                    // Renames the log inside the files directory to the chosen name. If that
                    // fails, nothing is shared.
                    val success = logFile.renameTo(newFile)
                    if (!success) {
                        println("File was not successfully renamed")
                        return@setPositiveButton
                    }
                    // getUriForFile needs this authority to match a FileProvider declared for the
                    // app, or it throws.
                    val uri = FileProvider.getUriForFile(
                        context!!,
                        "com.example.physicstoolboxsuite.provider",
                        newFile
                    )
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    // The receiving app can read the content URI only because of this grant.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    sendIntent.setType("text/plain")
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "$fileName.csv")
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText)
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(
                        Intent.createChooser(
                            sendIntent,
                            getString(R.string.share_file_using)
                        )
                    )
                    val inputManager =
                        activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(input.windowToken, 0)
                }
                builder.show()
                input.requestFocus()
                inputManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                // Forces the keyboard up so the name can be typed right away in the dialog.
                inputManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED,0)
                fab.setImageResource(R.drawable.ic_action_add)
                recordState = 0
                buffer.clear()
                // A stop while paused also un-pauses, restoring the pause icon so both buttons
                // start from their reset state.
                if (pauseState == 1) pauseButton.setImageResource(R.drawable.ic_av_pause)
                pauseState = 0
            }
        })
        // pauseState cycles 0 → 1 (paused) → 2, and 2 is immediately reset to 0 (resumed).
        pauseButton.setOnClickListener {
            pauseState++
            if (pauseState == 1) {
                pauseButton.setImageResource(R.drawable.ic_av_play_arrow)
                pauseStartMillis = SystemClock.uptimeMillis()
                if (recordState == 1) Snackbar.make(
                    view!!,
                    R.string.recording_paused,
                    Snackbar.LENGTH_LONG
                ).show()
            }
            if (pauseState == 2) {
                pauseButton.setImageResource(R.drawable.ic_av_pause)
                pauseState = 0
                pauseEndMillis = SystemClock.uptimeMillis()
                // Example: a pause from 10 000 ms to 12 500 ms adds 2 500 ms, so totalSeconds
                // becomes 2.
                accumulatedMillis += pauseEndMillis - pauseStartMillis // millis
                totalSeconds = accumulatedMillis / 1000 // convert total to seconds
                pauseStartMillis = 0
                pauseEndMillis = 0
                if (recordState == 1) Snackbar.make(
                    view!!,
                    R.string.recording_resumed,
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
        val bottomNavigationView: BottomNavigationView = rootView.findViewById(R.id.bottom_navigation)
        val fragmentManager: FragmentManager? = this.fragmentManager
        // The listener gets this fragment's FragmentManager, so switching tabs replaces this
        // fragment in the shared frame.
        bottomNavigationView.setOnNavigationItemSelectedListener(NavigationItemListener(fragmentManager))
        return rootView
    }


    /**
     * Re-reads the unit, time-format and sampling preferences. Both the record button and onResume
     * call it, so changes made elsewhere take effect on the next start or resume.
     */
    fun loadPreferences() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity?.applicationContext)
        decimalSeparator = DecimalFormatSymbols().decimalSeparator
        // Only a comma or a period is handled; any other decimal separator keeps the previous
        // column separator.
        if (decimalSeparator == ',') {
            separator = ";"
        }
        if (decimalSeparator == '.') {
            separator = ","
        }
        useInHg = prefs.getBoolean("inHg", false)
        useMmHg = prefs.getBoolean("mmHg", false)
        useHpa = prefs.getBoolean("hPa", false)
        useClockTime = prefs.getBoolean("checkboxPrefLocal", false)
        fastMode = prefs.getBoolean("fastest",false)
        normalMode = prefs.getBoolean("normal",false)

    }

    override fun onPause() {
        // While recording, the listener stays registered so samples keep arriving when the
        // fragment is not in the foreground.
        if (recordState != 1) {
            sensorManager!!.unregisterListener(this)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Unregistering first keeps a listener kept alive by onPause from being registered twice.
        sensorManager?.unregisterListener(this)
        loadPreferences()
        // With neither mode set, the fastest rate is used, the same as fast mode.
        if (!fastMode && !normalMode) {
            sensorManager!!.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_FASTEST)
        } else {
            if (fastMode){
                sensorManager!!.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_FASTEST)
            }
            if (normalMode){
                // sampling period in microseconds
                sensorManager!!.registerListener(this, pressureSensor, 1000)

                // Stops any thread from an earlier resume, so only one poll loop runs.
                pollThread?.interrupt()
                pollThread = object: Thread() {
                    override fun run() {
                        try {
                            while (!isInterrupted) {
                                sleep(1000)
                                // The loop ends when the fragment is no longer attached to an
                                // activity; interrupting it (onStop, or the next resume) ends it
                                // through the catch.
                                val act = activity ?: return
                                // updateReading touches views, so it must run on the UI thread.
                                act.runOnUiThread {
                                    updateReading()
                                }
                            }
                        } catch (e: InterruptedException) {
                            println("missing activity")
                        }

                    }
                }
                pollThread!!.start()

            }
        }

    }

    /**
     * Android reports TYPE_PRESSURE in hPa, and values[0] holds that reading.
     */
    override fun onSensorChanged(sensorEvent: SensorEvent) {
        pressure = sensorEvent.values[0]
        if (!normalMode){
            updateReading()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onStop() {
        super.onStop()
        // Ends the normal-mode poll thread; onResume starts a new one.
        pollThread?.interrupt()
    }

    override fun onDestroy() {
        sensorManager?.unregisterListener(this)
        try {
            // Closes a writer left open if the fragment is destroyed mid-recording.
            writer?.close()
        } catch (e: IOException) {
            Log.e("One", "Could not close file " + e.message)
        }
        super.onDestroy()
    }

    /**
     * Converts the stored hPa reading to the chosen unit and shows it. While recording and not
     * paused, it adds one CSV row. Every 100 rows it appends the buffer to the writer.
     */
    fun updateReading(){

        pressureText = pressureFormat.format(pressure)
        unit = "Pa"

        if (useInHg) {
            unit = "inHg"
            // Example: 1013.25 hPa × 0.02953 ≈ 29.92 inHg.
            pressure = (0.02952998751 * pressure).toFloat()
            pressureText = pressureFormat.format(pressure)
        }
        if (useMmHg) {
            unit = "mmHg"
            // Example: 1013.25 hPa × 0.75006 ≈ 760.00 mmHg.
            pressure = (0.75006375541921 * pressure).toFloat()
            pressureText = pressureFormat.format(pressure)
        }
        if (useHpa) {
            unit = "hPa"
            pressureText = pressureFormat.format(pressure)
        }
        if (!useInHg && !useMmHg && !useHpa) {
            unit = "Pa"
            // With no unit chosen, hPa is multiplied by 100, so 1013.25 becomes 101325.00 Pa.
            pressure *= 100f
            pressureText = pressureFormat.format(pressure)
        }
        // While paused, the display keeps the last value shown before pausing.
        if (pauseState != 1) {
            valueView?.text = "$pressureText $unit"
        }
        if (recordState == 1 && pauseState == 0 && startOffset >= 0 && !useClockTime) {
            // Nanoseconds to seconds: a difference of 2 500 000 000 gives 2.5, written as
            // 2.500000.
            elapsedSeconds = (System.nanoTime() - startTimeNanos) / 1000000000
            elapsedText = preciseFormat.format(elapsedSeconds)
            buffer.add("$elapsedText$separator")
            buffer.add("""$pressureText
""")
            bufferedCount++
        }
        if (recordState == 1 && pauseState == 0 && startOffset >= 0 && useClockTime) {
            // Clock-time mode writes wall-clock time with milliseconds instead of seconds since
            // the start.
            val clockText = SimpleDateFormat("HH:mm:ss:SSS").format(Date())
            buffer.add("$clockText$separator")
            buffer.add("""$pressureText
""")
            bufferedCount++
        }
        // After 100 readings (200 strings), the rows go to the BufferedWriter; they reach the file
        // when it flushes or closes.
        if (bufferedCount == 100) {
            val bufferString = java.lang.StringBuilder()
            val iter: Iterator<String> = buffer.iterator()
            while (iter.hasNext()) {
                bufferString.append(iter.next())
            }
            try {
                writer?.append(bufferString.toString())
            } catch (e: IOException) {
                e.printStackTrace()
            }
            bufferedCount = 0
            buffer.clear()
        }
    }

    /**
     * Handles the bottom bar by swapping the altimeter or graph fragment into fragment_frame.
     * Other items change nothing, yet still return true, so the item is shown as selected.
     */
    class NavigationItemListener(private val fragmentManager: FragmentManager?) :
        BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
            var fragment: androidx.fragment.app.Fragment? = null
            when (menuItem.itemId) {

                R.id.altimeter -> fragment = AltimeterFragment()
                R.id.graph -> fragment = BarometerFragment2()
            }
            if (fragment != null) {
                fragmentManager!!.beginTransaction().replace(R.id.fragment_frame, fragment).commit()
            }
            return true
        }

    }
    fun clearViews(){
        viewCache.clear()
    }
    /**
     * Clears viewCache when the view is torn down, so no cached views outlive it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
