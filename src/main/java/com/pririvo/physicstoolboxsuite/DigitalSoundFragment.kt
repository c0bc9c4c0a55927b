/*
 * Shows a live sound level in decibels from the microphone and can log it to a CSV file that the
 * user names and shares. A background thread wakes every 100 ms and posts to the main-thread
 * handler, which calls updateReading; that reads the recorder's peak amplitude, smooths it with an
 * exponential moving average and converts it to dB. The record button cycles recordingState, and
 * while recording each unpaused tick adds a row to csvBuffer, which is written to csvWriter in
 * chunks of 50 rows. The MediaRecorder is created in onResume once audio permission is granted and
 * released in onPause, so readings fall toward zero while the fragment is not resumed.
 */
package com.pririvo.physicstoolboxsuite

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.SensorManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.preference.PreferenceManager
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer

/**
 * Every field is touched only from main-thread callbacks and the handler; the runner thread reads
 * only runnerThread and posts to handler.
 */
class DigitalSoundFragment : Fragment() {

    /**
     * Opened on the first record click and closed on the second; it stays null if opening failed.
     */
    private var csvWriter: BufferedWriter? = null
    /**
     * Rows added since the last chunk write; at 50 the buffer is appended to csvWriter and this
     * resets, but stopping a recording does not reset it, so a later recording's first chunk can
     * come sooner.
     */
    private var sampleCount: Int = 0

    private var pauseStartUptime: Long = 0
    private var pauseEndUptime: Long = 0
    private var totalElapsedSeconds: Long = 0
    /**
     * Sum of completed pause intervals in milliseconds; totalElapsedSeconds is its whole-second
     * value.
     */
    private var accumulatedPauseMillis: Long = 0
    private var sensorManager: SensorManager? = null
    /**
     * 0 while running and 1 while paused; the click handler moves it to 2 only for a moment before
     * setting it back to 0.
     */
    private var pauseState: Int = 0
    private var orientation: Int = 0
    /**
     * 0 when idle and 1 while recording; a click raises it to 2 only briefly, and the stop branch
     * returns it to 0.
     */
    private var recordingState: Int = 0
    private var recorder: MediaRecorder? = null
    var runnerThread: Thread? = null
    private var labelView: TextView? = null
    /**
     * Locale decimal separator, read in loadPreferences to pick the CSV column separator.
     */
    private var decimalSeparator = 0.toChar()
    private var recordStartTime: Double = 0.0
    private var elapsedSeconds: Double = 0.0
    private var elapsedText: String? = null
    private var dbText: String? = null
    private var useLocalTime: Boolean = false
    private var useCommaSeparator: Boolean = false
    private var totalView: TextView? = null
    private val lineRenderer = XYSeriesRenderer()
    private val printPattern = "(\\d+),(\\d+)"
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS")
    private val dbFormat = DecimalFormat("0.000")
    private val chartDataset = XYMultipleSeriesDataset()
    private val chartRenderer = XYMultipleSeriesRenderer()
    private var fileName = ""
    private val storageDirectory = Environment.getExternalStorageDirectory()
    private var lineSmallEnabled = true
    private var lineMediumEnabled = true
    private var lineLargeEnabled = true
    private var flagA = true
    /**
     * Evaluated during construction, so this call already advances the shared EMA; until the
     * recorder exists the amplitude is 0.
     */
    private var calibratedDb = (soundDb(0.00911881965) - 40).toFloat()
    private var lastSoundLevel = 0.0
    private val baseCalibration = (soundDb(0.00911881965) - 40).toFloat()
    /**
     * Holds two entries per row, the time plus separator and then the dB text plus newline, so 50
     * rows are 100 entries.
     */
    private val csvBuffer = arrayListOf<String>()
    private var sensorRateText = "2"
    private val seriesRenderer = XYSeriesRenderer()
    /**
     * Column separator; becomes ";" when the locale uses a decimal comma, so that "55,20" is not
     * split into two columns.
     */
    private var valueSeparator = ","
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * updateRunnable runs there and can touch the views.
     */
    val handler = Handler()
    val updateRunnable = Runnable {
        runRefresh()
    }
    private var startUptime: Long = 0

