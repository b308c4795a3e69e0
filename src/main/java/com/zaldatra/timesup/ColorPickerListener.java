package com.zaldatra.timesup;

import com.larswerkman.holocolorpicker.ColorPicker;

//callback to update edittext color based on color picked
class ColorPickerListener implements ColorPicker.OnColorChangedListener {
    final ModActsFragment fragment;

    ColorPickerListener(ModActsFragment f) {
        fragment = f;
    }

    /**
     * The mask drops the alpha byte, so 0xFF3366CC shows as #3366CC, always six hex digits.
     */
    @Override
    public void onColorChanged(int color) {
        //mask to exclude alpha for text color
        fragment.colorNameText.setText(String.format("#%06X", (0xFFFFFF & color)));
    }
}
