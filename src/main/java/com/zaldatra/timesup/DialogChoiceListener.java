/*
 * Stores the tapped type in the owner's pendingIndex and asks for location permission as soon as
 * index 1, location, is chosen.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class DialogChoiceListener implements DialogInterface.OnClickListener {

  final SmartTimerFragment owner;

  DialogChoiceListener(SmartTimerFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.pendingIndex = which;
    if (which == 1) {
      owner.requestLocationPermission();
    }
  }
}
