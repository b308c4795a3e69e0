/*
 * Feedback screen that wires two email buttons and runs Pollfish surveys that grant premium time.
 * onCreateView fills the context, preferences and database fields that the later callbacks use,
 * and onResume starts Pollfish with this fragment as both survey listener. A completed survey
 * extends the PREMIUM_EXTRA_DAYS expiry in shared preferences and then shows a dialog with either
 * the days gained or a thank-you text.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;

public class FeedbackFragment extends android.support.v4.app.Fragment implements PollfishSurveyCompletedListener, PollfishSurveyReceivedListener {
    Context context;
    public AlertDialog premiumDialog;
    Resources resources;

    /* shared preferences for change of activities */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    TimesDbHelper dbHelper;
    int widthPixels;
    int heightPixels;
    /**
     * One day in milliseconds, used to turn survey reward days into an expiry offset.
     */
    long dayMillis = 86400000;
    MainActivity activity;
    View rootView;
    TimerManager sessionManager;

    @Override
    public void onResume() {
        // Pollfish is started again on every resume and uses the activity field, which
        // onCreateView sets earlier in the fragment lifecycle.
        super.onResume();
        // Pollfish
        PollFish.init(this.activity, "YOUR_POLLFISH_API_KEY", Position.BOTTOM_RIGHT, 90, this, null, this, null,
                null, null);

    }


    @Override
    public void onPollfishSurveyCompleted(boolean playfulSurvey, int rewardValue) {
        logDebug("COMPLETED");
        this.prefsEditor.putBoolean("SURVEY_DIALOG_SHOWN", false);
        //set premium duration equal to price in days
        if (this.prefs.getLong("PREMIUM_EXTRA_DAYS", 0) < System.currentTimeMillis()) {
            // An expiry already in the past restarts from now; otherwise the days are added onto
            // the stored expiry. Example: a reward of 100 gives (int)36.5 = 36 days, which is 36 ×
            // 86400000 ms.
            this.prefsEditor.putLong("PREMIUM_EXTRA_DAYS", (int)(rewardValue * 0.365)*dayMillis+System.currentTimeMillis());
        }else{
            this.prefsEditor.putLong("PREMIUM_EXTRA_DAYS", (int)(rewardValue * 0.365)*dayMillis + this.prefs.getLong("PREMIUM_EXTRA_DAYS", 0));
        }

        // Committed before the check below, which reads the value back.
        this.prefsEditor.commit();

        // 9999999999999 is the value PremiumCheckTask stores after a successful server check.
        // Either that value or a set pendingFlag picks the thank-you text instead of a day count.
        if (!activity.pendingFlag && prefs.getLong("PREMIUM_EXTRA_DAYS", 0) != 9999999999999L) {
            showPremiumDialog((int) (rewardValue*0.365));
        }else {
            showPremiumDialog(666666);
        }
    }

    /**
     * Reuses the delete_dialog layout and its deleteReminders text view for the message. 666666 is
     * the only value that selects the thank-you text; any other count is shown as a number of
     * days. The built dialog is kept in premiumDialog.
     */
    public void showPremiumDialog(int premiumDays){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        View layout = this.activity.getLayoutInflater().inflate(R.layout.delete_dialog, null);
        builder.setTitle(R.string.premium);
        builder.setView(layout);
        TextView message = (TextView) layout.findViewById(R.id.deleteReminders);
        if (premiumDays == 666666) {
            message.setText(resources.getString(R.string.thankyouSurvey));
        }else{
            message.setText(resources.getString(R.string.extendedPremiumBy) + " " + premiumDays + " " + resources.getString(R.string.days) + "!");
        }

        builder.setNegativeButton(android.R.string.ok, new DismissClickListener(this));
        this.premiumDialog = builder.create();
        this.premiumDialog.show();
    }

    @Override
    public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
        logDebug("RECEIVED FEEDBACK");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Get activity context
        this.activity = ((MainActivity) getActivity());
        // Every field set here is read later by onResume, the survey callback and the click
        // listeners, so those need this method to have run first.
        this.context = getActivity();
        this.resources = getResources();

        this.widthPixels = resources.getDisplayMetrics().widthPixels;
        this.heightPixels = resources.getDisplayMetrics().heightPixels;

        /* create shared preferences for change of activities */
        this.prefs = this.context.getSharedPreferences(
                "com.zaldatra.timesup", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();

        // Shares the activity's database helper rather than opening a new one.
        this.dbHelper = this.activity.timesDb;

        this.sessionManager = TimerManager.getInstance(this.context);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        Button feedbackButton = (Button) rootView.findViewById(R.id.feedbackButton);
        feedbackButton.setOnClickListener(new FeedbackEmailListener(this));

        Button helpButton = (Button) rootView.findViewById(R.id.helpButton);
        helpButton.setOnClickListener(new HelpEmailListener(this));





        return rootView;
    }

    public void logDebug(Object message){
        Log.d("DEBUG", getClass().getSimpleName() + ": " + message.toString());
    }



}
