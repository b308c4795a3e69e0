/*
 * Finishes a confirmed target deletion on the parent screen reached through the delete listener.
 * It deletes the stored target, shows a toast, and drops the entry at the captured position from
 * the parallel lists of ids, goals and hours spent. It then notifies the adapter, lowers the count
 * and closes the dialog. The three lists must stay the same length for positions to match.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Performs the confirmed delete for the position captured when the dialog was built.
 */
class TargetDeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener parentListener;
    final int position;

    TargetDeleteConfirmListener(DeleteClickListener parentListener, int position) {
        this.parentListener = parentListener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The database rows go first, while the position still maps to the same grouped row.
        parentListener.parent.deleteTarget(position);
        Toast.makeText(parentListener.parent.context, R.string.targetDeleted, Toast.LENGTH_SHORT).show();
        // The rows after it bind by position from these lists, so its entries leave them too.
        parentListener.parent.targetIds.remove(position);
        parentListener.parent.targetGoals.remove(position);
        parentListener.parent.targetHoursSpent.remove(position);
        parentListener.parent.adapter.notifyItemRemoved(position);
        // Keeps the count reported to the list in step with the removed row.
        parentListener.parent.targetCount--;
        dialog.dismiss();

    }
}
