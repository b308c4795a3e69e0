/*
 * Starts the add-activity flow from the add button. It removes the first tutorial tooltip when
 * that one is showing, then opens a name dialog prefilled with a default name. The dialog's
 * continue button leads to the color step, and cancel leads nowhere.
 */
package com.zaldatra.timesup;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

class AddActivityClickListener implements android.view.View.OnClickListener {
    /**
     * Fragment whose views, builder and dialog fields the whole add flow shares.
     */
    final ModActsFragment fragment;

    AddActivityClickListener(ModActsFragment fragmentInit) {
        fragment = fragmentInit;
    }

    @Override
    public void onClick(View v) {
        // Only the tooltip tagged with tutorial text (5, 0) is removed; a tooltip for another step
        // stays.
        if (fragment.showcaseView != null &&
                fragment.showcaseView.getTag().equals(fragment.showcaseHelper.getTutorialText(5, 0)))
            fragment.showcaseView.remove();
        fragment.dialogBuilder.setTitle(R.string.textPickerTitle);
        fragment.dialogView = fragment.inflater.inflate(R.layout.text_picker_dialog, null);
        fragment.dialogBuilder.setView(fragment.dialogView);
        fragment.nameEditText = (EditText) fragment.dialogView.findViewById(R.id.editNameActivity);
        fragment.nameEditText.setText(
                fragment.resources.getString(R.string.newActivity));
        fragment.dialogBuilder.setPositiveButton(R.string.continueString,
                new ActivityNameConfirmListener(this));
        fragment.dialogBuilder.setNegativeButton(android.R.string.cancel, new NameFlowCancelListener(this));
        fragment.textPickerDialog = fragment.dialogBuilder.create();
        // Asks for the soft keyboard as soon as the dialog opens, so the name can be typed at
        // once.
        fragment.textPickerDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        fragment.textPickerDialog.show();
        Analytics.logClick(fragment.mainActivity, "Mod act name");

    }
}
