package com.zaldatra.timesup;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {

  final SmartTimerFragment owner;
  final boolean first;
  final boolean second;

  DialogConfirmListener(SmartTimerFragment owner, boolean first, boolean second) {
    this.owner = owner;
    this.first = first;
    this.second = second;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // Both flags are passed on unchanged to requestLocationPermissions after the dialog closes.
    owner.requestLocationPermissions(first, second);
  }
}
