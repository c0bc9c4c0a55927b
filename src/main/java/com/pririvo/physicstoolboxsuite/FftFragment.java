/*
 * Shows a live frequency spectrum of accelerometer readings as three line series, one per axis.
 * Each sensor event divides the reading by 9.8 to get g, writes it into a circular history of 128
 * slots, and copies that history oldest-first into a working buffer. In mode 1 the buffer goes
 * through Fft.fft, the lower half of the bins is plotted scaled so the tallest bin across all axes
 * is 1, and Fft.ifft rebuilds a time series whose newest point is appended to the output lists.
 * startListening and stopListening tie the sensor registration to the lifecycle and the pause
 * button, and every start empties the history so the spectrum rebuilds from a zeroed window.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FftFragment extends Fragment {

    View rootView;
    boolean gForceEnabled = false;

    int pauseCount = 0;
    /**
     * Window length for the history, the FFT input and the trimmed lists; the literal 128 and 127
     * used when picking the output sample assume this value.
     */
    final int bufferSize = 128;
    final int startIndex = 0;
    /**
     * Top of the mode 0 frequency scale: entry i is drawn at i*50/128, so entry 64 lands at 25.
     */
    final int maxFrequency = 50;
    Stopwatch stopwatch = new Stopwatch("Test");
    CharSequence transformNames[] = new CharSequence[]{"jTransform", "FFT introcs"};
    CharSequence transformLabels[] = new CharSequence[]{"jTrans", "introcs"};

    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;

    private GraphicalView chartView;
    private XYSeries seriesX;
    private XYSeries seriesY;
    private XYSeries seriesZ;
    private XYMultipleSeriesDataset chartDataset;
    private XYMultipleSeriesRenderer chartRenderer;
    XYSeriesRenderer rendererX;
    XYSeriesRenderer rendererY;
    XYSeriesRenderer rendererZ;

    Complex complexX[] = new Complex[bufferSize]; //128 tops
    Complex complexY[] = new Complex[bufferSize]; //128 tops
    Complex complexZ[] = new Complex[bufferSize]; //128 tops
    Complex fftX[];
    Complex fftY[];
    Complex fftZ[];
    Double magnitudeX[] = new Double[bufferSize]; //128 tops for magnitudes
    Double magnitudeY[] = new Double[bufferSize]; //128 tops for magnitudes
    Double magnitudeZ[] = new Double[bufferSize]; //128 tops for magnitudes
    List<Double> accelXHistory = new ArrayList <Double> ();
    List<Double> accelYHistory = new ArrayList <Double> ();
    List<Double> accelZHistory = new ArrayList <Double> ();
    List<Double> outputX = new ArrayList <Double> ();
    List<Double> outputY = new ArrayList <Double> ();
    List<Double> outputZ = new ArrayList <Double> ();
    double gravity[] = new double[]{0, 0, 9.81};
    double accel[] = new double[3];
    double filterThreshold = 0.8;


    int windowSize;
    double xValue; //x axis of the plot
    double tempReal;
    double tempImag;
    int bufferIndex = 0; //current reading in buffer coming from being updated by sensor readings
    int mode = 1; //0 plots the buffer magnitudes directly, 1 runs the FFT
    /**
     * Twice the window length so mode 0 can read element pairs as real and imaginary parts; the
     * history copies fill only the first 128 slots and the rest stays zero.
     */
    double bufferX[] = new double[2 * bufferSize];
    double bufferY[] = new double[2 * bufferSize];
    double bufferZ[] = new double[2 * bufferSize];
    Complex inverseX[];
    Complex inverseY[];
    Complex inverseZ[];
    double sampleX[] = new double[bufferSize]; // to be output by FFT
    double sampleY[] = new double[bufferSize]; // to be output by FFT
    double sampleZ[] = new double[bufferSize]; // to be output by FFT
    double historyX[] = new double[bufferSize]; // used as shifting buffer
    double historyY[] = new double[bufferSize]; // used as shifting buffer
    double historyZ[] = new double[bufferSize]; // used as shifting buffer
    /**
     * Stays 0 until 128 readings have arrived, then marks the oldest slot of the ring.
     */
    int historyStart = 0; // used as shifting buffer and altered by sensor readings

    /**
     * Readings handled since the last startListening; it decides whether the ring is full and
     * which output sample is the newest.
     */
    int sampleCount;

    private final int sensorDelay = 100;

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // A reading of 19.6 m/s² becomes 2.0 here.
            accel[0] = event.values[0] / 9.8; //1g = 9.81m/s^2;
            accel[1] = event.values[1] / 9.8;
            accel[2] = event.values[2] / 9.8;

            // Raw g values are kept per axis; the lists are trimmed to the newest 128 further
            // down.
            accelXHistory.add(accel[0]);
            accelYHistory.add(accel[1]);
            accelZHistory.add(accel[2]);

            // Wraps the write slot so the history acts as a ring of 128 entries; bufferIndex only
            // advances at the end of this method, so the slot written here belongs to the current
            // reading.
            if (bufferIndex == bufferSize) bufferIndex = 0;

            //add values to rolling buffer
            historyX[bufferIndex] = accel[0];
            historyY[bufferIndex] = accel[1];
            historyZ[bufferIndex] = accel[2];

            // Once the ring is full each new reading overwrites the oldest, so the start moves on
            // one slot. Trace: at sampleCount 128 the reading goes into slot 0 and historyStart
            // becomes 1, making slot 1 the oldest.
            if (sampleCount >= bufferSize)
                historyStart++;
            if (historyStart == bufferSize)
                historyStart = 0;

            // The two copies unroll the ring oldest-first into bufferX[0..127]: slots
            // historyStart..127 first, then 0..historyStart-1. With historyStart 1 that is slots
            // 1..127 then slot 0, so the newest reading ends at index 127; before the ring fills,
            // historyStart is 0 and unwritten slots stay zero.
            System.arraycopy(historyX, historyStart, bufferX, 0, bufferSize - historyStart);
            System.arraycopy(historyX, 0, bufferX, bufferSize - historyStart, historyStart);

            System.arraycopy(historyY, historyStart, bufferY, 0, bufferSize - historyStart);
            System.arraycopy(historyY, 0, bufferY, bufferSize - historyStart, historyStart);

            System.arraycopy(historyZ, historyStart, bufferZ, 0, bufferSize - historyStart);
            System.arraycopy(historyZ, 0, bufferZ, bufferSize - historyStart, historyStart);

            // Each event redraws the whole spectrum, so the old points are dropped first.
            seriesX.clear();
            seriesY.clear();
            seriesZ.clear();



            if (mode == 0) {
                // Mode 0 plots magnitudes straight from the buffer pairs without a transform; the
                // stopwatch brackets the work as in mode 1.
                stopwatch.start();
                windowSize = 2 * bufferSize; //update range size to be plotted based on buffer size*
                for (int i = 0; i < bufferSize; i++) {
                    xValue = (double) i * 10.0 / (double) bufferSize; //Fs spread over x axis

                    if (xValue >10 && xValue < 50) { // zero out the pairs inside this range
                        bufferX[i * 2] = 0;
                        bufferX[i * 2 + 1] = 0;
                        bufferY[i * 2] = 0;
                        bufferY[i * 2 + 1] = 0;
                        bufferZ[i * 2] = 0;
                        bufferZ[i * 2 + 1] = 0;
                    }

                    // Pair (2i, 2i+1) is read as one complex value, so entries 0..63 use the 128
                    // copied readings and entries 64..127 read the zero upper half, giving
                    // magnitude 0.
                    tempReal = bufferX[i * 2];
                    tempImag = bufferX[i * 2 + 1];
                    magnitudeX[i] = Math.sqrt(tempReal * tempReal + tempImag * tempImag);

                    tempReal = bufferY[i * 2];
                    tempImag = bufferY[i * 2 + 1];
                    magnitudeY[i] = Math.sqrt(tempReal * tempReal + tempImag * tempImag);

                    tempReal = bufferZ[i * 2];
                    tempImag = bufferZ[i * 2 + 1];
                    magnitudeZ[i] = Math.sqrt(tempReal * tempReal + tempImag * tempImag);

                }
                // Whenever any axis beats the running maximum, it becomes the largest of the three
                // magnitudes at that index, so it never decreases and ends as the largest
                // magnitude over all axes and indices; dividing by it puts the tallest point at 1.
                double maxMagnitude = 0;
                for (int i = 0; i < bufferSize; i++) {
                    if (magnitudeX[i] > maxMagnitude || magnitudeY[i] > maxMagnitude || magnitudeZ[i] > maxMagnitude) {
                        if (magnitudeX[i] > magnitudeY[i]) {
                            if (magnitudeX[i] > magnitudeZ[i]) maxMagnitude = magnitudeX[i];
                            else maxMagnitude = magnitudeZ[i];
                        } else {
                            if (magnitudeY[i] > magnitudeZ[i]) maxMagnitude = magnitudeY[i];
                            else maxMagnitude = magnitudeZ[i];
                        }
                    }
                }

                for (int i = 0; i < bufferSize; i++) {
                    xValue = (double) i * (double) maxFrequency / (double) bufferSize;
                    seriesX.add(xValue, (magnitudeX[i] / maxMagnitude)); //plotting magnitudes from 3 axes
                    seriesY.add(xValue, (magnitudeY[i] / maxMagnitude)); //plotting magnitudes from 3 axes
                    seriesZ.add(xValue, (magnitudeZ[i] / maxMagnitude)); //plotting magnitudes from 3 axes
                }
                for (int i = 0; i < bufferSize; i++) {
                    // Keeps every other buffer element, the real part of each pair, as the time
                    // series.
                    sampleX[i] = bufferX[2 * i];
                    sampleY[i] = bufferY[2 * i];
                    sampleZ[i] = bufferZ[2 * i];
                }
                if (sampleCount < 128) {
                    outputX.add(sampleX[sampleCount]);
                    outputY.add(sampleY[sampleCount]);
                    outputZ.add(sampleZ[sampleCount]);
                } else {
                    outputX.add(sampleX[127]);
                    outputY.add(sampleY[127]);
                    outputZ.add(sampleZ[127]);
                }
                stopwatch.stop();
            } else if (mode == 1) { //mode introcs
                stopwatch.start();
                // The 128 oldest-first readings become real inputs with zero imaginary parts.
                for (int i = 0; i < bufferSize; i++) {
                    complexX[i] = new Complex(bufferX[i], 0);
                    complexY[i] = new Complex(bufferY[i], 0);
                    complexZ[i] = new Complex(bufferZ[i], 0);
                }
                // Each axis is transformed on its own; the results feed both the plot and the
                // inverse transform below.
                fftX = Fft.fft(complexX);
                fftY = Fft.fft(complexY);
                fftZ = Fft.fft(complexZ);

                // Only the first 64 bins are used; for real input the upper half of a DFT mirrors
                // the lower half as complex conjugates, so it adds nothing to a magnitude plot.
                for (int i = 0; i < bufferSize / 2; i++) {
                    xValue = (double) i * 10.0 / (double) bufferSize;
                    if (xValue > 9) {
                        fftX[i] = fftX[i].times(fftX[i]);
                        fftY[i] = fftY[i].times(fftY[i]);
                        fftZ[i] = fftZ[i].times(fftZ[i]);
                    }

                    // Magnitude is the modulus of re + i·im; a bin of 3 + 4i gives 5.
                    tempReal = fftX[i].re();
                    tempImag = fftX[i].im();
                    magnitudeX[i] = Math.sqrt(tempReal * tempReal + tempImag * tempImag);
                    tempReal = fftY[i].re();
                    tempImag = fftY[i].im();
                    magnitudeY[i] = Math.sqrt(tempReal * tempReal + tempImag * tempImag);
                    tempReal = fftZ[i].re();
                    tempImag = fftZ[i].im();
                    magnitudeZ[i] = Math.sqrt(tempReal * tempReal + tempImag * tempImag);
                }
                // Same running-maximum rule as mode 0, over the 64 bins.
                double maxMagnitude = 0;
                for (int i = 0; i < bufferSize / 2; i++) {
                    if (magnitudeX[i] > maxMagnitude || magnitudeY[i] > maxMagnitude || magnitudeZ[i] > maxMagnitude) {
                        if (magnitudeX[i] > magnitudeY[i]) {
                            if (magnitudeX[i] > magnitudeZ[i]) maxMagnitude = magnitudeX[i];
                            else maxMagnitude = magnitudeZ[i];
                        } else {
                            if (magnitudeY[i] > magnitudeZ[i]) maxMagnitude = magnitudeY[i];
                            else maxMagnitude = magnitudeZ[i];
                        }
                    }
                }
                // Bin i is drawn at i*200/128 on the 0–100 axis: bin 1 at 1.5625, bin 32 at 50,
                // and the last drawn bin, 62, at 96.875.
                for (int i = 0; i < bufferSize / 2 - 1; i++) {
                    xValue = (double) i * (double) 2 * 100 / (double) bufferSize;
                    seriesX.add(xValue, (magnitudeX[i] / maxMagnitude)); //plotting magnitudes from 3 axes
                    seriesY.add(xValue, (magnitudeY[i] / maxMagnitude)); //plotting magnitudes from 3 axes
                    seriesZ.add(xValue, (magnitudeZ[i] / maxMagnitude)); //plotting magnitudes from 3 axes
                }

                //reverse transform
                inverseX = Fft.ifft(fftX);
                inverseY = Fft.ifft(fftY);
                inverseZ = Fft.ifft(fftZ);

                // Only the real parts of the inverse transforms are kept as the rebuilt time
                // series.
                for (int i = 0; i < bufferSize; i++) {
                    sampleX[i] = inverseX[i].re();
                    sampleY[i] = inverseY[i].re();
                    sampleZ[i] = inverseZ[i].re();
                }
                // Before the ring fills, index sampleCount holds the reading just written;
                // afterwards the newest reading sits at index 127, so one rebuilt value per event
                // is appended.
                if (sampleCount < 128) {
                    outputX.add(sampleX[sampleCount]);
                    outputY.add(sampleY[sampleCount]);
                    outputZ.add(sampleZ[sampleCount]);
                } else {
                    outputX.add(sampleX[127]);
                    outputY.add(sampleY[127]);
                    outputZ.add(sampleZ[127]);
                }
                stopwatch.stop();
            }

            // The axis range is set to 0–100 on every event, which covers the mode 1 bin spacing.
            chartRenderer.setXAxisMin(0);
            chartRenderer.setXAxisMax(100);

            // The three lists grow together by one per event, so checking one size is enough;
            // removing the head keeps the newest 128 values.
            if (accelXHistory.size() > bufferSize) {
                accelXHistory.remove(0);
                accelYHistory.remove(0);
                accelZHistory.remove(0);
            }
            if (outputX.size() > bufferSize) {
                outputX.remove(0);
                outputY.remove(0);
                outputZ.remove(0);
            }

            // Advancing both counters last keeps the write slot and the full-ring test above tied
            // to the current reading.
            bufferIndex++;
            sampleCount++;

            // Redraws the chart from the series just refilled.
            chartView.repaint();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // do nothing
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached here; the fragment manager adds it to the container.
        rootView = inflater.inflate(R.layout.fragment_linear_fft, container, false);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);


        // The chart is only built when an accelerometer is present
        if ((accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)) != null) {

            // Series, renderers and the chart view are built only here, so without an
            // accelerometer seriesX to seriesZ stay null.
            setupChart();

            for (int i = 0; i < bufferSize; i++) historyX[i] = 0;

        }
        // A new view starts running with the pause icon, so a pause kept from an earlier view ends.
        pauseCount = 0;
        startListening();

        // The icon follows pauseCount: 1 means paused, 0 means running.
        final ImageButton pauseButton = rootView.findViewById(R.id.bt_pause);
        // Toggles between pausing and resuming the sensor updates

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two clicks make one cycle: the first pauses and shows the play icon, the second
                // resumes, shows the pause icon and sets the count back to 0.
                pauseCount++;

                if (pauseCount == 1) {
                    pauseButton.setImageResource(R.drawable.play);
                    stopListening();
                }

                if (pauseCount == 2) {
                    pauseButton.setImageResource(R.drawable.pause);
                    // Resuming also clears the buffers, so the spectrum starts over after a pause.
                    startListening();
                    pauseCount = 0;
                }
            }
        });

        return rootView;
    }

    /**
     * Series and renderers are added in the same x, y, z order because the renderer at each index
     * styles the series at that index.
     */
    private void setupChart() {

        seriesX = new XYSeries("x");
        seriesY = new XYSeries("y");
        seriesZ = new XYSeries("z");

        chartDataset = new XYMultipleSeriesDataset();
        chartDataset.addSeries(seriesX);
        chartDataset.addSeries(seriesY);
        chartDataset.addSeries(seriesZ);

        rendererX = new XYSeriesRenderer();
        rendererX.setColor(Color.rgb(211, 47, 47));
        rendererX.setLineWidth(3);

        rendererY = new XYSeriesRenderer();
        rendererY.setColor(Color.rgb(76, 175, 80));
        rendererY.setLineWidth(3);

        rendererZ = new XYSeriesRenderer();
        rendererZ.setColor(Color.rgb(79, 195, 247));
        rendererZ.setLineWidth(3);

        chartRenderer = new XYMultipleSeriesRenderer();
        chartRenderer.setChartTitle(getString(R.string.fft));
        chartRenderer.setXTitle(getString(R.string.frequency) + " (Hz)");
        // Zero y labels hides the numbers on the y axis; the plotted values are normalised to at
        // most 1.
        chartRenderer.setYLabels(0);
        // Margins are given as top, left, bottom, right.
        chartRenderer.setMargins(new int[]{20, 65, 105, 0});
        chartRenderer.setFitLegend(true);
        chartRenderer.setChartTitleTextSize(this.getResources().getDimension(R.dimen.chart_title_text_size));
        chartRenderer.setAxisTitleTextSize(this.getResources().getDimension(R.dimen.axis_title_text_size));
        chartRenderer.setLegendTextSize(this.getResources().getDimension(R.dimen.legend_text_size));
        chartRenderer.setLabelsTextSize(this.getResources().getDimension(R.dimen.labels_text_size));
        chartRenderer.setPointSize(5);

        chartRenderer.setApplyBackgroundColor(true);
        chartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        chartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        chartRenderer.setShowGrid(true);
        // With panning and zooming off, the 0–100 range set on each event stays in view.
        chartRenderer.setPanEnabled(false, false);
        chartRenderer.setZoomEnabled(false, false);

        chartRenderer.addSeriesRenderer(rendererX);
        chartRenderer.addSeriesRenderer(rendererY);
        chartRenderer.addSeriesRenderer(rendererZ);

        // The chart view reads the dataset when drawn, so series filled later appear on repaint.
        chartView = ChartFactory.getLineChartView(getActivity(), chartDataset, chartRenderer);

        LinearLayout chartContainer = rootView.findViewById(R.id.chart_container2);
        chartContainer.addView(chartView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // No readings arrive while the fragment is paused.
        stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();

        // fftgforce defaults to false, so without a stored value this screen is swapped for
        // AccelerometerFragment.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        gForceEnabled = sharedPreferences.getBoolean("fftgforce", false);

        if (!gForceEnabled) {
            AccelerometerFragment accelerometerFragment = new AccelerometerFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, accelerometerFragment).commit();
        }

        // Unregistering first leaves exactly one registration of the listener. Restarting also
        // clears every buffer, so the spectrum begins from an empty window. A pause set with the
        // button is kept.
        stopListening();
        if (pauseCount != 1) startListening();
    }

    public void startListening() {

        // Registers the listener at the fastest rate and resets the plotted series and buffers

        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        // seriesY is null when no accelerometer was found, because setupChart never ran.
        if (seriesY != null) {
            seriesX.clear();
            seriesY.clear();
            seriesZ.clear();
        }
        accelXHistory.clear();
        accelYHistory.clear();
        accelZHistory.clear();
        outputX.clear();
        outputY.clear();
        outputZ.clear();
        // Zeroing the counters and the history restarts the ring at slot 0 with no start offset,
        // so the next event is handled as the first of a fresh window.
        sampleCount = 0;
        bufferIndex = 0;
        historyStart = 0;
        for (int i = 0; i < bufferSize; i++) {
            historyX[i] = 0;
            historyY[i] = 0;
            historyZ[i] = 0;
        }
    }

    /**
     * Removes the listener from every sensor it was registered for.
     */
    public void stopListening() {
        sensorManager.unregisterListener(sensorListener);
    }

}
