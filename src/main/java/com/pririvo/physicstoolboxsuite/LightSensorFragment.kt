/*
 * Shows a live illuminance chart with a numeric readout. onCreate styles one achartengine line
 * series once per fragment. onCreateView builds a chart view on that shared dataset and renderer
 * and wires up the pause and navigation controls. onViewCreated observes LightSensorLiveData: it
 * converts each reading to the chosen unit, adds it at its seconds since the last resume, and
 * moves the 20-second x window. onResume reads the unit and keep-screen-on preferences and
 * restarts both the series and its time base.
 */
package com.pririvo.physicstoolboxsuite

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer
import java.text.DecimalFormat

/**
 * Plots the light sensor reading against time, in lux or, with the footcandle preference, in
 * foot-candles. The pause button freezes the chart and the readout; the bottom navigation
 * switches to the digital light meter.
 */
class LightSensorFragment : Fragment() {
    private var valueView: TextView? = null
    private var chartView: GraphicalView? = null
    /**
     * Owned by the fragment, not its view, so points outlive a view rebuild until the next
     * onResume clears them.
     */
    private val series = XYSeries(" ")
    private val dataset = XYMultipleSeriesDataset()
    private val chartRenderer = XYMultipleSeriesRenderer()
    private val lineRenderer = XYSeriesRenderer()
    private val luxFormat = DecimalFormat("0.00")
    private var useFootcandles = false
    private var unit = "lx"
    /**
     * Checked by the observer on every reading: 1 drops the reading, 0 lets it through.
     */
    private var pauseState = 0
    /**
     * SystemClock.uptimeMillis at the last resume; x values are seconds after it.
     */
    private var startMillis = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lineRenderer.setColor(Color.WHITE)
        lineRenderer.setLineWidth(4f)
        // achartengine pairs series renderers with series by index, so this one renderer styles
        // the one series added next.
        chartRenderer.addSeriesRenderer(lineRenderer)
        dataset.addSeries(series)
        chartRenderer.setChartTitle(getString(R.string.light_vs_time))
        chartRenderer.setXTitle(getString(R.string.time))
        chartRenderer.setApplyBackgroundColor(true)
        chartRenderer.setBackgroundColor(Color.rgb(33, 33, 33))
        chartRenderer.setMarginsColor(Color.rgb(33, 33, 33))
        chartRenderer.setAxesColor(Color.WHITE)
        chartRenderer.setLabelsColor(Color.WHITE)
        chartRenderer.setShowGrid(true)
        chartRenderer.setYLabelsAlign(Paint.Align.LEFT)
        // achartengine takes margins in the order top, left, bottom, right, in pixels.
        chartRenderer.setMargins(intArrayOf(20, 65, 105, 0))
        // Panning and zooming act on the y axis only, because the observer sets the x range on
        // each reading.
        chartRenderer.setPanEnabled(false, true)
        chartRenderer.setZoomEnabled(false, true)
        chartRenderer.setChartTitleTextSize(resources.getDimension(R.dimen.chart_title_text_size))
        chartRenderer.setAxisTitleTextSize(resources.getDimension(R.dimen.axis_title_text_size))
        chartRenderer.setLegendTextSize(resources.getDimension(R.dimen.legend_text_size))
        chartRenderer.setLabelsTextSize(resources.getDimension(R.dimen.labels_text_size))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_light_sensor, container, false)
        valueView = rootView.findViewById(R.id.light_value)
        val pauseButton = rootView.findViewById<ImageButton>(R.id.bt_pause)
        val bottomNavigation = rootView.findViewById<BottomNavigationView>(R.id.bottom_navigation)

        // Only the digital item swaps fragments; returning false keeps the tapped item unselected.
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            var fragment: Fragment? = null
            // Any other item leaves fragment null, so nothing is replaced.
            when (item.itemId) {
                R.id.digital -> fragment = DigitalFragment()
            }
            if (fragment != null) {
                // Swaps the screen inside the parent's fragment_frame container, which destroys
                // this fragment's view.
                parentFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment).commit()
            }
            false
        }

        // pauseState 1 means paused. The second press reaches 2, which resumes and resets to 0.
        pauseButton.setOnClickListener {
            pauseState++
            if (pauseState == 1) {
                pauseButton.setImageResource(R.drawable.ic_av_play_arrow)
            }
            if (pauseState == 2) {
                pauseButton.setImageResource(R.drawable.ic_av_pause)
                pauseState = 0
            }
        }

        // A new chart view is made each time the view is built, drawing the fragment-owned dataset
        // and renderer.
        chartView = ChartFactory.getLineChartView(activity, dataset, chartRenderer)
        rootView.findViewById<LinearLayout>(R.id.chart).addView(
            chartView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle; the sensor is only registered while observed.
        LightSensorLiveData(requireContext()).observe(viewLifecycleOwner, Observer<LightMeterModel> { model ->
            if (pauseState == 1) return@Observer
            // 1 lx equals 0.09290304 fc, as in DigitalFragment.
            val value = if (useFootcandles) model.lux * 0.09290304 else model.lux.toDouble()
            // For example, 500 lx with foot-candles on gives 46.45152, shown as 46.45 fc.
            valueView?.text = luxFormat.format(value) + " " + unit
            // Readings dropped during a pause still advance this clock, so the line jumps across
            // the paused span.
            val seconds = (SystemClock.uptimeMillis() - startMillis) / 1000.0
            series.add(seconds, value)
            // Shows the last 20 seconds, following the newest reading.
            chartRenderer.setXAxisMax(Math.max(seconds, 20.0))
            chartRenderer.setXAxisMin(Math.max(seconds, 20.0) - 20.0)
            // Changing the series and the axis range does not redraw the chart by itself, so it is
            // repainted here.
            chartView?.repaint()
        })
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so a change made in settings takes effect on return to this
        // screen.
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        useFootcandles = preferences.getBoolean("footcandle", false)
        unit = if (useFootcandles) "fc" else "lx"
        chartRenderer.setYTitle(getString(if (useFootcandles) R.string.illuminance_fc else R.string.illuminance_lx))
        // The flag is cleared as well as set, so the window follows the current preference rather
        // than one left by an earlier screen.
        if (preferences.getBoolean("screen_on", false)) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // The chart starts anew on every resume, so a unit change never mixes two units.
        series.clear()
        // Resetting after the clear puts the first new point near x = 0.
        startMillis = SystemClock.uptimeMillis()

    }

    /**
     * Drops the view references so the fragment holds none of the destroyed views; the chart data
     * stays for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        valueView = null
        chartView = null
    }
}
