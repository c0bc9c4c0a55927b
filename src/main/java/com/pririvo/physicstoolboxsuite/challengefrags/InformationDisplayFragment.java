/*
 * Shows a text, a link text and an image, and offers two buttons: back calls the host's
 * returnToQuestion and next finishes the host Activity. Content arrives through setData, which the
 * host may call before or after the views exist. The three *Data fields cache the values and
 * setData re-applies them once the views are bound. The host must implement
 * OnFragmentInteractionListener; onActivityCreated asks it, through requestData, to push the
 * content by calling setData.
 */
package com.pririvo.physicstoolboxsuite.challengefrags;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pririvo.physicstoolboxsuite.R;

/**
 * Displays textual, link and image feedback to the user. The user has
 * 2 options at this Fragment: to go back to the question through the
 * OnFragmentInteractionListener, or to finish the Activity that contains
 * this fragment.
 * */
public class InformationDisplayFragment extends Fragment {

    private TextView text;
    private Integer textData;

    private TextView linkText;
    private Integer linkTextData;

    private ImageView image;
    private Drawable imageData;

    private OnFragmentInteractionListener listener;

    public static InformationDisplayFragment newInstance() {
        return new InformationDisplayFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The listener was set in onAttach, which runs before this; by now onCreateView has bound
        // the views, so a setData call made from requestData shows at once.
        listener.requestData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            // Failing fast here means later calls on listener (back button, requestData) never
            // meet an unset listener while attached.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_information_display, container, false);
        image = rootView.findViewById(R.id.imageview_info_frag_career_image);
        text = rootView.findViewById(R.id.textview_info_frag_text_info);
        linkText = rootView.findViewById(R.id.textview_info_frag_img_link);

        // Lets links in linkText respond to taps.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());

        //Updates the information for this Fragment if data has been provided prior
        //to the View being created.
        setData();

        rootView.findViewById(R.id.button_info_frag_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.returnToQuestion();
            }
        });

        rootView.findViewById(R.id.button_info_frag_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Arguments are positional: data[0] is an Integer string resource id for text, data[1] an
     * Integer resource id for linkText, data[2] a Drawable. Fewer arguments keep the earlier
     * values, so setData() with none just re-applies the cache. A null entry clears that cached
     * value and leaves its view unchanged; a wrong type throws ClassCastException.
     */
    public void setData(Object... data) {
        if (data.length >= 1) {
            textData = (Integer) data[0];
        }
        if (data.length >= 2) {
            linkTextData = (Integer) data[1];
        }
        if (data.length >= 3) {
            imageData = (Drawable) data[2];
        }
        // text is non-null only after onCreateView, so values given earlier stay cached until
        // then.
        if (text != null) {
            if (textData != null) {
                text.setText(textData);
            }
            if (linkTextData != null) {
                linkText.setText(linkTextData);
            }
            if (imageData != null) {
                image.setImageDrawable(imageData);
            }
        }
    }

    public void setListener(Context context) {
        // Casts without a check, unlike onAttach, so a Context that does not implement the
        // interface throws ClassCastException here.
        listener = (OnFragmentInteractionListener) context;
    }

    public interface OnFragmentInteractionListener {
        void returnToQuestion();

        void requestData();
    }

}
