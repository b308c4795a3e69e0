/*
 * Opens the type chooser for an existing timer. It finds the row's position, reads that timer,
 * derives which kind it is and passes both to showActivityChooser.
 */
package com.zaldatra.timesup;

import android.view.View;

class EditTimerClickListener implements View.OnClickListener {

  final SmartTimerFragment.SmartTimerAdapter adapter;

  EditTimerClickListener(SmartTimerFragment.SmartTimerAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    if (adapter.fragment.showcase != null) {
      adapter.fragment.tutorialHelper.markTutShown(4, 1);

      adapter.fragment.showcase.remove();
    }
    // Walks three parents up from the button to the row view to get its adapter position.
    View root = (View) v.getParent().getParent().getParent();
    int position = adapter.fragment.recycler.getChildAdapterPosition(root);

    SmartTimerFragment.SmartTimer timer = adapter.timers.get(position);

    // The checks run in order, so a timer with both an SSID and a location counts as wifi, 0.
    int typeCode;
    if (timer.hasSsid()) {
      // Wifi
      typeCode = 0;
    } else if (timer.hasLocation()) {
      // Location
      typeCode = 1;
    } else if (timer.hasActivityRecog()) {
      // Activity recognition
      typeCode = 2;
    } else {
      // Time of day
      typeCode = 3;
    }

    adapter.fragment.showActivityChooser(timer, typeCode);
  }
}
