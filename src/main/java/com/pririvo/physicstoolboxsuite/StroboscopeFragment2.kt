/*
 * Drives the camera torch as a stroboscope. A seek bar sets the length of each phase, and the
 * button and checkbox start or stop a background loop that turns the torch on for one phase and
 * off for the next. Each start replaces strobeThread, and an older loop that sees it is no longer
 * current exits without restoring the torch. When stopped, releasing the seek bar flashes once at
 * the new rate. The torch calls always use the first camera id.
 */
package com.pririvo.physicstoolboxsuite

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.DecimalFormat

class StroboscopeFragment2 : Fragment() {
    companion object {
        private const val REQUEST_CODE_CAMERA = 123
    }
    /**
     * Formats the frequency label to two decimals.
     */
    val decimalFormat = DecimalFormat("0.00")
    private var hasFlash: Boolean = false
    /**
     * The torch state that a loop restores when it ends, and the state setTorchState last applied.
     */
    var torchOn: Boolean = false
    lateinit var frequencyTextView: TextView

    lateinit var frequencyText: String
    /**
     * Volatile because the loop threads read it while UI callbacks write it.
     */
    @Volatile var running = false
    lateinit var oldButton: Button
    /**
     * Length of each on phase and each off phase, in milliseconds. Loop threads read it at the
     * start of every cycle, so a new rate applies from the next cycle.
     */
    var delayMillis: Long = 0
    lateinit var constantBox: CheckBox
    lateinit var fab: FloatingActionButton
    /**
     * 0 or 1 between presses: the first press starts the loop and the second press stops it and
     * resets to 0.
     */
    private var clickCount = 0
    /**
     * Each call starts a new thread. If running is already false, the loop exits immediately and
     * the thread only restores the torch to torchOn. Callers therefore set running before calling.
     * An older loop thread stops once a newer one has been started.
     */
    @Volatile private var strobeThread: Thread? = null
    private fun restartStrobeThread() {
       val toggleThread = Thread(Runnable {
            while (running && strobeThread === Thread.currentThread()) {  flashPattern(delayMillis)}
            if (strobeThread === Thread.currentThread()) setTorchState(torchOn)
        })
        strobeThread = toggleThread
        toggleThread.start()
    }
    /**
     * Each character of the pattern is one phase, so a cycle is on for delayMillis and then off
     * for delayMillis. An interrupt is only printed and the remaining phases still run.
     */
    private fun flashPattern(delayMillis: Long) {
        val pattern = "10"
        for (index in pattern.indices) {
            if (pattern[index] == '1') {
                turnTorchOn()
            } else {
                turnTorchOff()
            }
            try {
                Thread.sleep(delayMillis)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

   private fun progressToDelay(progress: Int): Long {
      // 10 ms per step. For example, progress 10 gives a 100 ms phase. Progress 0 counts as one step.
      return (progress.coerceAtLeast(1) * 10).toLong()
   }

    /**
     * The isAdded check lets background threads call this after the fragment is gone without
     * failing in requireActivity. An access error leaves the torch unchanged.
     */
    private fun turnTorchOff() {

        if (isAdded ) {
            val cameraManager =
                requireActivity().getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraId: String

            try {
                cameraId = cameraManager.cameraIdList[0]
                cameraManager.setTorchMode(cameraId, false)
            } catch (_: CameraAccessException) {
            }
        }
    }
    /**
     * The last seek bar position, stored by onProgressChanged.
     */
    var progress = 0

    private fun turnTorchOn() {

            if (isAdded) {
                val cameraManager =
                    requireActivity().getSystemService(Context.CAMERA_SERVICE) as CameraManager
                val cameraId: String
                try {
                    cameraId = cameraManager.cameraIdList[0]
                    cameraManager.setTorchMode(cameraId, true)
                } catch (_: CameraAccessException) {
                }
            }
        }

    /**
     * Records the requested state before applying it, so a loop that ends later restores this
     * state.
     */
    fun setTorchState(state: Boolean) {
        if (state) {
            torchOn = true
            turnTorchOn()
        } else {
            torchOn = false
            turnTorchOff()
        }
    }


    override fun onCreateView (inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
        val view  = inflater.inflate( R.layout.fragmentstroboscopeapi2, container, false)

        oldButton =view.findViewById(R.id.oldbutton)
        oldButton.setOnClickListener {
            // Stopping and restarting makes the new thread skip the loop and restore torchOn
            // before this screen is replaced.
            running = false
            restartStrobeThread()
            val fragment = StroboscopeFragment()
            requireFragmentManager().beginTransaction()
                .replace(R.id.fragment_frame, fragment)
                .commit()
        }
        frequencyTextView = view.findViewById<TextView>(R.id.frequencyTextView)
        frequencyTextView.text = getString(R.string.frequency)
        val seekBar = view.findViewById<SeekBar>(R.id.seekBar)
        // Starts from the seek bar's initial position, so a delay exists even before the user
        // drags it.
        delayMillis = progressToDelay(seekBar.progress)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                this@StroboscopeFragment2.progress = progress
                // Shown as 1000 / (2 × phase in ms). For example, progress 10 shows 5.00 Hz.
                delayMillis = progressToDelay(progress)
                frequencyText = decimalFormat.format(1000.0 / (2 * delayMillis))
                frequencyTextView.text = getString(R.string.frequency) + " " + frequencyText + " Hz"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // This one-off flash thread is not stored in strobeThread, so a loop started
                // during it runs alongside it.
                if (!running) {
                    // Flash once at the new rate, then restore the torch state
                    val toggleThread = Thread(Runnable {
                        val loopTime = 1
                        for (j in 0 until loopTime) {
                            flashPattern(delayMillis)
                        }
                        setTorchState(torchOn)
                    })
                    toggleThread.start()
                } else restartStrobeThread()
            }
        })

        constantBox = view.findViewById<CheckBox>(R.id.constantStrobingCheckBox)
        // Checking sets running and starts a loop; unchecking clears running, so the restarted
        // thread only restores the torch.
        constantBox.setOnCheckedChangeListener { _, isChecked ->
            running = isChecked
            restartStrobeThread()
        }

        fab = view.findViewById(R.id.fab2)
        // Shares running with the checkbox, so either control can stop a loop the other started.
        fab.setOnClickListener {
            // Increment the counter variable by 1
            clickCount++
            if (clickCount == 1) {
                running = true
                restartStrobeThread()
                fab.setImageResource(R.drawable.ic_action_av_stop)
            }
            if (clickCount == 2) {
                running = false
                restartStrobeThread()
                fab.setImageResource(R.drawable.play)
                clickCount = 0
            }
        }
        return view


    }


    /**
     * Clearing running makes any loop exit after its current cycle. Its final torch restore does
     * nothing once the fragment is no longer added.
     */
    override fun onDestroyView() {
        running = false
        clickCount = 0
        super.onDestroyView()
        }
        /**
         * For request code 123, a grant records whether the device reports a camera flash.
         */
        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ) {
            when (requestCode) {
                REQUEST_CODE_CAMERA -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, you can now access the camera
                    hasFlash = requireActivity().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                }
            }
        }
    }
