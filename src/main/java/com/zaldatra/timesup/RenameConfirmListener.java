package com.zaldatra.timesup;

import android.content.DialogInterface;

//callback to save the new name update on the recyclerview
class RenameConfirmListener implements DialogInterface.OnClickListener {
    final ModActsFragment fragment;
    final int position;

    RenameConfirmListener(ModActsFragment f, int pos) {
        fragment = f;
        position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        //send changes to db
        fragment.logDebug(fragment.nameEditText.getText().toString());
        // The name is saved before the row redraw so the row shows the new text. The position was
        // fixed when the dialog opened.
        fragment.activityStore.setName(fragment.activityAdapter.activityIds.get
                (position), fragment.nameEditText.getText().toString());
        //dismiss
        dialog.dismiss();
        //redraw the listitem (title will change to whats inside editText)
        fragment.activityAdapter.notifyItemChanged(position);
    }
}
