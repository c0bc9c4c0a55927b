/*
 * Shows the barometer description text, the pressure sensor's name and vendor, and a live figure
 * for how often the sensor delivers readings. onCreateView builds the views and registers this
 * fragment as the pressure listener using delay flags read from default shared preferences.
 * onResume resets the rate counters and registers again at one chosen delay, and onPause
 * unregisters. Each sensor event runs updateRate, which keeps a running average from the time of
 * the first event, and the rounded result is written to the sample-rate view. The pressure
 * readings themselves are not displayed.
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

// ///////////////////////////////////////
// // Barometer Fragment Class
// ///////////////////////////////////////
public class BarometerFragment extends Fragment implements SensorEventListener {

    private SensorManager sensorManager;
    TextView sampleRateView;
    Sensor sensor;
    String sensorName;
    String vendor;
    String collectionRateText;

    private boolean fastestMode;
    private boolean normalMode;
    private boolean uiMode;
    private boolean gameMode;

    /**
     * Timing state for the running average: startNanos stays 0 until the first event after a reset
     * arrives, and eventCount counts events since then; onResume zeroes both.
     */
    private long nowNanos = 0;
    private long startNanos = 0;
    private int eventCount = 0;


    /**
     * Average event rate in Hz since startNanos, rewritten on every sensor event.
     */
    protected float sampleRate = 0;

    /**
     * Because eventCount++ yields the old value, the first event after a reset sets the start time
     * and gives a numerator of 0, so the rate reads 0 (or NaN when no time has passed, which
     * Math.round later turns into 0). Worked case: the 51st event arriving 2.0 s after the first
     * gives 50 / 2.0 = 25 Hz, so intervals are counted rather than events.
     */
    public void updateRate() {
        if (startNanos == 0 ) {
            startNanos = System.nanoTime();
        }
        nowNanos = System.nanoTime();

        sampleRate = (float) (eventCount++)/ ((nowNanos - startNanos)/1000000000f);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout xml to get views and widgets
        View rootView = inflater.inflate(R.layout.fragment_barometer_description, container, false);

        TextView descriptionView = rootView.findViewById(R.id.textView16);

        Html.fromHtml(getString(R.string.barometer_text_desc));

        // The fromHtml result is cast to Spannable so spans can be added to it; each link keeps
        // its URLSpan for tapping, and an extra span over the same range turns underlining off
        // when the text is drawn.
        Spannable descriptionText = (Spannable) Html.fromHtml(getString(R.string.barometer_text_desc));
        for (URLSpan span: descriptionText.getSpans(0, descriptionText.length(), URLSpan.class)) {
            descriptionText.setSpan(new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, descriptionText.getSpanStart(span), descriptionText.getSpanEnd(span), 0);
        }
        descriptionView.setText(descriptionText);
        // LinkMovementMethod is what makes the URLSpans respond to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());


        final SensorManager manager = (SensorManager) getActivity()
                .getSystemService(Context.SENSOR_SERVICE);
        final Sensor pressureSensor = manager
                .getDefaultSensor(Sensor.TYPE_PRESSURE);

        TextView sensorNameView = rootView.findViewById(R.id.sensorName);
        TextView vendorView = rootView.findViewById(R.id.vendor);

        // Name and vendor are filled in only when the device has a pressure sensor; otherwise the
        // two views keep whatever the layout gives them.
        if (null != pressureSensor) {
            this.sensorName = pressureSensor.getName();
            this.vendor = pressureSensor.getVendor();
            sensorNameView.setText(getString(R.string.sensor_name) + " " + this.sensorName);
            vendorView.setText(getString(R.string.vendor) + ": " + this.vendor);

        }

        // get reference to TextView
        sampleRateView = rootView.findViewById(R.id.sample_rate);

        // get sensor manager
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // get pressure sensor from sensor manager
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

        // register for pressure sensor events
        SharedPreferences preferences = PreferenceManager.
                getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The four flags are read independently, so more than one can be true; the branch below
        // registers this listener once per true flag, and at the fastest rate when none is set.
        this.fastestMode = preferences.getBoolean("fastest", false);
        this.gameMode = preferences.getBoolean("game", false);
        this.uiMode = preferences.getBoolean("ui", false);
        this.normalMode = preferences.getBoolean("normal", false);

        if (fastestMode || normalMode || uiMode || gameMode) {
            if (fastestMode) {
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
                        SensorManager.SENSOR_DELAY_FASTEST);
            }
            if (gameMode) {
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
                        SensorManager.SENSOR_DELAY_GAME);
            }
            if (uiMode) {
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
                        SensorManager.SENSOR_DELAY_UI);
            }
            if (normalMode) {
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }

        } else {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
                    SensorManager.SENSOR_DELAY_FASTEST);
        }

        // Cached once so each sensor event only joins this prefix with the rounded rate.
        collectionRateText = getString(R.string.sensor_collection_rate);


        return rootView;


    }

    public void onPause() {
        // Stops sensor delivery while the fragment is not in the foreground; onResume registers
        // again.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start the rate average afresh so time spent paused is not counted.
        startNanos = 0;
        eventCount = 0;
        // Unregistering first replaces every earlier registration, including the per-flag ones
        // from onCreateView, which runs before onResume, with a single one. The delay is chosen by
        // priority: fastest if its flag is set or no flag is set, otherwise game, then UI, then
        // normal; for example, game and normal both true gives SENSOR_DELAY_GAME.
        sensorManager.unregisterListener(this);
        sensorManager.registerListener(this, sensor,
                fastestMode || !(gameMode || uiMode || normalMode) ? SensorManager.SENSOR_DELAY_FASTEST
                        : gameMode ? SensorManager.SENSOR_DELAY_GAME
                        : uiMode ? SensorManager.SENSOR_DELAY_UI
                        : SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // The rate is recomputed on each event and the event's values are not read; the label
        // shows the average rounded to whole Hz.
        updateRate();
        int roundedRate = Math.round(sampleRate);
        sampleRateView.setText(collectionRateText+
                ": " + roundedRate + " Hz");

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

}
