package com.zaldatra.timesup;

import android.content.DialogInterface;

class SmartTimerDeleteConfirmListener implements DialogInterface.OnClickListener {

  final DeleteTimerClickListener holder;
  final int position;

  SmartTimerDeleteConfirmListener(DeleteTimerClickListener holder, int position) {
    this.holder = holder;
    this.position = position;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Analytics.logGraphClick(holder.holder.fragment.mainActivity, "Delete smart timer");
    // The database row is deleted by _id while position still points at this timer in the list.
    holder.holder.fragment.dbHelper.getWritableDatabase().execSQL(
        "DELETE FROM smarttimers WHERE _id = ?",
        new Object[] { holder.holder.timers.get(position).timerId });

    if (holder.holder.timers.get(position).hasLocation()) {
      holder.holder.fragment.removeGeofence(holder.holder.timers.get(position).latitude,
          holder.holder.timers.get(position).longitude, holder.holder.timers.get(position).radius);
    } else if (holder.holder.timers.get(position).hasActivityRecog()) {
      holder.holder.fragment.log("DELETE SMART RECOG");
      // Activity recognition is switched off only when no other timer in the list uses it.
      boolean deleteRecog = true;
      for (int i = 0; i < holder.holder.timers.size(); i++) {
        if (holder.holder.timers.get(i).hasActivityRecog() &&
            i != position) {
          deleteRecog = false;
          break;
        }
      }
      holder.holder.fragment.log("LAST ONE? " + deleteRecog);
      if (deleteRecog) {
        holder.holder.fragment.disableActivityRecognition();
      }
    } else if (holder.holder.timers.get(position).hasTimeRange()) {
      holder.holder.fragment.cancelTodAlarms(holder.holder.timers.get(position).timerId);
    }

    // The list entry is removed last, because every step above reads timers.get(position).
    holder.holder.timers.remove(position);
    holder.holder.fragment.adapter.notifyItemRemoved(position);
    // Refreshes the empty state from the list after the removal.
    holder.holder.fragment.updateEmptyState(holder.holder.timers);
    holder.holder.fragment.activityDialog.dismiss();
  }
}
