package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the stored info text of the tapped target.
 */
class InfoClickListener implements View.OnClickListener {
    final TargetsFragment parent;

    InfoClickListener(TargetsFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        //Pop up an alert with the info message
        AlertDialog.Builder dialog = new AlertDialog.Builder(parent.context);
        LayoutInflater inflater = parent.activity.getLayoutInflater();
        //Set layout for dialog
        dialog.setTitle(R.string.target);
        View dialogLayout = inflater.inflate(R.layout.infoonlydialog, null);
        // The listener sits on the row container itself, so v gives the position directly.
        int position = parent.targetsRecycler.getChildAdapterPosition(v);
        ((TextView)dialogLayout.findViewById(R.id.infoTextView)).setText(parent.getInfoString(position));
        //Set custom layout
        dialog.setView(dialogLayout);

        //a negative button will be the dismiss button
        dialog.setNegativeButton(android.R.string.cancel, new InfoDismissListener(this));
        dialog.create().show();
    }

}
