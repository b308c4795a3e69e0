package com.zaldatra.timesup;

import android.content.DialogInterface;

class ChoiceConfirmListener implements DialogInterface.OnClickListener {

  final ChoiceDialogOpenListener holder;

  ChoiceConfirmListener(ChoiceDialogOpenListener holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The chooser stays open if a setup method returns false or pendingIndex falls outside 0 to 3.
    boolean closeDialog = false;
    holder.owner.clearStepFields(holder.owner.pendingIndex);

    // Index order is 0 wifi, 1 location, 2 activity recognition and 3 time of day, matching
    // EditTimerClickListener.
    if (holder.owner.pendingIndex == 0) {
      closeDialog = holder.owner.showWifiChooser();
    } else if (holder.owner.pendingIndex == 1) {
      closeDialog = holder.owner.openMapPicker();
    } else if (holder.owner.pendingIndex == 2) {
      closeDialog = holder.owner.showRecognChooser();
    } else if (holder.owner.pendingIndex == 3) {
      closeDialog = holder.owner.showTimePicker();
    }

    if (closeDialog)
      holder.owner.activityDialog.dismiss();
  }
}
