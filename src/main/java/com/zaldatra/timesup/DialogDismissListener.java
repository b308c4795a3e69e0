/*
 * Button handler that only dismisses the dialog whose button was pressed.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

  final SmartTimerFragment owner;

  DialogDismissListener(SmartTimerFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
