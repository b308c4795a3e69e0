/*
 * Closes the disclaimer dialog when its button is pressed, acting on the dialog passed in rather
 * than on a stored reference.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class DisclaimerDismissListener implements DialogInterface.OnClickListener {

  final DisclaimerClickListener owner;

  DisclaimerDismissListener(DisclaimerClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
