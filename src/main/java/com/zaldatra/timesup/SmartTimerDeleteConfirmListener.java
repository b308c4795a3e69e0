/*
 * Carries out a confirmed smart-timer deletion for the list position captured when the dialog was
 * built. It logs the click and deletes the timer's database row, then undoes the timer's trigger:
 * a geofence for a location, activity recognition when no other timer uses it, or the time-of-day
 * alarms for a time range. The checks form an else-if chain, so only the first matching kind is
 * undone. Finally it removes the list entry, notifies the list, refreshes the empty state and
 * closes the dialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class SmartTimerDeleteConfirmListener implements DialogInterface.OnClickListener {

  final DeleteTimerClickListener clickListener;
  /**
   * Adapter position of the timer, fixed when the confirmation was built; it must still index the
   * same entry when the button is pressed.
   */
  final int position;

  SmartTimerDeleteConfirmListener(DeleteTimerClickListener clickListener, int position) {
    this.clickListener = clickListener;
    this.position = position;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Analytics.logClick(clickListener.adapter.fragment.mainActivity, "Delete smart timer");
    // The database row is deleted by _id while position still points at this timer in the list.
    clickListener.adapter.fragment.dbHelper.getWritableDatabase().execSQL(
        "DELETE FROM smarttimers WHERE _id = ?",
        new Object[] { clickListener.adapter.timers.get(position).timerId });

    if (clickListener.adapter.timers.get(position).hasLocation()) {
      clickListener.adapter.fragment.removeGeofence(clickListener.adapter.timers.get(position).latitude,
          clickListener.adapter.timers.get(position).longitude, clickListener.adapter.timers.get(position).radius);
    } else if (clickListener.adapter.timers.get(position).hasActivityRecog()) {
      clickListener.adapter.fragment.log("DELETE SMART RECOG");
      // Activity recognition is switched off only when no other timer in the list uses it.
      boolean deleteRecog = true;
      // The loop skips position itself. For example, with recognition timers at 0 and 3 and
      // position 3, index 0 keeps recognition on.
      for (int i = 0; i < clickListener.adapter.timers.size(); i++) {
        if (clickListener.adapter.timers.get(i).hasActivityRecog() &&
            i != position) {
          deleteRecog = false;
          break;
        }
      }
      clickListener.adapter.fragment.log("LAST ONE? " + deleteRecog);
      if (deleteRecog) {
        clickListener.adapter.fragment.disableActivityRecognition();
      }
    } else if (clickListener.adapter.timers.get(position).hasTimeRange()) {
      clickListener.adapter.fragment.cancelTodAlarms(clickListener.adapter.timers.get(position).timerId);
    }

    // The list entry is removed last, because every step above reads timers.get(position).
    clickListener.adapter.timers.remove(position);
    clickListener.adapter.fragment.adapter.notifyItemRemoved(position);
    // Refreshes the empty state from the list after the removal.
    clickListener.adapter.fragment.updateEmptyState(clickListener.adapter.timers);
    clickListener.adapter.fragment.activityDialog.dismiss();
  }
}
