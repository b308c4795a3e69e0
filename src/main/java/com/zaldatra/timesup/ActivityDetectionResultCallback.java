package com.zaldatra.timesup;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class ActivityDetectionResultCallback implements ResultCallback<Status> {

  final SmartTimerFragment owner;

  ActivityDetectionResultCallback(SmartTimerFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onResult(Status status) {
    if (status.isSuccess()) {
      // On success the stored flag is flipped, so one callback serves both adding and removing
      // updates.
      boolean requested = !owner.areActivityUpdatesRequested();
      owner.setActivityUpdatesRequested(requested);
    } else {
      owner.log("Error adding or removing activity detection: " +
          status.getStatusMessage());
    }
  }
}
