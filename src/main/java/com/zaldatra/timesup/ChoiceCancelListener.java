/*
 * Cancel button of the timer type chooser; closes it through the owner's activityDialog field,
 * which ChoiceDialogOpenListener points at this chooser.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class ChoiceCancelListener implements DialogInterface.OnClickListener {

  final ChoiceDialogOpenListener openListener;

  ChoiceCancelListener(ChoiceDialogOpenListener openListener) {
    this.openListener = openListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    openListener.owner.activityDialog.dismiss();
  }
}
