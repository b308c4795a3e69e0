/*
 * Turns a fired reminder, identified by a target's starttime and notiftime, into a progress
 * notification and updates the target rows in targetsdb. onStart rebuilds its helpers on every
 * start and then calls updateProgress, showNotification and rescheduleReminders in that order. The
 * order matters because updateProgress fills the activityId and progress fields that the
 * notification text and the ended check read. Elapsed hours come from the tracker's day slices
 * through computeElapsedHours, and each query reuses the shared cursor field, closing it before
 * the next one opens. The SharedPreferences keys NEW_NOTI and NOTI_NUM carry the notification's
 * state between starts, and CancelNotiReceiver resets NEW_NOTI.
 */
package com.zaldatra.timesup;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.TimeZone;

public class AlarmService extends Service {

    TimesDbHelper dbHelper;
    TimesDataManager tracker;
    TargetsHelper reminderScheduler;
    ActivityRepository activityLabels;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Resources resources;
    Cursor cursor;



    int  activityId;
    /**
     * Positions of the columns in the projection arrays below; infoStringIndex only fits
     * rescheduleReminders' query, the one query that lists infoString.
     */
    int notiNum = 1, notiftimeIndex = 1, totneededIndex = 2, timeframeIndex = 3, starttimeIndex = 4, repeatingIndex = 5, completedIndex = 6, activityIndex = 0, infoStringIndex = 7;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Set by updateProgress: progress is elapsedHours divided by totalNeededHours, and any value
     * above 1 counts as completed.
     */
    float totalNeededHours, elapsedHours, progress, timeframeHours;
    NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The builder is replaced on every start, so the branches of showNotification that don't
        // create a new one still set each field themselves.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        dbHelper = new TimesDbHelper(getApplicationContext());
        tracker = TimesDataManager.getInstance(getApplicationContext());
        resources = getApplicationContext().getResources();
        prefs = getApplicationContext().getSharedPreferences("com.zaldatra.timesup", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        reminderScheduler = new TargetsHelper(getApplicationContext(), dbHelper);
        activityLabels = ActivityRepository.getInstance(this);

        // Android may restart a service with a null intent; in that case only the helpers are
        // rebuilt and nothing is shown or scheduled.
        if(intent != null)
        {
            long starttime, notiftime;
            starttime = intent.getLongExtra("starttime", 444);
            notiftime = intent.getLongExtra("notiftime", 555);
            updateProgress(starttime, notiftime);
            showNotification(starttime, notiftime, getApplicationContext());
            rescheduleReminders(starttime, notiftime);
        }
    }

    public void showNotification(long starttime, long notiftime, Context context)
    {
        Context appContext = context.getApplicationContext();
        // NOTI_NUM is the count shown on the notification: a fresh notification shows 1 and stores
        // 2, and the next reminder before a dismissal shows 2 and stores 3.
        int notiNum = prefs.getInt("NOTI_NUM", 1);
        Intent notiIntent = new Intent(appContext, MainActivity.class);
        notiIntent.putExtra("menuFragmentIntent", "openTargets");
        notiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent cancelIntent = new Intent(appContext, CancelNotiReceiver.class);
        // Both PendingIntents share request code 456456456, but one targets an activity and the
        // other a broadcast, so they are kept apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 456456456, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(appContext, 456456456, cancelIntent, 0);

        Bitmap bm = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_launcher);
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //only make a new noti if one isn't already displayed
        if(prefs.getBoolean("NEW_NOTI", true))
        {
            notificationManager.cancel(1);//cancels earlier notification, if it was not deleted/cancelled by user
            notificationStyle = new NotificationCompat.BigTextStyle();
            notificationBuilder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.drawable.target)
                    .setLargeIcon(bm)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(resources.getString(R.string.titleRemindNoti))
                    .setContentText(buildNotificationText())
                    .setColor(Color.WHITE)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setNumber(1)
                    .setDeleteIntent(cancelPendingIntent)
                    .setStyle(notificationStyle.bigText(buildNotificationText()).setBigContentTitle(resources.getString(R.string.titleRemindNoti)))
            ;

