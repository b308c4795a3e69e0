/*
 * Handles the first of two chained time pickers for a smart timer's time range. The chosen start
 * time is stored on the owning fragment, then a light, 12-hour end-time picker is shown with a
 * chained listener, and a toast asks for the end time. The fragment's timerId and endMinutes
 * decide where the end picker starts.
 */
package com.zaldatra.timesup;

import android.widget.Toast;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

class StartTimeSetListener implements RadialTimePickerDialogFragment.OnTimeSetListener {

  /**
   * The fragment holding the timer being set up; it receives startMinutes and supplies the
   * activity, context and resources used here.
   */
  final SmartTimerFragment owner;

  StartTimeSetListener(SmartTimerFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onTimeSet(RadialTimePickerDialogFragment picker, int hourOfDay, int minute) {
    // Minutes since midnight; for example, 14:30 gives 870.
    owner.startMinutes = (hourOfDay * 60) + minute;
    // The end-time picker opens from here, and EndTimeChainedSetListener saves once both times are
    // set.
    RadialTimePickerDialogFragment endPicker = new RadialTimePickerDialogFragment()
        .setOnTimeSetListener(new EndTimeChainedSetListener(this)).setForced12hFormat().setThemeLight();
    // The stored end time is reused only when editing an existing timer. Otherwise the picker
    // opens at 10:10.
    if (owner.timerId != -1 && owner.endMinutes != -1) {
      // For example, 870 splits into 14 hours and 30 minutes.
      endPicker.setStartTime(owner.endMinutes / 60, owner.endMinutes % 60);
    } else {
      endPicker.setStartTime(10, 10);
    }
    endPicker.show(owner.mainActivity.getSupportFragmentManager(),
        "timePickerDialogFragment");
    Toast.makeText(owner.context, owner.resources.getString(R.string.setEndTime),
        Toast.LENGTH_LONG).show();
  }
}
