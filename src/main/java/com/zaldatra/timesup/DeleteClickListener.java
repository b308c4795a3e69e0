/*
 * Asks the user to confirm deleting a target before anything is removed. A tap on a row's delete
 * icon opens a dialog built on the fragment's context. Its OK button passes the row's adapter
 * position to TargetDeleteConfirmListener, and its cancel button goes to
 * TargetDeleteCancelListener.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class DeleteClickListener implements View.OnClickListener {
    final TargetsFragment parent;
    DeleteClickListener(TargetsFragment parent) {
        this.parent = parent;
    }

    public void onClick(View v)
    {
        //Confirm if they want to delete the target

        AlertDialog.Builder dialog = new AlertDialog.Builder(parent.context);
        LayoutInflater inflater = parent.activity.getLayoutInflater();
        dialog.setTitle(R.string.deleteSavedTitle);
        View dialogLayout = inflater.inflate(R.layout.delete_dialog, null);
        ((TextView)dialogLayout.findViewById(R.id.deleteReminders)).setText(R.string.deleteThisTarget);
        dialog.setView(dialogLayout);
        // The clicked view is the delete icon, so its parent, the row container, is the view the
        // RecyclerView can map to an adapter position.
        int position = parent.targetsRecycler.getChildAdapterPosition((View)v.getParent());
        dialog.setPositiveButton(android.R.string.ok, new TargetDeleteConfirmListener(this, position));

        dialog.setNegativeButton(android.R.string.cancel, new TargetDeleteCancelListener(this));

        dialog.create().show();

    }

}
