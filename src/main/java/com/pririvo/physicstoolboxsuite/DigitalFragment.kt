/*
 * Shows live light-sensor readings in lux or footcandles and can record them to a CSV file in app
 * storage. The record button steps a small state counter. The first press opens the log file and
 * writes a header. While recording, the LiveData observer set up in onResume adds time and reading
 * rows to an in-memory buffer and writes it out every 100 samples. The second press writes the
 * remaining rows, closes the file, asks for a name, renames the file and offers it through a share
 * chooser. While the pause state is 1, the display is frozen and no rows are collected.
 */
package com.pririvo.physicstoolboxsuite

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.preference.PreferenceManager
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import preferences.PreferenceHelper
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import databinding.DigitalBinding

class DigitalFragment : Fragment() {
    /**
     * Read from the "orientation" preference, with the current value as the fallback.
     */
    private var orientation = 0
    private var binding: DigitalBinding? = null
    private var inputMethodManager: InputMethodManager? = null
    private lateinit var storageDir: File
    /**
     * Taken from the default locale's symbols in loadSettings, where it chooses the CSV column
     * separator.
     */
    private var decimalSeparator = '\u0000'
    private var formattedTime: String? = null
    private var formattedLux: String? = null

    /**
     * 0 while running and 1 while paused; the second press resets it to 0, so it holds 0 or 1
     * between clicks.
     */
    private var pauseState = 0

    /**
     * "," by default, or ";" when the locale's decimal separator is a comma, so decimal commas are
     * not read as column breaks.
     */
    private lateinit var separator: String

    private lateinit var elapsedFormat: DecimalFormat
    private lateinit var luxFormat: DecimalFormat

    private lateinit var timeFormat: DecimalFormat
    /**
     * Rows are added only while this is non-negative; it starts at 0.0.
     */
    private var threshold = 0.0
    private var lux = 0f
    private var timestampMode: Boolean = false
    /**
     * 0 when idle and 1 when recording; it reaches 2 only inside the record click handler, which
     * sets it back to 0.
     */
    private var recordingState = 0
    /**
     * Counts the rows buffered since the last write; the buffer is written out when this reaches
     * 100.
     */
    private var sampleCount = 0
    private var elapsedSeconds = 0.0
    private var totalPausedSeconds: Long = 0

    private lateinit var fileName: String
    /**
     * System.nanoTime at the record press, used as zero for the elapsed-seconds column.
     */
    private var recordStartNanos = 0.0
    private var fileWriter: BufferedWriter? = null

    /**
     * Sum of all completed pause intervals; totalPausedSeconds holds the same value in whole
     * seconds.
     */
    private var totalPausedMillis: Long = 0
    private var pauseEndMillis: Long = 0
    private var pauseStartMillis: Long = 0

    private var useComma: Boolean = false
    private var useFootcandles: Boolean = false
    private var unit = "lx"
    /**
     * Each row goes in as two entries, "time+separator" and "value+newline", so joining them with
     * no delimiter rebuilds the CSV lines.
     */
    private val buffer: ArrayList<String> = arrayListOf()
    private var screenOn = false
    private var lightModel: LightSensorLiveData? = null

    init {
        // Initialize properties
        storageDir = Environment.getExternalStorageDirectory()
        fileName = ""
        elapsedFormat = DecimalFormat("0.000")
        timeFormat = DecimalFormat("0.000000")
        luxFormat = DecimalFormat("0.00")

        separator = ","
    }

