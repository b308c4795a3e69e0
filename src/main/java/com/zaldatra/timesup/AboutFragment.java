/*
 * Builds the about screen: it inflates the layout, fills a version line and attaches click
 * handlers to five views. The version name comes from the package manager's entry for this app. If
 * that lookup throws NameNotFoundException, a fallback string resource is shown instead. The host
 * activity must be a MainActivity because of the cast, and each handler is given this fragment.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends android.support.v4.app.Fragment
{
    MainActivity activity;
    TextView versionView;
    Context context;
    Resources resources;
    View rootView;
    AlertDialog dialog;
    String versionName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = getActivity();
        // The cast throws ClassCastException unless getActivity() returns a MainActivity.
        activity = (MainActivity) getActivity();
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself; passing true would attach it twice.
        rootView = inflater.inflate(R.layout.fragment_about, container, false);
        resources = context.getResources();

        try
        {
            // Flags 0 request only the basic package info, which includes versionName.
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            versionName = resources.getString(R.string.versionNumberNotFound);
            e.printStackTrace();
        }
        String versionText = getResources().getString(R.string.version);
        versionView = (TextView) rootView.findViewById(R.id.version);
        // The label resource and the name are joined by one space, so a name of 2.0 shows as the
        // label followed by " 2.0".
        versionView.setText(versionText + " " + versionName);

        rootView.findViewById(R.id.buttonZavvy).setOnClickListener(new ZavvyClickListener(this));
        rootView.findViewById(R.id.acknowledgements).setOnClickListener(new AcknowledgementsClickListener(this));
        rootView.findViewById(R.id.disclaimer).setOnClickListener(new DisclaimerClickListener(this));
        rootView.findViewById(R.id.facebookLink).setOnClickListener(new FacebookClickListener(this));
        rootView.findViewById(R.id.twitterLink).setOnClickListener(new TwitterClickListener(this));

        return rootView;
    }
}
