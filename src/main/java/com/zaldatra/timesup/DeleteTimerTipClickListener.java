package com.zaldatra.timesup;

import android.view.View;

class DeleteTimerTipClickListener implements View.OnClickListener {

  final SmartTimerFragment.SmartTimerAdapter holder;

  DeleteTimerTipClickListener(SmartTimerFragment.SmartTimerAdapter holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    // Expects showcase to be set. Tutorial step 4,1 is marked seen first.
    holder.fragment.tutorialHelper.markTutShown(4, 1);

    holder.fragment.showcase.remove();
  }
}
