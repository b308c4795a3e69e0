/*
 * Keeps the edit-color dialog's hex label current as the saturation bar moves, reading the
 * combined color from the wheel rather than the bar's own value.
 */
package com.zaldatra.timesup;

import com.larswerkman.holocolorpicker.SaturationBar;

class ColorPickerSaturationListener implements SaturationBar.OnSaturationChangedListener {
    final ModActsFragment fragment;

    ColorPickerSaturationListener(ModActsFragment fragmentInit) {
        fragment = fragmentInit;
    }

    @Override
    public void onSaturationChanged(int value) {
        fragment.colorNameText.setText(String.format("#%06X", 0xFFFFFF & fragment.colorPicker.getColor()));
    }
}
