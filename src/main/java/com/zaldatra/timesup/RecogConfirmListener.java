/*
 * Saves the timer with whatever recogType the owner holds, as set by ChoiceIndexListener, before
 * closing the owner's recogDialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class RecogConfirmListener implements DialogInterface.OnClickListener {

  final SmartTimerFragment owner;

  RecogConfirmListener(SmartTimerFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.saveTimer();
    owner.recogDialog.dismiss();
  }
}
