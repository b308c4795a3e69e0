/*
 * Opens the activity picker for the graph screen. It marks the graph tutorial as shown, removes
 * its tooltip and fills a dialog with a grid of activities. The grid and dialog are stored on
 * GraphsFragment so GraphTypeSelectListener can read the tapped position and dismiss the dialog.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tonicartos.superslim.LayoutManager;

//listener for opening the activity select dialog
class GraphDialogOpenListener implements View.OnClickListener {
    final GraphsFragment fragment;
    final AlertDialog.Builder builder;

    GraphDialogOpenListener(GraphsFragment f,
                            AlertDialog.Builder b) {
        fragment = f;
        builder = b;
    }

    @Override
    public void onClick(final View v) {
        //dismiss the graph tutorial after use
        fragment.dataHelper.markTutShown(2,0);
        // Only a tooltip whose tag equals the graph tutorial text is removed, so any other tooltip
        // held here stays.
        if(fragment.tutorialHandle != null && fragment.tutorialHandle
                .getTag().equals(fragment.dataHelper.getTutorialText(2,0)))
            fragment.tutorialHandle.remove();
        builder.setTitle(R.string.dialog_title_activity);

        fragment.dialogView = fragment.inflater.inflate(R.layout
                .activity_dialog, null);
        // Example: a 1920 px screen gives a minimum height of 1248 px.
        fragment.dialogView.setMinimumHeight((int) (0.65 * fragment
                .screenHeight));
        fragment.dialogGrid = (RecyclerView) fragment.dialogView.findViewById(R
                .id.dialogGrid);
        fragment.dialogGrid.setLayoutManager(new LayoutManager(fragment.context));
        ActivityListAdapter dialogList = new ActivityListAdapter(fragment
                .context, new GraphTypeSelectListener(this));
        fragment.dialogGrid.setAdapter(dialogList);
        builder.setView(fragment.dialogView);
        fragment.dialog = builder.create();
        fragment.dialog.show();
    }
}
