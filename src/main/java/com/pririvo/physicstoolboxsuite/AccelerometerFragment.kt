/*
 * Shows live accelerometer readings in g as text and as a scrolling four-line chart, and can
 * record them to a CSV file that is then renamed and shared. Sensor callbacks convert readings to
 * g and store the latest values in fields. updateDisplay applies calibration offsets, formats the
 * text, and while recording buffers CSV rows that are flushed to a file writer in batches. A
 * background ChartUpdateTask ticks every 100 ms and appends the latest values to the chart on the
 * UI thread. Record and pause are counters toggled by buttons, and their values gate both the CSV
 * rows and the chart task.
 */
package com.pririvo.physicstoolboxsuite

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.text.InputType
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

import helpers.ChartHelper

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlin.math.abs
import kotlin.math.sqrt

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer
import org.achartengine.tools.ZoomEvent
import org.achartengine.tools.ZoomListener

/**
 * Fragment that is also its own sensor listener, so onResume and onPause register and unregister
 * this instance with the SensorManager.
 */
class AccelerometerFragment : Fragment(), SensorEventListener {

    private val dataset: XYMultipleSeriesDataset = XYMultipleSeriesDataset()
    private var xAccel = 0f
    private var yAccel = 0f
    private var zAccel = 0f
    /**
     * Pause toggle: 0 means running and 1 means paused. The pause button briefly raises it to 2
     * and then resets it to 0. ChartUpdateTask stops its loop once this becomes 1.
     */
    var pauseState = 0
        private set
    /**
     * Recording toggle, counted up by the record button: 1 opens the log file and starts buffering
     * rows, and 2 flushes, closes and resets it to 0.
     */
    private var recordState = 0
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var showMagnitude = false
    private var showX = false
    private var showY = false
    private var showZ = false
    private var localTimestamps = false
    private var normalMode = false
    private var fastestMode = false
    private var fftMode = false
    private var initialized = true
    private var valueFormat = DecimalFormat("0.000")
    private var twoDecimalFormat = DecimalFormat("0.00")
    private var fourDecimalFormat = DecimalFormat("0.0000")
    private var sixDecimalFormat = DecimalFormat("0.000000")
    /**
     * Magnitude of the raw g vector from the latest sensor event, taken before offsets are
     * applied.
     */
    var acceleration = 0.0
        private set
    private var sampleValue = 0.0
    private var sampleThread: Thread? = null
    /**
     * Chart x coordinate, advanced by 0.10 on each 100 ms tick of ChartUpdateTask rather than
     * taken from sensor timestamps, so x is roughly seconds since the task first ran.
     */
    var chartTime = 0.0
    private var startMillis:Long = 0
    private var totalPausedMillis:Long = 0
    private var pauseStartMillis:Long = 0
    private var pausedMillis:Long = 0
    private var frameCount:Int = 0
    private var timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss.SSS")
    private var fileName: String? = ""
    private var recordStartNanos = 0.0
    private var logWriter: BufferedWriter? = null
    private var elapsedSeconds = 0.0
    /**
     * Column separator for the CSV. loadPreferences switches it to ";" when the locale's decimal
     * separator is a comma, so formatted numbers such as 0,981 do not split into two columns.
     */
    private var csvSeparator: String = ","
    private var externalDir: File = Environment.getExternalStorageDirectory()
    /**
     * Pending CSV text, with five entries per row: the time, x, y, z (each with a separator) and
     * the magnitude with a line break. It is written to logWriter every 100 rows and on stop or
     * destroy.
     */
    private var csvBuffer = ArrayList<String>()
    private var timeText: String? = null
    private var magnitudeText: String? = null
    private var xText: String? = null
    private var yText: String? = null
    private var zText: String? = null
    private var xFormatted: String? = null
    private var yFormatted: String? = null
    private var zFormatted: String? = null
    private var magnitudeFormat: DecimalFormat = DecimalFormat("0.000")
    private var modeCode:String? = "2"
    private var inputMethodManager: InputMethodManager? = null

    private var magnitudeRenderer = XYSeriesRenderer()
    private var seriesRendererX = XYSeriesRenderer()
    private var seriesRendererY = XYSeriesRenderer()
    private var seriesRendererZ = XYSeriesRenderer()
    private var seriesX: XYSeries? = null
    private var seriesY: XYSeries? = null
    private var seriesZ: XYSeries? = null
    private var seriesG: XYSeries? = null
    private val chartRenderer = XYMultipleSeriesRenderer()
    private var chartView: GraphicalView? = null
    private var xValueView: TextView? = null
    private var yValueView: TextView? = null
    private var zValueView: TextView? = null
    private var gValueView: TextView? = null
    private var maxRangeView: TextView? = null
    private var analytics: FirebaseAnalytics? = null
    private var enabledA:Boolean = true
    private var enabledB:Boolean = true
    private var enabledC:Boolean = true
    private var enabledD:Boolean = true
    private var batchFlag = false
    private var chartTask: ChartUpdateTask? = null
    /**
     * Calibration offsets in g, loaded from preferences in onResume and subtracted from each axis
     * in updateDisplay.
     */
    private var offsetX = 0.0f
    private var offsetY = 0.0f
    private var offsetZ = 0.0f
    /**
     * Rows added to csvBuffer since the last flush. updateDisplay writes the buffer when this
     * reaches exactly 100.
     */
    private var pendingRowCount = 0
    private var launchCount: Int = 0

