/*
 * Runs a tone generator screen that plays a tone at a frequency set from a text field, a 0 to
 * 20000 slider, step buttons and a preset spinner, with waveforms chosen by chips or a second
 * spinner. onCreateView builds the views and a ToneGenerator and wires the chips and buttons.
 * onStart runs after it and attaches the remaining listeners, so by then every view it
 * dereferences exists. The text field and slider update each other, and the play button cycles
 * playState while a background thread feeds the generator's buffer for as long as it reports
 * playing.
 */
package com.pririvo.physicstoolboxsuite

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics

class ToneGeneratorFragment: Fragment() {
  private var toneGenerator: ToneGenerator? = null
  /**
   * Tap counter for the play button: 0 is stopped and 1 is playing, while 2 lasts only until the
   * tap handler stops playback and resets it to 0.
   */
  private var playState = 0
  /**
   * Holds the value last set by the step buttons, a focus change or a play tap, and starts at 440.
   * Changes from the slider and the text watcher go to the generator without updating this field.
   */
  var frequency = 440
    private set
  /**
   * Filled from the wave_choices array in onCreateView, and chip labels are matched against its
   * first four entries.
   */
  lateinit var waveChoices: Array<String>
  private var firstWaveChoice: String? = null
  private var secondWaveChoice: String? = null
  private var thirdWaveChoice: String? = null
  private var fourthWaveChoice: String? = null

  private var frequencyInput: EditText? = null
  private var increaseButton: Button? = null
  private var decreaseButton: Button? = null
  private var frequencySlider: SeekBar? = null
  /**
   * Assigned in onCreateView and dereferenced with !! in onPause and onStart, so the layout must
   * contain the fab id.
   */
  var playFab: FloatingActionButton? = null
    private set
  private var waveSpinner: Spinner? = null
  private var toneSpinner: Spinner? = null

  private var analytics: FirebaseAnalytics? = null



  /**
   * Called with 0 whenever playback stops, so the next tap counts as 1 again.
   */
  fun setPlayState(state: Int) {
    playState = state
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val root = inflater.inflate(R.layout.fragment_tone_generator_2, container, false)
    playFab = root.findViewById(R.id.fab)
    // A new generator is created each time the view is built, and onPause releases it.
    toneGenerator = ToneGenerator()
    toneGenerator!!.setVolume(100)
    waveChoices = resources.getStringArray(R.array.wave_choices)
    val chipGroup: ChipGroup = root.findViewById(R.id.chipGroup)
    // Maps the checked chip to index 0 to 3 by comparing its text with the first four wave_choices
    // entries in order. These are the same positions the wave spinner passes, so both controls
    // pick the same waveform for the same label. The array needs at least four entries, or the
    // indexing throws. When no chip is found, as on uncheck, nothing changes.
    chipGroup.setOnCheckedChangeListener { _, checkedId ->
      val chip: Chip? = chipGroup.findViewById(checkedId)
      if (chip != null) {

        firstWaveChoice = waveChoices[0]
        secondWaveChoice = waveChoices[1]
        thirdWaveChoice = waveChoices[2]
        fourthWaveChoice = waveChoices[3]
        if (chip.text.toString() == firstWaveChoice) {
          toneGenerator?.selectWaveform(0)
        }
        if (chip.text.toString() == secondWaveChoice) {
          toneGenerator?.selectWaveform(1)
        }
        if (chip.text.toString() == thirdWaveChoice) {
          toneGenerator?.selectWaveform(2)
        }
        if (chip.text.toString() == fourthWaveChoice) {
          toneGenerator?.selectWaveform(3)
        }
      }
    }
    // A screen-view event is logged each time the view is built.
    analytics = FirebaseAnalytics.getInstance(requireActivity())
    val bundle = Bundle()
    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "ToneGeneratorFragment")
    analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    frequencyInput = root.findViewById(R.id.text_hz)
    decreaseButton = root.findViewById(R.id.button13)
    increaseButton = root.findViewById(R.id.button14)
    // Steps down by one from the generator's current frequency and clamps at 0, so 0 stays 0. It
    // then updates the field, the generator, the text and the slider.
    decreaseButton?.setOnClickListener {
      var newFreq = toneGenerator!!.getFrequency()
      newFreq--
      if (newFreq < 0) {
        newFreq = 0
      }
      frequency = newFreq
      toneGenerator?.setFrequency(frequency)
      frequencyInput?.setText("" + frequency)
      frequencySlider?.setProgress(toneGenerator!!.getFrequency() - 0)
    }
    // Steps up by one, so 440 becomes 441, and updates the same targets. frequencySlider is only
    // assigned further down, but a click runs after onCreateView returns, so it is set by then.
    increaseButton?.setOnClickListener {
      var newFreq = toneGenerator!!.getFrequency()
      newFreq++
      frequency = newFreq
      toneGenerator!!.setFrequency(frequency)
      frequencyInput?.setText("" + frequency)
      frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
    }
    frequencySlider = root.findViewById(R.id.slider_freq)
    // Progress equals the frequency in Hz one to one, since the - 0 offset adds nothing, so the
    // slider spans 0 to 20000 Hz.
    frequencySlider?.setMax(20000)
    frequencySlider?.setProgress(toneGenerator!!.getFrequency() - 0)
    //wave Spinner
    waveSpinner = root.findViewById(R.id.spinner_wave)
    // The spinner is filled from the same wave_choices array as the chips, so its positions are
    // the waveform indices.
    val spinnerAdapter = ArrayAdapter.createFromResource(
      activity!!, R.array.wave_choices,
      R.layout.spinner_item
    )
    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    waveSpinner?.setAdapter(spinnerAdapter)

