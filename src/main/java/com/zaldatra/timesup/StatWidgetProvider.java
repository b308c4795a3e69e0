/*
 * Fills each stats widget with a sentence from StatsSentences and wires two taps. Tapping the text
 * opens MainActivity with a request for the timer screen. Tapping the refresh control broadcasts
 * APPWIDGET_UPDATE back to this provider with every stats widget id, which runs onUpdate again and
 * redraws all of them.
 */
package com.zaldatra.timesup;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class StatWidgetProvider extends AppWidgetProvider{

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
        logDebug("onUpdate()");
    }

    /**
     * appWidgetIds must not be null, since its length is read. An empty array updates nothing.
     */
    public void updateWidgets(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        int N = appWidgetIds.length;

        // Perform this loop procedure for each Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            // Create intent to launch MainActivity
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("menuFragmentIntent", "openTimer");
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity on top of the stack instead
            // of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The fixed request code and FLAG_UPDATE_CURRENT make every widget share one
            // PendingIntent, whose extras are replaced each time. WidgetProvider builds the same
            // intent with the same code, so both refer to that one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 123123123, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stats_widget);
            views.setOnClickPendingIntent(R.id.statsText, pendingIntent);

            // A fresh StatsSentences is created per widget, so each widget gets its own next()
            // call.
            StatsSentences sentenceGetter = new StatsSentences(context);
            views.setTextViewText(R.id.statsText, sentenceGetter.next());

            // Refresh button: re-broadcast an update for all of this provider's widgets
            Intent widgetRefreshIntent = new Intent(context, StatWidgetProvider.class);
            widgetRefreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            // Looks up all ids of this provider rather than using appWidgetIds, so one refresh tap
            // updates every stats widget, not only the widgets passed in.
            int[] ids = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context.getPackageName(), StatWidgetProvider.class.getName()));
            widgetRefreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            widgetRefreshIntent.putExtra("WidgetUpdateExtra", "StatsUpdate");
            // Request code 0 with FLAG_UPDATE_CURRENT keeps one broadcast PendingIntent. Each pass
            // overwrites its id list with the current one.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, widgetRefreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.statsRefresh, broadcast);

            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }



    /**
     * toLog must be non-null, since toString() is called on it.
     */
    public void logDebug(Object toLog)  {
        Log.d("DEBUG", getClass().getSimpleName() + ": " + toLog.toString());
    }

}
