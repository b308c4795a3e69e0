/*
 * Second step of adding an activity. When the name dialog is confirmed, it stores the typed name
 * on the fragment, closes that dialog and opens a color picker built with the fragment's shared
 * dialog builder. The wheel and both bars push a live hex label into the fragment's colorNameText.
 * The positive button hands on to the icon step, and the final step reads the chosen color from
 * the fragment's colorPicker field set here.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

class ActivityNameConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Link back to the first step; every fragment field in the flow is reached through it.
     */
    final AddActivityClickListener clickListener;

    ActivityNameConfirmListener(AddActivityClickListener clickListenerInit) {
        clickListener = clickListenerInit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name must be copied before the dialog goes away, since the last step reads
        // activityName from the fragment and not from the edit text.
        clickListener.fragment.activityName = clickListener.fragment.nameEditText.getText().toString();
        clickListener.fragment.textPickerDialog.dismiss();

        // Show a color picker
        clickListener.fragment.dialogBuilder.setTitle(R.string.colorPickerTitle);
        // The layout is inflated fresh for each show, and the builder is shared by every dialog,
        // so the title, view and both buttons are all set again here.
        clickListener.fragment.dialogView = clickListener.fragment.inflater.inflate(R.layout.color_picker, null);
        clickListener.fragment.dialogBuilder.setView(clickListener.fragment.dialogView);
        clickListener.fragment.colorNameText = (TextView) clickListener.fragment.dialogView.findViewById(R.id.colorName);
        clickListener.fragment.colorPicker = (ColorPicker) clickListener.fragment.dialogView.findViewById(R.id.picker);
        clickListener.fragment.colorPicker.setOnColorChangedListener(
                new ColorChangedListener(this));
        clickListener.fragment.saturationBar = (SaturationBar) clickListener.fragment.dialogView.findViewById(R.id.saturationbar);
        clickListener.fragment.valueBar = (ValueBar) clickListener.fragment.dialogView.findViewById(R.id.valuebar);
        // Linking the bars to the wheel makes their changes part of what getColor returns.
        clickListener.fragment.colorPicker.addSaturationBar(clickListener.fragment.saturationBar);
        clickListener.fragment.colorPicker.addValueBar(clickListener.fragment.valueBar);

        // The same default goes in as both the current and the old center color, so the picker
        // opens with no visible change.
        clickListener.fragment.colorPicker.setColor(clickListener.fragment.resources.getColor(R.color.md_light_blue_700));
        clickListener.fragment.colorPicker.setOldCenterColor(clickListener.fragment.resources.getColor(R.color.md_light_blue_700));

        clickListener.fragment.valueBar.setOnValueChangedListener(
                new ValueBarChangedListener(this));
        clickListener.fragment.saturationBar.setOnSaturationChangedListener(
                new SaturationBarChangedListener(this));
        // Masking drops the alpha byte before formatting, e.g. 0x80123456 prints as #123456.
        clickListener.fragment.colorNameText.setText(String.format("#%06X", 0xFFFFFF & clickListener.fragment.colorPicker.getColor()));
        clickListener.fragment.dialogBuilder.setPositiveButton(R.string.continueString,
                new IconStepAfterColorListener(this));
        clickListener.fragment.dialogBuilder.setNegativeButton(android.R.string.cancel, new ColorFlowCancelListener(this));
        clickListener.fragment.colorPickerDialog = clickListener.fragment.dialogBuilder.create();
        // colorPickerDialog is a static slot shared with the edit-color dialog of the fragment.
        clickListener.fragment.colorPickerDialog.show();
        Analytics.logClick(clickListener.fragment.mainActivity, "Mod act colour");
    }
}
