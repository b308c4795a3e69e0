package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

//click listener for acknowledgements button on 'about' fragment
class AcknowledgementsClickListener implements View.OnClickListener {
    final AboutFragment owner;

    AcknowledgementsClickListener(AboutFragment f) {
        owner = f;
    }

    @Override
    public void onClick(View v) {
        //display dialog with people thanked
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
        builder.setTitle(R.string.acknowledgementsTitle);
        //build custom layout
        View dialogView = owner.activity.getLayoutInflater().inflate(
                R.layout.tosppdialog, null);
        // Reuses the tosppdialog layout, with the thanks text placed in its tospp view.
        builder.setView(dialogView);
        //populate text
        TextView tospp = (TextView) dialogView.findViewById(R.id.tospp);
        tospp.setText(owner.resources.getString(R.string.thanksTo));
        //finish the dialog and show
        builder.setNegativeButton(android.R.string.cancel, new
                AcknowledgementsDismissListener(this));
        // Stored on the fragment, replacing any earlier dialog. Only a cancel button is offered.
        owner.dialog = builder.create();
        owner.dialog.show();
    }
}