    /**
     * Set from the default locale's DecimalFormatSymbols in onCreateView. loadPreferences uses it
     * to choose csvSeparator.
     */
    private var decimalSeparator: Char = 0.toChar()

    private var decimalPattern = "(\\d+),(\\d+)"


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(R.layout.fragment_accelerometer, container, false)
        val currentActivity: Activity? = activity
        analytics = FirebaseAnalytics.getInstance(requireActivity())
        val navigation = rootView.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Bottom navigation swaps this fragment for another in the activity's fragment frame and
        // adds the swap to the back stack. Returning false tells BottomNavigationView not to mark
        // the item as selected.
        navigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.vector -> {
                    val vectorFragment = VectorGaugeFragment()
                    val fragmentManager = requireActivity().supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.replace(R.id.fragment_frame, vectorFragment)
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()
                }
                R.id.multichart -> {
                    val accelerometerFragment2 = AccelerometerFragment2()
                    val fragmentManager = requireActivity().supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.replace(R.id.fragment_frame, accelerometerFragment2)
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()
                }
            }
            false
        }
        val screenViewParams = Bundle()
        screenViewParams.putString(FirebaseAnalytics.Param.SCREEN_NAME,"AccelerometerFragment")
        analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,screenViewParams)
        // Start time and frame counter reset on each view creation.
        startMillis = System.currentTimeMillis()
        frameCount = 0
        val symbols = DecimalFormatSymbols()
        decimalSeparator = symbols.decimalSeparator
        xValueView = rootView.findViewById(R.id.x_values)
        yValueView = rootView.findViewById(R.id.y_values)
        zValueView = rootView.findViewById(R.id.z_values)
        maxRangeView = rootView.findViewById(R.id.max_range_textView)
        gValueView = rootView.findViewById<TextView>(R.id.valueg)
        if (gValueView != null) {
            gValueView?.setTextColor(Color.WHITE)
        }
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        //pro dialog
        if (!dialogShown) {
            launchCount = preferences.getInt("launchCount", 0)
            // The counter only grows while below 90, and only if the commit succeeds. The
            // promotional dialog appears on the 5th, 9th, 15th, 22nd, 35th, 45th, 55th and 65th
            // counted launch.
            if (launchCount < 90 && preferences.edit().putInt("launchCount", ++launchCount).commit()) {
                dialogShown = true
                if (launchCount == 5 || launchCount == 9 || launchCount == 15 || launchCount == 22 || launchCount == 35 || launchCount == 45 || launchCount == 55 || launchCount == 65) {
                    val alertDialog = AlertDialog.Builder(activity)
                    alertDialog.setPositiveButton(R.string.learn_more) { _: DialogInterface, _: Int ->
                            val proUri = Uri.parse("market://details?id=net.dallatix.physicstoolboxsuitepro")
                            val proIntent = Intent(Intent.ACTION_VIEW, proUri)
                            startActivity(proIntent)
                        }
                        .setNegativeButton(R.string.no_thanks
                        ) { _: DialogInterface, _: Int ->
                            // Cancel
                        }
                    val dialog = alertDialog.create()
                    val layoutInflater = requireActivity().layoutInflater
                    dialog.setView(layoutInflater.inflate(R.layout.fragment_get_pro, null))
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    // Sizing happens in the show listener because the ImageView's width is known
                    // only once the dialog is laid out.
                    dialog.setOnShowListener { _ ->
                            val image = dialog.findViewById(R.id.goProDialogImage) as ImageView
                            val originalImage = BitmapFactory.decodeResource(currentActivity!!.resources, R.drawable.popup600)
                            val originalWidth = originalImage.width
                            val originalHeight = originalImage.height
                            val newWidth = image.width
                            //scaling png image
                            val newHeight = Math.round(newWidth.toFloat() * originalHeight / originalWidth)
                            val imageParams = LinearLayout.LayoutParams(Math.round(newWidth.toFloat()), newHeight) //value is in pixels
                            image.layoutParams = imageParams
                            val cancelActionButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                            cancelActionButton.setTextColor(Color.WHITE)
                            val okActionButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            okActionButton.setTextColor(Color.WHITE)
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18f)
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18f)
                    }
                    dialog.window!!.setBackgroundDrawableResource(R.color.my_primary)
                    dialog.show()
                }
            }
        }
        //end of pro dialog
        val pm = requireActivity().packageManager
        // Only warns. The code continues, and the later getDefaultSensor call may yield null,
        // which the max-range try block catches.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            val builder = AppCompatAlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
            builder.setTitle(getString(R.string.acceelerometer_not_detected))
            builder.setMessage(getString(R.string.device_no_accelerometer))
            builder.setPositiveButton("OK", null)
            builder.show()
        }
        showMagnitude = preferences.getBoolean("axisAG", true)
        showX = preferences.getBoolean("axisAX", true)
        showY = preferences.getBoolean("axisAY", true)
        showZ = preferences.getBoolean("axisAZ", true)
        // On the first ever run, the intro activity is launched instead and this activity is
        // finished. The flag is stored first so this happens once.
        if (preferences.getBoolean("FIRSTRUN", true)) {
            val prefEditor = preferences.edit()
            prefEditor.putBoolean("FIRSTRUN", false)
            prefEditor.apply()
            val i = Intent(activity, Intro::class.java)
            startActivity(i)
            requireActivity().finish()
        }
        decimalSeparator = symbols.decimalSeparator
        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        var maxRangeValue = 0.0f
        try {
            // Sensor maximum range in m/s² divided by 9.8 gives g, e.g. 78.4 becomes 8.00 when
            // shown with two decimals. A missing sensor leaves 0.
            maxRangeValue = (accelerometer!!.maximumRange / 9.8).toFloat()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        val maxRange = twoDecimalFormat.format(maxRangeValue.toDouble())
        maxRangeView?.setTextColor(Color.WHITE)
        maxRangeView?.text = getString(R.string.maximum_range) + maxRange
        chartRenderer.setExternalZoomEnabled(true)
        val pauseButton = rootView.findViewById<ImageButton>(R.id.bt_pause)
        val restartButton = rootView.findViewById<ImageButton>(R.id.restart_button)
        startMillis = System.currentTimeMillis()
        val fab = rootView.findViewById<FloatingActionButton>(R.id.fab)
        val appContext = (activity as MainKotlinActivity).applicationContext
        val appPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
        // Each press advances recordState. State 1 starts a new recording and state 2 ends it, so
        // presses alternate between start and stop.
        fab.setOnClickListener { view: View? ->
                val params = Bundle()
                analytics?.logEvent("g_force_record_button_pressed",params)
                recordState = recordState + 1
                // Refreshed here so csvSeparator and the timestamp mode match current settings
                // before the header and first row are written.
                loadPreferences()
                val filesDir = context?.filesDir
                // Recording always goes to this fixed file in app-private storage. It is renamed
                // only when the user confirms a name.
                val logFile = File(filesDir, "accelerometer_log.csv")
                if (recordState == 1) {
                    val cal = Calendar.getInstance()
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH.mm.ss")
                    // The default file name is the start time with all whitespace removed, so the
                    // space between date and time disappears. The user can edit it later.
                    fileName = sdf.format(cal.time)
                    fileName = fileName!!.replace("\\s+".toRegex(), "")
                    Snackbar.make(requireView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show()
                    recordStartNanos = System.nanoTime().toDouble()
                    try {
                        logWriter = BufferedWriter(FileWriter(logFile))
                        // trimIndent drops the surrounding blank lines, so this writes the header
                        // row followed by a single line break.
                        logWriter!!.write("""
    time${csvSeparator}gFx${csvSeparator}gFy${csvSeparator}gFz${csvSeparator}TgF

    """.trimIndent())
                    } catch (e: IOException) {
                        // If the file cannot be opened, recording is cancelled and the state is
                        // reset so the next press starts again. The fab icon stays unchanged.
                        Log.e("One", "Could not write file " + e.message)
                        logWriter = null
                        recordState = 0
                        return@setOnClickListener
                    }
                    //change fab button icon
                    fab.setImageResource(R.drawable.ic_action_av_stop)
                }
                // Stopping writes the rows still held in csvBuffer, since earlier rows were
                // flushed in batches of 100, and then closes the writer.
                if (recordState == 2) {
                    Snackbar.make(requireView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show()
                    val sharedText = csvBuffer.toString()
                    try {
                        val buffer = StringBuilder()
                        for (entry in csvBuffer) {
                            buffer.append(entry)
                        }
                        logWriter!!.append(buffer.toString())
                        logWriter!!.flush()
                        logWriter!!.close()
                        csvBuffer.clear()
                        recordState = 0
                    } catch (e: IOException) {
                        Log.e("One", "Could not write file " + e.message)
                    }
                    val recordBuilder = AlertDialog.Builder(activity)
                    recordBuilder.setTitle(getString(R.string.file_name))
                    val inputContext = (activity as MainKotlinActivity).applicationContext
                    val input = EditText(inputContext)
                    input.inputType = InputType.TYPE_CLASS_TEXT
                    var initialName = input.text.toString()
                    initialName += fileName
                    input.setText("")
                    input.append(initialName)
                    recordBuilder.setView(input)
                    //save and share button response
                    recordBuilder.setPositiveButton("OK"
                    ) { dialog: DialogInterface?, which: Int ->
                            fileName = input.text.toString() + ".csv"
                            val editor = appPreferences.edit()
                            editor.putString("fileName", fileName)
                            editor.apply()
                            //saving, opening and sharing file action
                            val newFile = File(context?.filesDir, fileName)
                            // If renaming the log file fails, nothing is shared and the keyboard
                            // is not hidden.
                            if (!logFile.renameTo(newFile)) return@setPositiveButton
                            //file sharing
                            val fileUri = FileProvider.getUriForFile(requireContext(), "com.pririvo.physicstoolboxsuite.provider", newFile)
                            val sendIntent = Intent(Intent.ACTION_SEND)
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            sendIntent.type = "text/plain"
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, fileName.toString())
                            sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText)
                            sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_file_using)))
                            //hide keyboard code
                            val inputManager = (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
                            inputManager.hideSoftInputFromWindow(input.windowToken, 0)
                    }
                    recordBuilder.show()
                    input.requestFocus()
                    inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Forces the keyboard open so the file-name field can be edited at once.
                    inputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                    //change fab button icon
                    fab.setImageResource(R.drawable.ic_action_add)
                    //stop recording data reset cycle clear buffer
                    recordState = 0
                    csvBuffer.clear()
                    // If recording stopped while paused, pause is cleared and a new chart task is
                    // started, because the old task's loop ended when pauseState became 1.
                    val wasPaused = pauseState == 1
                    pauseState = 0
                    if (wasPaused) {
                        pauseButton.setImageResource(R.drawable.pause)
                        if (chartTask != null && chartTask!!.status != AsyncTask.Status.FINISHED) {
                            chartTask!!.cancel(true)
                        }
                        chartTask = ChartUpdateTask()
                        chartTask!!.execute(requireActivity().applicationContext)
                    }
                }
            }
        // First press pauses. The second press raises the counter to 2, which resumes and resets
        // it to 0.
        pauseButton.setOnClickListener { view: View? ->
            pauseState = pauseState + 1
            if (pauseState == 1) {
                pauseButton.setImageResource(R.drawable.play)
                pauseStartMillis = System.currentTimeMillis()
                if (recordState == 1) {
                    Snackbar.make(requireView(), R.string.recording_paused, Snackbar.LENGTH_LONG).show()
                }
            }
            if (pauseState == 2) {
                pauseButton.setImageResource(R.drawable.pause)
                pauseState = 0
                // Adds this pause's length to the running total, e.g. a pause from 10 000 ms to 13
                // 500 ms adds 3 500.
                totalPausedMillis = System.currentTimeMillis() - pauseStartMillis + totalPausedMillis
                pauseStartMillis = 0
                pausedMillis = 0
                if (recordState == 1) {
                    Snackbar.make(requireView(), R.string.recording_resumed, Snackbar.LENGTH_LONG).show()
                }
                if (chartTask != null) {
                    if (chartTask!!.status != AsyncTask.Status.FINISHED) {
                        chartTask!!.cancel(true)
                    }
                }
                // A new task is needed because pausing ended the previous task's loop. Any
                // unfinished one is cancelled first so two tasks never tick together.
                chartTask = ChartUpdateTask()
                chartTask!!.execute(requireActivity().applicationContext)
            }
        }
        //end of pause button
        restartButton.setOnClickListener {  restartActivity() }
        val titleX = getString(R.string.title_activity_accelerometer) + (dataset.seriesCount + 1)
        XYSeries(titleX)
        seriesRendererX.color = Color.rgb(211, 47, 47)
        seriesRendererY.color = Color.rgb(76, 175, 80)
        seriesRendererZ.color = Color.rgb(79, 195, 247)
        magnitudeRenderer.color = Color.WHITE
        seriesX = XYSeries("x")
        seriesY = XYSeries("y")
        seriesZ = XYSeries("z")
        val metrics = resources.displayMetrics
        // Text sizes and margins scale with screen density. Lower densities use a different
        // series-title string resource than the higher ones.
        when (metrics.densityDpi) {
            DisplayMetrics.DENSITY_LOW -> {
                chartRenderer.setMargins(intArrayOf(20, 30, 15, 0))
                chartRenderer.setAxisTitleTextSize(14f)
                chartRenderer.setChartTitleTextSize(14f)
                chartRenderer.setLabelsTextSize(14f)
                chartRenderer.setLegendTextSize(14f)
                seriesG = XYSeries(getString(R.string.gf))
            }
            DisplayMetrics.DENSITY_MEDIUM -> {
                chartRenderer.setMargins(intArrayOf(20, 30, 15, 0))
                chartRenderer.setAxisTitleTextSize(14f)
                chartRenderer.setChartTitleTextSize(14f)
                chartRenderer.setLabelsTextSize(14f)
                chartRenderer.setLegendTextSize(14f)
                seriesG = XYSeries(getString(R.string.gf))
            }
            DisplayMetrics.DENSITY_HIGH -> {
                chartRenderer.setMargins(intArrayOf(20, 35, 25, 0))
                chartRenderer.setAxisTitleTextSize(21f)
                chartRenderer.setChartTitleTextSize(21f)
                chartRenderer.setLabelsTextSize(21f)
                chartRenderer.setLegendTextSize(21f)
                seriesG = XYSeries(getString(R.string.gf))
            }
            DisplayMetrics.DENSITY_XHIGH -> {
                chartRenderer.setMargins(intArrayOf(20, 30, 25, 0))
                chartRenderer.setAxisTitleTextSize(28f)
                chartRenderer.setChartTitleTextSize(28f)
                chartRenderer.setLabelsTextSize(28f)
                chartRenderer.setLegendTextSize(28f)
                seriesG = XYSeries(getString(R.string.gf))
            }
            DisplayMetrics.DENSITY_XXHIGH -> {
                chartRenderer.setMargins(intArrayOf(20, 45, 50, 0))
                chartRenderer.setAxisTitleTextSize(36f)
                chartRenderer.setChartTitleTextSize(36f)
                chartRenderer.setLabelsTextSize(36f)
                chartRenderer.setLegendTextSize(36f)
                seriesG = XYSeries(getString(R.string.g_force))
            }
            DisplayMetrics.DENSITY_XXXHIGH -> {
                chartRenderer.setMargins(intArrayOf(20, 65, 105, 0))
                chartRenderer.setAxisTitleTextSize(55f)
                chartRenderer.setChartTitleTextSize(55f)
                chartRenderer.setLabelsTextSize(55f)
                chartRenderer.setLegendTextSize(55f)
                seriesG = XYSeries(getString(R.string.g_force))
            }
            else -> {
                chartRenderer.setMargins(intArrayOf(20, 35, 25, 0))
                chartRenderer.setAxisTitleTextSize(28f)
                chartRenderer.setChartTitleTextSize(28f)
                chartRenderer.setLabelsTextSize(28f)
                chartRenderer.setLegendTextSize(28f)
                seriesG = XYSeries(getString(R.string.g_force))
                // Densities without a case of their own between 481 and 639 dpi (e.g. 560) get the
                // same large sizing as DENSITY_XXXHIGH. Other unlisted densities keep the 28f
                // values.
                if (resources.displayMetrics.densityDpi in 481..639) {
                    chartRenderer.setMargins(intArrayOf(20, 65, 105, 0))
                    chartRenderer.setAxisTitleTextSize(55f)
                    chartRenderer.setChartTitleTextSize(55f)
                    chartRenderer.setLabelsTextSize(55f)
                    chartRenderer.setLegendTextSize(55f)
                }
            }
        }
        // Renderers are added in the same order as the series below (x, y, z, magnitude), because
        // the multiple-series renderer pairs them by index.
        chartRenderer.addSeriesRenderer(seriesRendererX)
        chartRenderer.addSeriesRenderer(seriesRendererY)
        chartRenderer.addSeriesRenderer(seriesRendererZ)
        chartRenderer.addSeriesRenderer(magnitudeRenderer)
        chartRenderer.isFitLegend = true
        chartRenderer.chartTitle = getString(R.string.g_force_vs_time)
        chartRenderer.isApplyBackgroundColor = true
        chartRenderer.setBackgroundColor(Color.rgb(33, 33, 33))
        chartRenderer.xTitle = getString(R.string.time)
        chartRenderer.yTitle = getString(R.string.g_force)
        chartRenderer.setShowGrid(true)
        chartRenderer.setMarginsColor(Color.rgb(33, 33, 33))
        chartRenderer.axesColor = Color.WHITE
        chartRenderer.setPanEnabled(true, true)
        chartRenderer.setZoomEnabled(true, true)
        chartRenderer.setYLabelsAlign(Paint.Align.LEFT)
        chartRenderer.labelsColor = Color.WHITE
        dataset.addSeries(seriesX)
        dataset.addSeries(seriesY)
        dataset.addSeries(seriesZ)
        dataset.addSeries(seriesG)
        // Chart helper limits are set before onLaunch is called with the activity.
        ChartHelper.setFirstLimit(7)
        ChartHelper.setSecondLimit(10)
        ChartHelper.onLaunch(activity)
        return rootView
    }

    /**
     * onResume re-reads all display settings, restarts the chart task and re-registers the sensor.
     * The listener is unregistered first so it is never registered twice.
     */
    override fun onResume() {
        super.onResume()
        sensorManager!!.unregisterListener(this)
        loadPreferences()
        if (chartTask != null) {
            if (chartTask!!.status != AsyncTask.Status.FINISHED) {
                chartTask!!.cancel(true)
            }
        }
        chartTask = ChartUpdateTask()
        chartTask!!.execute(requireActivity().applicationContext)
        // Checking settings
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity().applicationContext)
        showMagnitude = preferences.getBoolean("axisAG", true)
        showX = preferences.getBoolean("axisAX", true)
        showY = preferences.getBoolean("axisAY", true)
        showZ = preferences.getBoolean("axisAZ", true)
        // A color of 0 is fully transparent, so a hidden axis still collects points but is not
        // visibly drawn.
        if (!showX) seriesRendererX.color = 0 else seriesRendererX.color = Color.rgb(211, 47, 47)
        if (!showY) seriesRendererY.color = 0 else seriesRendererY.color = Color.rgb(76, 175, 80)
        if (!showZ) seriesRendererZ.color = 0 else seriesRendererZ.color = Color.rgb(79, 195, 247)
        if (!showMagnitude) magnitudeRenderer.color = 0 else magnitudeRenderer.color = Color.WHITE
        val entryLineSmall = preferences.getBoolean("linesmall", false)
        val entryLineMedium = preferences.getBoolean("linemedium", false)
        val entryLineLarge = preferences.getBoolean("linelarge", false)
        val entryKeepScreenOn = preferences.getBoolean("screen_on", false)
        val entryMultigForce = preferences.getBoolean("multi_gforce_pref", false)
        val boolDisplayVectorData = preferences.getBoolean("vector_data_display_gforce", false)
        // When FFT mode is enabled, this fragment replaces itself with the FFT fragment without
        // adding to the back stack.
        if (fftMode) {
            val fftFragment = FftFragment()
            this.fragmentManager
            val manager = requireFragmentManager()
            val transaction = manager.beginTransaction()
            transaction.replace(R.id.fragment_frame, fftFragment)
            transaction.commit()
        }
        //values
        offsetX = preferences.getFloat("offsetx", offsetX)
        offsetY = preferences.getFloat("offsety", offsetY)
        offsetZ = preferences.getFloat("offsetz", offsetZ)
        if (entryKeepScreenOn) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Width defaults to 5. The checks run in order small, medium, large, so if several are set
        // the last true one (large) wins.
        seriesRendererX.setLineWidth(5f)
        seriesRendererY.setLineWidth(5f)
        seriesRendererZ.setLineWidth(5f)
        magnitudeRenderer.setLineWidth(5f)
        if (entryLineSmall) {
            seriesRendererX.setLineWidth(3f)
            seriesRendererY.setLineWidth(3f)
            seriesRendererZ.setLineWidth(3f)
            magnitudeRenderer.setLineWidth(3f)
        }
        if (entryLineMedium) {
            seriesRendererX.setLineWidth(5f)
            seriesRendererY.setLineWidth(5f)
            seriesRendererZ.setLineWidth(5f)
            magnitudeRenderer.setLineWidth(5f)
        }
        if (entryLineLarge) {
            seriesRendererX.setLineWidth(7f)
            seriesRendererY.setLineWidth(7f)
            seriesRendererZ.setLineWidth(7f)
            magnitudeRenderer.setLineWidth(7f)
        }
        // The chart view is created and attached once. Later resumes reuse it with the same
        // dataset and renderer.
        if (chartView == null) {
            val layout = requireView().findViewById<LinearLayout>(R.id.chart)
            chartView = ChartFactory.getLineChartView(activity, dataset, chartRenderer)
            chartRenderer.setClickEnabled(true)
            chartView?.setOnLongClickListener { view: View? ->
                    chartView!!.currentSeriesAndPoint != null
            }
            chartView?.addZoomListener(AccelerometerZoomListener(), true, true)
            chartView?.addPanListener {
            }
            layout.addView(chartView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT))
        }
        // With no mode set, the sensor runs at the fastest rate. loadPreferences defaults
        // fastestMode to true.
        if (!fastestMode && !normalMode && !batchFlag) {
            sensorManager!!.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
        } else {
            if (fastestMode) {
                sensorManager!!.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
            }
            if (normalMode) {
                // sampling period given in microseconds
                sensorManager!!.registerListener(this, accelerometer, 1000)
                // Any earlier sampling thread is interrupted so only one posts updates.
                if (sampleThread != null) {
                    sampleThread!!.interrupt()
                }
                sampleThread = object : Thread() {
                    override fun run() {
                        try {
                            while (!isInterrupted) {
                                sleep(1000)
                                // The loop ends quietly once the fragment is detached.
                                // Interrupting the thread during sleep ends it through the catch.
                                val act = activity ?: return
                                act.runOnUiThread { updateDisplay() }
                            }
                        } catch (e: InterruptedException) {
                            println("missing activity")
                        }
                    }
                }
                sampleThread!!.start()
            }
        }
    }

    /**
     * While recording, the listener stays registered so rows keep being buffered when the fragment
     * is not visible. The chart task is cancelled either way.
     */
    override fun onPause() {
        chartTask!!.cancel(true)
        if (recordState != 1) {
            sensorManager!!.unregisterListener(this)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // If the fragment is destroyed mid-recording, the remaining rows are written and the file
        // is closed. It is not renamed or shared, so it stays under the default log name.
        if (recordState == 1) {
            sensorManager?.unregisterListener(this)
            try {
                val buffer = StringBuilder()
                for (entry in csvBuffer) {
                    buffer.append(entry)
                }
                logWriter?.append(buffer.toString())
                logWriter?.close()
            } catch (e: IOException) {
                Log.e("One", "Could not write file " + e.message)
            }
            csvBuffer.clear()
            recordState = 0
        }
        super.onDestroy()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val values = event.values
        // Dividing m/s² by 9.8 converts to g, e.g. 9.8 becomes 1.0 and 4.9 becomes 0.5.
        xAccel = (values[0] / 9.8).toFloat()
        yAccel = (values[1] / 9.8).toFloat()
        zAccel = (values[2] / 9.8).toFloat()
        // For (0, 0, 1) g the magnitude is 1.0, and for (0.6, 0.8, 0) it is also 1.0.
        acceleration = sqrt((xAccel * xAccel + yAccel * yAccel).toDouble() + zAccel * zAccel)
        // Except in normal-only mode, every sensor event formats the values and, while recording,
        // adds a CSV row. In normal-only mode a once-per-second thread calls updateDisplay instead.
        if (fastestMode || !normalMode) updateDisplay()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    override fun onStop() {
        super.onStop()
        // Stops the once-per-second sampling thread used in normal mode. onResume creates a new
        // one.
        if (sampleThread != null) sampleThread!!.interrupt()
    }
    /**
     * Reads the CSV separator and sampling and timestamp modes. Both onResume and the record
     * button call it so changed settings take effect.
     */
    private fun loadPreferences() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        if (decimalSeparator == ',') {
            csvSeparator = ";"
        }
        if (decimalSeparator == '.') {
            csvSeparator = ","
        }
        localTimestamps = preferences.getBoolean("checkboxPrefLocal", false)
        fastestMode = preferences.getBoolean("fastest", true)
        normalMode = preferences.getBoolean("normal", false)
        fftMode = preferences.getBoolean("fftgforce", false)
    }


    /**
     * Zoom listener registered on the chart view. Its callbacks take no action.
     */
    class AccelerometerZoomListener : ZoomListener {
        override fun zoomApplied(e: ZoomEvent) {
            e.isZoomIn
        }

        override fun zoomReset() {}
    }

    /**
     * Restarts by finishing the host activity and relaunching its own intent without animation, so
     * this fragment is rebuilt from scratch.
     */
    private fun restartActivity() {
        chartTask!!.cancel(true)
        val intent = requireActivity().intent
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        requireActivity().finish()
        sensorManager!!.unregisterListener(this)
        startActivity(intent)
    }

    /**
     * Called for each sensor event, or once per second in normal-only mode. It corrects the axes,
     * refreshes the text views and adds CSV rows while recording.
     */
    private fun updateDisplay() {
        // Both branches subtract the offset, e.g. offset -0.1 and x 0.5 give 0.6 = 0.5 - (-0.1).
        // The fields are overwritten, so the chart task also plots corrected values.
        xAccel = if (offsetX > 0) {
            xAccel - offsetX
        } else {
            xAccel + abs(offsetX)
        }
        yAccel = if (offsetY > 0) {
            yAccel - offsetY
        } else {
            yAccel + abs(offsetY)
        }
        zAccel = if (offsetZ > 0) {
            zAccel - offsetZ
        } else {
            zAccel + abs(offsetZ)
        }
        // The magnitude is formatted from the raw, uncorrected vector. Axis text uses three
        // decimals and the CSV uses four.
        magnitudeText = magnitudeFormat.format(acceleration)
        xText = valueFormat.format(xAccel.toDouble())
        yText = valueFormat.format(yAccel.toDouble())
        zText = valueFormat.format(zAccel.toDouble())
        xFormatted = fourDecimalFormat.format(xAccel.toDouble())
        yFormatted = fourDecimalFormat.format(yAccel.toDouble())
        zFormatted = fourDecimalFormat.format(zAccel.toDouble())
        // Rows are added only while recording and not paused. This branch uses seconds since
        // recording began, e.g. 2 500 000 000 ns elapsed gives 2.5.
        if (recordState == 1 && pauseState == 0 && sampleValue >= 0 && !localTimestamps) {
            elapsedSeconds = (System.nanoTime() - recordStartNanos) / 1000000000
            timeText = sixDecimalFormat.format(elapsedSeconds)
            csvBuffer.add(elapsedSeconds.toString() + csvSeparator)
            csvBuffer.add(xFormatted + csvSeparator)
            csvBuffer.add(yFormatted + csvSeparator)
            csvBuffer.add(zFormatted + csvSeparator)
            // trimIndent turns this into the magnitude followed by one line break, which ends the
            // row.
            csvBuffer.add("""
    $magnitudeText

    """.trimIndent())
            pendingRowCount++
        }
        // With local timestamps enabled, the first column is the wall-clock time of day in
        // milliseconds instead of the elapsed seconds.
        if (recordState == 1 && pauseState == 0 && sampleValue >= 0 && localTimestamps) {
            val csvTimestamp = SimpleDateFormat("HH:mm:ss:SSS").format(Date())
            csvBuffer.add(csvTimestamp + csvSeparator)
            csvBuffer.add(xFormatted + csvSeparator)
            csvBuffer.add(yFormatted + csvSeparator)
            csvBuffer.add(zFormatted + csvSeparator)
            csvBuffer.add("""
    $magnitudeText

    """.trimIndent())
            pendingRowCount++
        }
        // Each batch of 100 rows (500 buffer entries) is appended to the open writer and the
        // buffer is emptied. Whatever remains is written when recording stops.
        if (pendingRowCount == 100) {
            val buffer = StringBuilder()
            for (entry in csvBuffer) {
                buffer.append(entry)
            }
            try {
                logWriter!!.append(buffer.toString())
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            pendingRowCount = 0
            csvBuffer.clear()
        }
        //Text displays
        if (pauseState != 1) {
            xValueView!!.text = "x: $xText "
            yValueView!!.text = "y: $yText "
            zValueView!!.text = "z: $zText "
            gValueView!!.text = " = $magnitudeText"
        }
    }


    /**
     * Drives the chart: every 100 ms it advances chartTime and shifts the x window in the
     * background, then adds points on the UI thread through onProgressUpdate. It runs until
     * cancelled or paused, so each resume needs a new instance.
     */
    protected inner class ChartUpdateTask : AsyncTask<Context?, Int?, String?>() {
        override fun doInBackground(vararg params: Context?): String? {
            var k = 0
            while (pauseState != 1) {
                try {
                    // cancel(true) interrupts this sleep. The catch below swallows the exception,
                    // and the isCancelled check on the next pass ends the loop.
                    Thread.sleep(100)
                    val xRangeMax = chartRenderer.xAxisMax
                    val xRangeMin = chartRenderer.xAxisMin
                    chartTime += 0.10
                    if (!isCancelled) {
                        var xLimitMax = xRangeMax
                        var xLimitMin = xRangeMin
                        // scroll the x-axis along with the newest data unless the axis range is unset
                        if (xLimitMax != java.lang.Double.MAX_VALUE && xLimitMax != -java.lang.Double.MAX_VALUE ||
                            xLimitMin != java.lang.Double.MAX_VALUE && xLimitMin != -java.lang.Double.MAX_VALUE
                        ) {
                            // Series 0 is the x series. Its largest x is the newest chartTime, so
                            // the window keeps its width but ends at the latest point, e.g. range
                            // 0..21 and newest 25.3 become 4.3..25.3.
                            val xLimitCurrent = dataset.getSeriesAt(0).maxX
                            val limitRange = abs(xRangeMax - xRangeMin)
                            xLimitMax = xLimitCurrent
                            xLimitMin = xLimitCurrent - limitRange
                            if (pauseState == 1) {
                                chartRenderer.setPanEnabled(true, true)
                                chartRenderer.setZoomEnabled(true, false)
                            } else {
                                // While following new data, horizontal panning is disabled so the
                                // user cannot drag the window away.
                                chartRenderer.setPanEnabled(false, true)
                                chartRenderer.setZoomEnabled(true, true)
                                chartRenderer.xAxisMax = xLimitMax
                                chartRenderer.xAxisMin = xLimitMin
                            }
                        }
                        publishProgress(k)
                        k++
                    } else {
                        break
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return "COMPLETE!"
        }


        /**
         * Runs on the UI thread. It appends one point per series at the current chartTime using
         * the latest values, unless paused.
         */
        override fun onProgressUpdate(vararg x: Int?) {
            super.onProgressUpdate(*x)
            if (pauseState != 1) {
                seriesX!!.add(chartTime, xAccel.toDouble())
                seriesY!!.add(chartTime, yAccel.toDouble())
                seriesZ!!.add(chartTime, zAccel.toDouble())
                seriesG!!.add(chartTime, acceleration)
            }
            val xLimitCurrent = dataset.getSeriesAt(0).maxX
            // Until the newest x reaches 24, the window is set to the 21 units ending at it, e.g.
            // newest 10 gives -11..10. After that the background scroll keeps the width.
            if (xLimitCurrent - 21 < 3) {
                chartRenderer.xAxisMin = xLimitCurrent - 21
                chartRenderer.xAxisMax = xLimitCurrent
            }
            if (chartView != null && pauseState != 1) {
                chartView!!.repaint()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }
    }//end of task class

    companion object {
        /**
         * Shared by all instances in the process, so the promotional dialog check runs once per
         * process.
         */
        private var dialogShown = false
    }
}
