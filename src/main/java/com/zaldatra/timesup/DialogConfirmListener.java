/*
 * Carries the fine and coarse permission states known when the dialog was built. On confirm, it
 * dismisses the dialog before asking the owner to request location permissions with those states.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {

  final SmartTimerFragment owner;
  final boolean fineGranted;
  final boolean coarseGranted;

  DialogConfirmListener(SmartTimerFragment owner, boolean fineGranted, boolean coarseGranted) {
    this.owner = owner;
    this.fineGranted = fineGranted;
    this.coarseGranted = coarseGranted;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    owner.requestLocationPermissions(fineGranted, coarseGranted);
  }
}
