package com.zaldatra.timesup;

import android.content.DialogInterface;

//callback to delete an activity once confirmed
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteButtonListener outer;
    final int position;

    DeleteConfirmListener(DeleteButtonListener p, int pos) {
        outer = p;
        position = pos;
    }

    /**
     * The entry is hidden in the store before it leaves the list, because hide reads it by
     * position.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // With one activity left, confirm only closes the dialog, so the list is never emptied
        // here.
        if (outer.fragment.activityAdapter.getItemCount() == 1)
            dialog.dismiss(); //cannot delete all activities
        else {
            //hide in db, purge previous db values w/that type
            outer.fragment.activityStore.hide(outer.fragment.activityAdapter
                    .activityIds.get(position));
            //remove datasource entry
            outer.fragment.activityAdapter.activityIds.remove(position);
            //notify recyclerview of removal
            outer.fragment.activityAdapter.notifyItemRemoved(position);
            //debug
            outer.fragment.logDebug(outer.fragment.activityAdapter.activityIds.toString());
            //dismiss the dialog
            dialog.dismiss();
        }
    }
}
