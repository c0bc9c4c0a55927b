// Stand-in for the colour picker of QuadFlask (com.flask.colorpicker), not served by the registry:
// told of the colour the user picked on the wheel (on lifting the finger).
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
