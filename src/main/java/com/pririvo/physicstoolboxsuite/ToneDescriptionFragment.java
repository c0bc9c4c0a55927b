package com.pririvo.physicstoolboxsuite;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Info screen of the tone detector, opened from the info menu while the tone detector shows.
 */
public class ToneDescriptionFragment extends Fragment {

    public ToneDescriptionFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_text_description, container, false);

        TextView descriptionView = v.findViewById(R.id.text_description);
        // The string holds HTML, so its markup becomes styled spans and its links URLSpans.
        Spanned result = Html.fromHtml(getString(R.string.tone_text_desc));
        // Needed for links in the parsed text to respond to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionView.setText(result);

        return v;
    }
}
