/*
 * Shows the hygrometer description text, with links that work but draw no underline. Below it, it
 * lists the name and vendor of the device's default relative-humidity sensor when one exists.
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

/**
 * Fragment to show more info about hygrometer
 */
public class HygrometerDescriptionFragment extends Fragment {

    String sensorName;
    String vendorName;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hygrometer_description, container, false);


        TextView textView = view.findViewById(R.id.textView16);

        Html.fromHtml(getString(R.string.hygro_text_desc));
        // Parses the HTML string resource; the loop below edits the spans of this parsed text in
        // place.
        Spannable spans = (Spannable) Html.fromHtml(getString(R.string.hygro_text_desc));

        // Each link range gets an extra UnderlineSpan subclass whose updateDrawState switches
        // underlining off, while the URLSpan itself stays in place for taps.
        for (URLSpan span : spans.getSpans(0, spans.length(), URLSpan.class)) {
            spans.setSpan(new UnderlineSpan()
            {

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    ds.setUnderlineText(false);
                }

            }, spans.getSpanStart(span), spans.getSpanEnd(span), 0);
        }
        textView.setText(spans);
        // LinkMovementMethod is what makes the URLSpans respond to taps; without it the links
        // would show but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());


        // Default relative humidity sensor
        SensorManager sensorManager = (SensorManager) this.getActivity().getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no relative-humidity sensor. In that
        // case both labels keep the text from the layout, and sensorName and vendorName stay null.
        Sensor hygrometer = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);

        TextView sensorNameTextView = view.findViewById(R.id.sensorName);
        TextView vendorTextView = view.findViewById(R.id.vendor);

        if (hygrometer != null)
        {
            sensorName = hygrometer.getName();
            vendorName = hygrometer.getVendor();

            // The label reads the localized "sensor name" string, a space, then the sensor's
            // reported name.
            sensorNameTextView.setText(getString(R.string.sensor_name ) + " " + sensorName);
            vendorTextView.setText(getString(R.string.vendor) + ": " +  vendorName);
        }

        return view;
    }

}