            // Resets the count and clears NEW_NOTI, which stays false until CancelNotiReceiver
            // sets it again when the notification is deleted.
            prefsEditor.putInt("NOTI_NUM", 1);
            prefsEditor.putBoolean("NEW_NOTI", false);
            prefsEditor.commit();
            notiNum = 1;
        }
        else if (notiNum > 6)
        {
            // From the seventh stacked reminder on, the expanded text is the tooManyReminders
            // string instead of the progress line.
            notificationBuilder
                    .setSmallIcon(R.drawable.target)
                    .setLargeIcon(bm)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(resources.getString(R.string.titleRemindNoti))
                    .setContentText(buildNotificationText())
                    .setColor(Color.WHITE)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setNumber(notiNum)
                    .setDeleteIntent(cancelPendingIntent)
                    .setStyle(notificationStyle.bigText(resources.getString(R.string.tooManyReminders)).setBigContentTitle(resources.getString(R.string.titleRemindNoti)));
        }
        else
        {
            notificationBuilder
                    .setSmallIcon(R.drawable.target)
                    .setLargeIcon(bm)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(resources.getString(R.string.titleRemindNoti))
                    .setContentText(buildNotificationText())
                    .setColor(Color.WHITE)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setNumber(notiNum)
                    .setDeleteIntent(cancelPendingIntent)
                    .setStyle(notificationStyle.bigText(buildNotificationText()).setBigContentTitle(resources.getString(R.string.titleRemindNoti)));
        }

        // An ended row stops here without notifying; an earlier reminder whose progress passed 1
        // marks the whole set as ended.
        cursor = dbHelper.getReadableDatabase().query("targetsdb", new String[]{"activity", "notiftime", "totneeded", "timeframe", "starttime", "repeating", "completed"}, "starttime = " + starttime + " AND notiftime = " + notiftime, null, null, null, "notiftime");
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            if(cursor.getString(completedIndex).equals("ended"))
            {
                cursor.close();
                return;
            }
            // Marks this reminder row as reminded; when no row matches, nothing is marked, but the
            // notification below is still shown.
            dbHelper.getWritableDatabase().execSQL("UPDATE targetsdb SET completed = 'reminded' WHERE starttime = " + starttime + " AND notiftime = " + notiftime);
        }
        cursor.close();

        // Progress above 1 ends every row that shares this starttime, so the set's remaining
        // reminders return at the ended check.
        if(progress > 1)
        {
            cursor = dbHelper.getReadableDatabase().query("targetsdb", new String[]{"activity", "notiftime", "totneeded", "timeframe", "starttime", "repeating", "completed"}, "starttime = " + starttime, null, null, null, "notiftime");
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++)
                {
                    dbHelper.getWritableDatabase().execSQL("UPDATE targetsdb SET completed = 'ended' WHERE starttime = " + starttime);
                    if (!cursor.isLast()) cursor.moveToNext();
                }
            }
            cursor.close();
        }


        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 1, so each reminder replaces the displayed notification instead of
        // adding another.
        notificationManager.notify(1, notificationBuilder.build());

        // The stored count goes up after each shown notification, so the next start reads the next
        // number.
        prefsEditor.putInt("NOTI_NUM", notiNum +=1);
        prefsEditor.commit();
    }

    public void updateProgress(long starttime, long notiftime)
    {
        // Only the first row matching both times is read; if none matches, activityId and progress
        // keep the values from the service's previous start.
        cursor = dbHelper.getReadableDatabase().query("targetsdb", new String[]{"activity", "notiftime", "totneeded", "timeframe", "starttime", "repeating", "completed"}, "starttime = " + starttime + " AND notiftime = " + notiftime, null, null, null, "notiftime");
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            activityId = cursor.getInt(activityIndex);
            logDebug("activity from DB " + activityId);
            totalNeededHours = cursor.getFloat(totneededIndex);
            timeframeHours = cursor.getFloat(timeframeIndex);
            // Closed before computeElapsedHours, which reassigns the cursor field to its own
            // query.
            cursor.close();
            elapsedHours = computeElapsedHours(starttime);

            // A zero requirement counts as fully met instead of dividing by zero; otherwise 3
            // hours spent of 4 needed gives 0.75.
            if(totalNeededHours == 0) progress = 1;
            else progress = elapsedHours/totalNeededHours;
        }
        else cursor.close();
    }

    // hours spent on the target's activity since the target started
    public float computeElapsedHours(long starttime)
    {
        // Reads the timeframe from the first row of the set, and tracker.loadSlices refreshes the
        // slice lists read below.
        cursor = dbHelper.getReadableDatabase().query("targetsdb", new String[]{"activity", "notiftime", "totneeded", "timeframe", "starttime", "repeating", "completed"}, "starttime = " + starttime, null, null, null, "notiftime");
        if(cursor.getCount() > 0) cursor.moveToFirst();
        tracker.loadSlices();

        if(cursor.getFloat(timeframeIndex) != 0)
        {
            long millisElapsed = System.currentTimeMillis() - starttime;
            // A start time that is still in the future gives 0 hours.
            if(millisElapsed < 0)
            {
                cursor.close();
                return 0;
            }

            // Counts the whole 24-hour periods since the start; the next lines add one when the
            // remainder crosses local midnight.
            int daysElapsed =  (int) (millisElapsed / (1000 * 60 * 60 * 24));


            // Under 24 hours: starting at 23:00 and checking at 01:00 is 2 h, which is more than
            // the 1 h left in the start day, so the result is 1 day.
            if(millisElapsed > timeUntilDayEnd(starttime) && millisElapsed < (1000l*60l*60l*24l)) daysElapsed += 1;
            // Over 24 hours the same holds for the part past whole days: starting at 23:00 and
            // checking 27 h later at 02:00 gives 2 days, and 24.5 h later at 23:30 gives 1 day.
            if(millisElapsed > (1000l*60l*60l*24l) && millisElapsed % (1000l*60l*60l*24l) > timeUntilDayEnd(starttime)) daysElapsed += 1;

            // Turns the day count into the day index that the slices carry for the start day, with
            // today as getDayCount() - 1, so a start yesterday gives getDayCount() - 2.
            daysElapsed = tracker.getDayCount() - daysElapsed - 1;

            long startSliceEnd = 0, laterMillis = 0;
            float offsetMillis = 0;
            int startSlice = 0;

            // find the slice in which the target's start time falls
            for(int i = 0; i < tracker.getDayIndexes().size(); i++)
            {
                if(tracker.getDayIndexes().get(i) == daysElapsed)
                {
                    // Slice durations of the start day are summed until the running total passes
                    // the start's millis of day. startSlice ends on the slice that holds the start.
                    if(startSliceEnd < localMillisOfDay(starttime)) startSliceEnd += tracker.getSliceDurations().get(i);
                }
                // When no slice passes the start time, startSlice ends at the last index.
                startSlice = i;
                if(startSliceEnd > localMillisOfDay(starttime))
                {
                    break;
                }
            }

            // Only the part of the start slice after the start counts: a matching slice that ends
            // at 10:30, with a start at 10:00, adds 1,800,000 ms.
            if(tracker.getSliceTypes().get(startSlice) == activityId) offsetMillis += startSliceEnd - localMillisOfDay(starttime);

            for(int i = 0; i < tracker.getDayIndexes().size(); i++)
            {
                if(i > startSlice)
                {
                    if(tracker.getSliceTypes().get(i) == activityId)
                    {
                        // laterMillis totals every slice after the start slice. Matching slices count
                        // only while that total is under the timeframe, e.g. 24 h is 86,400,000
                        // ms.
                        if(laterMillis < cursor.getFloat(timeframeIndex) * 60 * 60 * 1000)

                            offsetMillis += tracker.getSliceDurations().get(i);
                    }

                    // laterMillis grows only after the check, so a slice that begins under the
                    // limit counts in full even if it runs past it.
                    laterMillis += tracker.getSliceDurations().get(i);
                }
            }
            // offsetMillis is converted to hours here: 5,400,000 ms returns 1.5.
            cursor.close();
            return (float) (offsetMillis / (1000d * 60 * 60));
        }
        else
        {
            // With no timeframe, every matching slice of the start day counts in full, including
            // slices before the start time.
            long millisElapsed = System.currentTimeMillis() - starttime;
            int daysElapsed =  (int) (millisElapsed / (1000 * 60 * 60 * 24));


            // Only the under-24-hour midnight crossing is added in this branch.
            if(millisElapsed > timeUntilDayEnd(starttime) && millisElapsed < (1000l*60l*60l*24l)) daysElapsed += 1;

            daysElapsed = tracker.getDayCount() - 1 - daysElapsed;
            float offsetMillis = 0;
            for(int i = 0; i < tracker.getDayIndexes().size(); i++)
            {
                if(tracker.getDayIndexes().get(i) == daysElapsed)
                {
                    if(tracker.getSliceTypes().get(i) == activityId)
                    {
                        offsetMillis += tracker.getSliceDurations().get(i);
                    }
                }
            }

            cursor.close();
            return (float)(offsetMillis / (1000d * 60 * 60));
        }
    }


    public long timeUntilDayEnd(long starttime)
    {
        // Millis left until local midnight: a start at 23:00 leaves 3,600,000.
        return 1000*60*60*24l - localMillisOfDay(starttime);
    }

    public String buildNotificationText()
    {
        logDebug("Activity in makeString " + activityId);

        // Only progress above 1 reads as completed; exactly 1 is shown as 100 percent.
        if(progress > 1) return activityLabels.getNames().get(activityId) + ": " + resources.getString(R.string.progressNotiCompleted);
        // DecimalFormat("##") rounds to a whole number, so a progress of 0.756 becomes 75.6 and
        // prints as 76.
        return activityLabels.getNames().get(activityId) + ": " + new DecimalFormat("##").format(progress * 100) + resources.getString(R.string.progressNoti);
    }

    public long localMillisOfDay(long date)
    {
        // The zone offset is added before taking the millis of day, so the result stays within one
        // day: 23:00 UTC at +2 h gives 01:00.
        return (date + TimeZone.getDefault().getOffset(date)) % (1000 * 60 * 60 * 24);
    }

    public static void logDebug(Object msg)
    {
        Log.d("DEBUG", "TargetsHelper: " + msg.toString());
    }


    public void rescheduleReminders(long startTime, long notiftime)
    {
        // Reads every row of the set, ordered by notiftime; this projection adds infoString at
        // index 7.
        Cursor targetCursor = dbHelper.getReadableDatabase().query("targetsdb", new String[]{"activity", "notiftime", "totneeded", "timeframe", "starttime", "repeating", "completed", "infoString"}, "starttime = " + startTime, null, null, null, "notiftime");
        targetCursor.moveToFirst();
        // getCount is checked first, so an empty cursor is never read. The next period is created
        // only for a repeating set, and only by the set's earliest reminder, so one reminder per
        // set triggers it.
        if(targetCursor.getCount() > 0 && targetCursor.getString(repeatingIndex).equals("yes") && notiftime == targetCursor.getLong(notiftimeIndex))
        {
            targetCursor.moveToFirst();
            for (int i = 0; i < targetCursor.getCount(); i++)
            {
                long nTime = targetCursor.getLong(notiftimeIndex);
                long sTime = targetCursor.getLong(starttimeIndex);
                String repeats = targetCursor.getString(repeatingIndex);
                float timeFrame = targetCursor.getFloat(timeframeIndex);
                int activity = targetCursor.getInt(activityIndex);
                float needed = targetCursor.getFloat(totneededIndex);
                String infoStr = targetCursor.getString(infoStringIndex);

                // Each row is copied with both times one timeframe later and "no" passed in place
                // of its completed value; a 24 h timeframe adds 86,400,000 ms.
                reminderScheduler.insertTarget(activity, nTime+ (long)(timeFrame*1000 * 60 * 60), needed, timeFrame, sTime + (long)(timeFrame*1000 * 60 * 60), repeats, "no", infoStr);

                if (!targetCursor.isLast()) targetCursor.moveToNext();
            }
            // The cursor now sits on the last row, and its shifted starttime names the new set
            // that loadTargets schedules.
            reminderScheduler.loadTargets(targetCursor.getLong(starttimeIndex) + (long)(targetCursor.getFloat(timeframeIndex)*1000 * 60 * 60));
        }
        targetCursor.close();
    }

}
