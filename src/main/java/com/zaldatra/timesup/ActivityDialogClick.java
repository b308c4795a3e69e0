/*
 * Opens the activity picker when the activity icon is tapped, first retiring the graph tutorial.
 * Each tap builds a fresh dialog from the shared builder and stores the dialog view, recycler and
 * dialog on the fragment. ActivityPickClick later reads those fields to redraw the graph and
 * dismiss the dialog.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tonicartos.superslim.LayoutManager;

class ActivityDialogClick implements View.OnClickListener {
    final GraphFragment fragment;
    final AlertDialog.Builder dialogBuilder;

    ActivityDialogClick(GraphFragment graphFragment, AlertDialog.Builder builder) {

        fragment = graphFragment;
        dialogBuilder = builder;
    }

    @Override
    public void onClick(View v) {
        fragment.weeklyStats.markTutShown(2, 0);
        // Only a pending tooltip whose tag matches tutorial (2, 0)'s text is removed, so an
        // unrelated tooltip stays.
        if (fragment.pendingTooltip != null && fragment.pendingTooltip.getTag().equals(fragment.weeklyStats.getTutorialText(2, 0))) {
            fragment.pendingTooltip.remove();
        }

        dialogBuilder.setTitle(R.string.dialog_title_activity);
        fragment.dialogView = fragment.inflater.inflate(R.layout.activity_dialog, null);
        // Minimum height is 65% of the screen; a 1920 px screen gives 1248 px.
        fragment.dialogView.setMinimumHeight((int)(0.65 * fragment.screenHeight));
        fragment.activityRecycler = (RecyclerView)fragment.dialogView.findViewById(R.id.dialogGrid);
        fragment.activityRecycler.setLayoutManager(new LayoutManager(fragment.context));
        ActivityListAdapter adapter = new ActivityListAdapter(fragment.context, new ActivityPickClick(this));
        fragment.activityRecycler.setAdapter(adapter);

        dialogBuilder.setView(fragment.dialogView);
        fragment.activityDialog = dialogBuilder.create();
        fragment.activityDialog.show();
    }
}
