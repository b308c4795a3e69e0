package com.zaldatra.timesup;

import android.content.DialogInterface;

/**
 * Closes the dialog whichever button was pressed; the which argument is ignored.
 */
class DismissDialogListener4 implements DialogInterface.OnClickListener{

	final MainActivity activity;
	
	DismissDialogListener4(MainActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
	}

}
