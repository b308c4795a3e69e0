/*
 * Second step of the time picker chain: stores the end time as minutes since midnight, so 18:30
 * gives 18 × 60 + 30 = 1110, then saves the timer.
 */
package com.zaldatra.timesup;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

class EndTimeChainedSetListener implements RadialTimePickerDialogFragment.OnTimeSetListener {

  final StartTimeSetListener startListener;

  EndTimeChainedSetListener(StartTimeSetListener startListener) {
    this.startListener = startListener;
  }

  @Override
  public void onTimeSet(RadialTimePickerDialogFragment picker, int hourOfDay, int minute) {
    startListener.owner.endMinutes = (hourOfDay * 60) + minute;
    startListener.owner.saveTimer();
  }
}
