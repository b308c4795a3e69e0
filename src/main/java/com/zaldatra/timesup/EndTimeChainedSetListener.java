package com.zaldatra.timesup;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

class EndTimeChainedSetListener implements RadialTimePickerDialogFragment.OnTimeSetListener {

  final StartTimeSetListener owner;

  EndTimeChainedSetListener(StartTimeSetListener owner) {
    this.owner = owner;
  }

  @Override
  public void onTimeSet(RadialTimePickerDialogFragment picker, int hourOfDay, int minute) {
    // Uses the same minutes-since-midnight encoding as startMinutes. Saving happens only after
    // this second pick.
    owner.owner.endMinutes = (hourOfDay * 60) + minute;
    owner.owner.saveTimer();
  }
}
