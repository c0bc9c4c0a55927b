/*
 * Builds the color generator's menu screen. When the view is created, it shows a one-time
 * introduction dialog guarded by a preference flag, then wires a text view, an image button and
 * seven circle buttons. Each preset button puts its color int into a Bundle under "Color" and
 * replaces the fragment in R.id.fragment_frame with a new ColorFragment that receives it. The text
 * view and the image button instead open a flower-wheel color picker seeded from selectedColor.
 * Confirming a color stores it in that field and does the same replacement with the picked color.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import at.markushi.ui.CircleButton;

import com.flask.colorpicker.OnColorSelectedListener;

import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class ColorGeneratorFragment extends Fragment {

    /**
     * Starts as white, so the first picker of a fresh instance opens on white. Only
     * setSelectedColor writes it, and it lives on this fragment instance, so a pick is remembered
     * only while the same instance is reused.
     */
    private int selectedColor = Color.WHITE;

    /**
     * The preset fields are public and are read inside each click handler rather than when the
     * listener is set. Assigning a new value after onCreateView therefore changes what the
     * matching button sends on its next click.
     */
    public int redColor = Color.RED;
    public int greenColor = Color.GREEN;
    public int blueColor = Color.BLUE;
    public int magentaColor = Color.MAGENTA;
    public int cyanColor = Color.CYAN;
    public int yellowColor= Color.YELLOW;
    public int whiteColor= Color.WHITE;

    /**
     * Remember the chosen color
     *
     * @param color selected color int
     */
    private void setSelectedColor(int color) {
        // This is the only writer of selectedColor. Both positive-button callbacks call it because
        // their int parameter has the same name and hides the field.
        selectedColor = color;
    }
    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay and take no parameters.
     */
    public ColorGeneratorFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_color_gen_main, container, false);

        // Reads the app-wide default preferences through the hosting activity. This needs an
        // attached activity, which is the case while onCreateView runs.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The default of true means a missing key counts as a first run. Once false has been
        // stored, every later view creation skips the dialog.
        if (settings.getBoolean("FIRSTRUNCOLOR", true)) {
            SharedPreferences.Editor editor = settings.edit();
            // The flag is cleared before the dialog is shown, so the dialog appears only once even
            // if the screen is left without pressing OK. apply() writes in the background and does
            // not block view creation.
            editor.putBoolean("FIRSTRUNCOLOR", false);
            editor.apply();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
            builder.setTitle("First run");
            String message = "This mode produces blank, full-screen colors in primary (red, green, blue), " +
                    "secondary (magenta, cyan, yellow), terciary (white), and custom color settings. " +
                    "The color generator can be used with activities associated with the addition of light " +
                    "(using multiple device screens), color absorption and transmission, and color reflection." +
                    "\n\n\nCheck out \"Lessons\" on the Sample Studio website for example lesson plans using this app. " +
                    "www.samplestudio.example";
            builder.setMessage(message);
            // Passing null as the listener makes OK only dismiss the dialog.
            builder.setPositiveButton("OK", null);
            builder.show();

        }


        // The text view is a second entry point to the color picker. Unlike the image button, it
        // takes its title and cancel label from string resources.
        final TextView textView = view.findViewById(R.id.textView);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initialColor reads selectedColor when the click happens, so the wheel opens on
                // the last confirmed pick from either entry point. density(12) and the FLOWER
                // wheel type only shape how the wheel is drawn.
                ColorPickerDialogBuilder.with(getActivity())
                        .setTitle(getString(R.string.choose_color))
                        .initialColor(selectedColor)
                        .wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            // The live-selection callback is empty, so dragging around the wheel
                            // changes nothing until the positive button is pressed.
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // The parameter hides the selectedColor field, so the setter is
                                // what updates the field. Both pickers pass the field to initialColor(...)
                                // when they are built, so this pick carries over to the next time
                                // either picker opens.
                                setSelectedColor(selectedColor);
                                // allColors can be null, and null entries are skipped. The builder
                                // is created on the first non-null entry, so it stays null when no
                                // entry has a value. For example, 0xFFFF0000 goes through
                                // Integer.toHexString to "ffff0000", which is uppercased and
                                // appended as "\r\n#FFFF0000" after the "Color List:" header.
                                if (allColors != null) {

                                    StringBuilder allColorsString = null;
                                    for (Integer color : allColors) {
                                        if (color == null)
                                            continue;
                                        if (allColorsString == null) {
                                            allColorsString = new StringBuilder("Color List:");
                                        }
                                        allColorsString.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                    }
                                }

                                // Uses the same "Color" key as the preset buttons, so
                                // ColorFragment receives a picked color the same way as a preset
                                // one.
                                Bundle bundle = new Bundle();
                                bundle.putInt("Color", selectedColor);

                                Fragment fragment = new ColorFragment();
                                fragment.setArguments(bundle);
                                // replace removes whatever fragment occupies fragment_frame,
                                // normally this menu, and shows the new one. No addToBackStack
                                // call is made, so this transaction is not recorded for back
                                // navigation. commit() schedules the change instead of applying it
                                // immediately.
                                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            // The negative button adds no behavior, so the dialog just closes and
                            // selectedColor keeps its previous value.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();

            }
        });

        /** Get ImageButton reference */
        ImageButton customColorButton = view.findViewById(R.id.custom_color_button);
        /** setOnClickListener to show ColorPicker */
        customColorButton.setOnClickListener(new View.OnClickListener() {
            // Same picker as the text view's, except the title and cancel label are literal
            // strings. Any change to the picker flow needs to be made in both places to keep them
            // matching.
            public void onClick(View v) {
                ColorPickerDialogBuilder.with(getActivity())
                        .setTitle("Choose color")
                        .initialColor(selectedColor)
                        .wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Stores the confirmed color first, so the next picker from either
                                // button opens on it even after this fragment is replaced.
                                setSelectedColor(selectedColor);
                                if (allColors != null) {

                                    StringBuilder allColorsString = null;
                                    for (Integer color : allColors) {
                                        if (color == null)
                                            continue;
                                        if (allColorsString == null) {
                                            allColorsString = new StringBuilder("Color List:");
                                        }
                                        allColorsString.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                    }
                                }

                                Bundle bundle = new Bundle();
                                bundle.putInt("Color", selectedColor);

                                Fragment fragment = new ColorFragment();
                                fragment.setArguments(bundle);
                                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
            }
        });

        /** Get CircleButton reference */
        CircleButton redButton = view.findViewById(R.id.red_button);
        /** setOnClickListener to show new fragment */
        redButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each preset handler builds a fresh Bundle and a fresh ColorFragment on every
                // click. This way no arguments object is shared between transactions.
                Bundle bundle = new Bundle();
                bundle.putInt("Color", redColor);

                Fragment fragment = new ColorFragment();
                fragment.setArguments(bundle);

                // The red preset swaps the frame content exactly as a confirmed pick does, with
                // Color.RED unless redColor has been reassigned.
                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
            }
        });

        /** Get CircleButton reference */
        CircleButton greenButton = view.findViewById(R.id.green_button);
        /** setOnClickListener to show new fragment */
        greenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The green preset follows the same pattern, sending greenColor under "Color".
                Bundle bundle = new Bundle();
                bundle.putInt("Color", greenColor);

                Fragment fragment = new ColorFragment();
                fragment.setArguments(bundle);

                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
            }
        });

        /** Get CircleButton reference */
        CircleButton blueButton = view.findViewById(R.id.blue_button);
        /** setOnClickListener to show new fragment */
        blueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The blue preset sends blueColor.
                Bundle bundle = new Bundle();
                bundle.putInt("Color", blueColor);

                Fragment fragment = new ColorFragment();
                fragment.setArguments(bundle);

                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
            }
        });

        /** Get CircleButton reference */
        CircleButton magentaButton = view.findViewById(R.id.magenta_button);
        /** setOnClickListener to show new fragment */
        magentaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The magenta preset sends magentaColor. It is one of the secondary colors named
                // in the first-run message.
                Bundle bundle = new Bundle();
                bundle.putInt("Color", magentaColor);

                Fragment fragment = new ColorFragment();
                fragment.setArguments(bundle);

                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
            }
        });

        /** Get CircleButton reference */
        CircleButton cyanButton = view.findViewById(R.id.cyan_button);
        /** setOnClickListener to show new fragment */
        cyanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cyan preset sends cyanColor.
                Bundle bundle = new Bundle();
                bundle.putInt("Color", cyanColor);

                Fragment fragment = new ColorFragment();
                fragment.setArguments(bundle);

                    // This is the same replacement as the other presets. It relies on the hosting
                    // layout containing R.id.fragment_frame.
                    getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
            }
        });

        /** Get CircleButton reference */
        CircleButton yellowButton = view.findViewById(R.id.yellow_button);
        /** setOnClickListener to show new fragment */
        yellowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The yellow preset sends yellowColor.
                Bundle bundle = new Bundle();
                bundle.putInt("Color", yellowColor);

                Fragment fragment = new ColorFragment();
                fragment.setArguments(bundle);

                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
            }
        });

        /** Get CircleButton reference */
        CircleButton whiteButton = view.findViewById(R.id.white_button);
        /** setOnClickListener to show new fragment */
        whiteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The white preset sends whiteColor, which equals selectedColor's starting value.
                Bundle bundle = new Bundle();
                bundle.putInt("Color", whiteColor);

                Fragment fragment = new ColorFragment();
                fragment.setArguments(bundle);

                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
            }
        });


        // Returns the inflated view with every listener attached. Each listener holds a reference
        // to this fragment, which lets them read selectedColor and the preset fields.
        return view;
    }
}