    //tones spinner
    toneSpinner = root.findViewById(R.id.spinner_tones)
    val toneAdapter = ArrayAdapter.createFromResource(
      activity!!, R.array.tone_choices,
      R.layout.spinner_item
    )
    toneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    toneSpinner?.setAdapter(toneAdapter)
    // Places the cursor after any initial text.
    frequencyInput?.setSelection(frequencyInput!!.text.length)
    return root
  }

  override fun onPause() {
    super.onPause()
    // Releases the generator and shows the play icon again.
    toneGenerator?.release()
    playFab!!.setImageDrawable(resources.getDrawable(R.drawable.play1))
  }


  override fun onStart() {
    super.onStart()
    // On any focus change, the field's text becomes the frequency. Text that is not an Int, such
    // as an empty field, falls back to 440, and the result is sent to the generator and the
    // slider.
    frequencyInput?.setOnFocusChangeListener(
      View.OnFocusChangeListener { view, _ ->
        try {
          frequency = frequencyInput?.text.toString().toInt()
          (view as EditText).text.toString().toInt()
        } catch (e: NumberFormatException) {
          // default value when the text is not a number
          frequency = 440
        }
        toneGenerator?.setFrequency(frequency)
        frequencySlider?.setProgress(toneGenerator!!.getFrequency() - 0)
      })
    frequencyInput?.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Keeps the cursor at the end after every edit, including text written by the slider,
        // buttons and presets.
        frequencyInput!!.setSelection(frequencyInput!!.text.length)
      }

      // Text that is not a number reads as 0, so an empty or zero field stops the generator, shows
      // the play icon and resets playState. A positive value such as 523 is sent to the generator
      // and moves the slider.
      override fun afterTextChanged(s: Editable) {
        var freq: Int
        try {
          freq = s.toString().toInt()
        } catch (e: NumberFormatException) {
          freq = 0
        }
        if (freq <= 0) {
          toneGenerator!!.stop()
          playFab!!.setImageDrawable(resources.getDrawable(R.drawable.play1))
          setPlayState(0)
        } else {
          toneGenerator!!.setFrequency(freq)
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)

        }
      }
    })
    // Each tap raises playState. From 0, the tap makes it 1, shows the pause icon and starts
    // playback if the field holds text. The next tap makes it 2, stops playback and resets it to
    // 0.
    playFab!!.setOnClickListener(View.OnClickListener
    {
      playState++ //increment state
      if (playState == 1) {
        playFab!!.setImageDrawable(resources.getDrawable(R.drawable.pause1))
        //is there an input value?
        val enteredText = frequencyInput!!.text
        if (enteredText.length > 0) {
          // Text that is no Int, such as too many digits, reads as 440, as in the focus listener.
          frequency = frequencyInput!!.text.toString().toIntOrNull() ?: 440
          toneGenerator!!.play()
          // keep feeding the audio buffer while playing
          Thread {
            while (toneGenerator!!.isPlaying) {
              toneGenerator!!.writeBuffer()
            }
          }.start()
        }
      }

      if (playState == 2) {
        toneGenerator!!.stop()
        playFab!!.setImageDrawable(resources.getDrawable(R.drawable.play1))
        setPlayState(0)
      }
    })
    // Any progress change, from the user or from setProgress, sets the generator to the progress
    // in Hz and writes that value into the field, which then runs afterTextChanged above.
    frequencySlider!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        toneGenerator!!.setFrequency(frequency)
        toneGenerator!!.setFrequency(seekBar.progress + 0)

        frequencyInput!!.setText("" + toneGenerator!!.getFrequency())
      }

      override fun onStartTrackingTouch(seekBar: SeekBar) {}
      override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })
    // The selected position is passed straight through as the waveform index, the same indices the
    // chips use.
    waveSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(
        parentView: AdapterView<*>?,
        selectedItemView: View,
        position: Int,
        id: Long
      ) {
        toneGenerator!!.selectWaveform(position)
      }

      override fun onNothingSelected(parentView: AdapterView<*>?) {}
    }
    // Positions 0 to 13 each set one fixed frequency, for example position 9 gives 440. Each
    // writes the value to the generator, the text field and the slider, and any other position
    // changes nothing.
    toneSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(
        parentView: AdapterView<*>?,
        selectedItemView: View,
        position: Int,
        id: Long
      ) {
        if (position == 0) {
          toneGenerator?.setFrequency(261)
          frequencyInput!!.setText("261")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 1) {
          toneGenerator?.setFrequency(277)
          frequencyInput!!.setText("277")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 2) {
          toneGenerator?.setFrequency(293)
          frequencyInput!!.setText("293")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 3) {
          toneGenerator?.setFrequency(311)
          frequencyInput!!.setText("311")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 4) {
          toneGenerator?.setFrequency(329)
          frequencyInput!!.setText("329")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 5) {
          toneGenerator?.setFrequency(349)
          frequencyInput!!.setText("349")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 6) {
          toneGenerator?.setFrequency(369)
          frequencyInput!!.setText("369")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 7) {
          toneGenerator?.setFrequency(392)
          frequencyInput!!.setText("392")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 8) {
          toneGenerator?.setFrequency(415)
          frequencyInput!!.setText("415")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 9) {
          toneGenerator?.setFrequency(440)
          frequencyInput!!.setText("440")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 10) {
          toneGenerator?.setFrequency(466)
          frequencyInput!!.setText("466")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 11) {
          toneGenerator?.setFrequency(493)
          frequencyInput!!.setText("493")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 12) {
          toneGenerator?.setFrequency(523)
          frequencyInput!!.setText("523")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
        if (position == 13) {
          toneGenerator?.setFrequency(1046)
          frequencyInput!!.setText("1046")
          frequencySlider!!.setProgress(toneGenerator!!.getFrequency() - 0)
        }
      }

      override fun onNothingSelected(parentView: AdapterView<*>?) {}
    }
  }

  /**
   * Only calls the base class, since the generator is released in onPause.
   */
  override fun onDestroyView() {
    super.onDestroyView()
  }
}
