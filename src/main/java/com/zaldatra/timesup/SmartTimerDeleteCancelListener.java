/*
 * Handles the cancel button of the smart-timer delete confirmation by closing the dialog the
 * fragment keeps, reaching it through the delete listener's adapter and fragment.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class SmartTimerDeleteCancelListener implements DialogInterface.OnClickListener {

  final DeleteTimerClickListener clickListener;

  SmartTimerDeleteCancelListener(DeleteTimerClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // activityDialog holds the delete confirmation dialog, so this closes it.
    clickListener.adapter.fragment.activityDialog.dismiss();
  }
}
