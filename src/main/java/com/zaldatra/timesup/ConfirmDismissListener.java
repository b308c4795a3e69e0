/*
 * Positive button of the wifi dialog: saves the timer from the owner's current fields, then
 * dismisses wifiDialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {

  final SmartTimerFragment owner;

  ConfirmDismissListener(SmartTimerFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.saveTimer();
    owner.wifiDialog.dismiss();
  }
}
