/*
 * Restores a hidden activity from the settings list. It shows the id again in the catalog, then
 * drops that row from the id list, the count and the adapter, and closes any open dialog.
 */
package com.zaldatra.timesup;

import android.view.View;

class RestoreHiddenActivityClickListener implements View.OnClickListener {

  final SettingsActivity.ActivityAdapter adapter;
  final int position;

  RestoreHiddenActivityClickListener(SettingsActivity.ActivityAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    adapter.activity.logDebug("pos on click " + position);
    // The id is read before remove(position), which would shift every later id down by one.
    adapter.activity.activityCatalog.show(adapter.activity.activityIds.get(position));
    adapter.activity.activityCount--;
    adapter.activity.activityIds.remove(position);
    adapter.activity.adapter.notifyItemRemoved(position);
    if (adapter.activity.dialog != null) {
      adapter.activity.dialog.dismiss();
      adapter.activity.dialog = null;
    }
  }
}
