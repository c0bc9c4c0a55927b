/*
 * Reads the device magnetometer, shows the latest x, y, z and total field as text, draws them as
 * four chart lines, and can log them to a CSV file that the user then names and shares. onResume
 * loads preferences, starts ChartUpdateTask and registers the sensor at the chosen rate.
 * onSensorChanged stores each scaled reading in rawX, rawY, rawZ and magnitude, and updateReadings
 * formats those values, buffers CSV rows while recording and refreshes the text views. The chart
 * task ticks every 100 ms and, on the UI thread, appends the same shared values to the series and
 * scrolls the x window. recordState and pauseCount, changed by the record and pause buttons,
 * decide whether rows are logged and whether the chart advances.
 */
package com.pririvo.physicstoolboxsuite

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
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
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.ar.core.ArCoreApk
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
 * Registers itself as the SensorEventListener, so sensor callbacks arrive here and share fields
 * with the button handlers and the chart task.
 */
class MagnetometerFragment3 : Fragment(), SensorEventListener {
    /**
     * Filled from the default locale in loadPreferences. It picks the CSV column separator so that
     * decimal commas are not read as column breaks.
     */
    private var decimalSeparator = 0.toChar()
    private var timeFormat = SimpleDateFormat("HH:mm:ss.SSS")
    private var magnetometer: Sensor? = null
    private var analytics: FirebaseAnalytics? = null
    private var startTime = 0L
    private var totalDuration = 0L
    /**
     * 0 while running and 1 while paused. The pause button raises it to 1, and a second press
     * raises it to 2 and resets it to 0 at once, so 2 is never seen outside that handler.
     */
    var pauseCount = 0
        private set
    /**
     * Uptime in milliseconds at the moment of pausing. pauseEnd holds the uptime at resuming, and
     * both are zeroed once the pause is accounted for.
     */
    private var pauseStart = 0L
    private var pauseEnd = 0L
    private var totalSeconds = 0L
    private var externalDir: File? = Environment.getExternalStorageDirectory()
    private var pointPattern = "(\\d+),(\\d+)"

    /**
     * Counts record-button presses: 1 means recording, and a press that reaches 2 stops the
     * recording and resets the count to 0.
     */
    private var recordState = 0
    private var fileName = ""
    /**
     * Opened when recording starts. updateReadings appends to it in batches of 100 samples, and it
     * is closed when recording stops or in onDestroy.
     */
    private var logWriter: BufferedWriter? = null
    /**
     * "," when the locale's decimal mark is '.', and ";" when it is ','. For example, "0,50;0,20"
     * keeps its columns apart in a comma locale.
     */
    private var separator = ","
    private var xValueView: TextView? = null
    private var yValueView: TextView? = null
    private var zValueView: TextView? = null
    private var maxRangeView: TextView? = null
    private var magnitudeView: TextView? = null
    private var inputMethodManager: InputMethodManager? = null
    private var commaSeparator = false
    private var sensorManager: SensorManager? = null
    private var sensorType = "2"
    private var minThreshold = 0.0
    private var flagOne = true
    private var flagTwo = true
    private var flagThree = true
    private var flagFour = true
    /**
     * Only one instance is kept. Any earlier task that has not finished is cancelled before a new
     * one is started in onResume or on resume from pause.
     */
    private var chartTask: ChartUpdateTask? = null
    /**
     * The four renderers are added to the renderer in the same order as the series in the dataset,
     * because the chart matches them by index.
     */
    private var xRenderer = XYSeriesRenderer()
    private var yRenderer = XYSeriesRenderer()
    private var zRenderer = XYSeriesRenderer()
    private var totalRenderer = XYSeriesRenderer()
    private var xSeries: XYSeries? = null
    private var ySeries: XYSeries? = null
    private var zSeries: XYSeries? = null
    private var totalSeries: XYSeries? = null
    private val dataset = XYMultipleSeriesDataset()
    private val renderer = XYMultipleSeriesRenderer()
    private var chartView: GraphicalView? = null
    private var currentSeries: XYSeries? = null
    private var currentRenderer: XYSeriesRenderer? = null
    private var threeDecimals = DecimalFormat("0.000")
    private var twoDecimals = DecimalFormat("0.00")
    private var initialValue = 0f
    private var initialText: String = twoDecimals.format(initialValue.toDouble())
    private var fastestMode = false
    private var gameMode = false
    private var normalMode = false
    private var uiMode = false
    private var useLocalTime = false
    /**
     * Holds CSV rows that have not been written yet. Each sample adds five strings: time, x, y, z
     * (each followed by the separator), and the magnitude followed by a newline.
     */
    private val bufferedLines: ArrayList<String> = ArrayList()
    /**
     * Counts samples buffered since the last write. updateReadings writes the buffer to the file
     * when the count reaches 100.
     */
    private var bufferedCount = 0
    /**
     * The latest reading per axis, already divided by 100 when gauss units are on. Both the text
     * and the chart read these values.
     */
    private var rawX = 0.0f
    private var rawY = 0.0f
    private var rawZ = 0.0f
    private var xText: String? = null
    private var yText: String? = null
    private var zText: String? = null
    private var magnitudeText: String? = null
    /**
     * The chart's x coordinate. It grows by 0.1 on every chart tick, whatever the sensor rate is.
     */
    var elapsedSeconds = 0.0
    /**
     * Created only in normal mode. It calls updateReadings once per second instead of on every
     * sensor event.
     */
    private var sampleThread: Thread? = null

