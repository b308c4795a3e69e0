/*
 * Opens SettingsActivity with the buyFromApp extra set to 123 when the dialog button is pressed,
 * then dismisses that dialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.content.Intent;

class BuyPremiumDialogListener implements DialogInterface.OnClickListener {

  final SmartTimerFragment owner;

  BuyPremiumDialogListener(SmartTimerFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    final Intent intent = new Intent(owner.context, SettingsActivity.class);
    intent.putExtra("buyFromApp", 123);
    owner.startActivity(intent);
    dialog.dismiss();
  }
}
