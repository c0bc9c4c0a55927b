/*
 * Shows the oscilloscope description as HTML text whose links stay tappable but are drawn without
 * underlines. onCreateView inflates the layout and parses the string resource into spans. It then
 * lays a span that disables underlining over each link's range, and finally sets the text and a
 * link movement method on the TextView.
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

public class OscilloscopeDescriptionFragment extends Fragment {


    public OscilloscopeDescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_oscilloscope_description, container, false);
        TextView descriptionView = rootView.findViewById(R.id.textView16);


        Html.fromHtml(getString(R.string.oscilloscope_text_desc));

        Spannable spannable = (Spannable) Html.fromHtml(getString(R.string.oscilloscope_text_desc));
        // Collects every URLSpan across the whole text; if the array is empty, the loop adds
        // nothing and the text shows as parsed.
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        for (URLSpan span : spans)
        {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);

            // The anonymous span covers exactly the link's start-to-end range and turns
            // underlining off at draw time, so the text looks plain while the URLSpan stays
            // clickable.
            spannable.setSpan(new UnderlineSpan()
            {
                public void updateDrawState(TextPaint tp)
                {
                    tp.setUnderlineText(false);
                }
            }, start, end, 0);
        }


        descriptionView.setText(spannable);
        // Without LinkMovementMethod the links would still render, but taps on them would not be
        // handled.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());



        return rootView;
    }

}
