/*
 * Refreshes the add flow's hex label when the value bar moves, formatting the wheel's combined
 * color rather than the bar's own value, with alpha masked off.
 */
package com.zaldatra.timesup;

import com.larswerkman.holocolorpicker.ValueBar;

class ValueBarChangedListener implements ValueBar.OnValueChangedListener {
    final ActivityNameConfirmListener confirmListener;

    ValueBarChangedListener(ActivityNameConfirmListener confirmListenerInit) {
        confirmListener = confirmListenerInit;
    }

    @Override
    public void onValueChanged(int value) {
        confirmListener.clickListener.fragment.colorNameText.setText(
                String.format("#%06X", 0xFFFFFF &
                        confirmListener.clickListener.fragment.colorPicker.getColor()));
    }
}
