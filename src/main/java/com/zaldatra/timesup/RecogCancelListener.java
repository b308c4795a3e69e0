/*
 * Cancel button of the activity recognition dialog; closes the owner's recogDialog without saving
 * a timer.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class RecogCancelListener implements DialogInterface.OnClickListener {

  final SmartTimerFragment owner;

  RecogCancelListener(SmartTimerFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.recogDialog.dismiss();
  }
}
