/*
 * Confirms the chosen timer type: it clears the owner's step fields for pendingIndex, then opens
 * the matching picker, and closes the chooser only when that picker call returns true.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class ChoiceConfirmListener implements DialogInterface.OnClickListener {

  final ChoiceDialogOpenListener openListener;

  ChoiceConfirmListener(ChoiceDialogOpenListener openListener) {
    this.openListener = openListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    boolean closeDialog = false;
    openListener.owner.clearStepFields(openListener.owner.pendingIndex);

    // Index order is 0 wifi, 1 location, 2 activity recognition and 3 time of day, matching
    // EditTimerClickListener.
    if (openListener.owner.pendingIndex == 0) {
      closeDialog = openListener.owner.showWifiChooser();
    } else if (openListener.owner.pendingIndex == 1) {
      closeDialog = openListener.owner.openMapPicker();
    } else if (openListener.owner.pendingIndex == 2) {
      closeDialog = openListener.owner.showRecognChooser();
    } else if (openListener.owner.pendingIndex == 3) {
      closeDialog = openListener.owner.showTimePicker();
    }

    // An index outside 0 to 3 leaves closeDialog false, so the chooser stays open, and a picker
    // that returns false keeps it open too.
    if (closeDialog)
      openListener.owner.activityDialog.dismiss();
  }
}
