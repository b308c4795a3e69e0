package com.zaldatra.timesup;

import android.content.DialogInterface;

class DeleteCancelListener3 implements DialogInterface.OnClickListener {

  final DeleteTimerClickListener holder;

  DeleteCancelListener3(DeleteTimerClickListener holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // activityDialog holds the delete confirmation dialog, so this closes it.
    holder.holder.fragment.activityDialog.dismiss();
  }
}
