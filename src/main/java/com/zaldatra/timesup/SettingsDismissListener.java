/*
 * Button handler for settings dialogs that only dismisses the dialog passed in.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class SettingsDismissListener implements DialogInterface.OnClickListener {

  final SettingsActivity activity;

  SettingsDismissListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
