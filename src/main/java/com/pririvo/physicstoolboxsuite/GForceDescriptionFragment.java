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

public class GForceDescriptionFragment extends Fragment {

    public GForceDescriptionFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_gforce_description, container, false);


        TextView descriptionView = v.findViewById(R.id.description_fgorce);
        // The text comes from R.string.gforce_text_desc and is parsed as HTML, so markup in the
        // resource becomes styled spans.
        Spanned result = Html.fromHtml(getString(R.string.gforce_text_desc));
        // Needed for links in the parsed text to respond to taps; without it they render but do
        // nothing.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionView.setText(result);

        return v;
    }
}
