/*
 * Second dismiss handler for the premium dialog with the same effect: it closes the dialog whose
 * button was pressed.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class PremiumDismissListenerAlt implements DialogInterface.OnClickListener {

  final PremiumClickListener owner;

  PremiumDismissListenerAlt(PremiumClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
