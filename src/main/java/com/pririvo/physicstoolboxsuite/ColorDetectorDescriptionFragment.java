/*
 * Inflates the Color Detector description layout and fills its text view with a string resource
 * parsed as HTML. The view is given a link movement method so any links in that text respond to
 * taps.
 */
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

public class ColorDetectorDescriptionFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_color_detector_text_description, container,false);
        TextView descriptionView = rootView.findViewById(R.id.textView16);
        // fromHtml turns the resource into styled text whose link spans need the movement method
        // set below to be tappable.
        Spanned description = Html.fromHtml(getString(R.string.color_detector_text_desc));
        // Makes links clickable.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionView.setText(description);
        return rootView;
    }
}
