/*
 * Asks for confirmation before deleting a smart timer. It retires the tutorial showcase, builds a
 * dialog with the delete message and finds the row's adapter position. That position goes to
 * SmartTimerDeleteConfirmListener, and the dialog is kept in the fragment's activityDialog.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class DeleteTimerClickListener implements View.OnClickListener {

  final SmartTimerFragment.SmartTimerAdapter adapter;

  DeleteTimerClickListener(SmartTimerFragment.SmartTimerAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    // The tutorial step is marked and showcase.remove() is called both before and after the dialog is
    // built.
    if (adapter.fragment.showcase != null) {
      adapter.fragment.tutorialHelper.markTutShown(4, 1);

      adapter.fragment.showcase.remove();
    }

    AlertDialog.Builder adb = new AlertDialog.Builder(
        adapter.fragment.context);
    LayoutInflater adbInflater = adapter.fragment.mainActivity.getLayoutInflater();
    adb.setTitle(R.string.deleteSavedTitle);
    View deleteReminders = adbInflater.inflate(R.layout.delete_dialog, null);
    ((TextView) deleteReminders.findViewById(R.id.deleteReminders))
        .setText(R.string.deleteSmartTimer);

    adb.setView(deleteReminders);

    // The tapped button sits three levels below the row view that the recycler knows, so this walk
    // up is what yields the adapter position; a layout change that alters that depth breaks the
    // lookup.
    View root = (View) v.getParent().getParent().getParent();
    final int position = adapter.fragment.recycler.getChildAdapterPosition(root);

    // position is captured here, so the confirm listener acts on the row that was tapped.
    adb.setPositiveButton(android.R.string.ok,
        new SmartTimerDeleteConfirmListener(this, position));
    adb.setNegativeButton(android.R.string.cancel, new SmartTimerDeleteCancelListener(this));

    adapter.fragment.activityDialog = adb.create();
    adapter.fragment.activityDialog.show();
    if (adapter.fragment.showcase != null) {
      adapter.fragment.tutorialHelper.markTutShown(4, 1);

      adapter.fragment.showcase.remove();
    }
  }
}
