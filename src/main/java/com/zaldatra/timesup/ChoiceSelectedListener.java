package com.zaldatra.timesup;

import android.content.DialogInterface;

class ChoiceSelectedListener implements DialogInterface.OnClickListener {

  final ChoiceDialogOpenListener holder;

  ChoiceSelectedListener(ChoiceDialogOpenListener holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    holder.owner.pendingIndex = which;
    // As in DialogChoiceListener, index 1 is location, so permission is requested on selection.
    if (which == 1) {
      holder.owner.requestLocationPermission();
    }
  }
}
