package com.zaldatra.timesup;

class TaskCompleteListener implements com.google.android.gms.d.a_2<Void>
{
    final MainActivity activity;

    TaskCompleteListener(MainActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void a(com.google.android.gms.d.b<Void> task)
    {
        // remoteConfig.b() is called only when task.a() is true; otherwise nothing happens.
        if (task.a())
        {
            activity.remoteConfig.b();
        }
    }
}
