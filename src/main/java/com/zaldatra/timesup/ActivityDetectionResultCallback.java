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
      // This callback follows only requests for updates, so on success updates are requested.
      owner.setActivityUpdatesRequested(true);
    } else {
      owner.log("Error adding or removing activity detection: " +
          status.getStatusMessage());
    }
  }
}
