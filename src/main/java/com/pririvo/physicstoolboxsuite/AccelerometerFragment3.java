/*
 * Shows a description whose links stay tappable but are drawn without underline, the default
 * accelerometer's name and vendor, and a live average of how often accelerometer events arrive.
 * onCreateView fills the text, stores the sensor manager and reads four rate preferences. onResume
 * resets the counters and registers this fragment with delays chosen from those preferences. Each
 * event goes through updateSampleRate and the rounded result is written in Hz, and onPause
 * unregisters. onCreateView must run before onResume, since it sets the sensor manager, flags,
 * label and sample-rate view that the later callbacks use.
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

public class AccelerometerFragment3 extends Fragment implements SensorEventListener {

    private SensorManager sensorManager;
    Sensor accelerometer;
    private boolean fastest;
    private boolean game;
    private boolean normal;
    private boolean ui;
    String sensorName;
    String vendorName;
    TextView sampleRateText;
    String sampleRateLabel;

    private float firstTimestamp = 0;
    private float lastTimestamp = 0;
    private long startNanos = 0;
    protected float sampleRate = 0;
    private int eventCount = 0;

    /**
     * Averages over the whole time since the first event after a resume. firstTimestamp is never
     * changed from 0, so the divisor is just the elapsed seconds, and the post-increment counts
     * the intervals already completed. The first call gives 0 / 0, which is NaN; a later call with
     * eventCount 100 and 0.5 s elapsed gives 100 / 0.5 = 200 Hz.
     */
    public void updateSampleRate() {
        long now = System.nanoTime();
        // Zero marks the clock as unset; onResume clears it so each resume measures afresh.
        if (startNanos == 0) startNanos = now;
        lastTimestamp = now - startNanos;
        // Calculate the average sampling rate.
        sampleRate = ((eventCount++ / ((lastTimestamp - firstTimestamp) / 1000000000.0f)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_accelerometer_description, container, false);

        final TextView descriptionTextView = rootView.findViewById(R.id.textView16);

        Html.fromHtml(getString(R.string.gforce_text_desc));
        final Spannable descriptionText = (Spannable) Html.fromHtml(getString(R.string.gforce_text_desc));
        URLSpan[] spans = descriptionText.getSpans(0, descriptionText.length(), URLSpan.class);
        // Each link gets an extra UnderlineSpan over the same range whose draw state turns
        // underlining off, so the link keeps working but is not underlined.
        for (final URLSpan span: spans) {
            int start = descriptionText.getSpanStart(span);
            int end = descriptionText.getSpanEnd(span);
            descriptionText.setSpan(
                    new UnderlineSpan() {
                        public void updateDrawState(TextPaint tp) { tp.setUnderlineText(false); }
                    },
                    start,
                    end,
                    0
            );

        }

        descriptionTextView.setText(descriptionText);
        // Without LinkMovementMethod the URL spans would not react to taps.
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // These locals shadow the fields and only fill the name and vendor labels.
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        TextView sensorNameTextView = rootView.findViewById(R.id.sensorName);
        TextView vendorTextView = rootView.findViewById(R.id.vendor);

        // With no accelerometer the name and vendor views keep whatever text the layout gives
        // them.
        if (accelerometer != null) {
            sensorName = accelerometer.getName();
            vendorName = accelerometer.getVendor();

            sensorNameTextView.setText(getString(R.string.sensor_name) + " " + sensorName);
            vendorTextView.setText(getString(R.string.vendor) + ": " + vendorName);
        }

            sampleRateText = rootView.findViewById(R.id.sample_rate);

            this.sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // onResume and onPause use these fields; onResume asks for the default accelerometer
            // again rather than reading this.accelerometer.
            this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            // All four flags default to false when the preference is absent.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            fastest = sharedPref.getBoolean("fastest", false);
            game = sharedPref.getBoolean("game", false);
            ui = sharedPref.getBoolean("ui", false);
            normal = sharedPref.getBoolean("normal", false);

            sampleRateLabel = getString(R.string.sensor_collection_rate);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startNanos = 0;
        eventCount = 0;
            // With no rate preference set, the fastest delay is used.
            if (!fastest && !normal && !ui && !game) {this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);}
                else {
                    // Each flag is tested on its own, so more than one true flag leads to more
                    // than one registerListener call for the same listener.
                    if (fastest) {this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);}
                    if (game) {this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);}
                    if (ui) {this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);}
                    if (normal) {this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);}
                }
    }

    @Override
    public void onPause() {
        // unregisterListener(this) drops every registration this listener holds, whatever delay it
        // used.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        updateSampleRate();

        // Math.round turns the NaN from the first event into 0, so the first reading shows 0 Hz.
        int sampleRateInt = Math.round(sampleRate);
        sampleRateText.setText(sampleRateLabel + ": " + sampleRateInt + " Hz");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
