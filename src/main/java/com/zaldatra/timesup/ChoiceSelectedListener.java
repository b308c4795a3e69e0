/*
 * Records each tapped type in the owner's pendingIndex for ChoiceConfirmListener; choosing index
 * 1, location, asks for location permission at once.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class ChoiceSelectedListener implements DialogInterface.OnClickListener {

  final ChoiceDialogOpenListener openListener;

  ChoiceSelectedListener(ChoiceDialogOpenListener openListener) {
    this.openListener = openListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    openListener.owner.pendingIndex = which;
    if (which == 1) {
      openListener.owner.requestLocationPermission();
    }
  }
}
