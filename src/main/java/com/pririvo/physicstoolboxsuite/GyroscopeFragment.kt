/*
 * Shows live gyroscope readings as text and on a scrolling three-line chart, and can record them
 * to a CSV file that is offered for sharing when recording stops. The sensor callback stores the
 * newest x/y/z in lastX/lastY/lastZ. updateDisplay formats them, buffers CSV rows in
 * pendingRecords while recording, writes them to customWriter in batches of 100, and updates the
 * labels. ChartRefreshTask ticks every 100 ms, advancing timeCursor, appending the latest values
 * to seriesX/Y/Z and sliding the x-axis window. playState (0 running, 1 paused) and recordState (0
 * idle, 1 recording) are shared by the buttons, updateDisplay and the chart task. onResume depends
 * on the renderer, dataset and sensor set up in onCreateView.
 */
package com.pririvo.physicstoolboxsuite

import android.app.ActionBar
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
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
import android.widget.Toast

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
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer

class GyroscopeFragment : Fragment(), SensorEventListener {

    companion object

    /**
     * CSV fragments waiting to be written, four per reading: time plus separator, x plus
     * separator, y plus separator, and z ending in a newline.
     */
    private var pendingRecords = ArrayList<String>()
    private var maxRangeTextView: TextView? = null

    /**
     * Opened when recording starts, appended to in 100-row batches, and closed on stop or reset; a
     * fresh writer is created for each recording.
     */
    private var customWriter: BufferedWriter? = null
    /**
     * Two decimals in the default locale, so 0.12345 becomes "0.12", or "0,12" where the locale
     * uses a comma.
     */
    private var valueFormat = DecimalFormat("0.00")
    /**
     * Elapsed recording time with six decimals, e.g. 2.5 s becomes "2.500000".
     */
    private var secondsFormat = DecimalFormat("0.000000")

    private var xText: String? = null
    private var yText: String? = null
    private var zText: String? = null
    private var timeText: String? = null
    private var startMillis = 0.0
    /**
     * System.nanoTime() taken at record start; each row's time is (now - startNanos) / 1E9
     * seconds.
     */
    private var startNanos = 0.0
    private var elapsedSeconds = 0.0
    private var seriesX: XYSeries? = null
    private var seriesY: XYSeries? = null
    private var seriesZ: XYSeries? = null
    private var decimalSeparator: Char = 0.toChar()

    /**
     * CSV column separator; loadPreferences switches it to ";" in comma-decimal locales so a value
     * like "0,12" stays in one column.
     */
    private var separator = ","
    private var commaNumberPattern = "(\\d+),(\\d+)"

    private var fileName = ""

    /**
     * Rows buffered since the last batch write; reaching 100 triggers a write to customWriter.
     */
    private var sampledReadings: Int = 0

    private var xValueView: TextView? = null
    private var yValueView: TextView? = null
    private var zValueView: TextView? = null

    /**
     * Chart x coordinate in seconds, advanced by 0.1 on every ChartRefreshTask tick.
     */
    var timeCursor = 0.toDouble()

    private var startUptime: Long = 0
    private var pauseStartTime: Long = 0
    private var resumeTime: Long = 0
    /**
     * Milliseconds spent paused, accumulated on each resume as now minus pauseStartTime.
     */
    private var totalPaused: Long = 0
    private var xVisibility = true
    private var yVisibility = true
    private var zVisibility = true
    private var legendVisibility = true
    private var timesValue = 0.0
    private var mChartView: GraphicalView? = null
    /**
     * Holds seriesX, seriesY and seriesZ at indices 0, 1 and 2; index 1 is read as the time
     * reference by the chart task.
     */
    private val chartDataset = XYMultipleSeriesDataset()
    private val mChartRenderer = XYMultipleSeriesRenderer()
    private var seriesRenderer: XYSeriesRenderer? = null
    private var rendererX = XYSeriesRenderer()
    private var rendererY = XYSeriesRenderer()
    private var rendererZ = XYSeriesRenderer()
    /**
     * Sampling-rate flags read from preferences; onResume registers the listener at the rate of
     * each flag that is set, or at the fastest rate when none is set.
     */
    private var fastestMode: Boolean = false
    private var gameMode: Boolean = false
    private var uiMode: Boolean = false
    private var normalMode: Boolean = false
    private var timeFormat = SimpleDateFormat("HH:mm:ss.SSS")


