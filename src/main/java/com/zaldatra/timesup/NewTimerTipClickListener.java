/*
 * Dismisses the new-timer tutorial tip by marking step 4, 0 as shown, the same step the add button
 * retires.
 */
package com.zaldatra.timesup;

import android.view.View;

class NewTimerTipClickListener implements View.OnClickListener {

  final SmartTimerFragment owner;

  NewTimerTipClickListener(SmartTimerFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.tutorialHelper.markTutShown(4, 0);
    owner.showcase.remove();
  }
}
