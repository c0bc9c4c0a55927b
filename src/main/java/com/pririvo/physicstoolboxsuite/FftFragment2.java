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

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The linear-acceleration twin of FftFragment: plots a live spectrum of the three linear
 * acceleration axes. Each sensor event updates a 128-sample ring buffer, unrolls it oldest-first,
 * and redraws one normalised curve per axis.
 */
public class FftFragment2 extends Fragment {

    View rootView;
    boolean linearEnabled = false;

    int pauseCount = 0;
    final int bufferSize = 128;

    private SensorManager sensorManager = null;
    private Sensor linearSensor = null;

    private GraphicalView chartView;
    private XYSeries seriesX;
    private XYSeries seriesY;
    private XYSeries seriesZ;
    private XYMultipleSeriesDataset chartDataset;
    private XYMultipleSeriesRenderer chartRenderer;
    XYSeriesRenderer rendererX;
    XYSeriesRenderer rendererY;
    XYSeriesRenderer rendererZ;

    Complex complexX[] = new Complex[bufferSize];
    Complex complexY[] = new Complex[bufferSize];
    Complex complexZ[] = new Complex[bufferSize];
    Complex fftX[];
    Complex fftY[];
    Complex fftZ[];
    double magnitudeX[] = new double[bufferSize];
    double magnitudeY[] = new double[bufferSize];
    double magnitudeZ[] = new double[bufferSize];

    double xValue; //x axis of the plot
    int bufferIndex = 0; //current reading in buffer coming from being updated by sensor readings
    double bufferX[] = new double[bufferSize];
    double bufferY[] = new double[bufferSize];
    double bufferZ[] = new double[bufferSize];
    double historyX[] = new double[bufferSize]; // used as shifting buffer
    double historyY[] = new double[bufferSize]; // used as shifting buffer
    double historyZ[] = new double[bufferSize]; // used as shifting buffer
    int historyStart = 0; // used as shifting buffer and altered by sensor readings

    int sampleCount;

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // bufferIndex runs 0..127 and wraps, so historyX..Z always hold the last 128 readings
            // in m/s^2.
            if (bufferIndex == bufferSize) bufferIndex = 0;

            historyX[bufferIndex] = event.values[0];
            historyY[bufferIndex] = event.values[1];
            historyZ[bufferIndex] = event.values[2];

            // As in FftFragment, historyStart points at the oldest reading once all 128 slots
            // are filled.
            if (sampleCount >= bufferSize)
                historyStart++;
            if (historyStart == bufferSize)
                historyStart = 0;

            // Unroll the ring into time order, newest at the end.
            System.arraycopy(historyX, historyStart, bufferX, 0, bufferSize - historyStart);
            System.arraycopy(historyX, 0, bufferX, bufferSize - historyStart, historyStart);

            System.arraycopy(historyY, historyStart, bufferY, 0, bufferSize - historyStart);
            System.arraycopy(historyY, 0, bufferY, bufferSize - historyStart, historyStart);

            System.arraycopy(historyZ, historyStart, bufferZ, 0, bufferSize - historyStart);
            System.arraycopy(historyZ, 0, bufferZ, bufferSize - historyStart, historyStart);

            seriesX.clear();
            seriesY.clear();
            seriesZ.clear();

            for (int i = 0; i < bufferSize; i++) {
                complexX[i] = new Complex(bufferX[i], 0);
                complexY[i] = new Complex(bufferY[i], 0);
                complexZ[i] = new Complex(bufferZ[i], 0);
            }
            fftX = Fft.fft(complexX);
            fftY = Fft.fft(complexY);
            fftZ = Fft.fft(complexZ);

            // For real input the upper half of the bins mirrors the lower one.
            for (int i = 0; i < bufferSize / 2; i++) {
                magnitudeX[i] = Math.hypot(fftX[i].re(), fftX[i].im());
                magnitudeY[i] = Math.hypot(fftY[i].re(), fftY[i].im());
                magnitudeZ[i] = Math.hypot(fftZ[i].re(), fftZ[i].im());
            }
            // One shared maximum across all three axes keeps their relative sizes comparable
            // after scaling to 0..1.
            double maxMagnitude = 0;
            for (int i = 0; i < bufferSize / 2; i++) {
                maxMagnitude = Math.max(maxMagnitude, Math.max(magnitudeX[i], Math.max(magnitudeY[i], magnitudeZ[i])));
            }
            // Bin i plots at i * 200 / 128 on the fixed 0..100 axis, as in FftFragment.
            for (int i = 0; i < bufferSize / 2 - 1; i++) {
                xValue = (double) i * (double) 2 * 100 / (double) bufferSize;
                seriesX.add(xValue, (magnitudeX[i] / maxMagnitude)); //plotting magnitudes from 3 axes
                seriesY.add(xValue, (magnitudeY[i] / maxMagnitude)); //plotting magnitudes from 3 axes
                seriesZ.add(xValue, (magnitudeZ[i] / maxMagnitude)); //plotting magnitudes from 3 axes
            }

            chartRenderer.setXAxisMin(0);
            chartRenderer.setXAxisMax(100);

            bufferIndex++;
            sampleCount++;

            chartView.repaint();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // do nothing
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_linear_fft, container, false);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // The chart is only built when a linear acceleration sensor is present
        if ((linearSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)) != null) {
            setupChart();
        }

        final ImageButton pauseButton = rootView.findViewById(R.id.bt_pause);
        // Toggles between pausing and resuming the sensor updates
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseCount++;

                if (pauseCount == 1) {
                    pauseButton.setImageResource(R.drawable.play);
                    stopListening();
                }

                if (pauseCount == 2) {
                    pauseButton.setImageResource(R.drawable.pause);
                    startListening();
                    pauseCount = 0;
                }
            }
        });

        return rootView;
    }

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
        chartRenderer.setYLabels(0);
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
        chartRenderer.setPanEnabled(false, false);
        chartRenderer.setZoomEnabled(false, false);

        chartRenderer.addSeriesRenderer(rendererX);
        chartRenderer.addSeriesRenderer(rendererY);
        chartRenderer.addSeriesRenderer(rendererZ);

        chartView = ChartFactory.getLineChartView(getActivity(), chartDataset, chartRenderer);

        LinearLayout chartContainer = rootView.findViewById(R.id.chart_container2);
        chartContainer.addView(chartView);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // With the "fftlinear" preference off, the linear acceleration graph takes this place.
        linearEnabled = sharedPreferences.getBoolean("fftlinear", false);

        if (!linearEnabled) {
            LinearAccelerationFragment linearFragment = new LinearAccelerationFragment();
            getParentFragmentManager().beginTransaction().replace(R.id.fragment_frame, linearFragment).commit();
            return;
        }

        // Unregistering first leaves exactly one registration of the listener.
        stopListening();
        startListening();
    }

    /**
     * Registers at the fastest rate and resets the window and counters.
     */
    public void startListening() {
        if (linearSensor == null) return;
        sensorManager.registerListener(sensorListener, linearSensor, SensorManager.SENSOR_DELAY_FASTEST);
        seriesX.clear();
        seriesY.clear();
        seriesZ.clear();
        sampleCount = 0;
        bufferIndex = 0;
        historyStart = 0;
        for (int i = 0; i < bufferSize; i++) {
            historyX[i] = 0;
            historyY[i] = 0;
            historyZ[i] = 0;
        }
    }

    public void stopListening() {
        sensorManager.unregisterListener(sensorListener);
    }

}
