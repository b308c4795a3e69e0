package com.zaldatra.timesup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class FacebookClickListener implements View.OnClickListener {
    final AboutFragment owner;

    FacebookClickListener(AboutFragment f){
        owner = f;
    }

    @Override
    public void onClick(View v) {
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.resources.getString(R.string.facebookUrl)));
        owner.startActivity(linkIntent);
    }
}
