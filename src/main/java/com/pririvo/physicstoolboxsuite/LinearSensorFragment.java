/*
 * Shows a description text with links and measures how often linear-acceleration sensor events
 * arrive, displaying the running rate in Hz. onCreateView fills in the text, reads the sensor's
 * details and registers this fragment as a listener at the delay chosen in the shared preferences.
 * onPause unregisters it, and onResume registers it again with the counters reset. Each
 * onSensorChanged call goes through updateSampleRate, which updates t0 and n, and then writes the
 * rounded rate into sampleRateView.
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

public class LinearSensorFragment extends Fragment implements SensorEventListener {

    private SensorManager mSensorManager;
    /**
     * Delay choices are read once from the default shared preferences in onCreateView, and
     * registerRateListener reuses them on resume instead of reading them again.
     */
    private boolean fastestMode, gameMode, normalMode, uiMode;
    TextView sampleRateView;
    String rateLabel;
    /**
     * Zero means no event has been timed yet. It is reset when the listener is registered again
     * on resume, so the rate averages since then.
     */
    private long t0 = 0;
    /**
     * Time of the latest event; the rate is measured from t0 up to this point.
     */
    private long lastEventNs = 0;
    protected float sRate = 0.0f;
    /**
     * Count of events timed since t0, not counting the latest one, so it equals the number of
     * intervals between events.
     */
    private int n = 0;
    /**
     * Set by onPause so that onResume knows the listener was removed and must be registered again.
     */
    private boolean listenerPaused = false;
    Sensor mSensor;
    String sensorName;
    String sensorVendor;
    float sensorPower;
    float sensorMaxRange;

    /**
     * Averages the rate over all events since t0: the first call starts the clock, and each call
     * divides the number of intervals so far by the elapsed seconds. For example, if the 51st
     * event arrives 0.5 s after the first, n is 50 at that call and the rate is 50 / 0.5 = 100 Hz.
     * On the first call n is 0, so the numerator is 0.
     */
    public void updateSampleRate() {
        if (t0 == 0) {
            t0 = System.nanoTime();
        }
        lastEventNs = System.nanoTime();
        // The post-increment uses the old n in this division, then counts this event for the next
        // call.
        sRate = (n++) / ((lastEventNs - t0) / 1000000000.0f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_linear_description, container, false);
        TextView textView = view.findViewById(R.id.textView16);
        Html.fromHtml(getString(R.string.linear_text_desc));

        Spannable description = (Spannable) Html.fromHtml(getString(R.string.linear_text_desc));

        // Remove the underline from every link
        for (URLSpan urlSpan : description.getSpans(0, description.length(), URLSpan.class)) {
            // The URLSpan itself is kept, so the LinkMovementMethod set below still makes the
            // links tappable.
            description.setSpan(new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, description.getSpanStart(urlSpan), description.getSpanEnd(urlSpan), 0);
        }
        textView.setText(description);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        //Get sensor name and vendor
        SensorManager sm = (SensorManager)
                getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor mSensor = sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // When the device has no linear-acceleration sensor, these details keep their defaults
        // (null and 0).
        if (mSensor != null) {
            sensorName = mSensor.getName();
            sensorVendor = mSensor.getVendor();
            sensorMaxRange = mSensor.getMaximumRange();
            sensorPower = mSensor.getPower();
        }

        sampleRateView = view.findViewById(R.id.sample_rate);

        //Set up how the sensor behaves
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        this.mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // Sets data based on user's previous choice in settings
        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(getActivity().getApplicationContext());
        fastestMode = sharedPreferences.getBoolean("fastest", false);
        gameMode = sharedPreferences.getBoolean("game", false);
        uiMode = sharedPreferences.getBoolean("ui", false);
        normalMode = sharedPreferences.getBoolean("normal", false);
        if (!fastestMode && !normalMode && !uiMode && !gameMode) {
            // If none of these are true, it uses the fastest mode
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                    SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            // Each enabled flag makes its own registerListener call, so several enabled flags mean
            // several registrations for the same sensor.
            if (fastestMode) {
                mSensorManager.registerListener(this,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                        SensorManager.SENSOR_DELAY_FASTEST);
            }
            if (gameMode) {
                mSensorManager.registerListener(this,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                        SensorManager.SENSOR_DELAY_GAME);
            }
            if (uiMode) {
                mSensorManager.registerListener(this,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                        SensorManager.SENSOR_DELAY_UI);
            }
            if (normalMode) {
                mSensorManager.registerListener(this,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        // The label is cached here because onSensorChanged builds the message on every event.
        rateLabel = getString(R.string.sensor_collection_rate);
        return view;
    }

    @Override
    public void onPause() {
        // Stops all sensor callbacks to this fragment, so no rate updates arrive while it is
        // paused.
        mSensorManager.unregisterListener(this);
        listenerPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This guard skips the first resume after onCreateView, which has already registered the
        // listener; registering there too would add a second call.
        if (listenerPaused) {
            listenerPaused = false;
            t0 = 0;
            n = 0;
            registerRateListener();
        }
    }

    /**
     * Repeats the registration from onCreateView using the flags read there, with the fastest
     * delay as the default when no flag is set.
     */
    private void registerRateListener() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if (!fastestMode && !normalMode && !uiMode && !gameMode) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
            return;
        }
        if (fastestMode) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        if (gameMode) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (uiMode) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (normalMode) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        updateSampleRate();
        // For example, a rate of 99.6 rounds to 100, and the view shows the label followed by ":
        // 100 Hz".
        int sRateInt = Math.round(sRate);
        String message = rateLabel + ": " + sRateInt + " Hz";
        sampleRateView.setText(message);
    }

    /**
     * Accuracy changes do not affect the rate, so nothing is done here.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
