/*
 * Handles taps on the add-timer control. Once three or more timers exist, it lets a new timer
 * through only during the trial or with premium access, otherwise showing the locked-feature
 * dialog. After a timer starts, it retires the first tutorial showcase.
 */
package com.zaldatra.timesup;

import android.view.View;

class AddTimerClickListener implements View.OnClickListener {

  final SmartTimerFragment owner;

  AddTimerClickListener(SmartTimerFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {

    if (owner.adapter.timers.size() >= 3) {
      // installTime is reloaded before the trial window is measured against it; 2592000000 ms is
      // 30 × 86,400,000 ms, that is 30 days.
      owner.loadInstallTime();
      // 30 day trial, premium purchase or extra premium days unlock more than three timers
      boolean fullAccess = System.currentTimeMillis() - owner.installTime <= 2592000000L ||
          owner.prefs.getBoolean("hasPremium", false) ||
          owner.prefs.getLong("PREMIUM_EXTRA_DAYS", 0L) > System.currentTimeMillis();

      if (!fullAccess) {
        owner.showLockedFeatureDialog();
        return;
      }
    }
    owner.startNewSmartTimer();

    if (!owner.tutorialHelper.isTutShown(4, 0)) {
      owner.tutorialHelper.markTutShown(4, 0);
      if (owner.showcase != null) {
        owner.showcase.remove();
      }
    }
  }
}
