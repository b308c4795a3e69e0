package com.zaldatra.timesup;

import android.content.DialogInterface;

class SmartTimerDeleteCancelListener implements DialogInterface.OnClickListener {

  final DeleteTimerClickListener holder;

  SmartTimerDeleteCancelListener(DeleteTimerClickListener holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // activityDialog holds the delete confirmation dialog, so this closes it.
    holder.holder.fragment.activityDialog.dismiss();
  }
}
