/*
 * Records a chosen set of phone sensors, the microphone level and GPS into a delimited text log,
 * and shows the latest values on screen while recording. onResume registers sensor listeners and
 * onSensorChanged stores each new reading in fields. recordSample turns those fields into one row
 * in an in-memory buffer, which is appended to the log every 50 rows. Rows come either from each
 * sensor event or, in normal mode, from a one-second ticker thread. A separate runner thread posts
 * updateTask about every 300 ms to refresh the sound level from the recorder amplitude. The stop
 * button writes the rest of the buffer, closes the file, asks for a file name, then renames and
 * shares the file.
 */
package com.pririvo.physicstoolboxsuite

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.preference.PreferenceManager
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Sensor callbacks arrive only between onResume, which registers the listeners, and onPause, which
 * removes them. recordingState is 1 while rows are collected and 0 once the stop button has saved
 * the file.
 */
class MultiDataFragment : Fragment(), SensorEventListener {

    /**
     * Sensor value TextViews
     */
    internal lateinit var xTextView: TextView
    internal lateinit var yTextView: TextView
    internal lateinit var zTextView: TextView
    internal lateinit var axTextView: TextView
    internal lateinit var ayTextView: TextView
    internal lateinit var azTextView: TextView
    internal lateinit var gxTextView: TextView
    internal lateinit var gyTextView: TextView
    internal lateinit var gzTextView: TextView
    internal lateinit var pxTextView: TextView
    internal lateinit var mxTextView: TextView
    internal lateinit var myTextView: TextView
    internal lateinit var mzTextView: TextView
    internal lateinit var lightxTextView: TextView
    /**
     * Sensor title TextViews
     */
    internal lateinit var gforceTextView: TextView
    internal lateinit var linearTextView: TextView
    internal lateinit var gyroTextView: TextView
    internal lateinit var baroTextView: TextView
    internal lateinit var magnetTextView: TextView
    internal lateinit var lightTextView: TextView
    internal lateinit var inclinometerTextView: TextView
    internal lateinit var soundTextView: TextView
    internal lateinit var pitchTitleTextView: TextView
    internal lateinit var rollTitleTextView: TextView
    internal lateinit var latitudeTitleTextView: TextView
    internal lateinit var longitudeTitleTextView: TextView
    internal lateinit var longitudeTextView: TextView
    internal lateinit var latitudeTextView: TextView
    internal lateinit var gainTextView: TextView
    internal lateinit var azimuthTextView: TextView
    internal lateinit var pitchTextView: TextView
    internal lateinit var rollTextView: TextView
    /**
     * Sample timing Texts
     */
    lateinit var timestampText: String

    internal lateinit var inputMethodManager: InputMethodManager
    /**
     * Sensor settings
     */
    private var accelerometerEnabled: Boolean = false
    private var linearEnabled: Boolean = false
    private var gyroEnabled: Boolean = false
    private var barometerEnabled: Boolean = false
    private var magnetometerEnabled: Boolean = false
    private var lightEnabled: Boolean = false
    private var inclinometerEnabled: Boolean = false
    private var soundEnabled: Boolean = false
    private var gpsEnabled: Boolean = false
    /**
     * Sensor values
     */
    private var gForceX: Double = 0.0
    private var gForceY: Double = 0.0
    private var gForceZ: Double = 0.0
    private var linearX: Double = 0.0
    private var linearY: Double = 0.0
    private var linearZ: Double = 0.0
    private var gyroX: Double = 0.0
    private var gyroY: Double = 0.0
    private var gyroZ: Double = 0.0
    private var pressure: Double = 0.0
    private var lightValue: Double = 0.0
    private var magnetX: Double = 0.0
    private var magnetY: Double = 0.0
    private var magnetZ: Double = 0.0
    /**
     * Azimuth, pitch and roll come straight from TYPE_ORIENTATION event values and are shown with
     * a degree sign.
     */
    private var azimuth: Float = 0f
    private var pitch: Float = 0f
    private var roll: Float = 0f
    private var speed: Double = 0.0
    private var longitude: Double = 0.0
    private var latitude: Double = 0.0
    /**
     * Assigned on every recordSample call before they are read, for both the row cells and the
     * displayed text.
     */
    internal lateinit var azimuthString: String
    internal lateinit var pitchString: String
    internal lateinit var rollString: String
    /**
     * Preference settings
     */
    private var fastestMode: Boolean = false
    /**
     * When true, rows come from the one-second ticker started in onResume. When false, every
     * sensor event calls recordSample.
     */
    private var normalMode: Boolean = false
    /**
     * 1 while collecting. The stop button sets it to 0 after the final write succeeds, and the
     * next press in state 0 opens the setup screen.
     */
    private var recordingState = 1
    /**
     * Both recordSample branches require threshold >= 0.0. Nothing in this class assigns it after
     * its 0.0 start, so that part of each guard passes.
     */
    private var threshold: Double = 0.0
    /**
     * Data time settings
     */
    private var startNanos: Double = 0.0
    private var elapsedTime = 0.0
    /**
     * Data storage settings
     */
    private var fileName = ""
    private var externalStorageDir = Environment.getExternalStorageDirectory()
    /**
     * Data export settings
     */
    private var commaSeparated: Boolean = false
    /**
     * Instances
     */
    private var sensorThread: Thread? = null
    lateinit var locationTracker: LocationFinder
    /**
     * Also serves as the runner's stop signal. The loop runs only while this field still refers to
     * that same thread object, and onDestroyView sets it to null.
     */
    var runnerThread: Thread? = null
        private set
    private var sensorManager: SensorManager? = null
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Opened in onCreateView. If opening fails it stays null, and every later write through ?. is
     * then skipped without an error.
     */
    private var logWriter: BufferedWriter? = null
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * posted updateTask calls run on that thread.
     */
    val handler = Handler()

