/*
 * Shows the ruler description text with links that are not underlined, and also reads details of
 * the device's ambient temperature sensor into fields. The HTML string resource is parsed, and
 * each link range gets a span that clears underlining. The text view gets a link movement method
 * so taps still open the links. The sensor lookup runs after the text is set and does not change
 * what is shown.
 */
package com.pririvo.physicstoolboxsuite;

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

public class RulerDescriptionFragment extends Fragment {

    /**
     * These four fields are filled only when an ambient temperature sensor exists; otherwise they
     * stay null or 0.
     */
    String sensorName;
    String sensorVendor;
    float sensorPower;
    float sensorMaxRange;


    public RulerDescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ruler_description, container, false);
        TextView descriptionView = rootView.findViewById(R.id.textView16);


        Html.fromHtml(getString(R.string.ruler_text_desc));

        Spannable spannable = (Spannable) Html.fromHtml(getString(R.string.ruler_text_desc));
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        for (URLSpan span : spans)
        {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);

            // Same link treatment as the loop's purpose: this span sits over the link's range and
            // switches off the underline when drawn.
            spannable.setSpan(new UnderlineSpan()
            {
                public void updateDrawState(TextPaint tp)
                {
                    tp.setUnderlineText(false);
                }
            }, start, end, 0);
        }


        descriptionView.setText(spannable);
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());


        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(getContext().SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without this sensor type, which the check below
        // guards against.
        Sensor temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

        if (temperatureSensor != null) {
            sensorName = temperatureSensor.getName();
            sensorVendor = temperatureSensor.getVendor();
            sensorMaxRange = temperatureSensor.getMaximumRange();
            sensorPower = temperatureSensor.getPower();

        }



        return rootView;
    }

}
