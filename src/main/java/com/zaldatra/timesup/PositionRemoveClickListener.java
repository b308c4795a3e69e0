package com.zaldatra.timesup;

import android.view.View;

class PositionRemoveClickListener implements View.OnClickListener {

  final SettingsActivity.ActivityAdapter holder;
  final int position;

  PositionRemoveClickListener(SettingsActivity.ActivityAdapter holder, int position) {
    this.holder = holder;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    holder.activity.logDebug("pos on click " + position);
    // The id is read before activityIds.remove(position) shifts later entries, so the catalog,
    // count, id list and adapter stay in step.
    holder.activity.activityCatalog.show(holder.activity.activityIds.get(position));
    holder.activity.activityCount--;
    holder.activity.activityIds.remove(position);
    holder.activity.adapter.notifyItemRemoved(position);
    if (holder.activity.dialog != null) {
      holder.activity.dialog.dismiss();
      holder.activity.dialog = null;
    }
  }
}