    var magnitude = 0.0

    private var elapsedTime = 0.0
    private var elapsedText: String? = null
    /**
     * Six decimals for the elapsed-seconds column, so 1.5 s is written as 1.500000.
     */
    private var preciseFormat = DecimalFormat("0.000000")
    private var gaussUnits = false
    private var orientation = 0
    /**
     * System.nanoTime() taken at recording start. The elapsed-time column is measured from this
     * point.
     */
    private var startNanos = 0.0
    private var enabled = true

    /**
     * Called on every record-button press and in onResume. The separator therefore follows the
     * current locale, and the rate flags follow the current settings.
     */
    private fun loadPreferences() {
        val sp = PreferenceManager.getDefaultSharedPreferences(activity)
        val symbols = DecimalFormatSymbols()
        decimalSeparator = symbols.decimalSeparator
        if (decimalSeparator == ',') {
            separator = ";"
        }
        if (decimalSeparator == '.') {
            separator = ","
        }
        commaSeparator = sp.getBoolean("comma", true)
        useLocalTime = sp.getBoolean("checkboxPrefLocal", false)
        fastestMode = sp.getBoolean("fastest", false)
        gameMode = sp.getBoolean("game", false)
        uiMode = sp.getBoolean("ui", false)
        normalMode = sp.getBoolean("normal", false)
    }

    /**
     * Replaces this fragment with a fresh instance, which resets all chart and recording state. It
     * relies on onResume having already set chartTask.
     */
    private fun restartFragment() {
        chartTask!!.cancel(true)
        sensorManager!!.unregisterListener(this)
        val magnetometerFragment = MagnetometerFragment3()
        requireFragmentManager().beginTransaction().replace(R.id.fragment_frame, magnetometerFragment).commit()
    }

