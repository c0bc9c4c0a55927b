/*
 * Shows a live sound level in decibels from the microphone, plots it against time on an
 * achartengine line chart, and can log it to a CSV file that is renamed and shared when recording
 * stops. MediaRecorder's peak amplitude is smoothed by a shared exponential moving average and
 * turned into decibels by soundDb. Two loops read it every 100 ms: runnerThread posts
 * updateDbLabel to refresh dbText and the label, and SoundSamplingTask adds chart points and
 * buffers log rows under rowLock. onResume must run before onPause, because it starts the recorder
 * and creates samplingTask, which onPause cancels. The floating button and the pause button drive
 * recordState and pauseState, which both loops read to decide whether to plot, show or record.
 */
package com.pririvo.physicstoolboxsuite

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.hardware.SensorManager
import android.media.MediaRecorder
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.preference.PreferenceManager
import android.text.InputType
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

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

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer

class SoundMeterFragment : Fragment() {
    /**
     * Created with the fragment; runnerThread posts uiUpdater through it, so updateDbLabel changes
     * views on the handler's looper thread and not on the worker thread.
     */
    val handler = Handler()
    /**
     * Chart clock in seconds. SoundSamplingTask adds 0.1 on every 100 ms tick, including ticks
     * while paused, so paused time is subtracted when a point is plotted.
     */
    var timeSeconds = 0.0
    private val dataset = XYMultipleSeriesDataset()
    private val renderer = XYMultipleSeriesRenderer()
    private var chartSeries: XYSeries? = null
    private var chartView: GraphicalView? = null
    /**
     * Wall-clock start of the current recording in milliseconds; relative log times are measured
     * from here.
     */
    var recordStartMillis = 0.0
    /**
     * 0 while running, 1 while paused; the pause button moves it through 2 and straight back to 0.
     */
    var pauseState = 0
    /**
     * 0 when idle, 1 while a log file is open and rows are collected; the floating button moves it
     * through 2 and back to 0.
     */
    var recordState = 0

    private var gForceSeries: XYSeries? = null
    private var gForceRenderer = XYSeriesRenderer()
    private var lineRenderer = XYSeriesRenderer()
    private var samplingTask: SoundSamplingTask? = null
    private var accelSeries: XYSeries? = null
    private var accelRenderer: XYSeriesRenderer? = null
    private var maxRangeView: TextView? = null
    private var totalGForceView: TextView? = null
    private var fileName: String? = ""
    private var writer: BufferedWriter? = null
    /**
     * Holds alternating time and dB strings for the log, two entries per row. It is shared between
     * the UI thread and the sampling thread, so every access is wrapped in synchronized(rowLock).
     */
    var rowBuffer = ArrayList<String>()
    private val rowLock = Any()
    /**
     * Rows added since the last write to the file; SoundSamplingTask appends rowBuffer to writer
     * when it reaches 50.
     */
    private var rowCount = 0
    private var elapsedSeconds: Long = 0
    private var decimalSeparator = '.'
    /**
     * Column separator for the CSV. loadPreferences picks it from the locale's decimal separator
     * so that it never matches the decimal mark.
     */
    var separator = ","
    private var viewStartMillis: Long = 0
    private var pauseStartMillis: Long = 0
    private var pauseEndMillis: Long = 0
    /**
     * Whole seconds spent paused, subtracted from timeSeconds to give each point's X value, so
     * pauses leave no gap on the chart.
     */
    var totalPausedSeconds: Long = 0
    private var panEnabled = true
    private var gridEnabled = true
    private var clickEnabled = true
    private var legendEnabled = true
    var lastDb = 0.0
    /**
     * Both initializers call soundDb while recorder is still null, so each call feeds 0 into the
     * shared average and leaves amplitudeEma at 0.4 times its value. If it was already 0, the
     * result is negative infinity.
     */
    private var dbLevel = (soundDb(0.00911881965) - 40).toFloat()
    private val baseDbLevel = (soundDb(0.00911881965) - 40).toFloat()

