/*
 * Reads the device's linear-acceleration sensor, shows the three axes and their magnitude as text,
 * plots them on a scrolling line chart, and can record readings to a CSV file that is shared when
 * recording stops. onSensorChanged stores each raw reading in accelX/accelY/accelZ. processReading
 * then subtracts the calibration offsets, formats the values, buffers CSV rows and refreshes the
 * text views. In normal mode processReading runs from a once-per-second thread; in every other
 * mode it runs from the sensor callback. ChartUpdateTask ticks every 100 ms, advances chartTime,
 * and on the UI thread appends the current shared values to four series. onCreateView must build
 * the series and renderers before onResume creates the chart view and registers the sensor
 * listener.
 */
package com.pririvo.physicstoolboxsuite

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.text.InputType
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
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
import java.util.Locale
import kotlin.math.abs
import kotlin.math.sqrt
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer
import org.achartengine.tools.PanListener

/**
 * The fragment registers itself as the sensor listener, so every SensorManager call passes this
 * fragment as the listener to add or remove.
 */
class LinearAccelerationFragment : Fragment(), SensorEventListener {

    /** Represents the ChartUpdateTask for real-time chart updates. */
    private var updateTask: ChartUpdateTask? = null
    /** Indicates the count of rows in the recorded data. */
    private var rowCount = 0
    /** Formats time values to 6 decimal places. */
    private var timeFormat = DecimalFormat("0.000000")

    /** Manages sensors on the device. */
    private var sensorManager: SensorManager? = null
    /** Represents the accelerometer sensor. */
    private var accelerometer: Sensor? = null
    /** Reference to the chart displaying acceleration data. */
    private var chartView: GraphicalView? = null
    /** The current pause state. */
    var pauseState = 0
        private set
    /**
     * When true, the CSV time column holds the wall-clock time as "HH:mm:ss:SSS" instead of
     * seconds since recording started.
     */
    private var useLocalTime = false
    private var xValuesText: TextView? = null
    private var yValuesText: TextView? = null
    private var zValuesText: TextView? = null
    private var format2 = DecimalFormat("0.00")
    private var gValueText: TextView? = null
    /**
     * When true, onResume swaps this fragment for FftFragment2.
     */
    private var fftLinear = false

    /** Series for total acceleration. **/
    private var seriesMagnitude: XYSeries? = null
    /** Series for X-axis acceleration. **/
    private var seriesX: XYSeries? = null
    /** Series for Y-axis acceleration. **/
    private var seriesY: XYSeries? = null
    /** Series for Z-axis acceleration. **/
    private var seriesZ: XYSeries? = null
    /** Renderer for X-axis acceleration. */
    private var seriesRendererX = XYSeriesRenderer()
    /** Renderer for Y-axis acceleration. */
    private var seriesRendererY = XYSeriesRenderer()
    /** Renderer for Z-axis acceleration. */
    private var seriesRendererZ = XYSeriesRenderer()
    /** Renderer for magnitude acceleration. */
    private var seriesRendererMagnitude = XYSeriesRenderer()

    /** Total G-force text view. */
    private var totalGText: TextView? = null
    /** Time offset. */
    private var elapsedTimeOffset = 0.0
    /** The chart dataset. */
    private val chartDataset = XYMultipleSeriesDataset()
    /** The chart renderer. */
    private val chartRenderer = XYMultipleSeriesRenderer()
    /** Separator used between CSV columns.**/
    private var separator = ","
    /** Current time for the chart.**/
    var chartTime = 0.0
    /** File name for the recorded CSV output.**/
    private var fileName =""
    private var movingAverage = false
    /**
     * Latest acceleration per axis. The sensor callback writes raw values here, processReading
     * replaces them with offset-corrected values, and the chart task reads them.
     */
    private var accelX = 0f
    private var accelY = 0f
    private var accelZ = 0f
    /** Formats acceleration values to 3 decimal places.**/
    private var format3Value = DecimalFormat("0.000")
    /** Formats X acceleration value to 3 decimal places.**/
    private var formattedXValue = ""
    /** Formats Y acceleration value to 3 decimal places.**/
    private var formattedYValue = ""
    /** Formats Z acceleration value to 3 decimal places.**/
    private var formattedZValue = ""
    /** Formatted X acceleration value as a String.**/
    private var formattedX = ""
    /** Formatted Y acceleration value as a String.**/
    private var formattedY = ""
    /** Formatted Z acceleration value as a String.**/
    private var formattedZ = ""
    /** Represents the total acceleration.**/
    var totalAcceleration = 0.0
        private set
    /** Calibration offsets for the X, Y, and Z axes.**/
    private var offsetX = 0f
    private var offsetY = 0f
    private var offsetZ = 0f
    /**
     * Sensor-rate preference flags that onResume reads to decide how the listener is registered;
     * with all four false the fastest rate is used.
     */
    private var gameMode = false
    private var normalMode = false
    private var fastestMode = false
    private var uiMode = false
    /** The formatted total acceleration as a String.**/
    private var formattedMagnitude = ""
    /**
     * Recording state: 0 is idle and 1 is recording. A click that raises it to 2 stops the
     * recording, and the stop branch sets it back to 0.
     */
    private var recordState = 0
    /** Value of the "comma" preference.**/
    private var commaEnabled = false
    /** The device's decimal separator (e.g., comma or dot).**/
    private var decimalSeparator = '.'
    /** Buffer for holding CSV data before writing to the file.**/
    private var csvBuffer: ArrayList<String> = arrayListOf()
    private var sampleRateKey = "2"
    /** Time format with milliseconds for clock-based values.**/
    private var clockFormat = SimpleDateFormat("HH:mm:ss.SSS")
    /** Formats the magnitude of acceleration to 3 decimal places.**/
    private var format3 = DecimalFormat("0.000")
    /** Formats the X, Y, and Z acceleration values to 4 decimal places.**/
    private var format4 = DecimalFormat("0.0000")
    /** File writer for logging acceleration data to a CSV file.**/
    private var logWriter: BufferedWriter? = null
    /** Time format for elapsed time values.**/
    private var formattedElapsed: String = ""
    /** Directory for the external storage.**/
    private var externalDir: File? = Environment.getExternalStorageDirectory()
    /** Input Method Manager for handling the soft keyboard.**/
    private var inputMethodManager: InputMethodManager? = null
    /** Sampling thread for updating chart data periodically.**/
    private var sampleThread: Thread? = null
    /** System.nanoTime() when the recording started.**/
    private var recordStartNs = 0.0


