package com.zaldatra.timesup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

//Click listener and callback for delete button on an activity
class DeleteButtonListener implements View.OnClickListener {
    /**
     * Shared with the confirm and cancel callbacks this listener creates, which reach the fragment
     * through it.
     */
    final ModActsFragment fragment;

    DeleteButtonListener(ModActsFragment f) {
        fragment = f;
    }

    /**
     * The row position is fixed when the dialog opens and handed to the confirm callback. The
     * dialog goes in a static field, so only the latest one is held.
     */
    @Override
    public void onClick(View v) {
        //hide edit modes tutorial if the delete icon is pressed
        if(fragment.showcaseView != null && fragment.showcaseView.getTag().equals(
                fragment.showcaseHelper.getTutorialText(5,1)))
            fragment.showcaseView.remove();
        //confirm before deleting an activity
        int position = fragment.activitiesRecycler.getChildAdapterPosition((LinearLayout)
                v.getParent());
        // The builder is reused on every click, so the title, view and both buttons are set again
        // each time.
        fragment.dialogBuilder.setTitle(R.string.deleteSavedTitle);
        //inflate layout w/text for deletion confirmation
        fragment.dialogView = fragment.inflater.inflate(R.layout.delete_dialog,
                null);
        fragment.dialogBuilder.setView(fragment.dialogView);
        //apply appropriate text
        ((TextView) fragment.dialogView.findViewById(R.id.deleteReminders))
                .setText(fragment.resources.getString(R.string.deleteActivity));
        //add listeners to buttons and show dialog
        fragment.dialogBuilder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener
                (this, position));
        fragment.dialogBuilder.setNegativeButton(android.R.string.cancel, new DeleteCancelListener
                (this));
        ModActsFragment.activityDialog = fragment.dialogBuilder.create();
        ModActsFragment.activityDialog.show();
    }
}
