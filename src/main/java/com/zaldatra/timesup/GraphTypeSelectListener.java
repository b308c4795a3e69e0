/*
 * Handles a tap on an activity in the graph picker: it redraws the graph and icon for that
 * activity, closes the picker and removes any value tooltip.
 */
package com.zaldatra.timesup;

import android.view.View;

class GraphTypeSelectListener implements View.OnClickListener {
    //callback for drawer/dialog
    final GraphDialogOpenListener parent;

    GraphTypeSelectListener(GraphDialogOpenListener p) {
        parent = p;
    }

    @Override
    public void onClick(View v) {
        // The adapter position indexes getRecents(), so the grid must list activities in that same
        // order.
        int position = parent.fragment.dialogGrid.getChildAdapterPosition(v);
        GraphsFragment.buildGraphFor(parent.fragment, parent.fragment.activityRepository.getRecents
                () [position], parent.fragment.getDayCount());
        parent.fragment.actionImage.setImageBitmap(parent.fragment.activityRepository.getIcon
                (parent.fragment.activityRepository.getRecents() [position]));
        parent.fragment.dialog.dismiss();
        if(parent.fragment.labelHandle != null)
            parent.fragment.labelHandle.remove();
    }
}
