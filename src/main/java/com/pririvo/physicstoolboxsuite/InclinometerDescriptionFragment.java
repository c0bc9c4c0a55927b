/*
 * Shows the inclinometer description from an HTML string resource in a TextView. Each link in it
 * stays clickable but is drawn without an underline.
 */
package com.pririvo.physicstoolboxsuite;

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

public class InclinometerDescriptionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_inclinometer_description, container, false);


        TextView textview = view.findViewById(R.id.textView16);

        Html.fromHtml(getString(R.string.inclinometer_text_desc));
        Spannable spans = (Spannable) Html.fromHtml(getString(R.string.inclinometer_text_desc));

        // Adds, over every URLSpan range, an UnderlineSpan subclass that turns underlining off.
        // The URLSpan stays in place, so the range still acts as a link.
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
        textview.setText(spans);
        // Without LinkMovementMethod, taps on the URLSpans would not open their links.
        textview.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }
}
