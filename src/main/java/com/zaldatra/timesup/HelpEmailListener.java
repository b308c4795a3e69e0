/*
 * Same flow as the feedback button, but with the help subject: a send-to mail intent whose subject
 * comes from the fragment's resources, started from the fragment on click.
 */
package com.zaldatra.timesup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class HelpEmailListener implements View.OnClickListener {
    final FeedbackFragment fragment;

    HelpEmailListener(FeedbackFragment f){
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, fragment.resources.getString(R.string.emailHelpSubject));

        emailIntent.setData(Uri.parse("mailto:support@mail.example"));
        fragment.startActivity(emailIntent);
    }
}
