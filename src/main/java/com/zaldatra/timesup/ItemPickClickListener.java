package com.zaldatra.timesup;

import android.view.View;

class ItemPickClickListener implements View.OnClickListener {

    final NewTargetDialog dialog;

    ItemPickClickListener(NewTargetDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int p = dialog.dialogGrid.getChildAdapterPosition(v);

        // p indexes getRecents(), the order in which the picker lists the activities. The choice is
        // applied before the picker dialog closes.
        dialog.activityIndex = dialog.activityRepository.getRecents()[p];
        dialog.refreshSentence();
        dialog.dialog.dismiss();
    }
}
