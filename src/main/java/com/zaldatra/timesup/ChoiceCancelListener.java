package com.zaldatra.timesup;

import android.content.DialogInterface;

class ChoiceCancelListener implements DialogInterface.OnClickListener {

  final ChoiceDialogOpenListener holder;

  ChoiceCancelListener(ChoiceDialogOpenListener holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // activityDialog now holds the chooser built by ChoiceDialogOpenListener, so this closes the
    // chooser.
    holder.owner.activityDialog.dismiss();
  }
}
