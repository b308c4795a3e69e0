/*
 * Handles a tap on the time-of-day tip by removing the showcase overlay held by the adapter's
 * fragment.
 */
package com.zaldatra.timesup;

import android.view.View;

class TimeOfDayTipClickListener implements View.OnClickListener {

  final SmartTimerFragment.SmartTimerAdapter adapter;

  TimeOfDayTipClickListener(SmartTimerFragment.SmartTimerAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    // Expects showcase to be set; no tutorial step is marked here.
    adapter.fragment.showcase.remove();
  }
}