    // EMA (Amplitude)
    private val emaAlpha = 0.6
    private var amplitudeEma = 0.0
    /**
     * At construction mediaRecorder is still null, so the amplitude and the EMA are 0. log10(0)
     * then yields negative infinity, and updateSoundLevel replaces this value later.
     */
    private var dbValue = (soundDb(0.00911881965) - 40).toFloat()

    /**
     * Rows added since the last write to logWriter. recordSample writes out the buffer when this
     * reaches 50 and resets it to 0.
     */
    private var recordCount = 0
    /**
     * loadPreferences sets this from the locale's decimal separator, so that cells and decimal
     * marks never share a character.
     */
    private var separator = ","
    /**
     * When true, each row starts with the wall-clock time of day. When false, it starts with
     * seconds elapsed since startNanos.
     */
    private var checkboxLocal: Boolean = false
    /**
     * Holds cell strings, each ending in separator, with "\n" as a separate entry closing each
     * row. It is emptied at every 50-row write, at stop and in onDestroyView.
     */
    private var buffer = ArrayList<String>()
    private var accelerometerValues: FloatArray? = null
    private var magnetometerValues: FloatArray? = null
    private var decimalSeparator = ' '
    /**
     * DecimalFormat built from a pattern uses the default locale's symbols. That is the same
     * source DecimalFormatSymbols() gives loadPreferences, so the decimal mark in a cell matches
     * the separator choice. For example, 1.5 formats as "1.5000" under formatter4.
     */
    private var formatter3 = DecimalFormat("0.000")
    private var formatter4 = DecimalFormat("0.0000")
    private var timeFormat = SimpleDateFormat("HH:mm:ss.SSS")
    private var timestampFormat = DecimalFormat("0.000000")
    private var formatter2 = DecimalFormat("0.00")
    private var formatter8 = DecimalFormat("0.00000000")


