package com.zaldatra.timesup;

import android.view.View;

class TimeOfDayTipClickListener implements View.OnClickListener {

  final SmartTimerFragment.SmartTimerAdapter holder;

  TimeOfDayTipClickListener(SmartTimerFragment.SmartTimerAdapter holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    // Expects showcase to be set; no tutorial step is marked here.
    holder.fragment.showcase.remove();
  }
}
