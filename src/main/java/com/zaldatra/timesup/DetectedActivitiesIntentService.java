package com.zaldatra.timesup;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

public class DetectedActivitiesIntentService extends IntentService
{
    public DetectedActivitiesIntentService() { super("DetectedActivitiesIS"); }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        Intent localIntent = new Intent("com.zaldatra.timesup.BROADCAST_ACTION");

        List<DetectedActivity> detectedActivities = result.getProbableActivities();
        logDebug("activities detected SERVICE");

        // broadcast the first activity detected with a confidence of at least 70
        for (DetectedActivity activity: detectedActivities)
        {
            logDebug(activity.getType() + " " + activity.getConfidence() +"%");
            // The loop stops at the first activity whose confidence is at least 70, so each intent gives
            // at most one broadcast, and none if no value reaches 70.
            if (activity.getConfidence() >= 70)
            {
                logDebug("TYPE ACT RECOG " + activity.getType());
                localIntent.putExtra("com.zaldatra.timesup.ACTIVITY_EXTRA", activity.getType());
                sendBroadcast(localIntent);
                break;
            }
        }
    }


    public void logDebug(Object msg)
    {
        String className = this.getClass().getSimpleName();
        Log.d("DEBUG", className + ": " + msg.toString());
    }
}
