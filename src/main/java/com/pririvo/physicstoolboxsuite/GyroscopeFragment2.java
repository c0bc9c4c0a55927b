/*
 * Shows a gyroscope description, the default gyroscope's name and vendor, and a live readout of
 * how often gyroscope events arrive. onCreateView builds the text and registers this fragment as a
 * listener at delays taken from four boolean preferences. onResume resets the rate counters and
 * registers at one chosen delay, and onPause unregisters. Each onSensorChanged call runs
 * updateSampleRate, and its running average in sampleRate is rounded and written to sampleRateView
 * after sampleRateLabel. The rate is measured with System.nanoTime when each event is handled, not
 * from the event timestamps.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class GyroscopeFragment2 extends Fragment
        implements SensorEventListener {

    TextView sampleRateView;                                     // Displays sensor sample rate
    /**
     * Set near the end of onCreateView and used by onSensorChanged as the prefix of every rate
     * line.
     */
    String sampleRateLabel;

    String vendor;
    String sensorName;
    Sensor sensor;
    private SensorManager sensorManager;

    private float firstTimestamp = 0;
    private float lastTimestamp = 0;
    /**
     * Zero means no event has been timed since the last reset; updateSampleRate sets it on the
     * next event and onResume clears it.
     */
    private long firstNanos = 0;
    /**
     * Events per second as a float, written by updateSampleRate and read by onSensorChanged.
     */
    protected float sampleRate = 0;

    /**
     * Read once in onCreateView and reused by onResume to choose its single delay.
     */
    private boolean fastestEnabled, gameEnabled, uiEnabled, normalEnabled;

    /**
     * Events handled since the last reset; the first one is counted as 0 by the post-increment.
     */
    private int sampleCount;

    /**
     * This is the average rate since the first sample: intervals counted divided by seconds
     * elapsed. The post-increment makes the first sample count as 0, so 101 samples spread over
     * 0.5 s give 100 / 0.5 = 200 Hz. On the first call the elapsed time can be 0, giving 0/0 =
     * NaN, which Math.round turns into 0. onResume resets the counters.
     */
    public void updateSampleRate() {

        // Difference between current 'SensorEvent' sample and
        // the first 'SensorEvent' sample since sensor listener registered
        if(firstNanos == 0) {

            // The first event becomes the time origin, so its elapsed time is 0.
            firstNanos = System.nanoTime();
            firstTimestamp = firstNanos;
        }

        // Time in nanoseconds that the current SensorEvent sample occurred
        long nowNanos = System.nanoTime();
        lastTimestamp = nowNanos;

        // lastTimestamp - firstTimestamp
        // Current sample collection time relative to first sample collection time in seconds
        sampleRate = (float) (sampleCount++/((nowNanos-firstNanos)/1000000000.0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view  = inflater.inflate(R.layout.fragment_gyroscope_description, container, false);

        TextView description = view.findViewById(R.id.textView16);

        Html.fromHtml(getString(R.string.gyro_text_desc));

        // The string is parsed as HTML so its link spans can be restyled; the cast needs fromHtml
        // to return a Spannable.
        Spannable s = (Spannable) Html.fromHtml(
                getString(R.string.gyro_text_desc));
        // Each link gets an UnderlineSpan over the same range whose updateDrawState turns
        // underlining off, so links show without underline.
        for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
            s.setSpan(new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, s.getSpanStart(u), s.getSpanEnd(u), 0);
        }
        description.setText(s);
        // LinkMovementMethod makes taps on the URL spans open their links.
        description.setMovementMethod(LinkMovementMethod.getInstance());

        // getDefaultSensor returns null when the device has no gyroscope.
        Sensor gyroscope = ((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        TextView nameView = view.findViewById(R.id.sensorName);
        TextView vendorView = view.findViewById(R.id.vendor);

        // With no gyroscope, the name and vendor views keep their layout text.
        if(gyroscope != null) {

            sensorName = gyroscope.getName();
            vendor = gyroscope.getVendor();
            nameView.setText(getString(R.string.sensor_name) + " " + sensorName);
            vendorView.setText(getString(R.string.vendor) + ": " + vendor);
        }

        // Connect sampleRateView to sample_rate TextView
        sampleRateView = view.findViewById(R.id.sample_rate);

        // Kept in a field because onResume and onPause use the same manager.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        fastestEnabled = sharedPreferences.getBoolean("fastest", false);
        gameEnabled = sharedPreferences.getBoolean("game", false);
        uiEnabled = sharedPreferences.getBoolean("ui", false);
        normalEnabled = sharedPreferences.getBoolean("normal", false);

        // Each enabled preference makes its own registerListener call at its own delay, so several
        // can be set at once.
        if(fastestEnabled == true || normalEnabled == true || uiEnabled == true || gameEnabled == true) {

            // Register as a listener for the selected rate
            if(fastestEnabled) {

                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                        SensorManager.SENSOR_DELAY_FASTEST);
            }

            if(gameEnabled) {

                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                        SensorManager.SENSOR_DELAY_GAME);
            }

            if(uiEnabled) {

                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                        SensorManager.SENSOR_DELAY_UI);
            }

            if(normalEnabled) {

                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        // No rate selected: register at the fastest rate
        else {

            sensorManager. registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                    SensorManager.SENSOR_DELAY_FASTEST);
        }

        // Set the label for sample rate display
        sampleRateLabel = getString(R.string.sensor_collection_rate);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Clearing both counters restarts the average, so time spent paused does not pull the rate
        // down.
        firstNanos = 0;
        sampleCount = 0;
        // Fastest wins when set; otherwise game, then UI, then normal. With only ui and normal
        // set, UI is used; with none set, fastest stays.
        int delay = SensorManager.SENSOR_DELAY_FASTEST;
        if(!fastestEnabled && gameEnabled) delay = SensorManager.SENSOR_DELAY_GAME;
        else if(!fastestEnabled && uiEnabled) delay = SensorManager.SENSOR_DELAY_UI;
        else if(!fastestEnabled && normalEnabled) delay = SensorManager.SENSOR_DELAY_NORMAL;
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), delay);
    }

    @Override
    public void onPause() {

        // unregisterListener(this) removes this listener for every sensor, so the readout stops
        // while paused.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    public void onSensorChanged(SensorEvent event) {

        // Update the sample rate estimate with this sample
        updateSampleRate();

        // A sampleRate of 199.6 shows as 200 Hz.
        int roundedRate = Math.round(sampleRate);

        sampleRateView.setText(sampleRateLabel + ": " + roundedRate + " Hz");
    }

    /**
     * Accuracy changes do not affect the rate readout.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
