/*
 * Maps the tapped row of the recognition chooser to a display id with ActivityNames.getDisplayId
 * and stores it as the owner's recogType.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class ChoiceIndexListener implements DialogInterface.OnClickListener {

  final SmartTimerFragment owner;

  ChoiceIndexListener(SmartTimerFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.recogType = ActivityNames.getDisplayId(which);
  }
}