    private var storageDir = Environment.getExternalStorageDirectory()

    var formattedValue: String? = null
    /**
     * Formatted dB text set by updateDbLabel on the UI thread and read by the sampling thread when
     * it writes a log row.
     */
    var dbText: String? = null
    var localEnabled = false
    private var analytics: FirebaseAnalytics? = null
    var pendingSeconds = 0.0
    private var sensorManager: SensorManager? = null
    private var dbLabel: TextView? = null
    private var valueView: TextView? = null
    /**
     * Kept as text. A value of "2" is the default sample-rate string.
     */
    private var sampleRate = "2"
    var decimalFormat = DecimalFormat("0.000")
    private var orientation = 0
    private var recorder: MediaRecorder? = null
    var runnerThread: Thread? = null
    /**
     * runnerThread posts this about every 100 ms until onDestroyView clears runnerThread.
     */
    val uiUpdater: Runnable = Runnable { // Called by screen to update on real time
        updateDbLabel()
    }

    /**
     * MediaRecorder reports the largest absolute amplitude since its previous read. This returns 0
     * when no recorder exists or when the recorder is in a state that throws
     * IllegalStateException.
     */
    fun getAmplitude(): Double {
        return try {
            if (recorder != null) recorder!!.getMaxAmplitude().toDouble() else 0.0
        } catch (e: IllegalStateException) {
            0.0
        }
    }

    // Weighted moving average (Exponential moving average)
    val amplitudeEMA: Double
        get() {
            val alpha = 0.6
            amplitudeEma = alpha * getAmplitude() + (1 - alpha) * amplitudeEma
            return amplitudeEma
        }

    fun startRecorder() {             // Start the microphone recorder
        // A recorder is created only when none exists, so a repeated call while one runs does
        // nothing. If prepare fails, only a log entry is written and start is still tried. An
        // IllegalStateException from start is not caught here and reaches the caller; onResume
        // handles it by restarting the fragment.
        if (recorder == null) {
            recorder = MediaRecorder()
            recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            // Audio must be written somewhere for the recorder to run. The file in the external
            // cache directory is never read here; only the amplitude is used.
            recorder!!.setOutputFile(context?.externalCacheDir?.absolutePath + "/test.3gp")
            try {
                recorder!!.prepare()
            } catch (e: IOException) {
                Log.e("[Monkey]", "IOException: " + Log.getStackTraceString(e))
            } catch (e: SecurityException) {
                Log.e("[Monkey]", "SecurityException: " + Log.getStackTraceString(e))
            }
            try {
                recorder!!.start()
            } catch (e: SecurityException) {
                Log.e("[Monkey]", "SecurityException: " + Log.getStackTraceString(e))
            }
        }
    }

    fun stopRecorder() {            // Stop and release the microphone recorder
        // A RuntimeException from stop is ignored. In every case the recorder is released and set
        // to null, so the next startRecorder builds a fresh one.
        if (recorder != null) {
            try {
                recorder!!.stop()
            } catch (ex: RuntimeException) {
            } finally {
                recorder!!.release()
                recorder = null
            }
        }
    }

    fun updateDbLabel() {
        // Each call advances the moving average once more. dbText is refreshed even while paused,
        // but the label keeps its last value until pauseState is no longer 1.
        dbLevel = (soundDb(0.00911881965) - 40).toFloat()
        val dbFormat = DecimalFormat("0.00")
        dbText = dbFormat.format(dbLevel.toDouble())
        // valueView and dbLabel are looked up from the same view id, so both refer to one
        // TextView.
        valueView!!.setTextColor(Color.WHITE)
        if (pauseState != 1) dbLabel!!.text = "$dbText dB"
    }