    /**
     * Runs from onCreateView and again at the end of each onResume, so preference changes apply
     * when the screen resumes; it always returns true.
     */
    private fun loadSettings(): Boolean {

        val sharedPreferences = PreferenceHelper.getPreferences(activity)
        val decimalFormatSymbols = DecimalFormatSymbols()
        decimalSeparator = decimalFormatSymbols.decimalSeparator
        // Example: with a comma decimal separator a row reads "1,500000;12,34". A separator that
        // is neither ',' nor '.' leaves the current value.
        if (decimalSeparator == ',') separator = ";"
        if (decimalSeparator == '.') separator = ","
        with (sharedPreferences) {
            useComma = getBoolean("comma", true)
            timestampMode = getBoolean("checkboxPrefLocal", false)
            timestampMode = getBoolean("checkboxPrefLocal", false)
            orientation = getInt("orientation", orientation)
            useFootcandles = getBoolean("footcandle", false)
            screenOn = getBoolean("screen_on",false)
            // The keep-screen-on flag is set or cleared on the host window every time settings
            // load, so the fragment must be attached.
            if (screenOn){
                requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            else {
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }

        }
        return true
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,

    ): View? {
        // The binding lives until onDestroyView nulls it, and every binding!! below depends on the
        // view still existing.
        binding = DigitalBinding.inflate(inflater, container, false)

        loadSettings()
        binding!!.recordFab.post({
            binding!!.recordFab.requestLayout()
        }

        )
        binding!!.recordFab.setOnClickListener {

            // Increment the counter variable by 1
            recordingState++

            //writeFile to save data gradually
            val logFile = File(context?.filesDir, "accelerometer_log.csv")

            // When the first click event occurs, do something
            if (recordingState == 1) {
                // This generated name becomes the prefilled suggestion in the naming dialog shown
                // on the second press.
                fileName = FileNameGenerator().generateFileName()
                Snackbar.make(requireView(), getString(R.string.data_recording_started), Snackbar.LENGTH_SHORT).show()
                // The timer starts before the header is written, so elapsed times count from the
                // press.
                recordStartNanos = System.nanoTime().toDouble()
                try {
                    // FileWriter replaces any earlier log of the same name. On failure the state
                    // returns to 0, so the next press tries again from the start.
                    fileWriter = BufferedWriter(FileWriter(logFile))
                    fileWriter!!.write("time${separator}I\n")
                } catch (e: IOException) {
                    Log.e("One", "Could not write file " + e.message)
                    fileWriter = null
                    recordingState = 0
                    return@setOnClickListener
                }
                // The icon switches to stop only after the header has been written.
                binding!!.recordFab.setImageResource(R.drawable.ic_action_av_stop)
            }

            // When the second click event occurs, do something
            if (recordingState == 2) {
                Snackbar.make(requireView(), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show()
                // Takes the buffer in the list's bracketed, comma-separated form before it is
                // cleared; the share intent sends this as EXTRA_TEXT.
                val sharedText = buffer.toString()
                try {
                    val builder = StringBuilder()
                    for (entry in buffer) {
                        builder.append(entry)
                    }
                    val data = builder.toString()

                    try {
                        // The close in finally runs even when the append fails; the outer catch
                        // then logs the IOException.
                        fileWriter!!.append(data)
                        fileWriter!!.flush()
                    } finally {
                        fileWriter!!.close()
                    }

                    buffer.clear()
                    recordingState = 0
                } catch (e: IOException) {
                    Log.e("One", "Could not write file " + e.message)
                }

                // The dialog is shown without blocking, so the state reset below runs before the
                // user presses OK.
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(getString(R.string.file_name))

                // Set up the input
                val inputText: EditText = EditText(requireActivity().applicationContext)
                inputText.setTextColor(Color.WHITE)
                inputText.inputType = InputType.TYPE_CLASS_TEXT

                // The EditText starts empty, so this equals the generated name; append puts the
                // cursor after it.
                var nameText: String = inputText.text.toString() + fileName
                inputText.setText("")
                inputText.append(nameText)
                builder.setView(inputText)


                // Set up the buttons
                builder.setPositiveButton(
                    "OK"
                ) { dialog, which ->

                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                        activity
                    )
                    // User clicked OK button
                    nameText = inputText.text.toString()
                    // ".csv" is always added to whatever the user typed, even if it already ends
                    // in ".csv".
                    fileName = "$nameText.csv"
                    // save the edited text to shared prefs

                    val editor = sharedPreferences.edit()
                    editor.putString("fileName", fileName)
                    editor.apply()

                    // The rename target sits in filesDir beside the log file, which the
                    // FileProvider below must cover.
                    val newFile: File = File(context?.filesDir, "$fileName")

                    // The rename stays inside filesDir. If it returns false, nothing is shared.
                    val success: Boolean = logFile.renameTo(newFile)
                    if (!success) {
                        println("File was not successfully renamed")
                        return@setPositiveButton
                    }

                    // The authority string must match a FileProvider declared for this app,
                    // otherwise no URI can be made.
                    val fileUri: Uri = FileProvider.getUriForFile(
                        requireContext(), "com.pririvo.physicstoolboxsuite.provider",
                        newFile
                    )

                    val intent = Intent(Intent.ACTION_SEND)
                    // Lets the receiving app read the content URI without holding storage
                    // permission.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, fileName.toString())
                    intent.putExtra(Intent.EXTRA_TEXT, sharedText)
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                    startActivity(Intent.createChooser(intent, getString(R.string.share_file_using)))

                    // Hides the keyboard that was forced open when the dialog was shown.
                    var imm = (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
                    imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0)

                }

                builder.show()
                inputText.requestFocus()

                inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Forces the soft keyboard up so the name can be edited at once.
                inputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)


                // Resets to idle and ends any pause. The pause icon changes only when a pause was
                // active.
                binding!!.recordFab.setImageResource(R.drawable.ic_action_add)
                recordingState = 0
                buffer.clear()
                if (pauseState == 1) binding!!.pauseFab.setImageResource(R.drawable.ic_av_pause)
                pauseState = 0
            }


        }

        // Pause presses also work when not recording; they freeze the display and record pause
        // time, but show a snackbar only while recording.
        binding!!.pauseFab.setOnClickListener {
            pauseState++
            if (pauseState == 1) {
                binding!!.pauseFab.setImageResource(R.drawable.ic_av_play_arrow)
                // Get start of pause interval
                pauseStartMillis = SystemClock.uptimeMillis()
                if (recordingState == 1){Snackbar.make(requireView(),R.string.recording_paused, Snackbar.LENGTH_LONG).show()}
            }
            // On resume, the interval since the pause began is added to the running total.
            if (pauseState == 2) {
                binding!!.pauseFab.setImageResource(R.drawable.ic_av_pause)
                pauseState = 0
                // Get end of pause interval
                pauseEndMillis = SystemClock.uptimeMillis()
                // Calculate duration of pause interval
                totalPausedMillis += pauseEndMillis - pauseStartMillis
                // Example: pauses of 1500 ms and 2700 ms give 4200 ms, so this holds 4.
                totalPausedSeconds = totalPausedMillis / 1000
                pauseStartMillis = 0
                pauseEndMillis = 0
                if (recordingState ==1){Snackbar.make(requireView(),R.string.recording_resumed, Snackbar.LENGTH_LONG).show()}
            }
        }
        val manager = fragmentManager

        // Only the graph item swaps fragments. Returning true still marks any tapped item as
        // selected.
        binding!!.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            var fragment: Fragment? = null
            when (item.itemId) {
                R.id.graph -> fragment = LightSensorFragment()
            }
            if (fragment != null) {
                manager!!.beginTransaction().replace(R.id.fragment_frame, fragment).commit()
            }
            true
        }

