/*
 * Refreshes the add flow's hex label when the saturation bar moves, reading the wheel's combined
 * color, e.g. 0xFF00FF00 prints as #00FF00.
 */
package com.zaldatra.timesup;

import com.larswerkman.holocolorpicker.SaturationBar;

class SaturationBarChangedListener implements SaturationBar.OnSaturationChangedListener {
    final ActivityNameConfirmListener confirmListener;

    SaturationBarChangedListener(ActivityNameConfirmListener confirmListenerInit) {
        confirmListener = confirmListenerInit;
    }

    @Override
    public void onSaturationChanged(int value) {
        confirmListener.clickListener.fragment.colorNameText.setText
                (String.format("#%06X", 0xFFFFFF &
                        confirmListener.clickListener.fragment.colorPicker.getColor()));
    }
}