    /**
     * Builds the view, wires up navigation, the buttons and the sensor, and styles the chart
     * renderer. The chart view itself is created later in onResume.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_magnetometer, container, false)
        val bottomNavigationView =
            view.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Returning false leaves the tapped item unselected. Only the chosen destination fragment
        // replaces this one.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            var selectedFragment: Fragment? = null

            when (item.itemId) {
                R.id.digital -> selectedFragment = MagnetometerFragment2()
                R.id.multichart -> selectedFragment = MagnetometerFragment4()
                R.id.compass3d -> {
                    // The AR compass is offered only from Android N onward and only when ARCore
                    // reports support. On unsupported devices a snackbar is shown, and on older
                    // versions the tap does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val availability = ArCoreApk.getInstance()
                            .checkAvailability(activity)
                        if (availability.isTransient) {
                            Handler().postDelayed({ }, 200)
                        }
                        if (availability.isSupported) {
                            selectedFragment =
                                ArCompassFragment()
                        } else {
                            Snackbar.make(
                                requireView(),
                                getString(R.string.arcore_not_detected),
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
                if (selectedFragment != null) {
                    requireFragmentManager().beginTransaction().replace(R.id.fragment_frame, selectedFragment).commit()
                }


            false
        }
        xValueView = view.findViewById(R.id.x_values)
        yValueView = view.findViewById(R.id.y_values)
        zValueView = view.findViewById(R.id.z_values)
        maxRangeView = view.findViewById(R.id.max_range_textView)
        magnitudeView =
            view.findViewById(R.id.valueg)
        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Can be null on devices without a magnetometer. The check below warns the user with a
        // dialog in that case.
        magnetometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity!!.applicationContext)
        useLocalTime = defaultSharedPreferences.getBoolean("checkboxPrefLocal", false)
        defaultSharedPreferences.getBoolean("axisMT", true)
        defaultSharedPreferences.getBoolean("axisMX", true)
        defaultSharedPreferences.getBoolean("axisMY", true)
        defaultSharedPreferences.getBoolean("axisMZ", true)
        if (!requireActivity()
                .packageManager
                .hasSystemFeature(
                    PackageManager.FEATURE_SENSOR_COMPASS
                )
        ) {
            val builder = androidx.appcompat.app.AlertDialog.Builder(
                requireActivity(), R.style.AppCompatAlertDialogStyle
            )
            builder.setTitle(getString(R.string.magnetometer_not_detected))
            builder.setMessage(getString(R.string.no_magnetometer))
            builder.setPositiveButton("OK", null)
            builder.show()
        }
        analytics =
            FirebaseAnalytics.getInstance(requireActivity())
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "MagnetometerFragment")
        analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        renderer.setExternalZoomEnabled(true)

        val fab = view.findViewById<FloatingActionButton>(R.id.fab)
        val pauseButton = view.findViewById<ImageButton>(R.id.bt_pause)
        val restartButton = view.findViewById<ImageButton>(R.id.restart_button)
        startTime = SystemClock.uptimeMillis()
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity().applicationContext)
        // A stored value of 1 requests landscape. Any other value, including the default of 0,
        // requests portrait.
        orientation = prefs.getInt("orientation", orientation)
        if (orientation == 1) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }else {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        fab.post(Runnable { fab.requestLayout() })
        // Each press raises recordState. The first press starts recording, and the second stops it
        // and runs the save-and-share flow.
        fab.setOnClickListener {
            recordState++
            loadPreferences()
            val file =
                File(context?.filesDir, "accelerometer_log.csv")
            if (recordState == 1) {
                val bundle = Bundle()
                analytics?.logEvent(
                    "magnetometer_record_button_pressed",
                    bundle
                )
                val now = Calendar.getInstance().getTime()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH.mm.ss")
                // The timestamp becomes the suggested file name. The whitespace regex removes the
                // space between the date part and the time part.
                fileName = dateFormat.format(now)
                fileName = Regex("\\s+").replace(fileName, "")
                Snackbar.make(
                    requireView(),
                    getString(R.string.data_recording_started),
                    Snackbar.LENGTH_SHORT
                ).show()
                // Taken just before the file is opened. Elapsed times in the rows are therefore
                // measured from the press of the record button.
                startNanos = System.nanoTime().toDouble()
                try {
                    logWriter = BufferedWriter(FileWriter(file))
                    // trimIndent drops the blank first and last lines and the indentation. With
                    // "," as the separator, the header becomes "time,Bx,By,Bz,BT" followed by a
                    // newline.
                    logWriter!!.write(
                        "\n    time${separator}Bx${separator}By${separator}Bz${separator}BT\n\n    ".trimIndent()
                    )
                } catch (e: IOException) {
                    Log.e("One", "Could not write file " + e.message)
                }
                fab.setImageResource(R.drawable.ic_action_av_stop)
            }
            if (recordState == 2) {
                Snackbar.make(
                    requireView(),
                    R.string.data_recording_stopped,
                    Snackbar.LENGTH_SHORT
                ).show()
                // Captured before the buffer is cleared, so the share text holds only the rows
                // written since the last 100-sample batch, in the list's bracketed toString form.
                val sharedText = bufferedLines.toString()
                try {
                    // Writes the rows that are still buffered, then flushes and closes the file
                    // before the dialog offers to rename it.
                    val buffer = StringBuilder()
                    for (line in bufferedLines) {
                        buffer.append(line)
                    }
                    logWriter!!.append(buffer.toString())
                    logWriter!!.flush()
                    logWriter!!.close()
                    bufferedLines.clear()
                    recordState = 0
                } catch (e: IOException) {
                    Log.e("One", "Could not write file " + e.message)
                }
                val fileChooserDialog =
                    AlertDialog.Builder(
                        activity
                    )
                fileChooserDialog.setTitle(getString(R.string.file_name))
                val input = EditText(activity!!.applicationContext)
                input.setTextColor(Color.WHITE)
                input.inputType = InputType.TYPE_CLASS_TEXT
                // The new EditText is empty, so the suggested name is just the timestamp name.
                val suggestedName = input.text.toString() + fileName
                input.setText("")
                input.append(suggestedName)
                fileChooserDialog.setView(input)
                fileChooserDialog.setPositiveButton(
                    "OK"
                ) { dialog, which ->
                    fileName = input.text.toString() + ".csv"
                    val editor = prefs.edit()
                    editor.putString("fileName", fileName)
                    editor.apply()
                    val namedFile = File(getContext()?.filesDir, fileName)
                    // Call the same file default name.csv once you hit ok to share.
                    val success =
                        file.renameTo(namedFile)
                    if (!success) {
                        println("File was not successfully renamed")
                        return@setPositiveButton
                    }
                    // The content URI and the read-permission flag let the app chosen in the share
                    // sheet open the private file.
                    val uri = FileProvider.getUriForFile(
                        getContext()!!,
                        "com.example.physicstoolboxsuite.provider",
                        namedFile
                    )
                    val sharingIntent = Intent(Intent.ACTION_SEND)
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    sharingIntent.type = "text/plain"
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, fileName)
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedText)
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_file_using)))
                    (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(input.windowToken, 0)
                }
                fileChooserDialog.show()
                input.requestFocus()
                inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Forces the keyboard open so the name field can be edited right away. The OK
                // handler hides it again.
                inputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                // Resets the button and the recording state at once, while the dialog is still
                // open. The file stays closed until a new recording starts.
                fab.setImageResource(R.drawable.ic_action_add)
                recordState = 0
                bufferedLines.clear()
                // If recording stopped while paused, a simulated press takes the second-press
                // branch, which resumes and restarts the chart task.
                if (pauseCount == 1) pauseButton.performClick()
                pauseCount = 0
            }
        }
        // The first press pauses and the second resumes. While paused, logging, text updates and
        // chart points all stop.
        pauseButton.setOnClickListener {
            pauseCount++
            if (pauseCount == 1) {
                pauseButton.setImageResource(R.drawable.play)
                pauseStart = SystemClock.uptimeMillis()
                if (recordState == 1) {
                    Snackbar.make(
                        requireView(),
                        R.string.recording_paused,
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
            if (pauseCount == 2) {
                pauseButton.setImageResource(R.drawable.pause)
                pauseCount = 0
                pauseEnd = SystemClock.uptimeMillis()
                // Converts the pause length to seconds and adds it to totalDuration. For example,
                // a first pause of 5,000 ms with totalDuration at 0 gives 5, and totalDuration
                // becomes 5.
                totalSeconds = pauseEnd - pauseStart + totalDuration
                totalSeconds = totalSeconds / 1000
                pauseStart = 0L
                pauseEnd = 0L
                totalDuration = totalSeconds + totalDuration
                if (recordState == 1) {
                    Snackbar.make(
                        requireView(),
                        R.string.recording_resumed,
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                // The previous task ended when the pause began, so a new task is started to resume
                // charting.
                if (chartTask != null) {
                    if (!(chartTask!!.status == AsyncTask.Status.FINISHED)) {
                        chartTask!!.cancel(true)
                    }
                }
                chartTask =
                    ChartUpdateTask()
                chartTask!!.execute(requireActivity().applicationContext)
            }
        }

        restartButton.setOnClickListener { restartFragment() }
        // Text sizes and margins follow the screen density
        when (getResources().getDisplayMetrics().densityDpi) {
            DisplayMetrics.DENSITY_LOW -> {
                renderer.margins = intArrayOf(20, 30, 15, 0)
                renderer.axisTitleTextSize = 14f
                renderer.chartTitleTextSize = 14f
                renderer.labelsTextSize = 14f
                renderer.legendTextSize = 14f
            }
            DisplayMetrics.DENSITY_MEDIUM -> {
                renderer.margins = intArrayOf(20, 30, 15, 0)
                renderer.axisTitleTextSize = 14f
                renderer.chartTitleTextSize = 14f
                renderer.labelsTextSize = 14f
                renderer.legendTextSize = 14f
            }
            DisplayMetrics.DENSITY_HIGH -> {
                renderer.margins = intArrayOf(20, 35, 25, 0)
                renderer.axisTitleTextSize = 21f
                renderer.chartTitleTextSize = 21f
                renderer.labelsTextSize = 21f
                renderer.legendTextSize = 21f
            }
            DisplayMetrics.DENSITY_XHIGH -> {
                renderer.margins = intArrayOf(20, 30, 25, 0)
                renderer.axisTitleTextSize = 30f
                renderer.chartTitleTextSize = 30f
                renderer.labelsTextSize = 30f

                renderer.legendTextSize = 30f
            }
            DisplayMetrics.DENSITY_XXHIGH -> {
                renderer.margins = intArrayOf(20, 45, 50, 0)
                renderer.axisTitleTextSize = 36f
                renderer.chartTitleTextSize = 36f
                renderer.labelsTextSize = 36f

                renderer.legendTextSize = 36f
            }
            DisplayMetrics.DENSITY_XXXHIGH -> {
                renderer.margins = intArrayOf(20, 65, 105, 0)
                renderer.axisTitleTextSize = 55f
                renderer.chartTitleTextSize = 55f
                renderer.labelsTextSize = 55f

                renderer.legendTextSize = 55f
            }
            else -> {
                renderer.margins = intArrayOf(20, 35, 25, 0)
                renderer.axisTitleTextSize = 30f
                renderer.chartTitleTextSize = 30f
                renderer.labelsTextSize = 30f
                renderer.legendTextSize = 30f
                // Densities that match none of the named constants get size 30. Values strictly
                // between XXHIGH (480) and XXXHIGH (640), such as 560, are raised to the XXXHIGH
                // size of 55.
                if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
                    renderer.margins = intArrayOf(20, 65, 105, 0)
                    renderer.axisTitleTextSize = 55f
                    renderer.chartTitleTextSize = 55f
                    renderer.labelsTextSize = 55f

                    renderer.legendTextSize = 55f
                }
            }
        }
        renderer.isFitLegend = true
        renderer.chartTitle = getString(R.string.magnetic_vs_time)
        renderer.isApplyBackgroundColor = true
        renderer.backgroundColor =
            Color.rgb(33, 33, 33)
        renderer.xTitle = getString(R.string.time)
        renderer.yTitle = getString(R.string.magnetic_field)
        renderer.setShowGrid(true)
        renderer.setClickEnabled(true)
        renderer.marginsColor = Color.rgb(33, 33, 33)
        renderer.axesColor = Color.WHITE
        // Pan and zoom start enabled on both axes. While data is streaming, onProgressUpdate turns
        // off x-axis panning.
        renderer.setPanEnabled(true, true)
        renderer.setZoomEnabled(true, true)
        renderer.setYLabelsAlign(Paint.Align.LEFT)
        renderer.labelsColor = Color.WHITE

        // gaussUnits is read only in onResume, so here it still has its default value on first
        // creation. onResume sets the title again.
        if (gaussUnits) {
            renderer.yTitle = getString(R.string.magnetic_gauss)
        }

        var seriesTitle = getString(R.string.title_activity_accelerometer) + (dataset.seriesCount + 1 ).toString()
        var series = XYSeries(seriesTitle)
        xRenderer.color = Color.rgb(211, 47, 47)
        yRenderer.color = Color.rgb(76, 175, 80)
        zRenderer.color = Color.rgb(79, 195, 247)
        totalRenderer.color = Color.WHITE

        // Clearing the renderers first keeps exactly four renderers matched to the four series
        // below, even if onCreateView runs again on this instance.
        renderer.removeAllRenderers()
        renderer.addSeriesRenderer(xRenderer)
        renderer.addSeriesRenderer(yRenderer)
        renderer.addSeriesRenderer(zRenderer)
        renderer.addSeriesRenderer(totalRenderer)
        // Create the initial xSeries, ySeries, zSeries and totalSeries
        xSeries = XYSeries("x")
        ySeries = XYSeries("y")
        zSeries = XYSeries("z")
        totalSeries = XYSeries("Btotal")

        // Add the xSeries, ySeries, zSeries and totalSeries to the dataset
        dataset.clear()
        dataset.addSeries(xSeries)
        dataset.addSeries(ySeries)
        dataset.addSeries(zSeries)
        dataset.addSeries(totalSeries)

        currentSeries = series
        currentRenderer = XYSeriesRenderer()



        return view
    }

    /**
     * Stops the chart updates but keeps the sensor registered while recording, so rows keep being
     * logged in the background.
     */
    override fun onPause() {
        chartTask!!.cancel(true)
        if (recordState != 1) {
            sensorManager!!.unregisterListener(this)
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Load any settings from the preference panel
        loadPreferences()
        // Prevents two tasks from ticking at once, which would advance elapsedSeconds twice as
        // fast.
        if (chartTask != null) {
            if (!(chartTask!!.status == AsyncTask.Status.FINISHED)) {
                chartTask!!.cancel(true)
            }
        }
        chartTask =
            ChartUpdateTask()
        chartTask!!.execute(requireActivity().applicationContext)


        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity!!.applicationContext)
        useLocalTime = defaultSharedPreferences.getBoolean("checkboxPrefLocal", false)
        fastestMode = defaultSharedPreferences.getBoolean("fastest", false)
        gameMode = defaultSharedPreferences.getBoolean("game", false)
        uiMode = defaultSharedPreferences.getBoolean("ui", false)
        normalMode = defaultSharedPreferences.getBoolean("normal", false)
        // Hidden axes are drawn in transparent colour and are not removed. Their points are still
        // added to the series.
        var axisT = defaultSharedPreferences.getBoolean("axisMT", true)
        var axisX = defaultSharedPreferences.getBoolean("axisMX", true)
        var axisY = defaultSharedPreferences.getBoolean("axisMY", true)
        var axisZ = defaultSharedPreferences.getBoolean("axisMZ", true)

        if (!axisX) {
            xRenderer.color = Color.TRANSPARENT
        }else {
            xRenderer.color = Color.rgb(211, 47, 47)
        }
        if (!axisY) {
            yRenderer.color = Color.TRANSPARENT
        }else {
            yRenderer.color = Color.rgb(76, 175, 80)
        }
        if (!axisZ) {
            zRenderer.color = Color.TRANSPARENT
        }else {
            zRenderer.color = Color.rgb(79, 195, 247)
        }
        if (!axisT) {
            totalRenderer.color = Color.TRANSPARENT
        }else {
            totalRenderer.color = Color.WHITE
        }
        var smallLine = defaultSharedPreferences.getBoolean("linesmall", false)
        var mediumLine = defaultSharedPreferences.getBoolean("linemedium", false)
        var largeLine = defaultSharedPreferences.getBoolean("linelarge", false)
        var screenOn = defaultSharedPreferences.getBoolean("screen_on", false)
        defaultSharedPreferences.getBoolean("multi_magnet_pref", false)

        gaussUnits = defaultSharedPreferences.getBoolean("gauss", false)
        // Keep the screen on if requested
        if (screenOn) {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }else {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // The y axis title follows the chosen units
        renderer.yTitle = getString(R.string.magnetic_field)

        if (gaussUnits) {
            renderer.yTitle = getString(R.string.magnetic_gauss)
        }



        // The default width is 4. The checks run in order, so when several size flags are set, the
        // last one wins; small plus large, for example, gives 7.
        xRenderer.setLineWidth(4.0f)
        yRenderer.setLineWidth(4.0f)
        zRenderer.setLineWidth(4.0f)
        totalRenderer.setLineWidth(4.0f)

        if (smallLine) {
            xRenderer.setLineWidth(3.0f)
            yRenderer.setLineWidth(3.0f)
            zRenderer.setLineWidth(3.0f)
            totalRenderer.setLineWidth(3.0f)
        }
        if (mediumLine) {
            xRenderer.setLineWidth(4.0f)
            yRenderer.setLineWidth(4.0f)
            zRenderer.setLineWidth(4.0f)
            totalRenderer.setLineWidth(4.0f)
        }
        if (largeLine) {
            xRenderer.setLineWidth(7.0f)
            yRenderer.setLineWidth(7.0f)
            zRenderer.setLineWidth(7.0f)
            totalRenderer.setLineWidth(7.0f)
        }
        // The chart view is built once per view hierarchy. onDestroyView sets it to null, so a
        // rebuilt view gets a new chart attached to its own layout.
        if (chartView == null) {
            val layout =
                requireView().findViewById<LinearLayout>(R.id.chart)
            chartView = ChartFactory.getLineChartView(activity, dataset, renderer)
            renderer.setClickEnabled(true)
            // Consumes the long press only when it lands on a plotted point, because the listener
            // returns whether a selection was found.
            chartView?.setOnLongClickListener {
                val seriesSelection = chartView!!.currentSeriesAndPoint
                seriesSelection != null
            }

            chartView?.addZoomListener(object : ZoomListener {
                override fun zoomApplied(e: ZoomEvent) {
                    e.isZoomIn
                }

                override fun zoomReset() {}
            }, true, true)
            chartView?.addPanListener { }

            layout.addView(
                chartView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
            // In normal mode the sensor is asked for a 1000 µs period, and the display and log
            // update once per second from the thread below. Fastest mode updates on every event.
            // With no mode set, readings come at the fastest rate.
            if (fastestMode || normalMode || gameMode || uiMode) {
                if (fastestMode) {
                    sensorManager!!.registerListener(
                        this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST
                    )
                }
                if (normalMode) {
                    sensorManager!!.registerListener(
                        this, magnetometer, 1000
                    )
                    // Interrupts any earlier ticker before starting a new one, so only one thread
                    // posts updates.
                    if (sampleThread != null) {
                        sampleThread!!.interrupt()
                    }
                    sampleThread = object : Thread() {
                        override fun run() {
                            try {
                                // Every second it posts updateReadings to the UI thread. It ends
                                // when the fragment has no activity or when it is interrupted,
                                // because an interrupt during sleep throws and the catch ends
                                // run().
                                while (!isInterrupted) {
                                    sleep(1000)
                                    if (getActivity() == null) {
                                        return
                                    }
                                    getActivity()!!.runOnUiThread { updateReadings() }
                                }
                            } catch (e: InterruptedException) {
                                System.out.println("missing activity")
                            }
                        }
                    }
                    sampleThread!!.start()
                }
                if (gameMode) {
                    sensorManager!!.registerListener(
                        this, magnetometer, SensorManager.SENSOR_DELAY_GAME
                    )
                }
                if (uiMode) {
                    sensorManager!!.registerListener(
                        this, magnetometer, SensorManager.SENSOR_DELAY_UI
                    )
                }
            } else {
                sensorManager!!.registerListener(
                    this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST
                )
            }
    }

    /**
     * Scales each axis and stores it. For example, 50 µT becomes 0.5 with gauss on, and a reading
     * of (3, 4, 0) gives a magnitude of 5. In normal mode only the fields change, and the
     * once-per-second ticker turns them into text and log rows.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val fieldX = if (gaussUnits) event.values[0] / 100f else event.values[0]
        val fieldY = if (gaussUnits) event.values[1] / 100f else event.values[1]
        val fieldZ = if (gaussUnits) event.values[2] / 100f else event.values[2]

        magnitude = sqrt((fieldX * fieldX + fieldY * fieldY).toDouble() + fieldZ * fieldZ)

        rawX = fieldX
        rawY = fieldY
        rawZ = fieldZ
        if(!normalMode) {
            updateReadings()

        }
    }

    /**
     * Leaves the ticker running while recording, so normal-mode logging continues after the screen
     * is left.
     */
    override fun onStop() {
        super.onStop()
        if (sampleThread != null && recordState != 1) {
            sampleThread!!.interrupt()
        }
    }

    /**
     * Accuracy changes are ignored. Every reading is used as it arrives.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    /**
     * Unregisters the sensor and stops the ticker along with the view. chartView is set to null so
     * onResume builds a new chart for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        sensorManager?.unregisterListener(this)
        sampleThread?.interrupt()
        chartView = null
    }

    override fun onDestroy() {
        // Leaving or restarting while recording writes the rows still held and closes the file.
        if (recordState == 1) {
            try {
                for (line in bufferedLines) {
                    logWriter?.append(line)
                }
                logWriter?.close()
            } catch (e: IOException) {
                Log.e("One", "Could not write file " + e.message)
            }
            recordState = 0
        }
        super.onDestroy()
    }

    /**
     * Recomputes magnitude from the stored values, formats all four numbers with the default
     * locale, logs a row when recording and not paused, and updates the text.
     */
    private fun updateReadings() {
        // Android reports the magnetic field in microtesla, and 1 gauss is 100 µT, so 50 µT
        // becomes 0.50. The raw fields are scaled as each reading arrives in onSensorChanged, so
        // the chart series also plot the gauss values.
        if (gaussUnits) {
            xText = twoDecimals.format(rawX.toDouble())
            yText = twoDecimals.format(rawY.toDouble())
            zText = twoDecimals.format(rawZ.toDouble())
        } else {
            xText = twoDecimals.format(rawX.toDouble())
            yText = twoDecimals.format(rawY.toDouble())
            zText = twoDecimals.format(rawZ.toDouble())
        }
        magnitude = sqrt((rawX * rawX + rawY * rawY).toDouble() + rawZ * rawZ)

        magnitudeText = twoDecimals.format(magnitude)



        // Check and store 3-axis magnetometer values
        if (recordState == 1 && pauseCount == 0 && minThreshold >= 0 && !useLocalTime) {
            // Converts nanoseconds to seconds, so 1,500,000,000 ns becomes 1.500000. With readings
            // (0.10, 0.20, 0.30), the row reads "1.500000,0.10,0.20,0.30,0.37".
            elapsedTime = (System.nanoTime() - startNanos) / 1000000000
            elapsedText = preciseFormat.format(elapsedTime)
            bufferedLines.add(elapsedText + separator)
            bufferedLines.add(xText + separator)
            bufferedLines.add(yText + separator)
            bufferedLines.add(zText + separator)
            bufferedLines.add("\n    $magnitudeText\n\n    ".trimIndent())
            bufferedCount++
        }
        // local time options for magnetometer values
        if (recordState == 1 && pauseCount == 0 && minThreshold >= 0 && useLocalTime) {
            // The time of day uses a colon before the milliseconds, as in 14:03:07:250.
            val clockTime = SimpleDateFormat("HH:mm:ss:SSS").format(Date())
            bufferedLines.add(clockTime + separator)
            bufferedLines.add(xText + separator)
            bufferedLines.add(yText + separator)
            bufferedLines.add(zText + separator)
            bufferedLines.add("\n    $magnitudeText\n\n    ".trimIndent())
            bufferedCount++
        }
        // Writes the buffered rows in one append once 100 samples have been gathered. This keeps
        // file writes to one per 100 rows.
        if (bufferedCount == 100) {
            val buffer = StringBuilder()
            for (line in bufferedLines) {
                buffer.append(line)
            }
            try {
                logWriter!!.append(buffer.toString())
            } catch (e: IOException) {
                e.printStackTrace()
            }
            bufferedCount = 0
            bufferedLines.clear()
        }
        // The text stays frozen on the last values while paused.
        if (pauseCount != 1) {
            xValueView!!.text = "x: $xText "
            yValueView!!.text = "y: $yText "
            zValueView!!.text = "z: $zText       "
            magnitudeView!!.text = " = $magnitudeText"
        }
    }

     /**
      * Serves as a 10 Hz timer. The background thread only sleeps and publishes, and all chart
      * changes happen in onProgressUpdate on the UI thread.
      */
     protected inner class ChartUpdateTask : AsyncTask<Context?, Int?, String>() {
        override fun doInBackground(vararg params: Context?): String {
            var i = 0
            // The loop stops when paused or cancelled. A finished task is not reused, so resuming
            // always creates a new one.
            while (pauseCount != 1) {
                try {
                    Thread.sleep(100)

                    if (isCancelled) {
                        break
                    }

                    // Publish data points as they are acquired
                    publishProgress(i)
                    i++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return "COMPLETE!"
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            val maxX = renderer.xAxisMax
            val minX = renderer.xAxisMin
            // Time on the chart comes from these ticks. Ten ticks move the x position by 1.0 no
            // matter how often the sensor reports.
            elapsedSeconds += 0.1

            //the first condition prevents processing prior to initial layout
            if (maxX != Double.MAX_VALUE && maxX != -Double.MAX_VALUE || minX != Double.MAX_VALUE && minX != -Double.MAX_VALUE) {
                renderer.yAxisMax
                // Don't disrupt user interactions involving zoom or pan
                val maxXValue = dataset.getSeriesAt(1).getMaxX()
                // Keeps the user's current window width and moves it to the newest point. For
                // example, a window from 0 to 10 with the newest x at 25 becomes 15 to 25.
                val minXValue = maxXValue - Math.abs(maxX - minX)
                if (pauseCount == 1) {
                    renderer.setPanEnabled(true, true)
                } else {
                    renderer.setPanEnabled(false, true)
                    renderer.xAxisMax = maxXValue
                    renderer.xAxisMin = minXValue
                }
            }
            // ignore initial samples

            if (pauseCount != 1) {
               // Skips near-zero readings, such as the all-zero values present before the first
               // sensor event.
               if (magnitude > 0.1) {
                   xSeries!!.add(elapsedSeconds, rawX.toDouble())
                   ySeries!!.add(elapsedSeconds, rawY.toDouble())
                   zSeries!!.add(elapsedSeconds, rawZ.toDouble())
                   totalSeries!!.add(elapsedSeconds, magnitude)
                  }
               }

            // make sure the first axis (x-axis labels) adjust to show the data points
            ySeries!!.maxX
            val dataMax = dataset.getSeriesAt(1).getMaxX()
           // Shows the last 21 s early on. When dataMax is 10, the window is -11 to 10. Once
           // dataMax reaches 24, windowStart is 3 and only the width-keeping block above moves the
           // axis.
           val windowStart = dataMax - 21
            if (windowStart < 3) {
                renderer.xAxisMin = windowStart
                renderer.xAxisMax = dataMax
            }

            if (chartView != null) {
                // The chart is not repainted while paused, so the visible state stays as it was.
                if (pauseCount != 1) {
                    chartView!!.repaint()
                }
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }
    }
    companion object
}