    private fun onRecordPermissionOk(dialog: DialogInterface, which: Int) {
        // Request code 1 asks the system for microphone access after the user confirms the
        // explanation dialog.
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(Manifest.permission.RECORD_AUDIO),
            1
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val sound_view: View = inflater.inflate(R.layout.fragment_sound, container, false)

        valueView = sound_view.findViewById(R.id.x_values)


        // Only the digital item does anything: it replaces this fragment in fragment_frame. The
        // listener returns selectedFragment != null, and selectedFragment is always null, so the
        // result is false.
        val mOnNavigationItemSelectedListener =
            BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
                val selectedFragment: Fragment? = null
                when (item.itemId) {
                    R.id.digital -> {
                        val digitalFragment = DigitalSoundFragment()
                        val transaction = requireFragmentManager().beginTransaction()
                        transaction
                            .replace(R.id.fragment_frame, digitalFragment)
                            .commit()
                    }
                }
                selectedFragment != null
            }

        val navigation: BottomNavigationView = sound_view.findViewById(R.id.bottom_navigation)
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        analytics = FirebaseAnalytics.getInstance(requireActivity())
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "SoundMeterFragment")
        analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
        maxRangeView = sound_view.findViewById(R.id.max_range_textView)
        totalGForceView = sound_view.findViewById(R.id.total_g_force)
        sensorManager = activity!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        dbLabel = sound_view.findViewById(R.id.x_values)
        // Selects wall-clock time stamps instead of seconds since start for log rows; onResume and
        // loadPreferences read it again.
        localEnabled = PreferenceManager.getDefaultSharedPreferences(
            activity!!
                .applicationContext
        )
            .getBoolean("checkboxPrefLocal", false)
        renderer.setExternalZoomEnabled(true)
        val pause_button: ImageButton = sound_view
            .findViewById(R.id.bt_pause)
        val restart_button: ImageButton = sound_view
            .findViewById(R.id.restart_button)
        viewStartMillis = SystemClock.uptimeMillis()
        // A single plain thread paces UI refreshes. The loop tests runnerThread itself, so setting
        // it to null in onDestroyView ends the loop after at most one more post. An interrupt only
        // shortens one sleep.
        if (runnerThread == null) { // Called by screen to update on real time
            runnerThread = object : Thread() {
                override fun run() {
                    while (runnerThread != null) {
                        try {
                            sleep(100)
                        } catch (ex: InterruptedException) {
                        }
                        handler.post(uiUpdater)
                    }
                }
            }
            runnerThread!!.start()
            Log.d("Noise", "start runner()")
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(
            requireActivity()
                .applicationContext
        )

        val fab: FloatingActionButton = sound_view.findViewById(R.id.fab)
        // A stored orientation of 1 locks landscape; any other value, including the default 0,
        // locks portrait.
        orientation = prefs.getInt("orientation", orientation)
        if (orientation == 1) {
            requireActivity()
                .requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requireActivity()
                .requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Re-layout when the size is known
        fab.post { fab.requestLayout() }
        // recordState counts presses. 1 opens a new log and starts recording. 2 writes the rest,
        // closes the file and offers it for sharing, then resets to 0. The log and its start time
        // are set before recordState reaches 1, since the sampling thread writes rows from then on.
        fab.setOnClickListener { view ->
            loadPreferences()
            // The log always starts under one fixed name in internal storage. FileWriter truncates
            // it, so a new recording replaces any earlier unrenamed log.
            val rootDir = context?.filesDir
            val logFile = File(rootDir, "accelerometer_log.csv")
            if (recordState == 0) {
                val calendar = Calendar.getInstance()
                // The pattern contains a space, and the regex removes it, so the default name has
                // the form yyyy-MM-ddHH.mm.ss.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH.mm.ss")
                val formattedDate = simpleDateFormat.format(calendar.time)
                fileName = formattedDate
                fileName = Regex("\\s+").replace(formattedDate, "")
                Snackbar
                    .make(
                        requireView(),
                        getString(R.string.data_recording_started),
                        Snackbar.LENGTH_SHORT
                    )
                    .show()
                recordStartMillis = System.currentTimeMillis().toDouble()
                try {
                    val fileWriter = FileWriter(logFile)
                    writer = BufferedWriter(fileWriter)
                    // trimIndent drops the blank first and last lines and the indentation, so the
                    // header written is "time,gain" followed by a newline when the separator is a
                    // comma.
                    writer!!.write(("\n    time" + separator + "gain\n\n    ").trimIndent())
                } catch (e: IOException) {
                    Log.e("One", "Could not write file " + e.message)
                    writer = null
                    // Returning before recordState += 1 leaves recordState at 0 and the icon
                    // unchanged, so the next press tries to open the file again.
                    return@setOnClickListener
                }
                fab.setImageResource(R.drawable.ic_action_av_stop)
            }
            recordState += 1
            if (recordState == 2) { // Share/send button pressed (FAB) //
                Snackbar
                    .make(requireView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT)
                    .show()
                val sharedText: String
                // The lock keeps the sampling thread from adding rows between the snapshot, the
                // final write and the clear. sharedText holds only rows not yet written, as the
                // list's bracketed toString form.
                synchronized(rowLock) {
                sharedText = "$rowBuffer"
                try {
                    val sb = StringBuilder()
                    for (s in rowBuffer) {
                        sb.append(s)
                    }
                    writer!!.append(sb.toString())
                    writer!!.flush()
                    writer!!.close()
                    rowBuffer.clear()
                    recordState = 0
                } catch (e: IOException) {
                    Log.e(
                        "One",
                        "Could not write file " + e.message
                    )
                }
                }
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(
                    getString(R.string.file_name)
                )
                val input = EditText(activity!!.applicationContext)
                input.inputType = InputType.TYPE_CLASS_TEXT
                // The field is still empty here, so the text it shows is just the time-stamped
                // fileName.
                val fName = input.getText().toString() + fileName
                input.setText("")
                input.append(fName)
                builder.setView(input)
                builder.setPositiveButton("OK") { dialog: DialogInterface?, which: Int ->
                    fileName = input.getText().toString() + ".csv"
                    val editor = prefs.edit()
                    editor.putString("fileName", fileName)
                    editor.apply()
                    val recordFileNamed = File(context?.filesDir, fileName)
                    // The log is moved within filesDir to the chosen name. A failed rename only
                    // prints a message, and nothing is shared.
                    val success = logFile.renameTo(recordFileNamed)
                    if (!success) {
                        println("File was not successfully renamed")
                        return@setPositiveButton
                    }
                    // The authority must match a FileProvider declared by the app; the intent
                    // grants the receiving app read access to this content URI.
                    val uri = FileProvider.getUriForFile(
                        requireContext(),
                        "com.pririvo.physicstoolboxsuite.provider", recordFileNamed
                    )
                    val fileIntent = Intent(Intent.ACTION_SEND)
                    fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    fileIntent.type = "text/plain"
                    fileIntent.putExtra(Intent.EXTRA_SUBJECT, "$fileName")
                    fileIntent.putExtra(Intent.EXTRA_TEXT, sharedText)
                    fileIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(
                        Intent.createChooser(
                            fileIntent, getString(R.string.share_file_using)
                        )
                    )
                }
                builder.show()
                fab.setImageResource(R.drawable.ic_action_add)
                // recordState and rowBuffer are reset again here, whether or not the write above
                // succeeded, so the next press always starts a new recording.
                recordState = 0
                synchronized(rowLock) { rowBuffer.clear() }
                // A pause still open when recording stops is closed: its whole seconds are added
                // to totalPausedSeconds and the pause icon comes back.
                if (pauseState == 1) {
                    totalPausedSeconds += (SystemClock.uptimeMillis() - pauseStartMillis) / 1000
                    pause_button.setImageResource(R.drawable.pause)
                }
                pauseState = 0
            }
        }
        pause_button.setOnClickListener { v ->
            pauseState += 1
            if (pauseState == 1) {
                pause_button.setImageResource(R.drawable.play)
                pauseStartMillis = SystemClock.uptimeMillis()
                if (recordState == 1) {
                    Snackbar.make(
                        requireView(),
                        R.string.recording_paused,
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
            if (pauseState == 2) {
                pause_button.setImageResource(R.drawable.pause)
                pauseState = 0
                pauseEndMillis = SystemClock.uptimeMillis()
                // The pause length is divided by 1000 and added to totalPausedSeconds, so
                // totalPausedSeconds holds whole seconds, matching timeSeconds on the X axis.
                // Example: a 3500 ms pause from 0 gives 3; a later 2000 ms pause gives 2000 / 1000
                // = 2, total 5.
                val pausedTime = pauseEndMillis - pauseStartMillis
                elapsedSeconds = pausedTime
                elapsedSeconds /= 1000
                pauseStartMillis = 0
                pauseEndMillis = 0
                totalPausedSeconds += elapsedSeconds
                if (recordState == 1) {
                    Snackbar.make(
                        requireView(), R.string.recording_resumed, Snackbar.LENGTH_LONG
                    ).show()
                }
            }
        }
        restart_button.setOnClickListener { v -> //          Should restart X-Axis and chart
            restartSoundMeter()
        }
        // Text size and margins grow with screen density. The margins are passed in achartengine's
        // top, left, bottom, right order.
        when (this.resources.displayMetrics.densityDpi) {
            DisplayMetrics.DENSITY_LOW -> {
                renderer.setMargins(intArrayOf(20, 30, 15, 0))
                renderer.axisTitleTextSize = 14f
                renderer.chartTitleTextSize = 14f
                renderer.labelsTextSize = 14f
                renderer.legendTextSize = 14f
            }
            DisplayMetrics.DENSITY_MEDIUM -> {
                renderer.setMargins(intArrayOf(20, 30, 15, 0))
                renderer.axisTitleTextSize = 14f
                renderer.chartTitleTextSize = 14f
                renderer.labelsTextSize = 14f
                renderer.legendTextSize = 14f
            }
            DisplayMetrics.DENSITY_HIGH -> {
                renderer.setMargins(intArrayOf(20, 30, 15, 0))
                renderer.axisTitleTextSize = 21f
                renderer.chartTitleTextSize = 21f
                renderer.labelsTextSize = 21f
                renderer.legendTextSize = 21f
            }
            DisplayMetrics.DENSITY_XHIGH -> {
                renderer.setMargins(intArrayOf(20, 30, 25, 0))
                renderer.axisTitleTextSize = 28f
                renderer.chartTitleTextSize = 28f
                renderer.labelsTextSize = 28f
                renderer.legendTextSize = 28f
            }
            DisplayMetrics.DENSITY_XXHIGH -> {
                renderer.setMargins(intArrayOf(20, 45, 50, 0))
                renderer.axisTitleTextSize = 36f
                renderer.chartTitleTextSize = 36f
                renderer.labelsTextSize = 36f
                renderer.legendTextSize = 36f
            }
            DisplayMetrics.DENSITY_XXXHIGH -> {
                renderer.setMargins(intArrayOf(20, 55, 75, 0))
                renderer.axisTitleTextSize = 55f
                renderer.chartTitleTextSize = 55f
                renderer.labelsTextSize = 55f
                renderer.legendTextSize = 55f
            }
            else -> {
                renderer.setMargins(intArrayOf(20, 35, 25, 0))
                renderer.axisTitleTextSize = 28f
                renderer.chartTitleTextSize = 28f
                renderer.labelsTextSize = 28f
                renderer.legendTextSize = 28f
                // Only densities without their own case reach this branch.
                gForceSeries = XYSeries("G-Force")
            }
        }
        // Densities strictly between XXHIGH (480) and XXXHIGH (640), such as 560 dpi, first get
        // the else values of 28 and are then raised to 55 with wider margins.
        if (this.resources.displayMetrics.densityDpi > DisplayMetrics.DENSITY_XXHIGH
            && this.resources
                .displayMetrics.densityDpi < DisplayMetrics.DENSITY_XXXHIGH
        ) {
            renderer.setMargins(intArrayOf(20, 65, 105, 0))
            renderer.axisTitleTextSize = 55f
            renderer.chartTitleTextSize = 55f
            renderer.labelsTextSize = 55f
            renderer.legendTextSize = 55f
        }
        // All renderer settings are made before onResume builds chartView from this renderer and
        // dataset.
        renderer.setFitLegend(true)
        renderer.chartTitle = getString(R.string.sound_intensity_time)
        renderer.setApplyBackgroundColor(true)
        renderer.setBackgroundColor(Color.rgb(33, 33, 33))
        renderer.xTitle = getString(R.string.time)
        renderer.yTitle = getString(R.string.sound_intensity)
        renderer.setShowGrid(true)
        renderer.setClickEnabled(true)
        renderer.setMarginsColor(Color.rgb(33, 33, 33))
        renderer.axesColor = Color.WHITE
        renderer.setPanEnabled(true, true)
        renderer.setZoomEnabled(true, true)
        renderer.setYLabelsAlign(Paint.Align.LEFT) //Ensures y axis values don't cut off
        renderer.labelsColor = Color.WHITE //Sets color of x and y axes values
        val seriesTitle = getString(R.string.title_activity_accelerometer) +
                (dataset.seriesCount + 1)
        accelSeries = XYSeries(seriesTitle)
        accelRenderer = XYSeriesRenderer()
        lineRenderer.color = Color.WHITE
        renderer.addSeriesRenderer(lineRenderer)
        // chartSeries is the only series added to dataset, so dataset.getSeriesAt(0) in
        // SoundSamplingTask is chartSeries, and lineRenderer, the only series renderer, draws it.
        chartSeries = XYSeries(" ")
        dataset.addSeries(chartSeries)
        return sound_view
    }

    override fun onDestroy() {
        // The microphone is stopped. An open log file is closed so its handle is released, and
        // recordState returns to idle.
        stopRecorder()
        if (recordState == 1) {
            try {
                writer?.close()
            } catch (e: IOException) {
                Log.e("One", "Could not write file " + e.message)
            }
            recordState = 0
        }
        super.onDestroy()
    }

    override fun onPause() {
        // samplingTask is created in onResume, which always runs before onPause, so it is not null
        // here. Cancelling interrupts its sleep, and the task returns after its next full tick.
        samplingTask!!.cancel(true)
        stopRecorder()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // From Android 6.0 onward the explanation dialog is shown while microphone permission is
        // missing. The recorder starts only if the permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkRecordPermission()
        }
        if (requireContext()
                .checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // Creates the PhysicsToolboxSuite folder in external storage when it is missing; mkdir
            // makes only that last level.
            val pathDownload = File(
                Environment.getExternalStorageDirectory().toString() +
                        "/PhysicsToolboxSuite/"
            )
            if (!pathDownload.exists()) pathDownload.mkdir()
            try {
                startRecorder()
            } catch (ex: IllegalStateException) {
                // A recorder that cannot start is handled by replacing this fragment with a fresh
                // instance.
                restartSoundMeter()
            }
        }
        // AsyncTask.execute runs tasks one after another on a single background thread, so the new
        // task begins only after the cancelled one leaves its loop.
        if (samplingTask != null) {
            if (samplingTask!!.status != AsyncTask.Status.FINISHED) {
                samplingTask!!.cancel(true)
            }
        }
        samplingTask = SoundSamplingTask()
        samplingTask!!.execute(requireActivity().applicationContext)
        val prefs = PreferenceManager.getDefaultSharedPreferences(
            requireActivity().applicationContext
        )
        val smallLine = prefs.getBoolean("linesmall", false)
        val mediumLine = prefs.getBoolean("linemedium", false)
        val bigLine = prefs.getBoolean("linelarge", false)
        val screenOn = prefs.getBoolean("screen_on", false)
        if (screenOn) requireActivity().window
            .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else requireActivity()
            .window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The width starts at 2. Later checks override earlier ones, so when several size
        // preferences are on, the largest wins; for example, small and large together give 7.
        lineRenderer.lineWidth = 2f
        if (smallLine) {
            lineRenderer.lineWidth = 3f
        }
        if (mediumLine) {
            lineRenderer.lineWidth = 4f
        }
        if (bigLine) {
            lineRenderer.lineWidth = 7f
        }
        localEnabled = prefs.getBoolean("checkboxPrefLocal", false)
        // The chart view is built only once per fragment, so returning from onPause reuses the
        // same view, dataset and renderer.
        if (chartView == null) {
            val layout: LinearLayout = requireView().findViewById(R.id.chart)
            chartView = ChartFactory.getLineChartView(activity, dataset, renderer)
            renderer.setClickEnabled(true)
            // A long press is consumed only when a chart point lies under the touch.
            chartView?.setOnLongClickListener { v -> chartView!!.currentSeriesAndPoint != null }
            chartView?.addZoomListener(SoundMeterZoomListener(), true, true)
            // Panning needs no extra handling
            chartView?.addPanListener { }
            layout.addView(
                chartView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference ends runnerThread's loop, which tests this field on each pass.
        runnerThread = null
    }

    /**
     * The background loop behind the chart and the CSV log. Every 100 ms it plots a point, buffers
     * a row while recording, and moves the X window; it then publishes progress so the UI thread
     * repaints.
     */
    protected inner class SoundSamplingTask : AsyncTask<Context?, Int?, String?>() { // Calls Background thread
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Context?): String {
            try {
                // The first point is taken after 900 ms.
                Thread.sleep(900)
            } catch (ex: InterruptedException) {
                ex.printStackTrace()
            }
            var i = 0
            while (true) {
                try {
                    Thread.sleep(100)
                    val axisMaxX = renderer.xAxisMax
                    val axisMinX = renderer.xAxisMin
                    timeSeconds += 0.1
                    if (pauseState != 1) {
                        chartSeries!!.add(
                            timeSeconds - totalPausedSeconds,
                            soundDb(0.00911881965) - 40
                        )
                        synchronized(rowLock) {
                        if (recordState == 1 && pauseState == 0 && lastDb >= 0.0) { // Record
                            if (!localEnabled) {
                                // Relative time in seconds with three decimals; 1300 ms after the
                                // start gives "1.300". With a comma separator, the row reads
                                // "1.300," followed by dbText and a newline.
                                pendingSeconds = (System.currentTimeMillis() - recordStartMillis) / 1000
                                formattedValue = decimalFormat.format(pendingSeconds)
                                rowBuffer.add(formattedValue + separator) //add time to text file
                                rowBuffer.add("\n    $dbText\n\n    ".trimIndent()) //add dB value to text file
                                rowCount += 1
                            }
                            if (localEnabled) {
                                val today = Date()
                                // Local time with milliseconds replaces relative seconds when the
                                // local preference is on.
                                val timeFormat = SimpleDateFormat("HH:mm:ss:SSS")
                                val date = timeFormat.format(today) //value for local time
                                rowBuffer.add(date + separator)
                                rowBuffer.add("\n    $dbText\n\n    ".trimIndent()) //add dB value to text file
                                rowCount += 1
                            }
                        }
                        // Every 50 rows the buffer is appended to writer and cleared.
                        // BufferedWriter may still hold the text until the stop press flushes and
                        // closes it.
                        if (rowCount == 50) {
                            val sb = StringBuilder()
                            for (s in rowBuffer) {
                                sb.append(s)
                            }
                            try {
                                writer!!.append(sb.toString())
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            rowCount = 0
                            rowBuffer.clear()
                        }
                        }
                    }
                    // Checked only after a full sleep, so a cancel that interrupts a sleep takes
                    // effect one tick later. Any exception is printed and the loop continues.
                    if (isCancelled) {
                        return "COMPLETE!"
                    }
                    // Runs once either X bound holds a value other than ±Double.MAX_VALUE. While
                    // running, the window keeps its width and slides to the newest point: bounds
                    // 0–21 with newest X 30 become 9–30, and X panning is off. While paused,
                    // panning on both axes is allowed.
                    if (axisMaxX != Double.MAX_VALUE && axisMaxX != -Double.MAX_VALUE || axisMinX != Double.MAX_VALUE && axisMinX != -Double.MAX_VALUE) {
                        renderer.yAxisMax

                        val maxX = dataset.getSeriesAt(0).maxX
                        val windowStart = maxX - Math.abs(axisMaxX - axisMinX)
                        if (pauseState == 1) {
                            renderer.setPanEnabled(true, true)
                        } else {
                            renderer.setPanEnabled(false, true)
                            renderer.xAxisMax = maxX
                            renderer.xAxisMin = windowStart
                        }
                    }
                    publishProgress(i) // Calls onProgressUpdate()
                    i++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)

            // this method will be running on UI thread
            val distanceX = chartSeries!!.maxX
            // Runs on the UI thread. While the newest X is below 24, the window is set to [newest
            // − 21, newest]; for example, newest 10 gives −11 to 10. After that, the sliding in
            // doInBackground keeps the width.
            val newestX = dataset.getSeriesAt(0).maxX
            val windowStart = newestX - 21
            if (windowStart < 3) {
                renderer.xAxisMin = windowStart
                renderer.xAxisMax = newestX
            }
            // While paused, points are not added and the chart is not repainted, so the user can
            // pan a still image.
            if (chartView != null && pauseState != 1) {
                chartView!!.repaint()
            }
        }
    }

    private fun restartSoundMeter() {
        // Stops sampling, swaps in a new SoundMeterFragment and releases the microphone. The
        // moving average lives in the companion object, so it carries over to the new instance.
        samplingTask?.cancel(true)
        val sound_meter = SoundMeterFragment()
        requireFragmentManager().beginTransaction()
            .replace(R.id.fragment_frame, sound_meter)
            .commit()
        stopRecorder()
    }

    private fun loadPreferences(): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // The separator follows the default locale: a decimal comma gives ";" and a decimal point
        // gives ",". Any other decimal mark leaves the earlier separator unchanged.
        decimalSeparator = DecimalFormatSymbols().decimalSeparator
        if (decimalSeparator == ',') {
            separator = ";" //Use ";" as separator when the decimal separator is ","
        }
        if (decimalSeparator == '.') {
            separator = "," //Use "," as separator when the decimal separator is "."
        }
        useComma = prefs.getBoolean("comma", true)
        localEnabled = prefs.getBoolean("checkboxPrefLocal", false)
        // The returned text is constant, and the caller in onCreateView ignores it.
        return "Nothing"
    }

    fun checkRecordPermission() {
        // Only explains the need for the permission. The system request is made when OK is
        // pressed, through onRecordPermissionOk.
        if (requireContext()
                .checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            val alertBuilder = androidx.appcompat.app.AlertDialog.Builder(
                requireActivity(),
                R.style.AppCompatAlertDialogStyle
            )
            alertBuilder.setTitle(getString(R.string.permission_required))
            alertBuilder.setMessage(R.string.permission_explanation_recorder)
            alertBuilder.setPositiveButton("OK") { dialog: DialogInterface, which: Int ->
                onRecordPermissionOk(
                    dialog, which
                )
            }
            alertBuilder.show()
        }
    }

    /**
     * Decibels relative to referenceAmplitude. An average 10 times the reference gives 20 dB, and
     * the callers' −40 makes it −20. An average of 0 gives negative infinity.
     */
    fun soundDb(referenceAmplitude: Double): Double { //Sound Level in dB
        return 20 * Math.log10(amplitudeEMA / referenceAmplitude)
    }

    private var useComma = false

    private var numberPattern = "(\\d+),(\\d+)"
    private var timeStampFormat = SimpleDateFormat("HH:mm:ss.SSS")

    companion object {
        // One value shared by every instance of the fragment. It is updated without locking from
        // both the UI thread and the sampling thread.
        private var amplitudeEma = 0.0
    }
}
