/*
 * Runs the single activity timer and records finished intervals. A lazily built singleton on the
 * application context keeps the running state in the "com.zaldatra.timesup" preference file, with
 * separate keys for personal and business mode chosen by USING_BUSINESS, and writes completed
 * intervals to the timesdb table. startTimer and stopTimer change that state, then call
 * refreshViews, which notifies listeners, reissues the ongoing notification and broadcasts a
 * widget update. All times are local-shifted milliseconds from getLocalTimeMillis, so day
 * boundaries fall at local midnight.
 */
package com.zaldatra.timesup;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TimerManager {

    /**
     * Created once by getInstance and shared by every caller.
     */
    private static TimerManager instance;
    private ActivityRepository registry;
    private TimesDbHelper dbHelper;
    /**
     * Called on every start and stop; duplicates are allowed, and each copy is called.
     */
    private List<TickListener> tickListeners = new ArrayList<>();
    private Resources resources;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    private static Context appContext;

    public interface TickListener {
        void onTimingChanged();
    }

    private TimerManager(Context context) {

        this.prefs = context.getSharedPreferences("com.zaldatra.timesup",
                Context.MODE_PRIVATE);
        this.editor = prefs.edit();
        appContext = context;
        registry = ActivityRepository.getInstance(context);
        dbHelper = new TimesDbHelper(context);
        resources = context.getResources();
    }

    public static TimerManager getInstance(Context context) {
        if(instance == null) {
            // The application context is stored, so the singleton keeps no reference to the
            // calling screen.
            instance = new TimerManager(context.getApplicationContext());
        }

        return instance;
    }

    public void startTimer(int activityId, String startedBy) {
        // Stopping first logs any running interval under its old starter, before the new starter
        // is saved.
        stopTimer();
        editor.putString("STARTEDBY",startedBy);
        editor.commit();

        // Finds the activity among the recents; moving it to the front makes it
        // getCurrentActivity, which saveTimingState then stores, so the move must come before the
        // save.
        int index = 0;
        while (index < registry.getRecents().length
                && registry.getRecents()[index] != activityId) {
            index++;
        }
        // An activity that is not among the recents is treated as the first one
        if (index >= registry.getRecents().length) {
            index = 0;
        }

        registry.setRecents(ActivityRepository.moveToFront(registry.getRecents(), index));
        saveTimingState(true, getLocalTimeMillis());
        refreshViews();
    }

    /** If the timing is stopped, this will do nothing */
    public void stopTimer() {
        if (isTiming()) {
            log("timer stopped");
            long startTimeMillis = getStartTime();
            int activity = getCurrentActivity();

            // If the activity lasts longer than 10 seconds, log it
            if (getLocalTimeMillis() - startTimeMillis > 10 * 1000) {
                String startedBy = prefs.getString("STARTEDBY","N/A");

                // Next local midnight after the start, such as midnight that night for a start at
                // 22:00.
                long midnightMillis = (startTimeMillis/86400000L + 1) * 86400000L;
                // Runs of more than a day log start to midnight and midnight to exactly 24 hours
                // after the start, so at most 24 hours are recorded; a 36-hour run from 10:00
                // yields a 14 h row and a 10 h row.
                if (getLocalTimeMillis() - startTimeMillis > 86400000) { //more than a day
                    logActivity(activity, startTimeMillis, midnightMillis, startedBy);
                    logActivity(activity, midnightMillis, startTimeMillis + 86400000, startedBy);
                } else if ((getLocalTimeMillis() / 86400000) != (startTimeMillis / 86400000)){
                    logActivity(activity, startTimeMillis, midnightMillis, startedBy);
                    logActivity(activity, midnightMillis, getLocalTimeMillis(), startedBy);
                } else {
                    logActivity(activity, startTimeMillis, getLocalTimeMillis(), startedBy);
                }
            }
            // The stopped state is saved before refreshViews, so listeners, the notification and
            // the widget all see isTiming() as false.
            saveTimingState(false, startTimeMillis);
            refreshViews();
            // STARTEDBY is removed only after the interval has been logged with it.
            editor.remove("STARTEDBY");
            editor.commit();
        }
    }

    public void refreshViews() {
        notifyListeners();
        showNotification();
        updateWidget();
    }

    public void addListener(TickListener l) {
        tickListeners.add(l);
    }

    public void removeListener(TickListener l) {
        while (tickListeners.remove(l));
    }

    /**
     * Each mode keeps its own timing flag, so changing USING_BUSINESS changes which timer is
     * reported.
     */
    public boolean isTiming() {
        if(prefs.getBoolean("USING_BUSINESS", false)) {
            return prefs.getBoolean("TIMING_BUSINESS", false);
        } else return prefs.getBoolean("TIMING", false);
    }

    public long getStartTime() {

        if(prefs.getBoolean("USING_BUSINESS", false)) {
            // With no stored start, the current time is returned, so elapsed time reads zero.
            return prefs.getLong("STARTCURRACT_BUSINESS", getLocalTimeMillis());
        } else {return prefs.getLong("STARTCURRACT", getLocalTimeMillis());}
    }

    public int getCurrentActivity() {
        // The current activity is the first recent, which startTimer sets by moving the started
        // activity to the front.
        return registry.getRecents()[0];
    }

    public String getStartedBy() {
        return prefs.getString("STARTEDBY","N/A");
    }
    public boolean isPersistentNotification() {
        return prefs.getBoolean("persistentNotification", true);
    }

    /**Return a modified system time */
    public static long getLocalTimeMillis() {
        // Adds the offset in force now, including daylight saving, to UTC millis.
        TimeZone tz = TimeZone.getDefault();
        return System.currentTimeMillis() + tz.getOffset(System.currentTimeMillis());
    }

    private void notifyListeners() {
        int listenerCount = tickListeners.size();

        // The count is taken before the loop, so a listener added during onTimingChanged is not called in
        // this pass.
        for (int i = 0; i < listenerCount; i++) {
            tickListeners.get(i).onTimingChanged();
        }
    }

    private void showNotification() {
        if (isPersistentNotification()) {

            // Build and issue the notification.

            Intent resultIntent = new Intent(appContext, MainActivity.class);
            resultIntent.putExtra("menuFragmentIntent","openTimer");
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with this
            // request code.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(appContext, 123123123, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews smallView = new RemoteViews(appContext.getPackageName(),
                    R.layout.customnotification);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(appContext)
                            .setSmallIcon(R.drawable.ic_noti_alpha)
                            .setContentIntent(resultPendingIntent)
                            .setOngoing(true)
                            .setContent(smallView);

            // Converts the local-shifted start time to the elapsedRealtime clock the chronometer
            // uses; a start 90 s ago gives a base of elapsedRealtime minus 90,000 and shows 1:30.
            // The chronometer runs only while timing.
            smallView.setChronometer(R.id.time, getStartTime() - (getLocalTimeMillis() - SystemClock.elapsedRealtime()), "%s", isTiming());

            int[] smallViewIds = new int[]{R.id.firstRecent,R.id.secondRecent,R.id.thirdRecent};

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;

            // Up to three recent icons, fewer when only one or two recents exist.
            int numIcons = smallViewIds.length;
            if(registry.getRecents().length == 2) {
                numIcons = 2;
            } else if(registry.getRecents().length == 1) {
                numIcons = 1;
            }

            for(int i = 0; i<numIcons; i++) {
                Bitmap iconBitmap = registry.getIcon(registry.getRecents()[i]);
                smallView.setImageViewBitmap(smallViewIds[i], iconBitmap);
                smallView.setInt(smallViewIds[i],"setColorFilter",registry.getColor(registry.getRecents()[i]));
                Intent recentsIntent = new Intent("com.zaldatra.timesup.ACTION_PERS_NOTI");
                recentsIntent.putExtra("remoteViewExtraParam", i);
                // A distinct request code per icon keeps the broadcasts from collapsing into one
                // PendingIntent, since differing extras alone do not make the intents distinct.
                PendingIntent recentsPendingIntent = PendingIntent.getBroadcast(appContext,123456789+i,recentsIntent,0);
                smallView.setOnClickPendingIntent(smallViewIds[i],recentsPendingIntent);
            }

            // Notification id 0 is reused, so each call replaces the previous notification.
            smallView.setTextViewText(R.id.nameOfAct,registry.getName(getCurrentActivity()));

            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, mBuilder.build());
        }
    }

    /**
     * Sends the standard widget update broadcast for every placed WidgetProvider, with an extra
     * marking it as a timing change.
     */
    private void updateWidget() {

        Intent intent = new Intent(appContext, WidgetProvider.class);
        int[] ids = AppWidgetManager.getInstance(appContext).getAppWidgetIds(new ComponentName(appContext, WidgetProvider.class));
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        intent.putExtra("WidgetUpdateExtra","TimingUpdate");
        appContext.sendBroadcast(intent);

    }

    /**
     * Writes the timing flag, and on start the activity and start time, under the current mode's
     * keys; on stop both are removed, so a later getStartTime falls back to now.
     */
    private void saveTimingState(boolean timing, long timeMillis) {

        if(!prefs.getBoolean("USING_BUSINESS", false)) {

            editor.putBoolean("TIMING", timing);

            if (timing) {
                editor.putInt("CURRACT", getCurrentActivity());
                editor.putLong("STARTCURRACT", timeMillis);

            } else {
                editor.remove("CURRACT");
                editor.remove("STARTCURRACT");
            }
            editor.commit();

        } else {
            editor.putBoolean("TIMING_BUSINESS", timing);
            if (timing) {
                editor.putInt("CURRACT_BUSINESS", getCurrentActivity());
                editor.putLong("STARTCURRACT_BUSINESS", timeMillis);

            } else {
                editor.remove("CURRACT_BUSINESS");
                editor.remove("STARTCURRACT_BUSINESS");
            }
            editor.commit();
        }
    }

    /**
     * Inserts one finished interval tagged 1 for business mode or 0 for personal, passing the
     * values as bound arguments.
     */
    private void logActivity(int activity, long startTimeMillis, long endTimeMillis, String startedBy) {
        int businessActivity = 0;
        if(prefs.getBoolean("USING_BUSINESS", false)) {businessActivity = 1;}
        log("ADD ACT busin " + businessActivity);
        dbHelper.getWritableDatabase().execSQL("INSERT INTO timesdb (activity, start, end, business, startedby) VALUES (?, ?, ?, ?, ?)",
                new Object[]{
                        String.valueOf(activity),
                        String.valueOf(startTimeMillis),
                        String.valueOf(endTimeMillis),
                        businessActivity,
                        String.valueOf(startedBy)});
    }

    /**
     * Debug-level log under the "DEBUG" tag, prefixed with the class name.
     */
    private void log(Object printObject) {
        Log.d("DEBUG", getClass().getSimpleName() + ": " + printObject.toString());
    }

}