    /**
     * Bottom-navigation handler: the graph item swaps SoundMeterFragment into fragment_frame, and
     * every item is reported as handled.
     */
    class NavigationListener(
        private val fragmentManager: FragmentManager?
    ) : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.graph -> {
                    val fragment = SoundMeterFragment()
                    if (fragment != null) {
                        fragmentManager!!.beginTransaction().replace(R.id.fragment_frame, fragment).commit()
                        return true
                    }
                }
            }
            return true
        }
    }
    /**
     * A two-click toggle: the first click pauses and notes the time, and the second resumes and
     * adds the pause length to accumulatedPauseMillis. The snackbars appear only while a recording
     * is active.
     */
    private fun onPauseButtonClick(buttonPause: ImageButton, v: View?) {
        pauseState++
        if (pauseState == 1) {
            buttonPause.setImageResource(R.drawable.ic_av_play_arrow)
            pauseStartUptime = SystemClock.uptimeMillis()
            if (recordingState == 1) {
                Snackbar.make(view!!, R.string.recording_paused, Snackbar.LENGTH_LONG).show()
            }
        }
        if (pauseState == 2) {
            buttonPause.setImageResource(R.drawable.ic_av_pause)
            pauseState = 0
            pauseEndUptime = SystemClock.uptimeMillis()
            // For example, a pause from uptime 10000 to 13500 adds 3500 ms, which makes
            // totalElapsedSeconds 3 if no earlier pauses were counted.
            val pauseDuration = pauseEndUptime - pauseStartUptime
            accumulatedPauseMillis += pauseDuration
            totalElapsedSeconds = accumulatedPauseMillis / 1000
            pauseStartUptime = 0
            pauseEndUptime = 0
            if (recordingState == 1) {
                Snackbar.make(view!!, R.string.recording_resumed, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    private fun runRefresh() {
        updateReading()
    }

    /**
     * Asks through the activity with request code 1, so the result goes to the activity; when the
     * fragment resumes afterwards, onResume checks the permission again.
     */
    private fun onPermissionDialogOk(dialog: DialogInterface?, which: Int) {
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(Manifest.permission.RECORD_AUDIO),
            1
        )
    }

    /**
     * Re-read on every record click, so a locale or preference change takes effect at the next
     * recording; it always returns true.
     */
    private fun loadPreferences(): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        decimalSeparator = DecimalFormatSymbols().decimalSeparator
        if (decimalSeparator == ',') {
            valueSeparator = ";"
        }
        if (decimalSeparator == '.') {
            valueSeparator = ","
        }
        useCommaSeparator= preferences.getBoolean("comma", true)
        useLocalTime = preferences.getBoolean("checkboxPrefLocal", false)
        return true
    }

    private fun requestLayoutFab(fab: FloatingActionButton) {
        fab.requestLayout()
    }
    /**
     * The first click opens the log file with a header row; the second writes the remaining rows,
     * closes the file and asks for a name. Renaming and sharing happen only if the user presses
     * OK, and the UI and state are reset whether or not they do.
     */
    private fun onRecordFabClick(fab: FloatingActionButton, sharedPreferences: SharedPreferences, v: View?) {
        recordingState++
        loadPreferences()
        // Each recording starts in this fixed file in app-internal storage and overwrites any
        // earlier file that was not renamed.
        val file = File(context?.filesDir, "accelerometer_log.csv")
        if (recordingState == 1) {
            Snackbar.make(view!!, getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show()
            recordStartTime = System.currentTimeMillis().toDouble()
            try {
                // If this fails, the state returns to idle and the button icon stays unchanged, so
                // the next click tries to start again.
                csvWriter = BufferedWriter(FileWriter(file))
                csvWriter!!.write("time" + valueSeparator + "gain" + "\n")
            } catch (e: IOException) {
                android.util.Log.e("One", "Could not write file " + e.message)
                csvWriter = null
                recordingState = 0
                return
            }

        fab.setImageResource(R.drawable.ic_action_av_stop)
        }
        if (recordingState == 2) {
            Snackbar.make(view!!, R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show()
            // Captured before the buffer is flushed, so it holds only the rows written since the
            // last 50-row chunk, in the list's bracketed toString form.
            val sharedText = "$csvBuffer"
        try {
            val builder = StringBuilder()
            for (value in csvBuffer) {
                builder.append(value)
            }
            // Writes the rows not yet covered by a chunk write; if the writer is null, the !!
            // throws here, because only IOException is caught.
            csvWriter!!.append(builder.toString())
            csvWriter!!.flush()
            csvWriter!!.close()
            csvBuffer.clear()
            recordingState = 0
        } catch (e: IOException) {
            android.util.Log.e("One", "Could not write file " + e.message)
        }

            val alert = AlertDialog.Builder(activity)
            alert.setTitle(getString(R.string.file_name))
            val input = EditText(activity!!.applicationContext)
            input.inputType = InputType.TYPE_CLASS_TEXT
            alert.setView(input)
            // Runs later, when OK is pressed; by then the writer is closed and the file can be
            // renamed.
            alert.setPositiveButton("OK") { dialog, whichButton ->
                fileName = input.text.toString() + ".csv"
                val editor = sharedPreferences.edit()
                editor.putString("fileName", fileName)
                editor.apply()

                val newFile = File(context?.filesDir, fileName)
                // Renaming within filesDir; if a file with the typed name already exists or the
                // rename fails, nothing is shared.
                val success = file.renameTo(newFile)
                if (!success) {
                    println("File was not successfully renamed")
                    return@setPositiveButton
                }

                val applicationPackageName = "com.example.physicstoolboxsuite"
                val authority = "$applicationPackageName.provider"
                // The authority must match a FileProvider declared in the app manifest, or
                // getUriForFile throws.
                val myFileUri = FileProvider.getUriForFile(context!!, authority, newFile)

                val sendIntent = Intent(Intent.ACTION_SEND).apply {
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, fileName)
                    putExtra(Intent.EXTRA_TEXT, sharedText)
                    putExtra(Intent.EXTRA_STREAM, myFileUri)
                }
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_file_using)))
            }
            alert.show()
            fab.setImageResource(R.drawable.ic_action_add)
            // Reset here as well, because the stop branch skips its own reset when the write
            // throws.
            recordingState = 0
        csvBuffer.clear()
        // A recording stopped while paused would otherwise leave the pause button showing the play
        // icon.
        if (pauseState == 1) view?.findViewById<ImageButton>(R.id.bt_pause)?.setImageResource(R.drawable.ic_av_pause)
        pauseState = 0
        }
    }

    /**
     * Does nothing if a recorder already exists, so repeated onResume calls do not create a second
     * one.
     */
    fun startRecording() {
        if (recorder === null) {
            recorder = MediaRecorder()
            recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            // The audio itself is only a by-product; the fragment reads maxAmplitude and does not
            // use this file.
            recorder!!.setOutputFile("${context?.externalCacheDir?.absolutePath}/test.3gp")
            try {
                recorder!!.prepare()
            } catch (e: IOException) {
                Log.e("[Monkey]", "IOException: " + Log.getStackTraceString(e))
            } catch (e: SecurityException) {
                Log.e("[Monkey]", "SecurityException: " + Log.getStackTraceString(e))
            }

            try {
                // If prepare failed, start throws IllegalStateException, which is not caught here
                // but in onResume.
                recorder!!.start()
            } catch (e: SecurityException) {
                Log.e("[Monkey]", "SecurityException: " + Log.getStackTraceString(e))
            }
        }
    }

    fun stopRecording() {
        if (recorder != null) {
            try {
                // stop throws RuntimeException when no valid audio was captured since start. The
                // recorder is released and the reference cleared either way.
                recorder!!.stop()
            } catch (e: RuntimeException) {
                // do nothing
            } finally {
                recorder!!.release()
                recorder = null
            }
        }
    }

    /**
     * Called every 100 ms on the handler thread. Each call advances the EMA once, refreshes the
     * display unless paused, and during an unpaused recording adds one row and writes a chunk
     * every 50 rows.
     */
    fun updateReading() {
        // For example, an EMA of 1600 gives 20·log10(1600/0.00911881965) − 40 ≈ 64.9.
        calibratedDb = (soundDb(0.00911881965) - 40).toFloat()
        dbText = DecimalFormat("0.00").format(1.0 * calibratedDb)
        if (pauseState != 1) {
            // Values of zero or below, including the negative infinity that a zero EMA produces,
            // leave the last shown value in place.
            if (calibratedDb > 0) {
                totalView!!.text = "$dbText dB"
            }
        }

        if (recordingState == 1) {
            if (pauseState == 0) {
                if (lastSoundLevel >= 0.0 && !useLocalTime) {
                    // Measured from recordStartTime by the wall clock, so this column keeps
                    // advancing across pauses and paused spans show as gaps.
                    elapsedSeconds = ((System.currentTimeMillis() - recordStartTime) / 1000)
                    elapsedText = dbFormat.format(elapsedSeconds)
                    csvBuffer.add(elapsedText + valueSeparator)
                    csvBuffer.add(dbText + "\n")
                    sampleCount++
                }

                if (lastSoundLevel >= 0.0 && useLocalTime) {
                    // In this format the milliseconds follow a colon, unlike the timeFormat field.
                    val timeFormat = SimpleDateFormat("HH:mm:ss:SSS")
                    val date = Date()
                    val localTime = timeFormat.format(date)
                    csvBuffer.add(localTime + valueSeparator)
                    csvBuffer.add(dbText + "\n")
                    sampleCount++
                }
            }
        }

        // The check is exact equality, which holds because sampleCount goes up by at most one per
        // call and resets at 50.
        if (sampleCount == 50) {
            val builder = StringBuilder()
            for (value in csvBuffer) {
                builder.append(value)
            }
            try {
                csvWriter!!.append(builder.toString())
            } catch (e: IOException) {
                e.printStackTrace()
            }
            sampleCount = 0
            csvBuffer.clear()
        }

    }

    /**
     * maxAmplitude returns the peak since the previous call, so each 100 ms tick sees the peak of
     * that interval; the first call after start returns 0.
     */
    fun getAmplitude(): Double {
        if (recorder != null)
            return recorder!!.maxAmplitude.toDouble()
        else
            return 0.0

    }
    /**
     * Weights the new peak at 0.6; for example, a previous EMA of 1000 and a peak of 2000 give
     * 1600. With no recorder the value shrinks by a factor of 0.4 each call.
     */
    fun getAmplitudeEMA(): Double {
        var amp = getAmplitude()
        mEMA = amp * 0.6 + mEMA * 0.4
        return mEMA
    }
    companion object {
        /**
         * Kept in the companion, so all instances share one average, and it carries over when the
         * fragment is recreated.
         */
        internal var mEMA = 0.0
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.digitalsound, container, false)

        val navigation = view.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        navigation.setOnNavigationItemSelectedListener(NavigationListener(fragmentManager))

        totalView = view.findViewById(R.id.tv_total)
        totalView?.setTextColor(Color.WHITE)
        labelView = view.findViewById(R.id.tv_illuminance)
        labelView?.setTextColor(Color.WHITE)
        val rawText = resources.getString(R.string.sound_intensity)
        // Shows the label text without its last four characters; strings shorter than four
        // characters would throw.
        labelView?.text = rawText.substring(0, rawText.length - 4)

        val buttonPause = view.findViewById<ImageButton>(R.id.bt_pause)
        sensorManager = activity!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity!!.applicationContext)
        useLocalTime = prefs.getBoolean("checkboxPrefLocal", false)

        startUptime = SystemClock.uptimeMillis()
        // The thread runs until onDestroyView clears runnerThread; it never touches views and only
        // posts to the handler.
        if (runnerThread == null) {
            runnerThread = object : Thread() {
                override fun run() {
                    while (runnerThread != null) {
                        try {
                            sleep(100)
                        } catch (e: InterruptedException) {
                        }
                        // After runnerThread is cleared, at most one more post happens before the
                        // loop exits.
                        handler.post(updateRunnable)
                    }
                }
            }
            runnerThread?.start()
            Log.d("Noise", "start runner()")
        }

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity!!.applicationContext)
        val recordButton = view.findViewById<FloatingActionButton>(R.id.fab)
        // 1 locks landscape; any other stored value, or none, locks portrait.
        orientation = sharedPreferences.getInt("orientation", orientation)
        if (orientation == 1) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Posted so the layout request runs after the view is attached and measured.
        recordButton.post { requestLayoutFab(recordButton) }

        recordButton.setOnClickListener { v -> onRecordFabClick(recordButton, sharedPreferences, v) }
        buttonPause.setOnClickListener { v -> onPauseButtonClick(buttonPause, v) }

        return view
    }

    override fun onDestroy() {
        // If the fragment is destroyed mid-recording, this saves the buffered rows under the
        // default file name without the naming dialog.
        if (recordingState == 1) {
            try {
                csvWriter?.append(csvBuffer.joinToString(""))
                csvWriter?.close()
            } catch (e: IOException) {
                Log.e("One", "Could not write file " + e.message)
            }
            csvBuffer.clear()
        }
        super.onDestroy()
    }

    /**
     * Releasing here frees the microphone; afterwards getAmplitude returns 0 and the EMA decays.
     */
    override fun onPause() {
        stopRecording()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity!!.applicationContext)

        val smallLine = sharedPreferences.getBoolean("linesmall", false)
        val mediumLine = sharedPreferences.getBoolean("linemedium", false)
        val largeLine = sharedPreferences.getBoolean("linelarge", false)

        val screenOn = sharedPreferences.getBoolean("screen_on", false)

        // Applied on each resume, so a change to the preference takes effect when the user
        // returns.
        if (screenOn) {
            activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else
            activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        lineRenderer.lineWidth = 2.00f

        useLocalTime = sharedPreferences.getBoolean("checkboxPrefLocal", false)

        // Runtime permission requests exist only from API 23; older versions grant the permission
        // at install.
        if (Build.VERSION.SDK_INT >= 23) {
            requestAudioPermission()
        }

        // Checked again after the request, because the dialog above does not block; on the first
        // launch this check fails and the recorder starts on a later resume.
        if (context!!.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            val folder =
                File(Environment.getExternalStorageDirectory().toString() + "/PhysicsToolboxSuite/")
            if (!folder.exists()) {
                folder.mkdir()
            }

            try {
                // Releases and clears a half-set-up recorder, so the next onResume can build a new
                // one.
                startRecording()
            } catch (e: IllegalStateException) {
                Log.e("[Monkey]", "IllegalStateException: " + Log.getStackTraceString(e))
                recorder?.release()
                recorder = null
            }

        }
    }
    /**
     * Shows an explanation first, and only the OK button triggers the system permission prompt.
     */
    fun requestAudioPermission() {
        if (requireContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {
            val alert = androidx.appcompat.app.AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
            alert.setTitle(getString(R.string.permission_required))
            alert.setMessage(R.string.permission_explanation_recorder)
            alert.setPositiveButton("OK") { dialog, which -> onPermissionDialogOk(dialog, which) }
            alert.show()
        }
    }


    /**
     * Each call reads a new amplitude and changes the shared EMA, so calling it twice in one tick
     * smooths twice.
     */
    fun soundDb(referenceAmplitude: Double): Double {
        return 20 * Math.log10(getAmplitudeEMA() / referenceAmplitude)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the runner loop; a new thread starts when the next view is created.
        runnerThread = null
    }

}  // end of main class