    /**
     * Latest sample, written by onSensorChanged and read by updateDisplay and onProgressUpdate.
     */
    private var lastX: Float = 0.toFloat()
    private var lastY: Float = 0.toFloat()
    private var lastZ: Float = 0.toFloat()

    private var sensorManager: SensorManager? = null
    /**
     * Once-per-second ticker that drives updateDisplay, used only in normal mode.
     */
    private var refreshThread: Thread? = null


    private var mCurrentSeries: XYSeries? = null
    private var analytics: FirebaseAnalytics? = null

    private var gyroscope: Sensor? = null

    /**
     * 0 means running and 1 means paused; the play button increments it and folds 2 back to 0.
     */
    var playState = 0
    /**
     * 0 means idle and 1 means recording; the record button increments it, and reaching 2 stops
     * the recording and resets it to 0.
     */
    private var recordState = 0
    private var timeCurrentActivated = true
    private var byUnits = DecimalFormat("0.000")
    private var mChartTask: ChartRefreshTask? = null
    private var dirPath = Environment.getExternalStorageDirectory()
    private var inputMethodManager: InputMethodManager? = null
    /**
     * When true, rows carry a wall-clock timestamp instead of elapsed seconds.
     */
    private var useClockTime = false
    private var commaDecimal = false
    private var defaultSetting = "2"


    /**
     * Picks the column separator from the locale's decimal separator and refreshes the time and
     * sampling-mode flags; it is called on each record press so a new file uses the current
     * settings.
     */
    private fun loadPreferences() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        decimalSeparator = DecimalFormatSymbols().decimalSeparator //locale decimal separator

