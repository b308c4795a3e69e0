/*
 * Drives the timer screen: the start/stop switch and the list of recent activities start and stop
 * timing through the shared TimerManager, which calls back onTimingChanged so the switch, activity
 * name, icon and chronometer follow its state. onCreateView wires the views, tutorial tooltips and
 * the rotating stats sentences. It then connects a Google API client and, when any smart timer of
 * the current business mode uses activity recognition, asks for updates once the client is
 * connected. A Pollfish survey offered through a dialog extends a premium expiry time kept in the
 * shared preferences, which are the TimerManager's own prefs and editor.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.nhaarman.supertooltips.ToolTipView;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;
import com.tonicartos.superslim.LayoutManager;

import java.util.TimeZone;

public class TimerFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        PollfishSurveyCompletedListener,
        PollfishSurveyReceivedListener,
        TimerManager.TickListener{
    //-----------------Variables-----------------
    //Misc Stuff
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    TimerManager timerManager;
    ActivityRepository activityRepository;
    StatsSentences sentences;
    TimesDbHelper dbHelper;
    MainActivity activity;
    Context context;
    Animation fadeInAnimation;
    Resources resources;
    PackageInfo packageInfo;
    long firstInstallTime;
    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000), used for the one-day auto-stop and for the
     * survey and premium day counts.
     */
    long dayMillis = 86400000;
    ToolTipView toolTip;
    TimesDataManager toolTipManager;
    /**
     * 1 when USING_BUSINESS is set, else 0; selects which smarttimers rows are checked for
     * activity recognition.
     */
    int businessMode;
    /**
     * True only while onTimingChanged sets the switch from code, so the switch listener does not
     * start or stop the timer in response.
     */
    boolean suppressToggle = false;

    //Google API
    GoogleApiClient apiClient;
    /**
     * True while activity updates wait for the client to connect.
     */
    boolean updatesPending;

    //Views
    Chronometer chronometer;
    TextSwitcher sentenceSwitcher;
    TextView activityText;
    TextView leftArrow;
    TextView rightArrow;
    ImageView activityIcon;
    View rootView;
    Animation inAnimation;
    SwitchCompat toggle;
    ActivityListAdapter adapter;
    RecyclerView imageRecycler;

    //Dialog
    AlertDialog dialog;

    //Screen density
    float density;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a MainActivity; its timesDb supplies the database helper.
        activity = (MainActivity)getActivity();
        context = getActivity();

        dbHelper = activity.timesDb;
        activityRepository = ActivityRepository.getInstance(context);
        timerManager = TimerManager.getInstance(context);
        toolTipManager = TimesDataManager.getInstance(context);
        resources = context.getResources();
        density = resources.getDisplayMetrics().density;

        prefs = timerManager.prefs;
        prefsEditor = timerManager.editor;
        sentences = new StatsSentences(context);
        //Inflate layout
        rootView = inflater.inflate(R.layout.fragment_timer, container, false);

        toggle = (SwitchCompat) rootView.findViewById(R.id.startStop);
        activityText = (TextView) rootView.findViewById(R.id.actText);
        chronometer = (Chronometer)rootView.findViewById(R.id.timeChrono);
        activityIcon = (ImageView) rootView.findViewById(R.id.curAct);
        imageRecycler = (RecyclerView)rootView.findViewById(R.id.imageRecycler);

        if(prefs.getBoolean("USING_BUSINESS", false)){
            businessMode = 1;
        }else{
            businessMode = 0;
        }
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(suppressToggle){//ignore changes made by onTimingChanged
                    return;
                }
                Analytics.logViewMode(activity, true);
                // A user flip to on starts timing the TimerManager's current activity; a flip to
                // off stops it.
                if (isChecked) {
                    recordActivity(timerManager.getCurrentActivity(), "Tim");
                } else {
                    stopTiming();
                }
            }

        });

        imageRecycler.setLayoutManager(new LayoutManager(context));
        adapter = new ActivityListAdapter(context, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logViewMode(activity, false);
                int position = imageRecycler.getChildAdapterPosition(view);
                /*toolTip defined separately in each onClick*/
                if(toolTip != null && toolTip.getTag().equals(toolTipManager.getTutorialText(0,0))){//Start over
                    // While the step 0 tutorial tip is showing, any tap on the list also dismisses
                    // it, marks it shown and moves on to the step 1 tip, anchored on the
                    // chronometer.
                    toolTip.remove();
                    toolTipManager.markTutShown(0, 0);
                    toolTip = toolTipManager.showTutorial(0, 1, chronometer, (RelativeLayout)rootView.findViewById(R.id.timerRoot), resources.getColor(R.color.color_primary));
                    toolTipManager.markTutShown(0, 1);
                }
                // Position 0 holds the current activity, so tapping it toggles timing; any other
                // position starts timing that recent activity and the adapter is told the item
                // moved to the top. For example, tapping position 3 starts getRecents()[3] and
                // animates row 3 to row 0.
                if(position != 0) {
                    activityText.startAnimation(fadeInAnimation);
                    chronometer.startAnimation(fadeInAnimation);
                    activityIcon.startAnimation(fadeInAnimation);
                    recordActivity(activityRepository.getRecents()[position], "Tim");
                    adapter.notifyItemMoved(position, 0);
                } else {
                    if(timerManager.isTiming()) {
                        stopTiming();
                    }else{
                        recordActivity(timerManager.getCurrentActivity(), "Tim");
                    }
                }


            }
        }, new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press dismisses the step 4 tutorial tip if it is the one showing, then
                // shows or hides the activity names in the list.
                if(toolTip != null && toolTip.getTag().equals(toolTipManager.getTutorialText(0,4))) {
                    toolTip.remove();
                }
                adapter.toggleNamesShown();
                return false;
            }

        });
        imageRecycler.setAdapter(adapter);

        // Must run after the views and the switch listener are set up, since it calls
        // onTimingChanged, which writes to the switch, label, icon and chronometer.
        clearGoogleOffFlag();

        // A timer left running for more than a day is stopped on open; for example a start 25
        // hours ago is 90,000,000 ms old, above the 86,400,000 limit. Both sides use local-time
        // millis.
        if (timerManager.isTiming() && getLocalTimeMillis() - timerManager.getStartTime() > dayMillis){
            stopTiming();
        }

        startChronometer();

        /** Switches between sentences at the top of the screen */
        sentenceSwitcher = (TextSwitcher)rootView.findViewById(R.id.textSwitcher);
        leftArrow = (TextView)rootView.findViewById(R.id.left_arr);
        rightArrow = (TextView)rootView.findViewById(R.id.right_arr);

        //converts code into arrow drawable
        leftArrow.setText(Html.fromHtml("&#8592"));
        rightArrow .setText(Html.fromHtml("&#8594"));

        //set switch animation
        inAnimation = sentenceSwitcher.getInAnimation();

        //set factory for the text switcher to create TextView's and set defaults
        sentenceSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                /*Creates new Textview every switch*/
                TextView t = new TextView(activity);
                t.setGravity(Gravity.CENTER);
                t.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER));
                return t;
            }

        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips to the right-to-left slide for going back, shows the previous sentence,
                // then flips again, which restores the saved in animation with slide_out_right as
                // the out animation.
                toggleSwitcherAnimation(sentenceSwitcher);
                sentenceSwitcher.setText(sentences.previous());
                // Going back is only possible while the sentence index is above 0.
                leftArrow.setClickable(!(sentences.index == 0));
                toggleSwitcherAnimation(sentenceSwitcher);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logClick(activity, "Sentences next");
                sentenceSwitcher.setText(sentences.next());
                leftArrow.setClickable(!(sentences.index == 0));
            }
        });

        // The first next() shows the headline, and the left arrow starts unclickable.
        sentenceSwitcher.setText(sentences.next());//display headline at start up
        leftArrow.setClickable(false);
        // connect() returns before the client is connected, so a requestActivityUpdates call later
        // in this method is normally deferred to onConnected.
        buildApiClient();
        if(!apiClient.isConnected()){
            apiClient.connect();
        }

        // Once the step 3 tutorial tip has been shown, the step 4 tip is shown on the list and
        // marked shown.
        if(toolTipManager.isTutShown(0, 3)){//if action buttons have been shown
            toolTip = toolTipManager.showTutorial(0, 4, imageRecycler, (RelativeLayout)rootView.findViewById(R.id.timerRoot), resources.getColor(R.color.color_primary));
            toolTipManager.markTutShown(0, 4);
        }

        // On first run the step 0 tip is shown on the list; clicking it marks it shown and
        // replaces it with the step 1 tip on the chronometer.
        if(!toolTipManager.isTutShown(0,0)) {
            toolTip = toolTipManager.showTutorial(0, 0, imageRecycler, (RelativeLayout)rootView.findViewById(R.id.timerRoot), resources.getColor(R.color.color_primary));
            toolTip.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener(){

                @Override
                public void onToolTipViewClicked(ToolTipView aPref) {
                    toolTipManager.markTutShown(0, 0);
                    toolTip = toolTipManager.showTutorial(0, 1, chronometer, (RelativeLayout)rootView.findViewById(R.id.timerRoot), resources.getColor(R.color.color_primary));
                    toolTipManager.markTutShown(0, 1);
                }

            });

        }

        // Registered here and removed in onDestroyView, so onTimingChanged only touches views of a
        // live view hierarchy.
        timerManager.addListener(this);
        // The business value is compared as quoted text against the current mode.
        Cursor curselection = dbHelper.getReadableDatabase().query("smarttimers", new String[]
                {
                        "_id",
                        "actrecog"
                }, "business = '" + businessMode + "'", null, null, null, null);
        //checks if activity recognition should be on and turns it on
        curselection.moveToFirst();
        // Scans the rows until one has actrecog other than -1 and then requests updates once; with
        // no rows the loop does not run, and with no match nothing is requested.
        for(int i = 0; i < curselection.getCount();i++){
            if(curselection.getInt(curselection.getColumnIndexOrThrow("actrecog"))!=-1){
                requestActivityUpdates();
                break;
            }else{
                if(!curselection.isLast()){
                    curselection.moveToNext();
                }
            }
        }
        curselection.close();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pollfish is initialised on every resume with this fragment passed as listener, then
        // hidden; the survey panel is only shown from the survey dialog's positive button.
        PollFish.customInit(activity, "YOUR_POLLFISH_API_KEY", Position.BOTTOM_RIGHT, 50, this, null, this, null, null, null);
        PollFish.hide();
        // Redraws every row of the list on each resume.
        adapter.notifyDataSetChanged();
    }

    protected synchronized void buildApiClient() {
        // Registers this fragment for connection callbacks and failures and adds both the location
        // and the activity recognition APIs; the client is built here but not connected.
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(ActivityRecognition.API)
                .build();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Carries out an activity updates request that was asked for before the connection
        // existed.
        if (updatesPending) {
            requestActivityUpdates();
        }
    }

    public void loadPackageInfo(){
        try {
            // Reads this package's first install time; if the package is not found the time falls
            // back to 0, which makes the install look older than 30 days in showSurveyIfDue.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            firstInstallTime = 0;
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Registers for activity recognition updates once a minute
     * when the API client is connected, or else as soon as it connects.
     */
    public void requestActivityUpdates() {
        // Asked before the client connects, the request is made in onConnected.
        updatesPending = !apiClient.isConnected();
        // Because updatesPending is reassigned on every call, a call made while connected also
        // clears any earlier deferral.
        if (updatesPending) {
            return;
        }
        // Requests detections every 60,000 ms (1000 × 60, one minute), delivered through
        // createActivityIntent, with the outcome passed to activityCallback.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                apiClient,//Google API client
                1000 * 60, // milliseconds
                createActivityIntent()

        ).setResultCallback(activityCallback);//status returns to activityCallback
    }

    ResultCallback<Status> activityCallback =
            new ResultCallback<Status>(){

                @Override
                public void onResult(Status status) {
                    // Only the success path writes the ACTIVITY_UPDATES_REQUESTED flag; a failure
                    // only logs and leaves the stored flag as it was.
                    if(status.isSuccess()) {//successfully added activity detection
                        // Updates are requested now; save that in shared prefs.
                        setActivityUpdatesRequested(true);

                    } else {
                        logDebug("Error adding or removing activity detection: " + status.getStatusMessage());
                    }
                }
            };

    final boolean isActivityUpdatesRequested(){
        // Reports the stored flag, false when it was never written.
        return prefs.getBoolean("com.zaldatra.timesup.ACTIVITY_UPDATES_REQUESTED", false);
    }

    /**
     * Sets the boolean in SharedPreferences that tracks whether we are requesting activity
     * updates.
     */
    private void setActivityUpdatesRequested( boolean requestingUpdates) {
        // commit() writes synchronously, so the flag is stored before this returns.
        prefsEditor.putBoolean("com.zaldatra.timesup.ACTIVITY_UPDATES_REQUESTED", requestingUpdates)
                .commit();
    }

    /**
     * Creates the PendingIntent that delivers detected activities to DetectedActivitiesIntentService.
     */
    private PendingIntent createActivityIntent() {
        Intent intent = new Intent(context, DetectedActivitiesIntentService.class);
        // The fixed request code with FLAG_UPDATE_CURRENT means every call returns the same
        // PendingIntent, updating it rather than adding another.
        return PendingIntent.getService(
                context, 132456789, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void showSurveyIfDue(){
        loadPackageInfo();
        //if a dialog is not already showing and more than 30 days since install, no premium and premium will expire in less than 5d
        if(!prefs.getBoolean("SURVEY_DIALOG_SHOWN", false) && !prefs.getBoolean("hasPremium", false) && System.currentTimeMillis()-firstInstallTime > 30*dayMillis && prefs.getLong("PREMIUM_EXTRA_DAYS", 0)-System.currentTimeMillis() < 5*dayMillis){
            // Example: installed 40 days ago, no premium, PREMIUM_EXTRA_DAYS never set (0): 0
            // minus now is negative, below 5 days, so the dialog is due. The flag is committed
            // first, so the dialog is offered once until onPollfishSurveyCompleted clears it.
            prefsEditor.putBoolean("SURVEY_DIALOG_SHOWN", true);
            prefsEditor.commit();
            showSurveyDialog();
        }
    }

    public void showSurveyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Reuses the delete_dialog layout only as a message view; its deleteReminders text view
        // holds the survey prompt.
        View titleView = inflater.inflate(R.layout.delete_dialog,null); //null is okay
        builder.setTitle(R.string.premium);
        builder.setView(titleView);
        TextView editText = ((TextView)titleView.findViewById(R.id.deleteReminders));

        //set text
        editText.setText(resources.getString(R.string.showSurveyPremium));

        builder.setPositiveButton(R.string.survey, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only here is the Pollfish panel, hidden on resume, made visible.
                PollFish.show();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
        Log.d("Pollfish", "Pollfish survey received - Playful survey: " + playfulSurvey + " with price: " + surveyPrice);
        // Each received survey checks whether the survey dialog is due.
        showSurveyIfDue();
    }

    @Override
    public void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice) {
        Log.d("Pollfish", "Pollfish survey completed - Playful survey: " + playfulSurvey + " with price: " + surveyPrice);
        // Clears the shown flag so a later received survey can offer the dialog again.
        prefsEditor.putBoolean("SURVEY_DIALOG_SHOWN", false);
        // PREMIUM_EXTRA_DAYS holds an expiry time in millis. The days earned are surveyPrice ×
        // 0.365 truncated, e.g. price 100 gives 36 days; they extend from now when the expiry has
        // passed, else from the current expiry. So with an expiry 10 days ahead and price 100, the
        // new expiry is 46 days ahead.
        if(prefs.getLong("PREMIUM_EXTRA_DAYS", 0) < System.currentTimeMillis()){
            prefsEditor.putLong("PREMIUM_EXTRA_DAYS", (int)(surveyPrice*0.365)*dayMillis+System.currentTimeMillis());
        }else{
            prefsEditor.putLong("PREMIUM_EXTRA_DAYS", (int)(surveyPrice*0.365)*dayMillis+prefs.getLong("PREMIUM_EXTRA_DAYS", 0));
        }
        prefsEditor.commit();
        // Recomputes the same truncated day count for the message.
        showPremiumExtension((int) (surveyPrice * 0.365));
    }

    public void showPremiumExtension(int surveyDays){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View titleView = inflater.inflate(R.layout.delete_dialog,null); //null is okay
        builder.setTitle(R.string.premium);
        builder.setView(titleView);
        TextView editText = ((TextView)titleView.findViewById(R.id.deleteReminders));

        //set text
        editText.setText(resources.getString(R.string.extendedPremiumBy) + " " + surveyDays+ " " + resources.getString(R.string.days) + "!");

        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /** Stops receiving updates from the TimerManager*/
    @Override
    public void onDestroyView() {
        timerManager.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the apiClient is connected, disconnect
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /** toggles the slide direction of the switcher's animations*/
    public void toggleSwitcherAnimation(TextSwitcher switcher){
        // Compares by identity with the saved in animation: if that one is set, switch to sliding
        // in from the right and out to the left; otherwise put it back with slide_out_right.
        if(switcher.getInAnimation() == inAnimation){
            switcher.setInAnimation(context, R.anim.slide_in_right);
            switcher.setOutAnimation(context, R.anim.slide_out_left);
        }else{
            switcher.setInAnimation(inAnimation);
            switcher.setOutAnimation(context, R.anim.slide_out_right);
        }
    }

    /** starts timing the selected activity */
    public void recordActivity(final int whichAct, String origin){
        // The origin tag, "Tim" for every call in this fragment, is passed straight to the
        // TimerManager.
        timerManager.startTimer(whichAct, origin);
    }

    /** Clears the W_G_OFF flag and refreshes the timer views*/
    private void clearGoogleOffFlag(){
        // Writes only when the flag is set, avoiding a commit otherwise.
        if(prefs.getBoolean("W_G_OFF", false)){
            prefsEditor.putBoolean("W_G_OFF", false);
            prefsEditor.commit();
        }
        onTimingChanged();
    }

    public void stopTiming(){
        // When no timer runs, nothing is stopped.
        if (timerManager.isTiming()){
            timerManager.stopTimer();
        }
    }

    @Override
    public void onTimingChanged() {
        logDebug("onTimingChanged");
        // Set around setChecked so the listener ignores this code-driven change; without it the
        // listener would start or stop the timer again.
        suppressToggle=true;
        toggle.setChecked(timerManager.isTiming());
        suppressToggle=false;
        activityText.setText(activityRepository.getName(timerManager.getCurrentActivity()));
        activityIcon.setImageBitmap(activityRepository.getIcon(timerManager.getCurrentActivity()));
        // The chronometer restarts from the TimerManager's start time while timing and is frozen
        // otherwise.
        if(timerManager.isTiming()) {
            startChronometer();
        } else {
            chronometer.stop();
        }
    }

    private void startChronometer(){
        if (timerManager.isTiming()) {
            long startTime = timerManager.getStartTime();
            // elapsedMillis = (local time in millis) - (millis since phone startup)
            // This gives an offset between local time and the clock the Chronometer uses
            long elapsedMillis = getLocalTimeMillis() - SystemClock.elapsedRealtime();
            // Set chronometer to start with offset
            chronometer.setBase(startTime - elapsedMillis);
            // Example: local time 1,000,000 ms, elapsedRealtime 10,000 ms, start 940,000 ms:
            // offset 990,000, base -50,000, so the chronometer shows 10,000 - (-50,000) = 60,000
            // ms, one minute since the start.
            chronometer.start();
        }
    }

    /** returns the local time in millis since the unix epoch*/
    public long getLocalTimeMillis() {
        TimeZone mTimeZone =  TimeZone.getDefault();
        // Shifts UTC millis by the zone offset at this instant, daylight saving included; e.g.
        // UTC+2 adds 7,200,000 ms. The timer's start time is compared on this same local scale.
        return System.currentTimeMillis() + mTimeZone.getOffset(System.currentTimeMillis());
    }

    public void logDebug(Object o) {
        // o must not be null; the tag is DEBUG and the message is prefixed with this class's
        // simple name.
        Log.d("DEBUG", getClass().getSimpleName() + ": " + o.toString());
    }
}
