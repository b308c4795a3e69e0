/*
 * Handles a dialog button click by closing the dialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class ExtraDaysOverDismissListener implements DialogInterface.OnClickListener{

	final MainActivity activity;
	
	ExtraDaysOverDismissListener(MainActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
	}

}
