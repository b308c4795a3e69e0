/*
 * Draws the timer widget: the name of the first recent activity, a chronometer for the running
 * timer, and three recent-activity icons. Each icon broadcasts ACTION_PERS_NOTI with its slot
 * index. Data comes from the ActivityRepository and TimerManager singletons, and tapping the
 * background opens MainActivity on the timer screen.
 */
package com.zaldatra.timesup;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import java.util.TimeZone;

public class WidgetProvider extends AppWidgetProvider{

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * getRecents() must return at least three ids, since slots 0 to 2 are read for every widget.
     */
    public void updateWidgets(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        ActivityRepository activityRepository = ActivityRepository.getInstance(context);
        TimerManager timer = TimerManager.getInstance(context);
        int N = appWidgetIds.length;

        // Perform this loop procedure for each Widget that belongs to this provider
        for (int i = 0; i < N; i++) {

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("menuFragmentIntent", "openTimer");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 123123123, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.customnotification);

            views.setOnClickPendingIntent(R.id.notiBackground, pendingIntent);
            // The title shows the activity in recents slot 0.
            views.setTextViewText(R.id.nameOfAct, activityRepository.getName(activityRepository.getRecents()[0]));

            // The stored start is local wall-clock time, and the chronometer needs an
            // elapsedRealtime base. Example: a start of 1000000, a local now of 1060000 and
            // elapsedRealtime 200000 give a base of 140000, so the chronometer shows 1:00.
            long startTime = timer.getStartTime() - (getTimeWithZoneOffset() - SystemClock.elapsedRealtime()); // Convert the stored start time to the elapsedRealtime base
            // The last argument runs the chronometer while timing and freezes it otherwise.
            views.setChronometer(R.id.time, startTime, "%s", timer.isTiming());

            int[] recentIds = new int[]{R.id.firstRecent, R.id.secondRecent, R.id.thirdRecent};
            for (int ptr = 0; ptr < recentIds.length; ptr ++){
                views.setImageViewBitmap(recentIds[ptr], activityRepository.getIcon(activityRepository.getRecents()[ptr]));
                // Calls ImageView.setColorFilter by name through RemoteViews to tint the icon with
                // the activity's colour.
                views.setInt(recentIds[ptr], "setColorFilter", activityRepository.getColor(activityRepository.getRecents()[ptr]));

                Intent startPers = new Intent("com.zaldatra.timesup.ACTION_PERS_NOTI");
                startPers.putExtra("remoteViewExtraParam", ptr);
                // PendingIntent equality ignores extras, so each slot needs its own request code
                // (123456789 plus the slot) to keep three distinct slot indexes. With flag 0, an
                // existing intent with that code is reused unchanged.
                PendingIntent startPer = PendingIntent.getBroadcast(context, 123456789 + ptr, startPers, 0);

                views.setOnClickPendingIntent(recentIds[ptr], startPer);
            }
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }

    /**
     * Current wall-clock time shifted by the default zone's offset at this instant. For example, a
     * zone at UTC+2 adds 7200000 ms.
     */
    public long getTimeWithZoneOffset()	{
        TimeZone tz = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        return now + tz.getOffset(System.currentTimeMillis());
    }


}
