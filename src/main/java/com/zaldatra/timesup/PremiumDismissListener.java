/*
 * Closes the premium dialog it belongs to, using the dialog passed to the callback rather than the
 * stored owner.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class PremiumDismissListener implements DialogInterface.OnClickListener {

  final PremiumClickListener owner;

  PremiumDismissListener(PremiumClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
