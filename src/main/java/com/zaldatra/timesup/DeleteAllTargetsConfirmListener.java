/*
 * OK button of the delete-all-targets confirmation: reaches the settings activity through the
 * owning click listener, deletes the targets, then shows a short toast.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.widget.Toast;

class DeleteAllTargetsConfirmListener implements DialogInterface.OnClickListener {
    final DeleteAllClickListener owner;
    DeleteAllTargetsConfirmListener(DeleteAllClickListener o) {
        owner = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        owner.activity.deleteTargets();

        Toast.makeText(owner.activity.getApplicationContext(),
                R.string.targetsDeleted, Toast.LENGTH_SHORT).show();

    }

}
