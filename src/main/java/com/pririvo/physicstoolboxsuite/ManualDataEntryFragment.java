/*
 * Collects up to eight x/y number pairs, plus axis titles and units, from a form. It stores them
 * in the app's default SharedPreferences and swaps in ManualDataPlotFragment to draw them.
 * onCreateView binds every view and wires the listeners. The plot button's handler parses each
 * field, writes keys X1–X8, Y1–Y8, XTitle, YTitle, XUnit and YUnit, then replaces this fragment in
 * R.id.fragment_frame, and the plot fragment reads the same keys back when it builds its view. The
 * delete buttons for rows 4 to 8 clear and hide their row, so a cleared row is saved as (0, 0),
 * which the plot fragment leaves out for rows 4 to 8.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ManualDataEntryFragment extends Fragment {

    /**
     * Parsed x coordinates, where index i holds row i+1; all eight slots are rewritten on each
     * plot click, with 0 for an empty field.
     */
    float[] xValues = new float[8];

    /**
     * Parsed y coordinates, with the same indexing and empty-field rule as xValues.
     */
    float[] yValues = new float[8];

    private XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

    /**
     * Only buttons 4 to 8 get click listeners below; each of 5 to 8 clears its own row and shows
     * the button of the row above, so rows are removed from the bottom up.
     */
    Button deleteButton1, deleteButton2, deleteButton3, deleteButton4, deleteButton5, deleteButton6,
            deleteButton7, deleteButton8;

    /**
     * Free text saved exactly as typed, with no parsing; the plot fragment builds its title and
     * axis labels from these.
     */
    EditText xTitleEditText, yTitleEditText, xUnitEditText, yUnitEditText;

    Button plotButton;

    /**
     * Row n's y field feeds yValues[n-1] and preference key "Yn".
     */
    EditText yEditText1, yEditText2, yEditText3, yEditText4, yEditText5,
    yEditText6, yEditText7, yEditText8;

    /**
     * Row n's x field feeds xValues[n-1] and preference key "Xn".
     */
    EditText xEditText1, xEditText2, xEditText3, xEditText4, xEditText5,
             xEditText6, xEditText7, xEditText8;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.manual_data_entry_static_fragment, container, false);
        // Keeps the soft keyboard closed when the form first appears; the plot handler also closes
        // it explicitly before navigating.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        plotButton = v.findViewById(R.id.plot_button);

        deleteButton1 = v.findViewById(R.id.delete_button1);
        deleteButton2 = v.findViewById(R.id.delete_button2);
        deleteButton3 = v.findViewById(R.id.delete_button3);
        deleteButton4 = v.findViewById(R.id.delete_button4);
        deleteButton5 = v.findViewById(R.id.delete_button5);
        deleteButton6 = v.findViewById(R.id.delete_button6);
        deleteButton7 = v.findViewById(R.id.delete_button7);
        deleteButton8 = v.findViewById(R.id.delete_button8);

        xEditText1 = v.findViewById(R.id.x_edit_text1);
        xEditText2 = v.findViewById(R.id.x_edit_text2);
        xEditText3 = v.findViewById(R.id.x_edit_text3);
        xEditText4 = v.findViewById(R.id.x_edit_text4);
        xEditText5 = v.findViewById(R.id.x_edit_text5);
        xEditText6 = v.findViewById(R.id.x_edit_text6);
        xEditText7 = v.findViewById(R.id.x_edit_text7);
        xEditText8 = v.findViewById(R.id.x_edit_text8);

        yEditText1 = v.findViewById(R.id.y_edit_text1);
        yEditText2 = v.findViewById(R.id.y_edit_text2);
        yEditText3 = v.findViewById(R.id.y_edit_text3);
        yEditText4 = v.findViewById(R.id.y_edit_text4);
        yEditText5 = v.findViewById(R.id.y_edit_text5);
        yEditText6 = v.findViewById(R.id.y_edit_text6);
        yEditText7 = v.findViewById(R.id.y_edit_text7);
        yEditText8 = v.findViewById(R.id.y_edit_text8);

        xTitleEditText = v.findViewById(R.id.x_text_view);
        yTitleEditText = v.findViewById(R.id.y_text_view);
        xUnitEditText = v.findViewById(R.id.unitx_text_view);
        yUnitEditText = v.findViewById(R.id.unity_text_view);


        // The order is: parse all fields, close the keyboard, write every key in one editor, then
        // replace this fragment with the plot.
        plotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("EditText", xEditText1.getText().toString());
                Log.v("EditText", yEditText5.getText().toString());

                // One try block covers all sixteen parses, so a single bad field such as "1.2.3"
                // or a lone "-" aborts the whole click. Nothing is saved and no plot is shown,
                // though array slots parsed before the bad field keep their new values.
                try {
                // matches("") is a regex that succeeds only on the empty string, so a blank field
                // becomes 0. A field holding only spaces does not match, and parseFloat then
                // rejects it, ending the click.
                if (xEditText1.getText().toString().matches("")) {
                    xValues[0] = 0;
                } else {
                    xValues[0] = Float.parseFloat(xEditText1.getText().toString());
                }
                if (xEditText2.getText().toString().matches("")) {
                    xValues[1] = 0;
                } else {
                    xValues[1] = Float.parseFloat(xEditText2.getText().toString());
                }
                if (xEditText3.getText().toString().matches("")) {
                    xValues[2] = 0;
                } else {
                    xValues[2] = Float.parseFloat(xEditText3.getText().toString());
                }
                if (xEditText4.getText().toString().matches("")) {
                    xValues[3] = 0;
                } else {
                    xValues[3] = Float.parseFloat(xEditText4.getText().toString());
                }
                if (xEditText5.getText().toString().matches("")) {
                    xValues[4] = 0;
                } else {
                    xValues[4] = Float.parseFloat(xEditText5.getText().toString());
                }
                if (xEditText6.getText().toString().matches("")) {
                    xValues[5] = 0;
                } else {
                    xValues[5] = Float.parseFloat(xEditText6.getText().toString());
                }
                if (xEditText7.getText().toString().matches("")) {
                    xValues[6] = 0;
                } else {
                    xValues[6] = Float.parseFloat(xEditText7.getText().toString());
                }
                if (xEditText8.getText().toString().matches("")) {
                    xValues[7] = 0;
                } else {
                    xValues[7] = Float.parseFloat(xEditText8.getText().toString());
                }



                // The y fields follow the same rule: empty gives 0, and otherwise the text must
                // parse as a float.
                if (yEditText1.getText().toString().matches("")) {
                    yValues[0] = 0;
                } else {
                    yValues[0] = Float.parseFloat(yEditText1.getText().toString());
                }
                if (yEditText2.getText().toString().matches("")) {
                    yValues[1] = 0;
                } else {
                    yValues[1] = Float.parseFloat(yEditText2.getText().toString());
                }
                if (yEditText3.getText().toString().matches("")) {
                    yValues[2] = 0;
                } else {
                    yValues[2] = Float.parseFloat(yEditText3.getText().toString());
                }
                if (yEditText4.getText().toString().matches("")) {
                    yValues[3] = 0;
                } else {
                    yValues[3] = Float.parseFloat(yEditText4.getText().toString());
                }
                if (yEditText5.getText().toString().matches("")) {
                    yValues[4] = 0;
                } else {
                    yValues[4] = Float.parseFloat(yEditText5.getText().toString());
                }
                if (yEditText6.getText().toString().matches("")) {
                    yValues[5] = 0;
                } else {
                    yValues[5] = Float.parseFloat(yEditText6.getText().toString());
                }
                if (yEditText7.getText().toString().matches("")) {
                    yValues[6] = 0;
                } else {
                    yValues[6] = Float.parseFloat(yEditText7.getText().toString());
                }
                if (yEditText8.getText().toString().matches("")) {
                    yValues[7] = 0;
                } else {
                    yValues[7] = Float.parseFloat(yEditText8.getText().toString());
                }
                } catch (NumberFormatException e) {
                    // Returns with the form left as typed and no message shown.
                    return;
                }

                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());

                // Hides the keyboard through the window token of the clicked button.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


                // All twenty values go into one editor and are published together by apply().
                SharedPreferences.Editor editor = prefs.edit();

                // Keys X1–X8 and Y1–Y8 are what ManualDataPlotFragment reads back, with a default
                // of 0, so a renamed key here must be renamed there too.
                editor.putFloat("X1", xValues[0]);
                editor.putFloat("X2", xValues[1]);
                editor.putFloat("X3", xValues[2]);
                editor.putFloat("X4", xValues[3]);
                editor.putFloat("X5", xValues[4]);
                editor.putFloat("X6", xValues[5]);
                editor.putFloat("X7", xValues[6]);
                editor.putFloat("X8", xValues[7]);

                editor.putFloat("Y1", yValues[0]);
                editor.putFloat("Y2", yValues[1]);
                editor.putFloat("Y3", yValues[2]);
                editor.putFloat("Y4", yValues[3]);
                editor.putFloat("Y5", yValues[4]);
                editor.putFloat("Y6", yValues[5]);
                editor.putFloat("Y7", yValues[6]);
                editor.putFloat("Y8", yValues[7]);



                // Titles are stored raw. The plot fragment turns the pair "x:" and "y:" into the
                // title "y vs x" and keeps its own axis label when a title is empty.
                String xtitle = xTitleEditText.getText().toString();
                String ytitle = yTitleEditText.getText().toString();
                String xunit = xUnitEditText.getText().toString();
                String yunit = yUnitEditText.getText().toString();
                editor.putString("XTitle", xtitle);
                editor.putString("YTitle", ytitle);
                editor.putString("XUnit", xunit);
                editor.putString("YUnit", yunit);

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the plot fragment created next already sees these values.
                editor.apply();
                ManualDataPlotFragment plotFragment = new ManualDataPlotFragment();
                // replace() removes this form from the frame, and the transaction is not added to
                // the back stack.
                getFragmentManager().beginTransaction().replace(R.id.fragment_frame, plotFragment).commit();
            }
        });

        /**
         * DELETE BUTTONS LOGIC START
         */

        deleteButton5.setOnClickListener(new Button.OnClickListener() {
            // Clears and hides row 5 and its own button, then shows row 4's button so the next
            // delete takes the row above; the cleared fields later save as 0.
            public void onClick(View v) {
                xEditText5.setText("");
                yEditText5.setText("");
                xEditText5.setVisibility(View.INVISIBLE);
                yEditText5.setVisibility(View.INVISIBLE);
                deleteButton5.setVisibility(View.INVISIBLE);
                deleteButton4.setVisibility(View.VISIBLE);
            }
        });



        // Row 4 ends the chain: it hides itself and shows no other button, so rows 1 to 3 cannot
        // be deleted here, just as the plot always draws rows 1 to 3.
        deleteButton4.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                xEditText4.setText("");
                yEditText4.setText("");
                xEditText4.setVisibility(View.INVISIBLE);
                yEditText4.setVisibility(View.INVISIBLE);
                deleteButton4.setVisibility(View.INVISIBLE);
            }
        });

        // Same pattern for row 6, handing the delete role to row 5's button.
        deleteButton6.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                xEditText6.setText("");
                yEditText6.setText("");
                xEditText6.setVisibility(View.INVISIBLE);
                yEditText6.setVisibility(View.INVISIBLE);
                deleteButton6.setVisibility(View.INVISIBLE);
                deleteButton5.setVisibility(View.VISIBLE);
            }
        });

        // Same pattern for row 7, showing row 6's button.
        deleteButton7.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                xEditText7.setText("");
                yEditText7.setText("");
                xEditText7.setVisibility(View.INVISIBLE);
                yEditText7.setVisibility(View.INVISIBLE);
                deleteButton7.setVisibility(View.INVISIBLE);
                deleteButton6.setVisibility(View.VISIBLE);
            }
        });

        // Row 8 starts the chain; deleting 8, then 7, 6, 5 and 4 empties the rows from the bottom.
        // INVISIBLE keeps each row's space in the layout.
        deleteButton8.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                xEditText8.setText("");
                yEditText8.setText("");
                xEditText8.setVisibility(View.INVISIBLE);
                yEditText8.setVisibility(View.INVISIBLE);
                deleteButton8.setVisibility(View.INVISIBLE);
                deleteButton7.setVisibility(View.VISIBLE);
            }
        });


        /**
         * END DELETE BUTTONS LOGIC
         */


        return v;
    }

}
