/*
 * Marks tutorial step 4, 1 as shown and removes the fragment's showcase, the same step the edit
 * and delete buttons retire.
 */
package com.zaldatra.timesup;

import android.view.View;

class DeleteTimerTipClickListener implements View.OnClickListener {

  final SmartTimerFragment.SmartTimerAdapter adapter;

  DeleteTimerTipClickListener(SmartTimerFragment.SmartTimerAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    adapter.fragment.tutorialHelper.markTutShown(4, 1);

    adapter.fragment.showcase.remove();
  }
}
