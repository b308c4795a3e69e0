/*
 * Live label for the add flow's color wheel: each change shows as six hex digits with alpha masked
 * off, e.g. 0xFF0A0B0C becomes #0A0B0C.
 */
package com.zaldatra.timesup;

import com.larswerkman.holocolorpicker.ColorPicker;

class ColorChangedListener implements ColorPicker.OnColorChangedListener {
    final ActivityNameConfirmListener confirmListener;

    ColorChangedListener(ActivityNameConfirmListener confirmListenerInit) {
        confirmListener = confirmListenerInit;
    }

    @Override
    public void onColorChanged(int color) {
        confirmListener.clickListener.fragment.colorNameText.setText(String.format("#%06X", 0xFFFFFF & color));
    }
}