        // Locale separators other than ',' and '.' leave separator unchanged from its previous
        // value, initially ",".
        if (decimalSeparator == ',') {
            separator = ";"
        }
        if (decimalSeparator == '.') {
            separator = ","
        }
        commaDecimal = prefs.getBoolean("comma", true)
        useClockTime = prefs.getBoolean("checkboxPrefLocal", false)
        fastestMode = prefs.getBoolean("fastest", false)
        gameMode = prefs.getBoolean("game", false)
        uiMode = prefs.getBoolean("ui", false)
        normalMode = prefs.getBoolean("normal", false)
    }

    /**
     * Stops the chart task and the listener, writes any buffered rows and closes the file if
     * recording, then replaces this fragment with a new instance, which discards all chart data
     * and state. A file closed here gets no rename-and-share dialog.
     */
    private fun resetFragment() {
        mChartTask!!.cancel(true)
        sensorManager!!.unregisterListener(this)
        if (recordState == 1) {
            try {
                for (s in pendingRecords) {
                    customWriter!!.append(s)
                }
                customWriter!!.close()
            } catch (e: IOException) {
                Log.e("One", "Could not write file " + e.message)
            }
        }
        val fragment = GyroscopeFragment()
        this.fragmentManager
        requireFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit()
    }

    /**
     * Runs once per sensor event in the non-normal modes, or once per second from refreshThread in
     * normal mode, so the recorded row rate follows that call rate.
     */
    private fun updateDisplay() {
        xText = valueFormat.format(lastX.toDouble())
        yText = valueFormat.format(lastY.toDouble())
        zText = valueFormat.format(lastZ.toDouble())


        if (recordState == 1) {
            // Readings taken while paused are dropped, yet elapsed time keeps counting from
            // startNanos, so recording 3 s, pausing 2 s and resuming gives a next row time near
            // 5.000000.
            if (playState == 0 && timesValue >= 0 && !useClockTime) {
                elapsedSeconds = (System.nanoTime() - startNanos) / 1E9
                timeText = secondsFormat.format(elapsedSeconds)
                pendingRecords.add(timeText + separator)
                pendingRecords.add(xText + separator)
                pendingRecords.add(yText + separator)
                // trimIndent drops the blank first and last lines and the four-space indent, so
                // the fragment becomes "z\n" and ends the row.
                pendingRecords.add("\n    $zText\n\n    ".trimIndent())
                sampledReadings++
            }
        }

        if (recordState == 1) {
            if (playState == 0 && timesValue >= 0 && useClockTime) {
                // Hours, minutes, seconds and milliseconds are all separated by colons in this
                // timestamp.
                val df = SimpleDateFormat("HH:mm:ss:SSS")
                val timestamp = df.format(Date())
                pendingRecords.add(timestamp + separator)
                pendingRecords.add(xText + separator)
                pendingRecords.add(yText + separator)
                pendingRecords.add("\n    $zText\n\n    ".trimIndent())

                sampledReadings++

            }
        }

        // Each row is written once because the list is cleared after the write; fewer than 100
        // leftover rows are written when recording stops or the fragment resets.
        if (sampledReadings == 100) {
            val sb = StringBuilder()
            for (s in pendingRecords) {
                sb.append(s)
            }
            try {
                customWriter!!.append(sb.toString())
            } catch (e: IOException) {
                e.printStackTrace()
            }

            sampledReadings = 0
            pendingRecords.clear()
        }


        // Labels freeze at their last values while paused.
        if (playState != 1) {
            xValueView!!.text = "x: $xText "
            yValueView!!.text = "y: $yText "

            zValueView!!.text = "z: $zText "

        }


    }


    /**
     * Background loop that sleeps 100 ms per tick and publishes progress so onProgressUpdate
     * appends points on the UI thread. It exits when playState becomes 1 or the task is cancelled,
     * so each resume starts a new instance.
     */
    protected inner class ChartRefreshTask : AsyncTask<Context, Int, String>() {

        override fun doInBackground(vararg contexts: Context): String {
            var cnt = 0

            // runs until the chart is paused
            while (playState != 1) {
                try {
                    Thread.sleep(100)
                    val maxX = mChartRenderer.xAxisMax
                    val minX = mChartRenderer.xAxisMin

                    // The cursor advances a fixed 0.1 per tick rather than by measured time, so
                    // chart x is the tick count times 0.1.
                    timeCursor += 0.1

                    if (!isCancelled) {
                        // Bounds equal to plus or minus Double.MAX_VALUE mean the axis range is
                        // unset; sliding happens only when at least one bound is set.
                        if ((maxX != java.lang.Double.MAX_VALUE && maxX != -java.lang.Double.MAX_VALUE) || (minX != java.lang.Double.MAX_VALUE && minX != -java.lang.Double.MAX_VALUE)) {

                            mChartRenderer.yAxisMax
                            // All three series share the same x values, so the max x of series 1
                            // is the latest timeCursor.
                            val newestX = chartDataset.getSeriesAt(1).maxX

                            // Keeps the current visible width, including any user zoom: with axis
                            // 0..21 and newest 25, the window becomes 4..25.
                            val windowStart = newestX - Math.abs(maxX - minX)

                            if (playState == 1) {
                                // while paused, allow free panning
                                mChartRenderer.setPanEnabled(true, true)
                            } else {
                                // While running, horizontal panning is disabled because the window
                                // follows the newest point; vertical panning stays enabled.
                                mChartRenderer.setPanEnabled(false, true)
                                mChartRenderer.xAxisMax = newestX
                                mChartRenderer.xAxisMin = windowStart
                            }
                        }
                        publishProgress(cnt)
                        cnt++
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
         * Runs on the UI thread and appends one point per series at timeCursor using the latest
         * sample.
         */
        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)

            if (playState != 1) {
                seriesX!!.add(timeCursor, lastX.toDouble())
                seriesY!!.add(timeCursor, lastY.toDouble())
                seriesZ!!.add(timeCursor, lastZ.toDouble())
            }
            seriesY!!.maxX
            val newestX = chartDataset.getSeriesAt(1).maxX
            // A fixed 21-second window is applied only while windowStart is below 3, i.e. while
            // the newest x is under 24: newest 10 gives axis -11..10. After that the background
            // loop does the sliding.
            val windowStart = newestX - 21

            if (windowStart < 3) {
                mChartRenderer.xAxisMin = windowStart
                mChartRenderer.xAxisMax = newestX
            }

            // mChartView is null from onDestroyView until onResume builds a new chart, so no
            // repaint happens then.
            if (mChartView != null && playState != 1) {
                mChartView!!.repaint()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }
    }

    /**
     * Builds the labels, sensor handle, buttons, chart renderer and dataset; listener
     * registration, the chart task and the chart view itself are left to onResume.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gyroscope, container, false)
        analytics = FirebaseAnalytics.getInstance(requireActivity())

        val bottomNavigationView = view.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Returning false keeps the item from showing as selected; the multichart item swaps in
        // GyroXyzFragment on the back stack.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            if (item.itemId == R.id.multichart) {
                val fm = requireActivity().supportFragmentManager
                val fragment = GyroXyzFragment()
                val transaction = fm.beginTransaction()
                transaction.replace(R.id.fragment_frame, fragment)
                transaction.addToBackStack(null)
                transaction.commit()
            }
            false
        }


        xValueView = view.findViewById(R.id.x_values)
        yValueView = view.findViewById(R.id.y_values)
        zValueView = view.findViewById(R.id.z_values)

        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager


        gyroscope = sensorManager!!.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        // Falls back to 0 when the device reports no gyroscope, so the label reads 0.00.
        val maxRange = gyroscope?.maximumRange ?: 0f
        val formattedMaxRange = valueFormat.format(maxRange.toDouble())

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "GyroscopeFragment")
        analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)


        maxRangeTextView = view.findViewById(R.id.max_range_textView)
        if (maxRangeTextView != null) {
            maxRangeTextView?.setTextColor(Color.WHITE)
            maxRangeTextView?.text = getString(R.string.maximum_range) + formattedMaxRange
        }

        val packageManager = requireActivity().packageManager
        // The dialog only informs the user; setup continues regardless.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
            val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
            builder.setTitle(getString(R.string.gyroscope_not_detected))
            builder.setMessage(getString(R.string.device_no_gyroscope))
            builder.setPositiveButton("OK", null)

            builder.show()
        }


        startMillis = System.currentTimeMillis().toDouble()


        val prefs = PreferenceManager.getDefaultSharedPreferences(activity!!.applicationContext)
        this.useClockTime = prefs.getBoolean("checkboxPrefLocal", false)

        // Only the last folder level is created here; the log file below lives in the app's
        // filesDir instead.
        val dir = Environment.getExternalStorageDirectory().toString() + "/PhysicsToolboxSuite/"
        val directory = File(dir)


        if (!directory.exists()) {
            directory.mkdir()
        }

        prefs.getBoolean("axisGX", true)
        prefs.getBoolean("axisGY", true)
        prefs.getBoolean("axisGZ", true)


        mChartRenderer.setExternalZoomEnabled(true)


        val fab = view.findViewById<FloatingActionButton>(R.id.fab)
        val playButton = view.findViewById<ImageButton>(R.id.bt_pause)
        val refreshButton = view.findViewById<ImageButton>(R.id.restart_button)


        startUptime = SystemClock.uptimeMillis()

        val sensorPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity().applicationContext)

        fab.post { fab.requestLayout() }

        // Each press advances recordState: the first press starts recording, the second stops it
        // and shows the file-name dialog.
        fab.setOnClickListener {
            recordState++

            val bundle = Bundle()
            analytics?.logEvent("gyroscope_record_button_pressed", bundle)


            // Loaded before the file is opened so the header and rows use the current separator
            // and time mode; the same log path in filesDir is used on every press.
            loadPreferences()
            //CREATE LOG FILE
            val file = File(context?.filesDir, "accelerometer_log.csv")


            if (recordState == 1) {

                val calendar = Calendar.getInstance()
                // The default name comes from the date-time with whitespace removed, so the space
                // between the date part and the HH.mm.ss part disappears.
                val formattedDate = SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(calendar.time)
                fileName = formattedDate
                fileName = Regex("\\s+").replace(formattedDate, "")
                Snackbar.make(this.requireView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT)
                        .show()



                // Reset so the first row's time is near zero.
                startNanos = System.nanoTime().toDouble()

                try {


                    // FileWriter without append truncates any earlier log at this path.
                    customWriter = BufferedWriter(FileWriter(file))

                    // After trimIndent the header is "time,wx (rad/s),wy (rad/s),wz (rad/s)\n"
                    // when the separator is a comma.
                    customWriter!!.write(("\n    time" + separator + "wx (rad/s)" + separator + "wy (rad/s)" + separator + "wz (rad/s)\n\n    ").trimIndent())

                } catch (e: IOException) {
                    Log.e("One", "Could not write file " + e.message)
                }

                fab.setImageResource(R.drawable.ic_action_av_stop)
            }

            if (recordState == 2) {
                val dialogBuilder: AlertDialog.Builder
                Snackbar.make(requireView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT)
                        .show()
                // Taken before the final write clears the list, so the shared text holds only rows
                // still buffered (at most 99), in ArrayList.toString form, not the rows already
                // written in batches.
                val sharedText = pendingRecords.toString()

                try {
                    val sb = StringBuilder()
                    for (s in pendingRecords) {
                        sb.append(s)
                    }
                    // The rest of the rows are written, then flushed and closed; the next
                    // recording opens a new writer.
                    customWriter!!.append(sb.toString())
                    customWriter!!.flush()
                    customWriter!!.close()
                    pendingRecords.clear()
                    recordState = 0


                } catch (e: IOException) {
                    Log.e("One", "Could not write file " + e.message)
                }


                dialogBuilder = AlertDialog.Builder(activity)
                dialogBuilder.setTitle(getString(R.string.file_name))
                val userInput = EditText(requireActivity().applicationContext)
                userInput.inputType = InputType.TYPE_CLASS_TEXT
                // The new EditText is empty, so the preset is just the timestamp name, which the
                // user can edit.
                var presetFileName: CharSequence = userInput.text.toString() + fileName
                userInput.setText("")
                userInput.append(presetFileName)
                dialogBuilder.setView(userInput)


                // Appends ".csv", stores the name under "fileName", renames the log in filesDir,
                // and shares it through a FileProvider URI.
                dialogBuilder.setPositiveButton("OK"
                ) { dialog, whichButton ->
                    //ADD USER FILENAME CSV

                    fileName = "${userInput.text}.csv"
                    val editor = sensorPreferences.edit()

                    editor.putString("fileName", fileName)
                    editor.apply()

                    // Sending .csv file
                    val renamedFile = File(context?.filesDir, fileName)
                    // If the rename fails, nothing is shared and the keyboard is left as it is.
                    if (!file.renameTo(renamedFile)) return@setPositiveButton

                    val uri = FileProvider.getUriForFile(requireContext(), "com.example.physicstoolboxsuite.provider", renamedFile)

                    val sendIntent = Intent()
                    // let the receiving app read the shared file
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, fileName)
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText)
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_file_using)))


                    val keyboard = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    keyboard.hideSoftInputFromWindow(userInput.windowToken, 0)
                }


                // The keyboard is forced open so the user can type the name right away.
                dialogBuilder.show()
                userInput.requestFocus()
                inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

                // State resets as soon as the dialog is shown, not when OK is pressed, so no
                // recording is running while the dialog is open.
                fab.setImageResource(R.drawable.ic_action_add)
                recordState = 0
                pendingRecords.clear()
                // Stopping while paused also resumes: pause time is added to the total and a new
                // chart task starts, because the old loop exited when the pause began.
                if (playState == 1) {
                    playButton.setImageResource(R.drawable.pause)
                    totalPaused = System.currentTimeMillis() - pauseStartTime + totalPaused
                    pauseStartTime = 0
                    playState = 0
                    if (mChartTask != null && mChartTask!!.status != AsyncTask.Status.FINISHED) {
                        mChartTask!!.cancel(true)
                    }
                    mChartTask = ChartRefreshTask()
                    mChartTask!!.execute(requireActivity().applicationContext)
                }
                playState = 0
            }
        }

        //handle button pause/play
        playButton.setOnClickListener {
            // 0 goes to 1 to pause; 1 goes to 2, which is folded back to 0 to resume.
            playState++
            // switch button image
            if (playState == 1) {
                playButton.setImageResource(R.drawable.play)
                // While paused, updateDisplay skips rows and labels, and the chart task's loop
                // exits.
                pauseStartTime = System.currentTimeMillis()

                if (recordState == 1) {
                    Toast.makeText(requireActivity().applicationContext, R.string.recording_paused, Toast.LENGTH_SHORT).show()
                }
            }
            if (playState == 2) {
                playButton.setImageResource(R.drawable.pause)
                playState = 0

                totalPaused = System.currentTimeMillis() - pauseStartTime + totalPaused
                pauseStartTime = 0
                resumeTime = 0
                if (recordState == 1) {
                    Toast.makeText(requireActivity().applicationContext, R.string.recording_resumed, Toast.LENGTH_SHORT).show()
                }
                // Each resume needs a new task because an AsyncTask instance can be executed only
                // once.
                if (mChartTask != null) {
                    // If the task is already running, cancel it
                    if (mChartTask!!.status == AsyncTask.Status.FINISHED) {
                    } else {
                        mChartTask!!.cancel(true)
                    }
                }

                mChartTask = ChartRefreshTask()
                mChartTask!!.execute(requireActivity().applicationContext)

            }
        }
        refreshButton.setOnClickListener { resetFragment() }


        // Margin arrays are in achartengine order: top, left, bottom, right.
        val dm = resources.displayMetrics

        // Text sizes and margins are scaled by screen density. DENSITY_LOW and DENSITY_MEDIUM share
        // the smallest settings.
        when (dm.densityDpi) {
            DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM -> {
                mChartRenderer.setMargins(intArrayOf(20, 30, 15, 0))
                mChartRenderer.setAxisTitleTextSize(14f)
                mChartRenderer.setChartTitleTextSize(14f)
                mChartRenderer.setLabelsTextSize(14f)
                mChartRenderer.setLegendTextSize(14f)
            }

            DisplayMetrics.DENSITY_HIGH -> {
                mChartRenderer.setMargins(intArrayOf(20, 30, 15, 0))
                mChartRenderer.setAxisTitleTextSize(21f)
                mChartRenderer.setChartTitleTextSize(21f)
                mChartRenderer.setLabelsTextSize(21f)
                mChartRenderer.setLegendTextSize(21f)
            }

            DisplayMetrics.DENSITY_XHIGH -> {
                mChartRenderer.setMargins(intArrayOf(20, 30, 25, 0))
                mChartRenderer.setAxisTitleTextSize(30f)
                mChartRenderer.setChartTitleTextSize(30f)
                mChartRenderer.setLabelsTextSize(30f)
                mChartRenderer.setLegendTextSize(30f)
            }

            DisplayMetrics.DENSITY_XXHIGH -> {
                mChartRenderer.setMargins(intArrayOf(20, 45, 50, 0))
                mChartRenderer.setAxisTitleTextSize(40f)
                mChartRenderer.setChartTitleTextSize(40f)
                mChartRenderer.setLabelsTextSize(40f)
                mChartRenderer.setLegendTextSize(40f)
            }

            DisplayMetrics.DENSITY_XXXHIGH -> {
                mChartRenderer.setMargins(intArrayOf(20, 55, 75, 0))
                mChartRenderer.setAxisTitleTextSize(55f)
                mChartRenderer.setChartTitleTextSize(55f)
                mChartRenderer.setLabelsTextSize(55f)
                mChartRenderer.setLegendTextSize(55f)
            }

            else -> {
                mChartRenderer.setMargins(intArrayOf(20, 35, 25, 0))
                mChartRenderer.setAxisTitleTextSize(30f)
                mChartRenderer.setChartTitleTextSize(30f)
                mChartRenderer.setLabelsTextSize(30f)
                mChartRenderer.setLegendTextSize(30f)

                // Densities strictly between XXHIGH and XXXHIGH, such as 560 dpi, get the largest
                // text with wider margins; other unlisted densities keep size 30.
                if (resources.displayMetrics.densityDpi > DisplayMetrics.DENSITY_XXHIGH && resources.displayMetrics.densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
                    mChartRenderer.setMargins(intArrayOf(20, 65, 105, 0))
                    mChartRenderer.setAxisTitleTextSize(55f)
                    mChartRenderer.setChartTitleTextSize(55f)
                    mChartRenderer.setLabelsTextSize(55f)
                    mChartRenderer.setLegendTextSize(55f)
                }
            } }


        mChartRenderer.isFitLegend = true
        mChartRenderer.setChartTitle(getString(R.string.angular_vs_time))
        mChartRenderer.isApplyBackgroundColor = true
        mChartRenderer.backgroundColor = Color.rgb(33, 33, 33)
        mChartRenderer.setXTitle(getString(R.string.time))
        mChartRenderer.setYTitle(getString(R.string.angular_rad))
        mChartRenderer.setShowGrid(true)
        mChartRenderer.isClickEnabled = true
        mChartRenderer.marginsColor = Color.rgb(33, 33, 33)
        mChartRenderer.axesColor = Color.WHITE
        mChartRenderer.setPanEnabled(true, true)
        mChartRenderer.setZoomEnabled(true, true)
        mChartRenderer.setYLabelsAlign(Paint.Align.LEFT)
        mChartRenderer.labelsColor = Color.WHITE
        // series and mCurrentSeries are never added to chartDataset; only seriesX/Y/Z are plotted.
        val currentSeriesTitle = getString(R.string.title_activity_accelerometer) + (chartDataset.seriesCount + 1).toString()
        val series = XYSeries(currentSeriesTitle)

        // These colours are replaced in onResume according to the axis visibility preferences.
        rendererX.color = Color.rgb(244, 67, 54)
        rendererY.color = Color.rgb(76, 175, 80)
        rendererZ.color = Color.rgb(33, 150, 243)

        // Renderers pair with series by index, so the add order here must match the addSeries
        // order below.
        mChartRenderer.removeAllRenderers()
        mChartRenderer.addSeriesRenderer(rendererX)
        mChartRenderer.addSeriesRenderer(rendererY)
        mChartRenderer.addSeriesRenderer(rendererZ)


        seriesX = XYSeries("x")
        seriesY = XYSeries("y")
        seriesZ = XYSeries("z")

        // Clearing the dataset and removing the renderers first keeps exactly three series and
        // three renderers if onCreateView runs again on the same instance.
        chartDataset.clear()
        chartDataset.addSeries(seriesX)
        chartDataset.addSeries(seriesY)
        chartDataset.addSeries(seriesZ)

        mCurrentSeries = series

        seriesRenderer = XYSeriesRenderer()

        return view
    }



    /**
     * The chart task always stops, but while recording the listener stays registered, so rows keep
     * being collected off screen.
     */
    override fun onPause() {
        mChartTask!!.cancel(true)
        if(recordState != 1) {
            sensorManager!!.unregisterListener(this)
        }
        super.onPause()
    }



    /**
     * Unregisters first so the registration below does not stack on an earlier one, then starts a
     * fresh chart task and applies display preferences.
     */
    override fun onResume() {
        super.onResume()

        sensorManager!!.unregisterListener(this)
        if (mChartTask != null) {
            // If the task is already running, cancel it
            if (mChartTask!!.status != AsyncTask.Status.FINISHED) {
                mChartTask!!.cancel(true)
            }
        }

        mChartTask = ChartRefreshTask()

        mChartTask!!.execute(requireActivity().applicationContext)

        val context = activity
        val prefs = PreferenceManager.getDefaultSharedPreferences(context?.applicationContext)
        val prefX = prefs.getBoolean("axisGX", true)
        val prefY = prefs.getBoolean("axisGY", true)
        val prefZ = prefs.getBoolean("axisGZ", true)
        // A hidden axis is still plotted, only drawn in a transparent colour.
        if (!prefX) {
            rendererX.color = Color.TRANSPARENT
        } else {
            rendererX.color = Color.rgb(211, 47, 47)
        }
        if (!prefY) {
            rendererY.color = Color.TRANSPARENT
        } else {
            rendererY.color = Color.rgb(76, 175, 80)
        }
        if (!prefZ) {
            rendererZ.color = Color.TRANSPARENT
        } else {
            rendererZ.color = Color.rgb(79, 195, 247)
        }
        val lineSmall = prefs.getBoolean("linesmall", false)
        val lineMedium = prefs.getBoolean("linemedium", false)
        val lineLarge = prefs.getBoolean("linelarge", false)
        val screenOn = prefs.getBoolean("screen_on", false)
        if (screenOn) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Width defaults to 4, and later flags override earlier ones, so "linelarge" wins when
        // several are set.
        rendererX.lineWidth = 4f
        rendererY.lineWidth = 4f
        rendererZ.lineWidth = 4f

        if (lineSmall) {
            rendererX.lineWidth = 3f
            rendererY.lineWidth = 3f
            rendererZ.lineWidth = 3f
        }

        if (lineMedium) {
            rendererX.lineWidth = 4f
            rendererY.lineWidth = 4f
            rendererZ.lineWidth = 4f
        }
        if (lineLarge) {
            rendererX.lineWidth = 7f
            rendererY.lineWidth = 7f
            rendererZ.lineWidth = 7f
        }

        useClockTime = prefs.getBoolean("checkboxPrefLocal", false)
        fastestMode = prefs.getBoolean("fastest", false)
        gameMode = prefs.getBoolean("game", false)
        uiMode = prefs.getBoolean("ui", false)
        normalMode = prefs.getBoolean("normal", false)


        // The chart view is built once per fragment view; onDestroyView clears it so a recreated
        // layout gets a new chart.
        if (mChartView == null) {
            val chartLayout = requireView().findViewById<LinearLayout>(R.id.chart)
            mChartView = ChartFactory.getLineChartView(activity, chartDataset, mChartRenderer)
            mChartRenderer.isClickEnabled = true
            // Consumes the long click only when a point lies under the touch.
            mChartView?.setOnLongClickListener {
                val seriesSelection = mChartView!!.currentSeriesAndPoint
                seriesSelection != null
            }

            mChartView!!.addZoomListener(ZoomEventListener(), true, true)
            mChartView!!.addPanListener {}
            chartLayout.addView(mChartView, ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))

        }

        // With no mode flag set, the fastest rate is used; each flag that is set registers the
        // listener at its own rate.
        if (!fastestMode && !normalMode && !gameMode && !uiMode) {
         sensorManager!!.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST)
        } else{
            if (fastestMode) {
                sensorManager!!.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST)
            }

            if (gameMode) {
                sensorManager!!.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME)
            }

            if (uiMode) {
                sensorManager!!.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_UI)
            }

            // In normal mode onSensorChanged skips updateDisplay, so labels and recorded rows come
            // from this ticker at one per second.
            if (normalMode ) {
                // sampling period in microseconds
                sensorManager!!.registerListener(this, gyroscope, 1000)
                // Any previous ticker is interrupted first so only one ticker runs.
                if (refreshThread != null) {
                    refreshThread!!.interrupt()
                }
                refreshThread = object : Thread() {
                    override fun run() {
                        try {
                            while (!isInterrupted) {
                                //get 1fps
                                Thread.sleep(1000)

                                // Stops the loop once the fragment is detached from its activity.
                                if (activity == null)//safeguard
                                    break
                                activity!!.runOnUiThread { updateDisplay() }
                            }
                        } catch (e: InterruptedException) {
                            println("missing activity")
                        }

                    }
                }
                refreshThread!!.start()
            }
        }

    }

    /**
     * values[0..2] are angular speeds in rad/s about the device's x, y and z axes; outside normal
     * mode every event goes through updateDisplay, so the recorded row rate equals the sensor
     * event rate.
     */
    public override fun onSensorChanged(event: SensorEvent) {
        val gyroValues = event.values

        lastX = gyroValues[0]
        lastY = gyroValues[1]
        lastZ = gyroValues[2]

        if (!normalMode) {
            updateDisplay()
        }
    }

    public override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    override fun onStop() {
        super.onStop()
        // Ends the once-per-second ticker when the screen is no longer visible, unless a
        // recording is running.
        if (refreshThread != null && recordState != 1) {
            refreshThread!!.interrupt()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so onResume builds a new chart into the recreated layout instead of reusing a
        // view tied to the destroyed one.
        mChartView = null
    }

}
