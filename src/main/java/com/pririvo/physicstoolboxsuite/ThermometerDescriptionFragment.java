/*
 * Shows the thermometer tool's HTML description with clickable links drawn without underlines and,
 * when the device has an ambient temperature sensor, that sensor's name and vendor.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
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

public class ThermometerDescriptionFragment extends Fragment {

    /**
     * Set only when an ambient temperature sensor is found.
     */
    String sensorName, sensorVendor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_thermometer_description, container, false);


        TextView descriptionView = v.findViewById(R.id.textView16);
        // remove urls underline by overwriting updateDrawState
        Spannable s = (Spannable) Html.fromHtml(getString(R.string.thermo_text_desc));
        // Each link gets an UnderlineSpan over the same range whose updateDrawState turns
        // underlining off. The URLSpan itself stays, so the link still works.
        for (URLSpan u: s.getSpans(0, s.length(), URLSpan.class)) {
            s.setSpan(new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, s.getSpanStart(u), s.getSpanEnd(u), 0);
        }
        descriptionView.setText(s);
        // LinkMovementMethod is what makes taps on the URL spans open their links.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        // Get an instance of the sensor manager
        SensorManager sensorManager =
                (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // Get an instance of the default ambient temperature sensor
        // (TYPE_AMBIENT_TEMPERATURE)
        Sensor ambientTemperatureSensor =
                sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

        TextView nameView = v.findViewById(R.id.sensorName);
        TextView vendorView = v.findViewById(R.id.vendor);

        // getDefaultSensor returns null on devices without this sensor; the name and vendor views
        // then keep their layout text.
        if (ambientTemperatureSensor != null) {
            sensorName = ambientTemperatureSensor.getName();
            sensorVendor = ambientTemperatureSensor.getVendor();
            // Each view shows a localized label followed by the sensor's reported value.
            nameView.setText(getString(R.string.sensor_name) + " " + sensorName);
            vendorView.setText(getString(R.string.vendor) + ": " + sensorVendor);
        }


        return v;
    }
}