    /**
     * Sets up one recording session in this order: start the runner, load preferences, bind views,
     * open the log, write the header, then wire the stop/restart button.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_multi_data_collection, container, false)
        // A runner starts only when none is set. After onDestroyView nulls the field, the next
        // view creation starts a fresh one.
        if (runnerThread == null) {
            runnerThread = object : Thread() {
                override fun run() {
                    // The loop ends once runnerThread no longer refers to this thread. An
                    // interrupt just cuts one sleep short, because the exception is swallowed.
                    while (runnerThread === this) {
                        try {
                            Thread.sleep(300)
                        } catch (e: InterruptedException) {
                        }

                        // Every pass posts updateSoundLevel, roughly every 300 ms plus the time
                        // the handler takes.
                        handler.post(updateTask)
                    }
                }
            }
            (runnerThread as Thread).start()
            Log.d("Noise", "start runner()")
        }

        // Kept for the OK handler below, which stores the chosen file name under "fileName".
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity!!.applicationContext)
        // Must run before the header and updateSensorLabels, since both read the enabled flags and
        // the separator this sets.
        loadPreferences()

        gforceTextView = rootView.findViewById(R.id.sensorName1TextView)
        linearTextView = rootView.findViewById(R.id.sensorName1TextView2)
        gyroTextView = rootView.findViewById(R.id.sensorName1TextView4)
        baroTextView = rootView.findViewById(R.id.sensorName1TextView5)
        magnetTextView = rootView.findViewById(R.id.sensorName1TextView6)
        lightTextView = rootView.findViewById(R.id.sensorName1TextView7)
        inclinometerTextView = rootView.findViewById(R.id.sensorName1TextView8)
        soundTextView = rootView.findViewById(R.id.sensorName1TextView9)
        latitudeTitleTextView = rootView.findViewById(R.id.sensorName1TextView10)
        longitudeTitleTextView = rootView.findViewById(R.id.sensorName1TextView11)
        pitchTitleTextView = rootView.findViewById(R.id.sensorName1TextView12)
        rollTitleTextView = rootView.findViewById(R.id.sensorName1TextView13)
        xTextView = rootView.findViewById(R.id.x)
        yTextView = rootView.findViewById(R.id.y)
        zTextView = rootView.findViewById(R.id.z)
        axTextView = rootView.findViewById(R.id.ax)
        ayTextView = rootView.findViewById(R.id.ay)
        azTextView = rootView.findViewById(R.id.az)
        gxTextView = rootView.findViewById(R.id.gx)
        gyTextView = rootView.findViewById(R.id.gy)
        gzTextView = rootView.findViewById(R.id.gz)
        pxTextView = rootView.findViewById(R.id.px)
        mxTextView = rootView.findViewById(R.id.bx)
        myTextView = rootView.findViewById(R.id.by)
        mzTextView = rootView.findViewById(R.id.bz)
        lightxTextView = rootView.findViewById(R.id.lightx)
        latitudeTextView = rootView.findViewById(R.id.latitudeValue)
        longitudeTextView = rootView.findViewById(R.id.longitudeValue)
        gainTextView = rootView.findViewById(R.id.gain)
        azimuthTextView = rootView.findViewById(R.id.azimuth)
        pitchTextView = rootView.findViewById(R.id.pitch)
        rollTextView = rootView.findViewById(R.id.roll)
        sensorManager = activity!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Besides setting titles, this starts the microphone when sound is enabled, so audio runs
        // from view creation on.
        updateSensorLabels()

        Snackbar.make(zTextView, getString(R.string.data_recording_started), Snackbar.LENGTH_LONG).show()

        // Always the same name in the app files directory. The OK handler later renames it to the
        // user's chosen name.
        val file = File(context?.filesDir, "accelerometer_log.csv")

        val time = Calendar.getInstance()

        // The one space between the date and time parts is removed at 250, so the name has no
        // whitespace.
        val formattedDate = SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(time.time)
        fileName =   formattedDate
        fileName = formattedDate.replace(Regex("\\s+"), "")

        startNanos = System.nanoTime().toDouble()

        try {
            // FileWriter without the append flag truncates any earlier file of the same name.
            logWriter = BufferedWriter(FileWriter(file))
            println("File created");

        } catch (e: IOException) {
            e.printStackTrace();
            println("File NOT created" + e)
        }

        try {
            // Writes a line break before the header, so the column names land on the file's second
            // line.
            logWriter?.newLine()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            // Header cells must follow the same group order as the cells in recordSample, or
            // columns would not line up. With accelerometer and barometer enabled and "," as
            // separator, the header reads "time,gFx,gFy,gFz,p,", trailing separator included.
            logWriter?.write("time" + separator)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (accelerometerEnabled) {
            try {
                logWriter?.write("gFx" + separator + "gFy" + separator + "gFz" + separator)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        if (linearEnabled) {
            try {
                logWriter?.write("ax" + separator + "ay" + separator + "az" + separator)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        if (gyroEnabled) {
            try {
                logWriter?.write("wx" + separator + "wy" + separator + "wz" + separator)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        if (barometerEnabled) {
            try {
                logWriter?.write("p" + separator)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        if (magnetometerEnabled) {
            try {
                logWriter?.write("Bx" + separator + "By" + separator + "Bz" + separator)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        if (lightEnabled) {
            try {
                logWriter?.write("I" + separator)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        if (inclinometerEnabled) {
            try {
                logWriter?.write("Azimuth" + separator + "Pitch" + separator + "Roll" + separator)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        if (soundEnabled) {
            try {
                logWriter?.write("Gain" + separator)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        if (gpsEnabled) {
            try {
                logWriter?.write("Latitude" + separator + "Longitude" + separator + "Speed (m/s)" + separator)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        try {
            logWriter?.write("\n")
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val fab = rootView.findViewById<FloatingActionButton>(R.id.fab)

        // One button with two roles, chosen by recordingState. It stops and saves while recording
        // (1), and returns to setup once stopped (0).
        fab.setOnClickListener{
            fab.setImageResource(R.drawable.restart)

            if (recordingState == 0) {
                // Replacing this fragment ends its view, and onDestroyView then stops the runner.
                val setupFragment = MultiSensorSetupFragment()
                //start new fragment
                fragmentManager!!.beginTransaction()
                    .replace(R.id.fragment_frame, setupFragment)
                    .commit()
            } else {
                Snackbar.make(zTextView,getString(R.string.data_recording_stopped),Snackbar.LENGTH_SHORT).show()
                // Location updates and the recorder stop before the final write, so no new sound
                // or GPS values arrive for the last rows.
                if (gpsEnabled) {
                    locationTracker.stopUpdates()
                }

                if (soundEnabled) {
                    stopAudioRecording()
                }
                // ArrayList.toString gives the unwritten cells in bracketed, comma-joined list
                // form. It is taken before buffer.clear() and sent as the share's EXTRA_TEXT.
                val sharedText = buffer.toString()
                try {
                    val sb = StringBuilder()
                    for (s in buffer) {
                        sb.append(s)
                    }
                    // The rows still buffered are appended, then flushed and closed.
                    // recordingState becomes 0 only if all of this succeeds, and an IOException
                    // leaves it at 1.
                    logWriter?.append(sb.toString())
                    logWriter?.flush()
                    logWriter?.close()
                    buffer.clear()
                    recordingState = 0
                } catch (e: IOException) {
                    Log.e("One", "Could not write file " + e.message)
                }

                AlertDialog.Builder(activity, android.R.style.Theme_Holo_Dialog)
                val alert = AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)

                alert.setTitle(getString(R.string.file_name))
                val input = EditText(activity!!.applicationContext)

                input.inputType = InputType.TYPE_CLASS_TEXT
                // The new EditText is empty here, so dateStamp is just fileName. Appending it
                // after setText("") leaves the cursor at the end.
                val dateStamp = input.text.toString() + fileName
                input.setText("")
                input.append(dateStamp)

                alert.setView(input)

                // Runs only on OK. It saves the name, renames the log in place, then offers it to
                // other apps.
                alert.setPositiveButton("OK") { _, whichButton ->
                    fileName = input.text.toString() + ".csv"
                    val editor = preferences.edit()
                    editor.putString("fileName", fileName)
                    editor.apply()

                    // The new name is in the same directory. renameTo returns false if, for
                    // example, the target cannot be created.
                    val newFile = File(context?.filesDir, fileName)
                    // A failed rename is printed, and nothing is shared.
                    if (!file.renameTo(newFile)) {
                        println("File was not successfully renamed")
                        return@setPositiveButton
                    }

                    // The authority must match a FileProvider declared for the app, and the file
                    // must lie under a path that provider exposes, otherwise getUriForFile throws.
                    val fileUri = FileProvider.getUriForFile(
                        context!!,
                        "com.example.physicstoolboxsuite.provider",
                        newFile

                    )


                    val shareIntent = Intent(Intent.ACTION_SEND)
                    // Lets the receiving app read the content URI without any storage permission
                    // of its own.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText)
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_file_using)))

                    // Hides the keyboard that was forced open when the dialog appeared.
                    val mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    mgr.hideSoftInputFromWindow(input.windowToken, 0)
                }

                alert.show()
                input.requestFocus()
                inputMethodManager =
                        activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as the OK
                // handler does.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }

        }

        return rootView
    }

    /**
     * Reads the session settings. Every sensor flag defaults to false, so with nothing saved, only
     * the time column is written.
     */
    private fun loadPreferences() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        decimalSeparator = DecimalFormatSymbols().decimalSeparator
        // A locale that uses ',' as the decimal mark gets ";" between cells, so "1,5000" stays one
        // cell. '.' gives ",". Any other mark keeps the "," already in the field.
        if (decimalSeparator == ',') {
            separator = ";"
        }
        if (decimalSeparator == '.') {
            separator = ","
        }
        commaSeparated = prefs.getBoolean("comma", true)
        checkboxLocal = prefs.getBoolean("checkboxPrefLocal", false)
        fastestMode = prefs.getBoolean("fastest", false)
        normalMode = prefs.getBoolean("normal", false)
        accelerometerEnabled = prefs.getBoolean("multiAccelerometer", false)
        linearEnabled = prefs.getBoolean("multiLinear", false)
        gyroEnabled = prefs.getBoolean("multiGyro", false)
        magnetometerEnabled = prefs.getBoolean("multiMagnetometer", false)
        barometerEnabled = prefs.getBoolean("multiBarometer", false)
        lightEnabled = prefs.getBoolean("multiLight", false)
        inclinometerEnabled = prefs.getBoolean("multiInclinometer", false)
        soundEnabled = prefs.getBoolean("multiSound", false)
        gpsEnabled = prefs.getBoolean("multiGPS", false)
    }

    // Posted periodically by the runner thread to update the sound level
    val updateTask = Runnable {
        updateSoundLevel()
    }

    /**
     * Only enabled groups get a title. Disabled ones keep whatever text the layout gives them.
     */
    private fun updateSensorLabels() {
        if (accelerometerEnabled) {
            gforceTextView.text = getString(R.string.g_force)
        }

        if (linearEnabled) {
            linearTextView.text = getString(R.string.lineal_accel)
        }

        if (gyroEnabled) {
            gyroTextView.text = getString(R.string.gyro)
        }

        if (barometerEnabled) {
            baroTextView.text = getString(R.string.baro)
        }

        if (magnetometerEnabled) {
            magnetTextView.text = getString(R.string.magnetometer)
        }

        if (lightEnabled) {
            lightTextView.text = getString(R.string.light_meter)
        }

        // The inclinometer fills three titles, one each for azimuth, pitch and roll.
        if (inclinometerEnabled) {
            inclinometerTextView.text = getString(R.string.azimuth)
            pitchTitleTextView.text = getString(R.string.pitch)
            rollTitleTextView.text = getString(R.string.roll)
        }

        if (gpsEnabled) {
            longitudeTitleTextView.text = getString(R.string.longitude)
            latitudeTitleTextView.text = getString(R.string.latitude)
        }

        if (soundEnabled) {
            startAudioRecording()
            soundTextView.text = getString(R.string.sound_intensity)
        }
    }

    /**
     * Does nothing while a recorder exists, so repeated calls from updateSensorLabels and onResume
     * never create a second one.
     */
    fun startAudioRecording() {
        if (mediaRecorder == null) {
            mediaRecorder = MediaRecorder()
            // MediaRecorder needs this order: source, then output format, then encoder and output
            // file, then prepare, then start.
            mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            mediaRecorder!!.setOutputFile(context?.externalCacheDir?.absolutePath + "/test.3gp")
            // Failures in prepare or start are logged, and the recorder is released and
            // mediaRecorder set back to null.
            try {
                mediaRecorder!!.prepare()
            } catch (e: IOException) {
                Log.e("[Monkey]", "IOException: " + Log.getStackTraceString(e))
                mediaRecorder!!.release()
                mediaRecorder = null
                return
            } catch (e: SecurityException) {
                Log.e("[Monkey]", "SecurityException: " + Log.getStackTraceString(e))
                mediaRecorder!!.release()
                mediaRecorder = null
                return
            }

            try {
                mediaRecorder!!.start()
            } catch (e: SecurityException) {
                Log.e("[Monkey]", "SecurityException: " + Log.getStackTraceString(e))
                mediaRecorder!!.release()
                mediaRecorder = null
            }

        }
    }

    /**
     * Returns early when no recorder exists, so onPause and the stop button can both call this
     * without checking.
     */
    fun stopAudioRecording() {
        if (mediaRecorder == null) return

        mediaRecorder!!.stop()
        mediaRecorder!!.release()
        mediaRecorder = null
    }

    /**
     * Builds one row from the latest fields and updates the views. Each call formats every value,
     * including those of disabled groups, though only enabled groups reach the row or the screen.
     */
    fun recordSample() {
        Log.v("Multi", "Background recording")

        val gforceX = formatter4.format(gForceX)
        val gforceY = formatter4.format(gForceY)
        val gforceZ = formatter4.format(gForceZ)
        val linearX = formatter4.format(this.linearX)
        val linearY = formatter4.format(this.linearY)
        val linearZ = formatter4.format(this.linearZ)
        val gyroX = formatter4.format(this.gyroX)
        val gyroY = formatter4.format(this.gyroY)
        val gyroZ = formatter4.format(this.gyroZ)
        val pressure = formatter4.format(this.pressure)
        val light = formatter4.format(lightValue)
        val magnetX = formatter4.format(this.magnetX)
        val magnetY = formatter4.format(this.magnetY)
        val magnetZ = formatter4.format(this.magnetZ)
        val gyroXDisplay = formatter4.format(this.gyroX)
        val gyroYDisplay = formatter4.format(this.gyroY)
        val gyroZDisplay = formatter4.format(this.gyroZ)
        azimuthString = formatter4.format(azimuth)
        pitchString = formatter4.format(pitch)
        rollString = formatter4.format(roll)


        val dbValueString = formatter4.format(dbValue)
        // These are formatted before the GPS block below reads fresh values from locationTracker.
        // Each call therefore writes and shows the position fetched on the previous call, which is
        // 0.0 on the first call.
        val speedString = formatter8.format(speed)
        val longitudeString = formatter8.format(longitude)
        val latitudeString = formatter8.format(latitude)



        // This branch and the one at 659 exclude each other through checkboxLocal. They write the
        // same cells in the same order and differ only in the first column.
        if (recordingState == 1 && threshold >= 0.0 && !checkboxLocal) {

            // Elapsed time in seconds since recording started
            elapsedTime = (System.nanoTime() - startNanos) / 1E9

            // A nanoTime gap of 1.5e9 gives elapsedTime 1.5, written as "1.500000".
            timestampText = timestampFormat.format(elapsedTime)
            buffer.add(timestampText + separator)

            if (accelerometerEnabled) {
                buffer.add(gforceX + separator)
                buffer.add(gforceY + separator)
                buffer.add(gforceZ + separator)
            }

            if (linearEnabled) {
                buffer.add(linearX + separator)
                buffer.add(linearY + separator)
                buffer.add(linearZ + separator)
            }

            if (gyroEnabled) {
                buffer.add(gyroX + separator)
                buffer.add(gyroY + separator)
                buffer.add(gyroZ + separator)
            }

            if (barometerEnabled) {
                buffer.add(pressure + separator)
            }

            if (magnetometerEnabled) {
                buffer.add(magnetX + separator)
                buffer.add(magnetY + separator)
                buffer.add(magnetZ + separator)
            }

            if (lightEnabled) {
                buffer.add(light + separator)
            }

            if (inclinometerEnabled) {
                buffer.add(azimuthString + separator)
                buffer.add(pitchString + separator)
                buffer.add(rollString + separator)
            }

            if (soundEnabled) {
                buffer.add(dbValueString + separator)
            }

            if (gpsEnabled) {
                buffer.add(latitudeString + separator)
                buffer.add(longitudeString + separator)
                buffer.add(speedString + separator)
            }
            // The row ends with "\n", and its last cell still carries a trailing separator,
            // matching the header.
            buffer.add("\n")
            recordCount++
        }

        if (recordingState == 1 && threshold >= 0.0 && checkboxLocal) {
            val readingTimeStamp = Date()
            // The time of day is formatted with colons between all four parts, milliseconds
            // included.
            val timeStampExport = SimpleDateFormat("HH:mm:ss:SSS").format(readingTimeStamp)
            buffer.add(timeStampExport + separator)

            if (accelerometerEnabled) {
                buffer.add(gforceX + separator)
                buffer.add(gforceY + separator)
                buffer.add(gforceZ + separator)
            }

            if (linearEnabled) {
                buffer.add(linearX + separator)
                buffer.add(linearY + separator)
                buffer.add(linearZ + separator)
            }

            if (gyroEnabled) {
                buffer.add(gyroX + separator)
                buffer.add(gyroY + separator)
                buffer.add(gyroZ + separator)
            }

            if (barometerEnabled) {
                buffer.add(pressure + separator)
            }

            if (magnetometerEnabled) {
                buffer.add(magnetX + separator)
                buffer.add(magnetY + separator)
                buffer.add(magnetZ + separator)
            }

            if (lightEnabled) {
                buffer.add(light + separator)
            }

            if (inclinometerEnabled) {
                buffer.add(azimuthString + separator)
                buffer.add(pitchString + separator)
                buffer.add(rollString + separator)
            }

            if (soundEnabled) {

                buffer.add(dbValueString + separator)
            }

            if (gpsEnabled) {
                buffer.add(latitudeString + separator)
                buffer.add(longitudeString + separator)
                buffer.add(speedString + separator)
            }
            buffer.add("\n")
            recordCount++
        }

        // Exactly 50 rows trigger the write. Because recordCount is reset here and at stop, it
        // never skips past 50.
        if (recordCount == 50) {
            val sb = StringBuilder()
            for (s in buffer) {
                sb.append(s)
            }
            try {
                // This is an append to a BufferedWriter, so data may wait in memory until the
                // writer's buffer fills, or until flush or close.
                logWriter?.append(sb.toString())
            } catch (e: IOException) {
                e.printStackTrace()
            }

            recordCount = 0
            buffer.clear()
        }

        // Display updates do not depend on recordingState, so values keep refreshing after
        // recording has stopped.
        if (accelerometerEnabled) {
            xTextView.text = "x: $gforceX"
            yTextView.text = "y: $gforceY"
            zTextView.text = "z: $gforceZ"
        }

        if (linearEnabled) {
            axTextView.text = "x: $linearX m/s\u00B2"
            ayTextView.text = "y: $linearY m/s\u00B2"
            azTextView.text = "z: $linearZ m/s\u00B2"
        }

        if (gyroEnabled) {
            gxTextView.text = "x: $gyroXDisplay rad/s"
            gyTextView.text = "y: $gyroYDisplay rad/s"
            gzTextView.text = "z: $gyroZDisplay rad/s"
        }

        if (barometerEnabled) {
            pxTextView.text = "$pressure hPa"
        }

        if (magnetometerEnabled) {
            mxTextView.text = "x: $magnetX \u00B5T"
            myTextView.text = "y: $magnetY \u00B5T"
            mzTextView.text = "z: $magnetZ \u00B5T"
        }

        if (lightEnabled) {
            lightxTextView.text = "$light lx"
        }

        if (gpsEnabled) {
            // locationTracker is created in onResume before any sensor is registered or the ticker
            // starts, so it is set whenever this runs with GPS enabled.
            latitude = locationTracker.latitude
            longitude = locationTracker.longitude
            speed = locationTracker.speed


            latitudeTextView.text = latitudeString
            longitudeTextView.text = longitudeString
        }

        if (soundEnabled) {
            gainTextView.text = dbValueString
        }

        if (inclinometerEnabled) {
            azimuthTextView.text = "$azimuthString°"
            rollTextView.text = "$rollString°"
            pitchTextView.text = "$pitchString°"
        }

    }

    // Updates the sound level from the microphone amplitude
    fun updateSoundLevel() {
        dbValue = (soundDb(0.00911881965 /*AMPLITUDE_REFERENCE*/) - 30).toFloat()
        DecimalFormat("0.00").format(dbValue)
    }

    // raw max amplitude from MediaRecorder
    fun getAmplitude(): Double {
        return if (mediaRecorder != null) {
            mediaRecorder!!.maxAmplitude.toDouble()
        }else{
            0.0
        }
    }

    // smoothed amplitude (EMA)
    fun getAmplitudeEMA(): Double {
        val amp = getAmplitude()
        amplitudeEma = emaAlpha * amp + (1.0 - emaAlpha) * amplitudeEma
        return amplitudeEma
    }

    // convert to dB (approx)
    fun soundDb(ampReference: Double): Double {
        val amp = getAmplitudeEMA()
        return 20 * Math.log10(amp / ampReference)
    }

    /**
     * Audio is started from updateSensorLabels, and started again in onResume while recording.
     */
    override fun onPause() {
        // One unregister call removes this listener from every sensor it was registered on.
        if (sensorManager != null) {
            sensorManager!!.unregisterListener(this)
        }
        // The interrupt ends the ticker's sleep with an exception, which ends its loop.
        sensorThread?.interrupt()
        // The isInitialized check covers a pause before any onResume has created the tracker.
        if (gpsEnabled && ::locationTracker.isInitialized) {
            locationTracker.stopUpdates()
        }
        stopAudioRecording()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Each resume creates a new tracker, replacing the one that onPause stopped.
        if (gpsEnabled) {
            locationTracker = LocationFinder(activity)
            locationTracker.requestLocation()
        }

        // Audio restarts only while still recording, so a paused and resumed fragment after stop
        // stays silent.
        if (soundEnabled && recordingState == 1) {
            startAudioRecording()
        }

        // In normal mode sensors use a sampling period of 1000 microseconds, otherwise SENSOR_DELAY_UI
        if (normalMode) {
            // The accelerometer is registered in both modes whatever the flags say. The last
            // argument is a sampling period in microseconds and acts only as a hint to the system.
            sensorManager?.registerListener(
                this,
                sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                1000
            )
            // onResume can run many times, so any previous ticker is interrupted before a new
            // one starts.
            if (sensorThread != null) {
                if (sensorThread != null) sensorThread!!.interrupt()
            }
            // Every second the ticker posts recordSample onto the UI thread. It ends when
            // interrupted, or when it finds no activity after waking.
            sensorThread = object : Thread() {
                override fun run() {
                    try {
                        while (!this.isInterrupted()) {
                            Thread.sleep(1000)
                            if (activity == null) return
                            activity!!.runOnUiThread( Runnable {
                                recordSample();
                            }  )
                        }
                    } catch (e: InterruptedException) {
                        println("missing activity")
                    }

                }
            }
            ( sensorThread as Thread).start()
        } else {
            sensorManager?.registerListener(
                this,
                sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI
            )
        }


        // Gyroscope and linear acceleration are registered together when either is enabled.
        // onSensorChanged ignores events of the disabled type.
        if (gyroEnabled || linearEnabled) {
            if (normalMode) {
                sensorManager?.registerListener(
                    this,
                    sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                    1000
                )
                sensorManager?.registerListener(
                    this,
                    sensorManager?.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                    1000
                )
            } else {
                sensorManager?.registerListener(
                    this,
                    sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                    SensorManager.SENSOR_DELAY_UI
                )
                sensorManager?.registerListener(
                    this,
                    sensorManager?.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                    SensorManager.SENSOR_DELAY_UI
                )
            }
        }

        if (barometerEnabled) {
            if (normalMode) {
                sensorManager?.registerListener(
                    this,
                    sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE),
                    1000
                )
            } else {
                sensorManager?.registerListener(
                    this,
                    sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE),
                    SensorManager.SENSOR_DELAY_UI
                )
            }
        }

        // The light sensor always uses SENSOR_DELAY_UI, in normal mode as well.
        if (lightEnabled) {
            sensorManager?.registerListener(
                this,
                sensorManager?.getDefaultSensor(Sensor.TYPE_LIGHT),
                SensorManager.SENSOR_DELAY_UI
            )
        }

        if (magnetometerEnabled) {
            if (normalMode) {
                sensorManager?.registerListener(
                    this,
                    sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    1000
                )
            } else {
                sensorManager?.registerListener(
                    this,
                    sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_UI
                )
            }
        }

        // TYPE_ORIENTATION events already carry azimuth, pitch and roll in degrees, which
        // onSensorChanged copies as they are.
        if (inclinometerEnabled) {
            if (normalMode) {
                sensorManager?.registerListener(
                    this,
                    sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    1000
                )
            } else {
                sensorManager?.registerListener(
                    this,
                    sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_UI
                )
            }
        }
    }

    /**
     * Routes each event by its sensor type into the matching fields. Only the latest value of each
     * kind is kept.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (accelerometerEnabled || inclinometerEnabled) {
            if (event != null && event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // acceleration in units of g
                gForceX = event.values[0] / 9.8
                gForceY = event.values[1] / 9.8
                gForceZ = event.values[2] / 9.8
                accelerometerValues = event.values
            }
        }

        if (gyroEnabled) {
            if (event != null && event.sensor.type == Sensor.TYPE_GYROSCOPE) {
                gyroX = event.values[0].toDouble()
                gyroY = event.values[1].toDouble()
                gyroZ = event.values[2].toDouble()
            }
        }

        if (barometerEnabled) {
            if (event != null && event.sensor.type == Sensor.TYPE_PRESSURE) {
                pressure = event.values[0].toDouble()
            }
        }

        if (linearEnabled) {
            if (event != null && event.sensor.type == Sensor.TYPE_LINEAR_ACCELERATION) {
                linearX = event.values[0].toDouble()
                linearY = event.values[1].toDouble()
                linearZ = event.values[2].toDouble()
            }
        }

        if (lightEnabled) {
            if (event != null && event.sensor.type == Sensor.TYPE_LIGHT) {
                lightValue = event.values[0].toDouble()
            }
        }

        if (magnetometerEnabled || inclinometerEnabled) {
            if (event != null && event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetX = event.values[0].toDouble()
                magnetY = event.values[1].toDouble()
                magnetZ = event.values[2].toDouble()
                magnetometerValues = event.values
            }
        }

        if (inclinometerEnabled) {
            if (event != null && event.sensor.type == Sensor.TYPE_ORIENTATION) {
                azimuth = event.values[0]
                pitch = event.values[1]
                roll = event.values[2]
            }

        }

        // Outside normal mode every event from any registered sensor adds a row. The row rate
        // therefore follows the combined event rate, and each row repeats the stored values of the
        // sensors that did not fire.
        if (!normalMode) {
            recordSample()
        }

    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling the field makes the runner's identity check fail after its current sleep, so it
        // posts at most one more update.
        runnerThread = null
        handler.removeCallbacks(updateTask)
        // Rows still buffered are written and the file is closed when the view goes away while
        // recording.
        if (recordingState == 1) {
            try {
                val sb = StringBuilder()
                for (s in buffer) {
                    sb.append(s)
                }
                logWriter?.append(sb.toString())
                logWriter?.close()
            } catch (e: IOException) {
                Log.e("One", "Could not write file " + e.message)
            }
            buffer.clear()
            recordCount = 0
        }

    }
}
