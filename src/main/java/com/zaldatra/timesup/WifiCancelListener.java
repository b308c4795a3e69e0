/*
 * Cancel button of the wifi chooser; closes the owner's wifiDialog without saving a timer.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class WifiCancelListener implements DialogInterface.OnClickListener {

  final SmartTimerFragment owner;

  WifiCancelListener(SmartTimerFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.wifiDialog.dismiss();
  }
}
