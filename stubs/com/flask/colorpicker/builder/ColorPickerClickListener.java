// Stand-in for the colour picker of QuadFlask (com.flask.colorpicker), not served by the registry:
// the positive button of the picker dialog: gets the picked colour, and every colour of the
// picker (here the one picked).
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