    // Spare vars

    private var spareFlagA = true
    private var spareFlagB = true
    private var spareFlagC = true
    private var spareFlagD = true
    private var spareFloatsA = FloatArray(4)
    private var spareFloatsB = FloatArray(4)
    private var spareFloatsC = FloatArray(4)
    private var spareFloatsD = FloatArray(4)
    private var viewCreatedMs: Long = 0L
    /**
     * pauseStartMs and pauseEndMs bracket the current pause; pausedDurationMs adds up the length
     * of every finished pause.
     */
    private var pauseStartMs: Long = 0L
    private var pauseEndMs: Long = 0L
    private var pausedDurationMs: Long = 0L
    private var startTimeMs: Double = 0.0
    private var spareArrayU = FloatArray(2)
    private var spareArrayV = FloatArray(2)
    private var spareArrayW = FloatArray(2)
    private var spareArrayX = FloatArray(2)
    private var spareArrayY = FloatArray(2)
    private var spareEnabled = true
    /**
     * Public cache keyed by int; the shown code only clears it, in onDestroyView.
     */
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Reads settings each time it is called, so onResume and every record click see current
     * values. The CSV column separator is chosen to differ from the locale's decimal mark: with a
     * ',' decimal, "1,234" is split by ';'; with '.', columns are split by ','.
     */
    private fun loadPreferences() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val localeSeparator = DecimalFormatSymbols().decimalSeparator
        decimalSeparator = localeSeparator
        if (localeSeparator == ',') separator = ";"
        if (localeSeparator == '.') separator = ","
        commaEnabled = sharedPreferences.getBoolean("comma", true)
        useLocalTime = sharedPreferences.getBoolean("checkboxPrefLocal", false)
        fastestMode = sharedPreferences.getBoolean("fastest", false)
        gameMode = sharedPreferences.getBoolean("game", false)
        uiMode = sharedPreferences.getBoolean("ui", false)
        normalMode = sharedPreferences.getBoolean("normal", false)
        movingAverage = sharedPreferences.getBoolean("movingaverage", false)
        fftLinear = sharedPreferences.getBoolean("fftlinear", false)
    }

    /**
     * Replaces this fragment with the chosen view and adds it to the back stack, so Back returns
     * here. Returning false tells BottomNavigationView not to mark the item as selected.
     */
    private fun onBottomItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.multichart -> {
                val fragment = MultiLinearGxyzFragment()
                val fragmentManager = requireActivity().supportFragmentManager
                fragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment).addToBackStack(null).commit()
            }
            R.id.vector -> {
                val fragment = LinearVectorFragment()
                val fragmentManager = requireActivity().supportFragmentManager
                fragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment).addToBackStack(null).commit()
            }
        }
        return false
    }

    /**
     * Requests a new layout pass for the record button.
     */
    private fun relayoutFab(fab: FloatingActionButton) {
        // Posted from onCreateView, so this runs after the button has been attached and laid out
        // once.
        fab.requestLayout()
    }

    /**
     * Click listener that starts and stops recording to a CSV file.
     */
    private fun onRecordClick(fab: FloatingActionButton, prefs: SharedPreferences) {
        // increase record state by one
        recordState += 1
        // Settings are reloaded first so the header and rows use the current separator. The
        // working file keeps one fixed name in filesDir, and FileWriter truncates it, so each new
        // recording overwrites the previous one.
        loadPreferences()
        val file = File(context?.filesDir, "accelerometer_log.csv")

        // First click (state 0 → 1) starts recording. The timestamp becomes the suggested file
        // name, with its whitespace removed so the space between the date and the time disappears.
        if (recordState == 1) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH.mm.ss")
            val cal = Calendar.getInstance()
            val stringDate = sdf.format(cal.time)
            fileName = stringDate
            fileName = fileName.replace("\\s+".toRegex(), "")
            Snackbar.make(requireView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show()

            // Baseline for the elapsed-seconds column computed in processReading.
            recordStartNs = System.nanoTime().toDouble()

            try {
                logWriter = BufferedWriter(FileWriter(file))
                // trimIndent drops the blank first and last lines and the four-space indent, so
                // the file starts with the single line "time,ax (m/s^2),ay (m/s^2),az (m/s^2),aT
                // (m/s^2)" followed by a newline, with ';' in its place on comma-decimal locales.
                logWriter!!.write(("\n    time" + separator + "ax (m/s^2)" + separator + "ay (m/s^2)"
                        + separator + "az (m/s^2)" + separator + "aT (m/s^2)" + "\n\n    ").trimIndent())
            } catch (e: IOException) {
                Log.e("One", "Could not write file " + e.message)
            }
            fab.setImageResource(R.drawable.ic_action_av_stop)
        }
        // Second click (state 1 → 2) stops recording and shares the file.
        if (recordState == 2) {
            Snackbar.make(requireView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show()
            // Taken before the buffer is cleared so the share intent can still carry it. It is the
            // list's bracketed toString form and holds only the rows not yet written by the
            // 100-row batch flush.
            val bufferedRows = csvBuffer.toString()

            try {
                // Writes the rows left over since the last batch flush, then closes the writer.
                // Any later append to this writer would fail, which is why a new one is opened on
                // the next start.
                val finalStringBuilder = StringBuilder()
                for (sb in csvBuffer) {
                    finalStringBuilder.append(sb)
                }
                logWriter!!.append(finalStringBuilder.toString())
                logWriter!!.flush()
                logWriter!!.close()
                csvBuffer.clear()
                recordState = 0

            } catch (e: IOException) {
                Log.e("One", "Could not write file " + e.message)
            }

            // Dialog that asks for the final file name; its OK handler does the rename and the
            // sharing.
            val alert = AlertDialog.Builder(activity)
            alert.setTitle(getString(R.string.file_name))

            val nameField = EditText(activity!!.applicationContext)
            nameField.inputType = InputType.TYPE_CLASS_TEXT

            // The field is still empty here, so the suggested name is just the timestamp built at
            // start.
            val suggestedName = nameField.text.toString() + fileName
            nameField.setText("")
            nameField.append(suggestedName)

            alert.setView(nameField)

            // ".csv" is appended to whatever the user typed, and the result is stored under the
            // "fileName" preference before the working file is renamed.
            alert.setPositiveButton("OK") { dialog, whichButton ->
                fileName = nameField.text.toString() + ".csv"
                val editor = prefs.edit()
                editor.putString("fileName", fileName)
                editor.apply()

                // If the rename fails, the handler returns early, so nothing is shared and the
                // data stays under the working name.
                val newFile = File(context?.filesDir, fileName)

                // rename
                if (!file.renameTo(newFile)) return@setPositiveButton

                // FileProvider turns the private file into a content URI; the authority string has
                // to match a provider declared for this app, or getUriForFile throws.
                val uri = FileProvider.getUriForFile(
                    requireContext(),
                    "com.pririvo.physicstoolboxsuite.provider",
                    newFile
                )

                // The read-permission flag lets the app chosen in the chooser open the content
                // URI.
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareIntent.type = "text/plain"

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName)

                shareIntent.putExtra(Intent.EXTRA_TEXT, bufferedRows)
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_file_using)))

                // Hides the keyboard that was forced open when the dialog appeared.
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(nameField.windowToken, 0)
            }

            // The dialog is non-blocking, so the code below runs right after it appears, before
            // the user picks a name.
            alert.show()
            nameField.requestFocus()
            inputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_FORCED opens the keyboard for the name field straight away.
            inputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

            // Resets to idle. If the chart was paused, one extra pause click (1 → 2 → 0) resumes
            // it and restarts the chart task.
            fab.setImageResource(R.drawable.ic_action_add)
            recordState = 0
            csvBuffer.clear()
            if (pauseState == 1) onPauseClick(requireView().findViewById<ImageButton>(R.id.bt_pause))
        }
    }

    /**
     * Click listener to toggle the pause of the chart.
     */
    private fun onPauseClick(pauseButton: ImageButton) {
        // Each click adds one: 0 → 1 pauses, and 1 → 2 resumes and resets the state to 0, so the
        // state only ever rests at 0 or 1.
        pauseState += 1
        if (pauseState == 1) {
            pauseButton.setImageResource(R.drawable.play)
            pauseStartMs = System.currentTimeMillis()

            if (recordState == 1) {
                Snackbar.make(requireView(), R.string.recording_paused, Snackbar.LENGTH_LONG).show()
            }
        }
        if (pauseState == 2) {
            pauseButton.setImageResource(R.drawable.pause)
            pauseState = 0
            pauseEndMs = System.currentTimeMillis()
            // Example: a pause from 10 000 ms to 12 500 ms adds 2 500 ms to the running total.
            pausedDurationMs += (pauseEndMs - pauseStartMs)
            pauseStartMs = 0L
            pauseEndMs = 0L
            if (recordState == 1) {
                Snackbar.make(requireView(), R.string.recording_resumed, Snackbar.LENGTH_LONG).show()
            }
        }
        // A new ChartUpdateTask is needed on every toggle because an AsyncTask can run only once,
        // and doInBackground's loop exits while pauseState is 1. When pausing, the new task's loop
        // condition is false at once, so it returns immediately; when resuming, it starts ticking
        // again.
        if (updateTask != null) {
            if (updateTask!!.status != AsyncTask.Status.FINISHED) {
                updateTask!!.cancel(true)
            }
        }
        updateTask = ChartUpdateTask()
        updateTask!!.execute(requireActivity().applicationContext)
    }

    /**
     * Click listener to restart/refresh the chart.
     */
    private fun onRestartClick() {
        // Restart means discarding this instance and showing a fresh one.
        restartFragment()
    }

    /**
     * Long-click listener; consumes the event when a chart point was hit.
     */
    private fun onChartLongClick(): Boolean {
        // Returns true only when the press hit a plotted point, which consumes the long click.
        val seriesSelection = chartView!!.currentSeriesAndPoint
        return seriesSelection != null
    }

    /**
     * Refreshes the fragment
     */
    private fun restartFragment() {
        // Stops the chart task and the sensor, and writes out any buffered rows if a recording is
        // in progress, before the fragment is replaced. The replacement is not added to the back
        // stack.
        updateTask!!.cancel(true)
        sensorManager!!.unregisterListener(this)
        if (recordState == 1) {
            try {
                for (s in csvBuffer) {
                    logWriter?.append(s)
                }
                logWriter?.close()
            } catch (e: IOException) {
                Log.e("One", "Could not write file " + e.message)
            }
        }
        val ft = LinearAccelerationFragment()
        val fm = fragmentManager
        fm!!.beginTransaction().replace(R.id.fragment_frame, ft).commit()
    }
    /**
     * Applies calibration, formats the values and logs them. Both offset branches compute accel −
     * offset: a positive offset of 0.2 turns 1.0 into 0.8, a negative offset of −0.2 turns 1.0
     * into 1.2, and a zero offset leaves 1.0 unchanged.
     */
    private fun processReading() {
            // always subtract previous offset
        accelX = if (offsetX > 0) accelX - offsetX else accelX + abs(offsetX)
        accelY = if (offsetY > 0) accelY - offsetY else accelY + abs(offsetY)
        accelZ = if (offsetZ > 0) accelZ - offsetZ else accelZ + abs(offsetZ)
        // The magnitude is recomputed from the corrected axes, so the text, the CSV and the chart
        // all use the offset-corrected value.
        totalAcceleration = sqrt((accelX * accelX + accelY * accelY).toDouble() + accelZ * accelZ)
        formattedMagnitude = format3.format(totalAcceleration)
        // Three decimals are used for the on-screen text and four for the CSV columns.
        formattedXValue=format3Value.format(accelX.toDouble())
        formattedYValue=format3Value.format(accelY.toDouble())
        formattedZValue=format3Value.format(accelZ.toDouble())
        formattedX = format4.format(accelX.toDouble())
        formattedY = format4.format(accelY.toDouble())
        formattedZ = format4.format(accelZ.toDouble())

        if (recordState == 1 && pauseState == 0 && elapsedTimeOffset >= 0 && !useLocalTime) {

            // Seconds since recording started, computed from nanoTime. For example, 1 500 000 000
            // ns gives 1.500000 once timeFormat is applied.
            val elapsedSeconds = (System.nanoTime() - recordStartNs) / 1000000000.0

            formattedElapsed = timeFormat.format(elapsedSeconds)
            csvBuffer.add(formattedElapsed + separator)
            csvBuffer.add(formattedX + separator)
            csvBuffer.add(formattedY + separator)
            csvBuffer.add(formattedZ + separator)
            // trimIndent reduces this to the magnitude plus "\n", so each row reads "t,x,y,z,|a|"
            // followed by a newline, taking five buffer entries.
            val rowBuffer = "\n    $formattedMagnitude\n\n    "
            csvBuffer.add(rowBuffer.trimIndent())
            rowCount += 1
        }

        if (recordState == 1 && pauseState == 0 && elapsedTimeOffset >= 0 && useLocalTime) {
            // Same five-entry row shape, but the first column is the current wall-clock time.
            val df = SimpleDateFormat("HH:mm:ss:SSS")
            val date = df.format(Date())
            csvBuffer.add(date + separator)
            csvBuffer.add(formattedX + separator)
            csvBuffer.add(formattedY + separator)
            csvBuffer.add(formattedZ + separator)
            val rowBuffer = "\n    $formattedMagnitude\n\n    "
            csvBuffer.add(rowBuffer.trimIndent())
            rowCount += 1
        }

        // Once 100 rows (500 buffer entries) are collected, they are appended to the open writer
        // and the buffer is emptied, so memory stays bounded during long recordings.
        if (rowCount == 100) { val finalStringBuilder = StringBuilder()
            for (sb in csvBuffer) {
                finalStringBuilder.append(sb)
            }
            try {
                logWriter!!.append(finalStringBuilder.toString())
            } catch (e: IOException) {
                e.printStackTrace()
            }
            rowCount = 0
            csvBuffer.clear()
        }
        // While paused, the text views keep showing the values from the moment of the pause.
        if(pauseState != 1) {
            xValuesText!!.text ="x: $formattedXValue "
            yValuesText!!.text="y: $formattedYValue "
            zValuesText!!.text = "z: $formattedZValue "
            gValueText!!.text=" = $formattedMagnitude"
        }
    }


    /**
     * Called when initializing the fragment.
     * @param inflater           The view inflater.
     * @param container          The view container.
     * @param savedInstanceState The saved instance state.
     * @return The created view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        // Inflate layout for this fragment
        val view = inflater.inflate(R.layout.fragment_linearacceleration, container, false)
        // Assumes the fragment is hosted by MainKotlinActivity; the cast and the !! fail
        // otherwise.
        val homeActivität = activity as MainKotlinActivity?
        homeActivität!!.setTitle(R.string.lineal_accel)

        // Navigación

        val bottomNav: BottomNavigationView = view.findViewById(R.id.bottom_navigation)
        // Clicks on the bottom navigation are routed to onBottomItemSelected.
        bottomNav.setOnNavigationItemSelectedListener { item ->
            onBottomItemSelected(item)
        }

        val locale = Locale.getDefault()
        val symbols = DecimalFormatSymbols()
        decimalSeparator = symbols.decimalSeparator

        // Initialize text view
        xValuesText = view.findViewById(R.id.x_values)
        yValuesText = view.findViewById(R.id.y_values)
        zValuesText = view.findViewById(R.id.z_values)
        gValueText = view.findViewById(R.id.valueg)
        gValueText?.setTextColor(Color.WHITE)

        // These axis-visibility flags are read again in onResume, which is where they take effect.
        val settings = PreferenceManager.getDefaultSharedPreferences(activity)

        val axisLG = settings.getBoolean("axisLG", true)
        val axisLX = settings.getBoolean("axisLX", true)
        val axisLY = settings.getBoolean("axisLY", true)
        val axisLZ = settings.getBoolean("axisLZ", true)
        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // Linear acceleration excludes gravity, so a device lying still reads close to 0 on every
        // axis.
        accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        totalGText = view.findViewById(R.id.total_g_force)
        totalGText?.text = getString(R.string.total_acceleration)
        // Lets the chart view's zoom be driven from code as well as by touch.
        chartRenderer.isExternalZoomEnabled = true
        val pauseButton: ImageButton = view.findViewById(R.id.bt_pause)
        val restartButton: ImageButton = view.findViewById(R.id.restart_button)
        viewCreatedMs = System.currentTimeMillis()
        val fab: FloatingActionButton = view.findViewById(R.id.fab)
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity?.applicationContext)
        // Reference times are taken when the view is created.
        startTimeMs = System.currentTimeMillis().toDouble()
        fab.post { relayoutFab(fab) }
        // Each click listener forwards to one of the handlers above; prefs is captured for the
        // record dialog's OK handler.
        fab.setOnClickListener { onRecordClick(fab, prefs) }
        pauseButton.setOnClickListener { onPauseClick(pauseButton) }
        restartButton.setOnClickListener { onRestartClick() }
        // This series is created from the dataset's current count but is never added to the
        // dataset.
        val nameSeries =
            getString(R.string.title_activity_accelerometer) + (chartDataset.seriesCount + 1)
        val series = XYSeries(nameSeries)

        // Set colors
        seriesRendererX.color = Color.rgb(211,47,47)
        // Default axis colours. onResume sets them again, or makes an axis transparent when it is
        // hidden.
        seriesRendererY.color = Color.rgb(76,175,80)
        seriesRendererZ.color  = Color.rgb(79,195,247)
        seriesRendererMagnitude.color  = Color.WHITE

        seriesX = XYSeries("x")
        seriesY = XYSeries("y")
        seriesZ = XYSeries("z")

        // Seting up chart dpi

        val dpi = resources.displayMetrics.densityDpi
        // Text sizes and margins scale with screen density, from 14 at low or medium density up to
        // 55 at xxxhigh.
        if (dpi == DisplayMetrics.DENSITY_LOW || dpi == DisplayMetrics.DENSITY_MEDIUM) {
            chartRenderer.setMargins(intArrayOf(20, 30, 15, 0))
            chartRenderer.axisTitleTextSize = 14f
            chartRenderer.chartTitleTextSize = 14f
            chartRenderer.labelsTextSize = 14f
            chartRenderer.legendTextSize = 14f
            seriesMagnitude = XYSeries(getString(R.string.gf))
        } else if (dpi == DisplayMetrics.DENSITY_HIGH) {
            chartRenderer.setMargins(intArrayOf(20, 35, 25, 0))
            chartRenderer.axisTitleTextSize = 21f
            chartRenderer.chartTitleTextSize = 21f
            chartRenderer.labelsTextSize = 21f
            chartRenderer.legendTextSize = 21f
            seriesMagnitude = XYSeries(getString(R.string.gf))
        } else if (dpi == DisplayMetrics.DENSITY_XHIGH) {
            chartRenderer.setMargins(intArrayOf(20, 30, 25, 0))
            chartRenderer.axisTitleTextSize = 28f
            chartRenderer.chartTitleTextSize = 28f
            chartRenderer.labelsTextSize = 28f
            chartRenderer.legendTextSize = 28f
            seriesMagnitude = XYSeries(getString(R.string.gf))
        } else if (dpi == DisplayMetrics.DENSITY_XXHIGH) {
            chartRenderer.setMargins(intArrayOf(20, 45, 50, 0))
            chartRenderer.axisTitleTextSize = 36f
            chartRenderer.chartTitleTextSize = 36f
            chartRenderer.labelsTextSize = 36f
            chartRenderer.legendTextSize = 36f
            seriesMagnitude = XYSeries(getString(R.string.g_force))
        } else if (dpi == DisplayMetrics.DENSITY_XXXHIGH) {
            chartRenderer.setMargins(intArrayOf(20, 65, 105, 0))
            chartRenderer.axisTitleTextSize = 55f
            chartRenderer.chartTitleTextSize = 55f
            chartRenderer.labelsTextSize = 55f
            chartRenderer.legendTextSize = 55f
            seriesMagnitude = XYSeries(getString(R.string.g_force))
        } else {
            chartRenderer.setMargins(intArrayOf(20, 35, 25, 0))
            chartRenderer.axisTitleTextSize = 28f
            chartRenderer.chartTitleTextSize = 28f
            chartRenderer.labelsTextSize = 28f
            chartRenderer.legendTextSize = 28f
            seriesMagnitude = XYSeries(getString(R.string.g_force))
            // Densities not listed above normally get 28, but a density strictly between xxhigh
            // (480) and xxxhigh (640), such as 560, gets the 55 sizes instead.
            if (resources.displayMetrics.densityDpi > DisplayMetrics.DENSITY_XXHIGH && resources.displayMetrics.densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
                chartRenderer.setMargins(intArrayOf(20, 65, 105, 0))
                chartRenderer.axisTitleTextSize = 55f
                chartRenderer.chartTitleTextSize = 55f
                chartRenderer.labelsTextSize = 55f
                chartRenderer.legendTextSize = 55f
            }
        }

        // This title replaces whichever one the density branch chose, so the magnitude series
        // always uses the acceleration_stand_alone string.
        seriesMagnitude = XYSeries(getString(R.string.acceleration_stand_alone))
        chartRenderer.removeAllRenderers()
        // Renderers are added in the same order as the dataset series (x, y, z, magnitude),
        // because the chart pairs renderer i with series i. Index 0 is the x series, whose maxX
        // the chart task reads.
        chartRenderer.addSeriesRenderer(seriesRendererX)
        chartRenderer.addSeriesRenderer(seriesRendererY)
        chartRenderer.addSeriesRenderer(seriesRendererZ)
        chartRenderer.addSeriesRenderer(seriesRendererMagnitude)
        chartRenderer.isFitLegend = true
        chartRenderer.chartTitle = getString(R.string.accel_vs_time)
        chartRenderer.isApplyBackgroundColor = true
        chartRenderer.backgroundColor = Color.rgb(33,33,33)
        chartRenderer.xTitle = getString(R.string.time)
        chartRenderer.yTitle =getString(R.string.acceleration)
        chartRenderer.setShowGrid(true)
        //Fondo de la gráfica
        chartRenderer.marginsColor = Color.rgb(33,33,33)
        //color ejes y labels
        chartRenderer.setAxesColor(Color.WHITE)
        chartRenderer.setPanEnabled(true, true)
        chartRenderer.setZoomEnabled(true, true)
        chartRenderer.setYLabelsAlign(Paint.Align.LEFT)
        chartRenderer.labelsColor = Color.WHITE
        // Clearing first keeps a recreated view from adding the four series a second time.
        chartDataset.clear()
        chartDataset.addSeries(seriesX)
        chartDataset.addSeries(seriesY)
        chartDataset.addSeries(seriesZ)
        chartDataset.addSeries(seriesMagnitude)
        return view
    }

    /**
     * The chart task stops on every pause, but while recording the sensor listener stays
     * registered so rows keep being logged while the fragment is in the background.
     */
    override fun onPause() {
        updateTask!!.cancel(true)
        if (recordState != 1) {
            sensorManager!!.unregisterListener(this)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        loadPreferences()
        // Unregistering first prevents a second registration when the listener is added again
        // below.
        sensorManager!!.unregisterListener(this)
        if (updateTask != null) {
            if (updateTask!!.status != AsyncTask.Status.FINISHED) {
                updateTask!!.cancel(true)
            }
        }
        // A fresh chart task is required because a finished or cancelled AsyncTask cannot be
        // executed again.
        updateTask = ChartUpdateTask()
        updateTask!!.execute(requireActivity().applicationContext)
        var settings =  PreferenceManager.getDefaultSharedPreferences(requireActivity().applicationContext)

        val axisLG = settings.getBoolean("axisLG", true)
        val axisLX = settings.getBoolean("axisLX", true)
        val axisLY = settings.getBoolean("axisLY", true)
        val axisLZ = settings.getBoolean("axisLZ", true)


        // A hidden axis keeps its series and data but is drawn in a transparent colour.
        if (!axisLX) {
            seriesRendererX.color = Color.TRANSPARENT
        } else {
            seriesRendererX.color = Color.rgb(211,47,47)
        }

        if (!axisLY) {
            seriesRendererY.color = Color.TRANSPARENT
        } else {
            seriesRendererY.color  = Color.rgb(76,175,80)
        }

        if ((!axisLZ)) {
            seriesRendererZ.color = Color.TRANSPARENT
        } else {
            seriesRendererZ.color = Color.rgb(79,195,247)
        }

        if (!axisLG) {
            seriesRendererMagnitude.color = Color.TRANSPARENT
        } else {
            seriesRendererMagnitude.color = Color.WHITE
        }
        // Line width defaults to 4. If several size flags are set, the last check wins, so large
        // beats medium and medium beats small.
        val lineSmall = settings.getBoolean("linesmall", false)
        val lineMedium = settings.getBoolean("linemedium", false)
        val lineLarge = settings.getBoolean("linelarge", false)


        val screenOn = settings.getBoolean("screen_on", false)
        settings.getBoolean("vector_data_display_linear", false)
        // With the FFT option on, this fragment is swapped out after it has been resumed.
        if(fftLinear){
            val fftFragment = FftFragment2()
            requireFragmentManager().beginTransaction().replace(R.id.fragment_frame, fftFragment).commit()
        }
        // Calibration offsets default to the current values when a key is missing.
        offsetX = settings.getFloat("offsetxl", offsetX)
        offsetY = settings.getFloat("offsetyl", offsetY)
        offsetZ = settings.getFloat("offsetzl", offsetZ)
        // Keeps the screen awake only when the screen_on preference is set.
        if (screenOn) requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else requireActivity().window.clearFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        seriesRendererX.lineWidth = 4f
        seriesRendererY.lineWidth = 4f
        seriesRendererZ.lineWidth = 4f
        seriesRendererMagnitude.lineWidth = 4f


        // Modifica el tamaño de las lineas

        if(lineSmall){
            seriesRendererX.lineWidth = 3f
            seriesRendererY.lineWidth = 3f
            seriesRendererZ.lineWidth = 3f
            seriesRendererMagnitude.lineWidth = 3f

        }

        if(lineMedium){
            seriesRendererX.lineWidth = 4f
            seriesRendererY.lineWidth = 4f
            seriesRendererZ.lineWidth = 4f
            seriesRendererMagnitude.lineWidth = 4f
        }

        if(lineLarge){
            seriesRendererX.lineWidth = 7f
            seriesRendererY.lineWidth = 7f
            seriesRendererZ.lineWidth = 7f
            seriesRendererMagnitude.lineWidth = 7f
        }

        // The chart view is built and attached only once per view; onDestroyView nulls it so that
        // a recreated layout gets a new one.
        if (chartView == null) {
            val layout = requireView().findViewById<LinearLayout>(R.id.chart)
            chartView = ChartFactory.getLineChartView(activity, chartDataset, chartRenderer)
            chartRenderer.setClickEnabled(true)
            chartView?.setOnLongClickListener(View.OnLongClickListener { onChartLongClick() })
            // Zoom and pan hooks are attached; the pan callback currently does nothing.
            chartView!!.addZoomListener(ChartZoomListener(), true, true)
            chartView!!.addPanListener(object : PanListener {
                override fun panApplied() {
                  onChartPan()
                }
            })
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            layout.addView(chartView, params)
        }
        // With none of the four modes set, the sensor runs at the fastest rate.
        if (fastestMode || normalMode || gameMode || uiMode) {
            // When more than one mode flag is set, each one whose flag is set registers the same
            // listener.
            if (fastestMode) {
                sensorManager!!.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
            }
            if (normalMode) {
                // sampling period given in microseconds
                sensorManager!!.registerListener(this, accelerometer, 1000)
                // The sampling period is given in microseconds (1000 µs). Any previous sampling
                // thread is interrupted before a new one starts, so processReading runs once per
                // second on the UI thread.
                sampleThread?.interrupt()
                sampleThread = object : Thread() {
                    override fun run() {
                        try {
                            while (!isInterrupted) {
                                sleep(1000)
                                // Exits quietly if the fragment has been detached, since there is
                                // then no activity to post work to.
                                if (getActivity() == null) return
                                getActivity()!!.runOnUiThread {
                                    processReading()
                                }
                            }
                        } catch (e: InterruptedException) {
                            println("missing activity")
                        }
                    }
                }
                sampleThread!!.start()
            }
            if (gameMode) {
                sensorManager!!.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
            }
            if (uiMode) {
                sensorManager!!.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
            }
        } else {
            // With none of the four modes set, the sensor runs at the fastest rate.
            sensorManager!!.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val values = event.values
        // event.values holds m/s² along the device's x, y and z axes.
        accelX = values[0]
        accelY = values[1]
        accelZ = values[2]
        // Example: a reading of (3, 4, 0) gives a magnitude of 5. processReading recomputes this
        // value after the offsets are applied.
        totalAcceleration = sqrt((accelX * accelX + accelY * accelY).toDouble() + accelZ * accelZ)
        // In normal mode, processing is left to the once-per-second thread, so the text and CSV
        // update at most once per second while these fields keep receiving raw values.
        if (!normalMode) processReading()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    private fun onChartPan() {
    }

    override fun onStop() {
        // While recording, the normal-mode thread keeps running so it can keep logging; otherwise
        // it is interrupted.
        super.onStop()
        // While recording, the normal-mode thread keeps logging.
        if (sampleThread != null && recordState != 1) sampleThread!!.interrupt()
    }

    /**
     * Async task for updating the graph.
     */
    protected inner class ChartUpdateTask : AsyncTask<Context?, Int?, String?>() {
        /**
         * Runs on the UI thread before doInBackground
         */
        override fun onPreExecute() {
            // No extra setup is needed before the background loop starts.
            super.onPreExecute()
        }

        /**
         * Runs on the UI thread after publishProgress is called.
         */
        override fun onProgressUpdate(vararg progress: Int?) {
            super.onProgressUpdate(*progress)
            // All four series receive the same chartTime, so their points line up. Nothing is
            // added while paused.
            if (pauseState != 1) {
                seriesX!!.add(chartTime, accelX.toDouble())
                seriesY!!.add(chartTime, accelY.toDouble())
                seriesZ!!.add(chartTime, accelZ.toDouble())
                seriesMagnitude!!.add(chartTime, totalAcceleration)
            }
            val xMax = chartDataset.getSeriesAt(0).maxX
            // For the first 24 seconds (while xMax < 24) the visible window is fixed at 21 s wide,
            // for example −11…10 at chartTime 10. After that, doInBackground sets the window.
            val xMin = xMax - 21
            if (xMin < 3) {
                chartRenderer.setXAxisMin(xMin)
                chartRenderer.setXAxisMax(xMax)
            }
            // The chart is not repainted while paused, so the last frame stays on screen.
            if (chartView != null) {
                if (pauseState != 1) {
                    chartView!!.repaint()
                }
            }
            // updating UI from here is OK
        }

        /**
         * Frame by frame chart update.
         * @param params
         * @return A completion string.
         */
        override fun doInBackground(vararg params: Context?): String? {
            // Loops until the chart is paused or the task is cancelled.
            var seconds = 0
            while (pauseState != 1) {
                try {
                    // Each pass sleeps 100 ms and adds 0.1 to chartTime, so the x axis counts
                    // ticks of this loop rather than measured time.
                    Thread.sleep(100)
                    val screenXMax = chartRenderer.xAxisMax
                    val screenXMin = chartRenderer.xAxisMin
                    chartTime += 0.1

                    //this if check stops potentially infinite updates
                    if (!isCancelled) {
                        // The window is adjusted only when at least one axis bound is a real
                        // number rather than ±Double.MAX_VALUE.
                        if (screenXMax != Double.MAX_VALUE && screenXMax != -Double.MAX_VALUE
                            || screenXMin != Double.MAX_VALUE && screenXMin != -Double.MAX_VALUE
                        ) {
                            // The window keeps the current width and slides so its right edge is
                            // the newest x sample. Example: bounds 30…40 with a newest x of 52.3
                            // become 42.3…52.3.
                            val xMax = chartDataset.getSeriesAt(0).maxX //get latest along x axis
                            val xMin = xMax - Math.abs(screenXMax - screenXMin)
                            if (pauseState == 1) {
                                chartRenderer.setPanEnabled(true, true)
                                chartRenderer.setZoomEnabled(true, false)
                            } else {
                                // The renderer change is posted to the chart view's UI thread, and
                                // horizontal panning is switched off while the data is scrolling.
                                chartView?.post {
                                    chartRenderer.setPanEnabled(false, true)
                                    chartRenderer.setZoomEnabled(true, true)
                                    chartRenderer.setXAxisMax(xMax)
                                    chartRenderer.setXAxisMin(xMin)
                                }
                            }
                        }
                        // publishProgress makes onProgressUpdate run on the UI thread, where the
                        // points are actually appended.
                        publishProgress(seconds)
                        seconds++
                    } else {
                        // A cancelled task leaves the loop at its next tick.
                        break
                    }
                } catch (e: Exception) {
                    // Any exception in a tick is printed and the loop carries on with the next
                    // tick.
                    e.printStackTrace()
                }
            }
            return "COMPLETE!"
        }
    }

    companion object {}
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the chart view along with the old layout so onResume builds a new one for the next
        // view.
        chartView = null
        clearViewCache()
    }

    /**
     * Empties the public view cache; called when the view is destroyed.
     */
    fun clearViewCache(){
        viewCache.clear()
    }
}
