package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

// shows the disclaimer dialog
class DisclaimerClickListener implements View.OnClickListener {

    final AboutFragment host;

    DisclaimerClickListener(AboutFragment aboutFragment) {
        host = aboutFragment;
    }

    @Override
    public void onClick(View v) {
        // creates a dialog with title,
        // disclaimer text, and close button
        AlertDialog.Builder builder = new AlertDialog.Builder(host.context);
        builder.setTitle(R.string.disclaimerTitleDialog);

        // grab layout inflater
        LayoutInflater inflater = host.activity.getLayoutInflater();

        // With a null parent, the root layout_ attributes of the inflated layout are not applied.
        View dialogView =
                inflater.inflate(R.layout.tosppdialog, null);
        // populate views inflated from layout
        builder.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.tospp)).setText(
                host.resources.getString(R.string.disclaimer));

        // Cancel is the only button.
        builder.setNegativeButton(android.R.string.cancel, new
                DisclaimerDismissListener(this));
        // Kept in host.dialog so the fragment holds a reference to the shown dialog.
        host.dialog = builder.create();
        host.dialog.show();

    }
} // end disclaimer listener
