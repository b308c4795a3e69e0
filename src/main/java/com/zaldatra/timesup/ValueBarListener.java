package com.zaldatra.timesup;

import com.larswerkman.holocolorpicker.ValueBar;

//callback to update edittext color based on valuebar changed
class ValueBarListener implements ValueBar.OnValueChangedListener {
    final ModActsFragment fragment;

    ValueBarListener(ModActsFragment f) {
        fragment = f;
    }

    /**
     * The bar's value is not used. The label is rebuilt from the picker's combined color,
     * without alpha.
     */
    @Override
    public void onValueChanged(final int value) {
        //mask input to exclude alpha for text color
        fragment.colorNameText.setText(String.format("#%06X", (0xFFFFFF & fragment
                .colorPicker.getColor())));
    }
}
