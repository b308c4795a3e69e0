/*
 * When its button is tapped, opens the page whose URL is in the zavvyUrl string resource, through
 * a view intent started from the about fragment.
 */
package com.zaldatra.timesup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ZavvyClickListener implements View.OnClickListener {
    final AboutFragment owner;

    ZavvyClickListener(AboutFragment f){
        owner = f;
    }

    @Override
    public void onClick(View v) {
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.resources.getString(R.string.zavvyUrl)));
        owner.startActivity(linkIntent);
    }
}