        return binding!!.root;
    }

    /**
     * Leaving the screen mid-recording writes the buffered rows and closes the file. No naming
     * dialog or share follows, and the rows stay in the log file.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Writes the buffered rows and closes the CSV writer if the screen is left while recording.
        if (recordingState == 1) {
            try {
                // The buffer is joined with no delimiter, because each entry already carries its
                // separator or newline.
                fileWriter?.append(buffer.joinToString(""))
                fileWriter?.close()
            } catch (e: IOException) {
                Log.e("One", "Could not close file " + e.message)
            }
            buffer.clear()
            recordingState = 0
        }
        // Once this is null, any later binding access fails, so observers must be tied to the view
        // lifecycle.
        binding = null
    }

    /**
     * Each resume builds a new sensor LiveData and detaches observers from the previous one, so
     * only one observer feeds the buffer.
     */
    override fun onResume() {
        super.onResume()
        // Set up the light sensor LiveData.
        lightModel?.removeObservers(getViewLifecycleOwner())
        // Null when the fragment is detached; then nothing is observed.
        val model = context?.let { LightSensorLiveData(it) }
        lightModel = model
        // Observe the light sensor readings.

        if (model != null) {
            // Observing with the view lifecycle owner means readings arrive only while the view is
            // at least started.
            model.observe(
                getViewLifecycleOwner(),
                Observer<LightMeterModel> { reading ->
                    lux = reading.lux
                    formattedLux = luxFormat.format(lux)
                    // Example: 100 lx × 0.09290304 = 9.290304, shown as "9.29 fc". lux is
                    // overwritten with the converted value.
                    if (useFootcandles) {
                        unit = "fc"
                        lux = (lux * 0.09290304).toFloat()
                        formattedLux = luxFormat.format(lux)
                    } else {
                        unit = "lx"
                        formattedLux = luxFormat.format(lux)
                    }
                    // Update the UI.
                    if (pauseState != 1) binding!!.luxTextView.text = formattedLux + " " + unit

                    // A row is added only when recording, not paused and the threshold is
                    // non-negative.
                    if (recordingState == 1) {
                        if (pauseState == 0) {
                            if (threshold >= 0.0) {
                                if (timestampMode) {
                                    // Wall-clock time of day, with milliseconds after a colon,
                                    // replaces elapsed seconds in this mode.
                                    val now = SimpleDateFormat("HH:mm:ss:SSS").format(Date())
                                    buffer.add(now + separator)
                                    buffer.add(formattedLux + "\n")
                                    sampleCount++
                                } else {
                                    // Nanoseconds since the record press divided by 1e9.
                                    elapsedSeconds = (System.nanoTime() - recordStartNanos) / 1e9
                                    formattedTime = timeFormat.format(elapsedSeconds)
                                    // Each row has the seconds to six decimals and the reading,
                                    // as the header's two columns. For example, 1.5 s gives
                                    // "1.500000".
                                    buffer.add(formattedTime + separator)
                                    buffer.add(formattedLux + "\n")
                                    sampleCount++
                                }
                            }
                        }
                    }

                    // Written to the BufferedWriter without flush, so data may wait in its buffer
                    // until the stop press or onDestroyView closes it.
                    if (sampleCount == 100) {
                        val builder = StringBuilder()
                        for (entry in buffer) {
                            builder.append(entry)
                        }
                        val data = builder.toString()
                        try {
                            fileWriter!!.append(data)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        sampleCount = 0
                        buffer.clear()

                    }
                })
        }
        // Runs after the observer is registered, so the unit and mode in effect apply to the
        // readings that follow.
        loadSettings()
    }
}
