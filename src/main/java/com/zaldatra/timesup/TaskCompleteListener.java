package com.zaldatra.timesup;

class TaskCompleteListener implements com.google.android.gms.tasks.OnCompleteListener<Void>
{
    final MainActivity activity;

    TaskCompleteListener(MainActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<Void> task)
    {
        // remoteConfig.activateFetched() is called only when task.isSuccessful() is true; otherwise nothing happens.
        if (task.isSuccessful())
        {
            activity.remoteConfig.activateFetched();
        }
    }
}
