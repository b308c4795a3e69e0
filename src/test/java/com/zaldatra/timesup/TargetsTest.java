/*
 * Drives the targets screen under Robolectric: the list with its progress rings, the target editor
 * with its templates, sentence dialogs and reminders, and the alarm service that posts reminder
 * notifications. The helpers open MainActivity on the targets page and store targets through
 * TargetsHelper the way the editor does. They lay out windows at 1080x1920 and drain the main
 * looper, so that posted work and dialog clicks take effect before anything is asserted. Times are
 * built from whole days on a UTC default zone, which is set before each test. Some tests switch to
 * another zone afterwards. Sessions are stored with the inherited storeSession.
 */
package com.zaldatra.timesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

public class TargetsTest extends AppTestBase {

    /**
     * Milliseconds in an hour and in a day; DAY is 24 * HOUR. Both are long, so products such as
     * days * DAY never overflow int.
     */
    static final long HOUR = 3600000L, DAY = 86400000L;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Runs before every test, so yesterday() and the dates shown in rows fall on whole local days.
     * Tests that need another zone set it again after this.
     */
    @Before
    public void utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Sets up MainActivity (create, start, resume) and switches it to the targets page.
     */
    private void startOnTargets() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Tests that insert targets later call openTargets again, so the fragment is rebuilt and
        // reads the new rows.
        openTargets();
    }

    private void openTargets() {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Calls the navigation handler directly instead of tapping the drawer. idle then runs the
        // posted fragment change, and layout gives the new fragment's views positions, so rows can
        // be found by position.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_targets));
        idle();
        layout(activity.getWindow().getDecorView());
    }

    private TargetsFragment fragment() {
        // The fragment in content_frame is the one the last navigation choice put there.
        return (TargetsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void idle() {
        // Runs every task queued on the main looper, such as dialog dismissals and work posted by
        // click handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A time yesterday (UTC, which the test sets as local), the given hours after midnight. */
    static long yesterday(double hours) {
        // Whole days since the epoch, minus one, gives yesterday's midnight. For example, hours =
        // 1.5 adds 5 400 000 ms, which is 01:30. Parts of a millisecond are truncated.
        return (System.currentTimeMillis() / DAY - 1) * DAY + (long) (hours * HOUR);
    }

    private SQLiteDatabase db() {
        // Opens a fresh helper on every call. Callers close their cursors but not the database.
        return new TimesDbHelper(activity).getWritableDatabase();
    }

    /** A target stored and scheduled the way the editor does it: its reminder rows, then its due row. */
    private long target(long start, float needed, float timeframe, String repeating, String info, long... notifs) {
        // One row is written for each reminder time, and every row gets the same start time. That
        // start time is returned and used by the queries below as the target's key. With no
        // reminder times, no row is written.
        TargetsHelper helper = new TargetsHelper(activity, new TimesDbHelper(activity));
        for (long notif : notifs) {
            helper.insertTarget(1, notif, needed, timeframe, start, repeating, "no", info);
        }
        helper.loadTargets(start);
        return start;
    }

    private int count(String sql) {
        // Reads column 0 of the first row, so the query must return at least one row, as COUNT(*)
        // always does.
        Cursor cursor = db().rawQuery(sql, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    private AlarmManager alarms() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private LinearLayout row(int position) {
        // Gives null for a position that is not laid out on screen, so callers scroll and lay out
        // first.
        return (LinearLayout) fragment().targetsRecycler.getLayoutManager().findViewByPosition(position);
    }

    private static String rowText(LinearLayout row) {
        // In a row, child 0 is the progress ring, child 1 holds the three labels joined here with
        // '|', and child 2 is the delete icon.
        ViewGroup labels = (ViewGroup) row.getChildAt(1);
        return ((TextView) labels.getChildAt(0)).getText() + "|" + ((TextView) labels.getChildAt(1)).getText()
                + "|" + ((TextView) labels.getChildAt(2)).getText();
    }

    @Test
    public void listShowsEachTargetsProgressOrTheEmptyText() {
        startOnTargets();
        assertEquals("Targets", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noTargets).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.targetsRecycler).getVisibility());

        // 2 of 4 needed hours spent since the start, the 2 hours before it don't count
        storeSession(1, yesterday(0), yesterday(0.5), 0);
        storeSession(1, yesterday(2), yesterday(4), 0);
        // The session stored under 2 is not counted for this target. That leaves 2 of the 4 hours,
        // so 2h are left and the ring's fraction is 2 / 4 = 0.5.
        storeSession(2, yesterday(5), yesterday(6), 0);
        target(yesterday(1), 4, 48, "no", "Do work", yesterday(48), yesterday(49));
        openTargets();
        assertEquals(View.GONE, activity.findViewById(R.id.noTargets).getVisibility());
        // yesterday(49) is 49 hours after yesterday's midnight, i.e. tomorrow at 01:00. It is
        // formatted with the same pattern as the row, so the expected text follows the locale's
        // month names.
        String by = android.text.format.DateFormat.format("dd-MMM-yy", yesterday(49)).toString();
        assertEquals("Work|2h left to finish|By " + by, rowText(row(0)));
        assertEquals(0.5f, ((TargetsFragment.ProgressRingView) row(0).getChildAt(0)).fraction, 0.001f);

        // coming back to the screen does not stack another divider
        controller.pause().resume();
        // Exactly one divider must remain after the fragment is paused and resumed.
        assertEquals(1, fragment().targetsRecycler.getItemDecorationCount());
    }

    @Test
    public void progressCountsFromTheLocalStartNearUtcMidnight() {
        // Replaces the UTC zone set before the test with a zone 2 hours east.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        startOnTargets();
        // local yesterday 01:00 is 23:00 UTC: of 4 needed hours, the 2 after it count
        long offset = 2 * HOUR, day = ((System.currentTimeMillis() + offset) / DAY - 1) * DAY;
        storeSession(1, day, day + HOUR / 2, 0);
        storeSession(1, day + 3 * HOUR, day + 5 * HOUR, 0);
        target(day + HOUR - offset, 4, 48, "no", "Do work", day + 47 * HOUR - offset);
        openTargets();
        // Only the first two labels are checked, because the date text depends on the zone. The
        // row text is passed as the failure message.
        assertTrue(rowText(row(0)), rowText(row(0)).startsWith("Work|2h left to finish|"));
    }

    @Test
    public void tappingATargetShowsItsSentence() {
        startOnTargets();
        // The info string is stored as given, and the dialog must show it unchanged.
        target(yesterday(1), 4, 48, "no", "Do work for exactly 4.0 hours in the next 2.0 days", yesterday(49));
        openTargets();
        row(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do work for exactly 4.0 hours in the next 2.0 days",
                ((TextView) dialog.findViewById(R.id.infoTextView)).getText().toString());
        // The negative button closes the dialog; idle lets the dismissal run before isShowing is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deletingATargetCancelsItsAlarmsEvenInAScrolledList() {
        startOnTargets();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            // Target i starts (20 - i) hours ago, needs i + 1 hours, and has one reminder (i + 1)
            // hours from now. That gives one alarm per target, 12 in all. t0 has the earliest
            // start, and its alarm is at now + 1h.
            target(now - (20 - i) * HOUR, i + 1, 24, "no", "t" + i, now + (i + 1) * HOUR);
        }
        assertEquals(12, shadowOf(alarms()).getScheduledAlarms().size());
        openTargets();
        RecyclerView list = fragment().targetsRecycler;
        // Scrolling alone binds nothing; the layout that follows is what creates row 11.
        list.scrollToPosition(11);
        layout(activity.getWindow().getDecorView());

        // the oldest target is the last row; its delete icon is the row's last child
        row(11).getChildAt(2).performClick();
        // Confirms the deletion; idle runs the work it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Target deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT COUNT(*) FROM targetsdb WHERE infoString = 't0'"));
        assertEquals(11, count("SELECT COUNT(*) FROM targetsdb"));
        assertEquals(11, shadowOf(alarms()).getScheduledAlarms().size());
        // With t0's alarm at now + 1h gone, the earliest remaining alarm is t1's at now + 2h. This
        // shows that t0's own alarm was cancelled, not another one.
        assertEquals(now + 2 * HOUR, shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);
        layout(activity.getWindow().getDecorView());
        assertEquals(11, list.getAdapter().getItemCount());
        // Positions now run 0..10 only.
        assertNull(list.getLayoutManager().findViewByPosition(11));

        // in a list longer than the screen, the rows after a deleted one show their own targets
        for (int i = 0; i < 8; i++) {
            // These eight start 40 to 33 hours ago, earlier than every other target, so they fill
            // rows 11 to 18 behind the 11 existing ones.
            target(now - (40 - i) * HOUR, 1, 48, "no", "old" + i, now + HOUR);
        }
        openTargets();
        // Row 0 is t11 (started 9h ago, needs 12h). Scrolling to the end and back after deleting
        // it makes the recycled views bind again.
        row(0).getChildAt(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        fragment().targetsRecycler.scrollToPosition(17);
        layout(activity.getWindow().getDecorView());
        fragment().targetsRecycler.scrollToPosition(0);
        layout(activity.getWindow().getDecorView());
        // After t11 is gone, row 0 must be t10: it needs 11 hours and none are done.
        assertTrue(rowText(row(0)), rowText(row(0)).startsWith("Work|11h left"));
    }

    private void installedDaysAgo(int days) {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // The editor reads this install time. The arrows test shows that 29 days still steps
        // through templates, while 31 days opens the upgrade dialog.
        info.firstInstallTime = System.currentTimeMillis() - days * DAY;
    }

    private NewTargetDialog openEditor() {
        // The fab only records an intent for NewTargetDialog. The test builds that activity itself
        // from the recorded intent.
        fragment().fab.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        NewTargetDialog editor = Robolectric.buildActivity(NewTargetDialog.class, next).setup().get();
        layout(editor.getWindow().getDecorView());
        return editor;
    }

    private static String sentence(NewTargetDialog editor) {
        return editor.sentence.toString();
    }

    /** Touches the end of the sentence, where the last underlined word is. */
    private static AlertDialog tapLastUnderlined(NewTargetDialog editor) {
        layout(editor.getWindow().getDecorView());
        TextView view = (TextView) editor.sentenceSwitcher.getCurrentView();
        Layout layout = view.getLayout();
        // Presses at the last pixel column on the last line's baseline, where the final underlined
        // word ends. The sentence view opens that word's dialog from this ACTION_DOWN alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() - 1,
                layout.getLineBaseline(layout.getLineCount() - 1), 0));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void enter(AlertDialog dialog, String amount, int unit) {
        ((EditText) dialog.findViewById(R.id.amount_dialog_text)).setText(amount);
        // A unit of -1 keeps the spinner's current choice. In these tests, 0 picks hours and 1
        // picks days.
        if (unit >= 0) {
            ((Spinner) dialog.findViewById(R.id.spinner_amount)).setSelection(unit);
        }
        // Confirms the entry; idle runs what the click posts, such as a snackbar or a refreshed
        // sentence.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View reminderRow(NewTargetDialog editor, int position) {
        layout(editor.getWindow().getDecorView());
        return editor.remindersRecycler.getLayoutManager().findViewByPosition(position);
    }

    private static String reminders(NewTargetDialog editor) {
        // The list's text includes the trailing "Add a reminder…" entry.
        return editor.remindersAdapter.items.toString();
    }

    private long save(NewTargetDialog editor) {
        // Saves through the menu action. The editor must then finish and toast. The returned start
        // time is the key that rows() and count() use.
        shadowOf(editor).clickMenuItem(R.id.action_add_target);
        assertTrue(editor.isFinishing());
        assertEquals("Target added", ShadowToast.getTextOfLatestToast());
        return editor.startTime;
    }

    private String rows(long start) {
        // Counts the rows that share a start and reads the other columns from one of them; SQLite
        // takes such bare columns from some row of the group. These values are the same on every
        // row of a target.
        Cursor c = db().rawQuery("SELECT COUNT(*), totneeded, timeframe, repeating, infoString FROM targetsdb WHERE starttime = ?",
                new String[]{String.valueOf(start)});
        c.moveToFirst();
        String result = c.getInt(0) + " " + c.getFloat(1) + " " + c.getFloat(2) + " " + c.getString(3) + " " + c.getString(4);
        c.close();
        return result;
    }

    @Test
    public void editorSavesEachTemplateWithItsRemindersAndAlarms() {
        startOnTargets();
        installedDaysAgo(1);

        // template 0 with automatic reminders, which follow the period set
        NewTargetDialog editor = openEditor();
        assertEquals("Do work for exactly 7.5 hours in the next 1.0 day", sentence(editor));
        // a proportion chosen and then cancelled is applied by no later dialog
        editor.showOptionDialog(1);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(cancelled).clickOnItem(2);
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Sets option 2 to 2; the "6" entered with unit 0 then makes the period 6 hours.
        editor.showOptionDialog(2);
        enter(ShadowAlertDialog.getLatestAlertDialog(), "2", -1);
        enter(tapLastUnderlined(editor), "6", 0);
        assertEquals("Do work for exactly 2.0 hours in the next 6.0 hours", sentence(editor));
        // Automatic reminders follow the new 6-hour period.
        assertEquals("[1.0 hour before, 3.0 hours before]", reminders(editor));
        long start = save(editor);
        // Three rows, 2 reminders plus one more, each with 2 needed hours over a 6-hour period.
        assertEquals("3 2.0 6.0 no Do work for exactly 2.0 hours in the next 6.0 hours", rows(start));
        // One alarm per stored row.
        assertEquals(3, shadowOf(alarms()).getScheduledAlarms().size());

        // template 1 through the right arrow, with a reminder added by hand
        editor = openEditor();
        editor.rightArrow.performClick();
        assertEquals("Do work for exactly 7.5 hours every day", sentence(editor));
        // Turning automatic reminders off leaves 1, 6 and 12 hours, with the add entry at position
        // 3.
        editor.autoRemindersSwitch.performClick();
        layout(editor.getWindow().getDecorView());
        assertEquals("[1.0 hour before, 6.0 hours before, 12.0 hours before, Add a reminder…]", reminders(editor));
        // Tapping the add entry and entering 2 hours puts the new reminder just before that entry.
        reminderRow(editor, 3).performClick();
        enter(ShadowAlertDialog.getLatestAlertDialog(), "2", 0);
        assertEquals("[1.0 hour before, 6.0 hours before, 12.0 hours before, 2.0 hours before, Add a reminder…]", reminders(editor));
        editor.showOptionDialog(1);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of option 1 gives "15% more than"; item 1 of the last word's dialog gives "every
        // week".
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        choice = tapLastUnderlined(editor);
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        start = save(editor);
        // 7.5 * 1.15 = 8.625 needed hours; a week is 7 * 24 = 168 hours; 4 reminders plus one more
        // row make 5 rows.
        assertEquals("5 8.625 168.0 yes Do work for 15% more than 7.5 hours every week", rows(start));

        // template 2 two steps on, for another activity picked from the grid
        editor = openEditor();
        editor.rightArrow.performClick();
        editor.rightArrow.performClick();
        editor.showOptionDialog(0);
        layout(editor.dialog.getWindow().getDecorView());
        // Position 2 of option 0's grid picks the activity shown as "exercise".
        editor.dialogGrid.getLayoutManager().findViewByPosition(2).performClick();
        idle();
        assertEquals("Do exercise today for exactly yesterday's time", sentence(editor));
        start = save(editor);
        // This template stores 0 for both needed hours and period.
        assertEquals("4 0.0 0.0 no Do exercise today for exactly yesterday's time", rows(start));
        // Alarms add up over the three saved targets: one for each of their 3, 5 and 4 rows.
        assertEquals(3 + 5 + 4, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void arrowsStepTheTemplatesOrOfferPremiumPastTheTrial() {
        startOnTargets();
        installedDaysAgo(29);
        NewTargetDialog editor = openEditor();
        // The arrows wrap around. Left from template 0 gives template 2, and a second left gives
        // template 1. Two rights from there go to 2 and then back to 0.
        editor.leftArrow.performClick();
        assertEquals("Do work today for exactly yesterday's time", sentence(editor));
        editor.leftArrow.performClick();
        assertEquals("Do work for exactly 7.5 hours every day", sentence(editor));
        editor.rightArrow.performClick();
        editor.rightArrow.performClick();
        assertEquals("Do work for exactly 7.5 hours in the next 1.0 day", sentence(editor));
        editor.leftArrow.performClick();
        long start = save(editor);
        assertEquals("4 0.0 0.0 no Do work today for exactly yesterday's time", rows(start));

        installedDaysAgo(31);
        editor = openEditor();
        // Past the trial, the arrow opens the upgrade dialog and leaves the template as it was.
        editor.rightArrow.performClick();
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.buyPremiumFromSettings),
                ((TextView) upgrade.findViewById(R.id.deleteReminders)).getText().toString());
        assertEquals("Do work for exactly 7.5 hours in the next 1.0 day", sentence(editor));
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(editor).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings is started with 123 under buyFromApp.
        assertEquals(123, settings.getIntExtra("buyFromApp", 0));
    }

    private String snackbar(NewTargetDialog editor) {
        idle();
        TextView text = (TextView) editor.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is shown; idle first lets a posted snackbar attach to the window.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void handMadeRemindersAreCheckedEditedAndDeleted() {
        startOnTargets();
        installedDaysAgo(1);
        NewTargetDialog editor = openEditor();
        // With automatic reminders off, position 3 is the add entry.
        editor.autoRemindersSwitch.performClick();

        reminderRow(editor, 3).performClick();
        // 0 hours is refused with its own message.
        enter(ShadowAlertDialog.getLatestAlertDialog(), "0", 0);
        assertEquals(activity.getString(R.string.invalidTargetReminderAtZero), snackbar(editor));
        reminderRow(editor, 3).performClick();
        // 1 day before a target whose period is 1.0 day is refused, and the list stays as it was.
        enter(ShadowAlertDialog.getLatestAlertDialog(), "1", 1);
        assertEquals(activity.getString(R.string.invalidTargetReminder), snackbar(editor));
        assertEquals("[1.0 hour before, 6.0 hours before, 12.0 hours before, Add a reminder…]", reminders(editor));
        reminderRow(editor, 3).performClick();
        // Half a day lies inside the one-day period, so it is accepted.
        enter(ShadowAlertDialog.getLatestAlertDialog(), "0.5", 1);
        assertEquals("[1.0 hour before, 6.0 hours before, 12.0 hours before, 0.5 days before, Add a reminder…]", reminders(editor));

        // editing a reminder starts from its amount and its unit
        reminderRow(editor, 3).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0.5", ((EditText) edit.findViewById(R.id.amount_dialog_text)).getText().toString());
        // Unit -1 keeps the days unit the edit dialog opened with, so the reminder becomes 0.75
        // days.
        enter(edit, "0.75", -1);
        assertEquals("[1.0 hour before, 6.0 hours before, 12.0 hours before, 0.75 days before, Add a reminder…]", reminders(editor));

        // Long-clicking a reminder asks before deleting it; confirming removes "1.0 hour before".
        reminderRow(editor, 0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After that removal the add entry is at position 3; long-clicking it deletes nothing and
        // only toasts.
        reminderRow(editor, 3).performLongClick();
        assertEquals(activity.getString(R.string.clickToAdd), ShadowToast.getTextOfLatestToast());
        assertEquals("[6.0 hours before, 12.0 hours before, 0.75 days before, Add a reminder…]", reminders(editor));
        long start = save(editor);
        // Three reminders plus one more row.
        assertEquals(4, count("SELECT COUNT(*) FROM targetsdb WHERE starttime = " + start));
        // the 0.75-day reminder is due 6 hours after the start (times are summed as floats)
        assertEquals(1, count("SELECT COUNT(*) FROM targetsdb WHERE ABS(notiftime - " + (start + 6 * HOUR) + ") < 300000"));

        // a target due in one day takes reminders in hours only
        editor = openEditor();
        editor.rightArrow.performClick();
        // Two rights lead to template 2, whose period is within a day.
        editor.rightArrow.performClick();
        editor.autoRemindersSwitch.performClick();
        reminderRow(editor, 3).performClick();
        enter(ShadowAlertDialog.getLatestAlertDialog(), "0.5", 1);
        assertEquals(activity.getString(R.string.invalidTargetReminder), snackbar(editor));
    }

    private Notification runAlarm(Intent intent) {
        // Runs AlarmService with flags 0 and start id 1, then returns the notification posted
        // under id 1.
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void reminderAlarmPostsANotificationThatOpensTheTargets() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        long now = System.currentTimeMillis();
        // A repeating target that started an hour ago, with a 24-hour period and reminders at now
        // + 22h and now + 23h: 2 rows and 2 alarms.
        long start = target(now - HOUR, 4, 24, "yes", "Do work", now + 22 * HOUR, now + 23 * HOUR);

        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // Fires only the earlier reminder's PendingIntent. Robolectric records the service it
            // starts, and runAlarm runs that service.
            if (alarm.triggerAtTime == now + 22 * HOUR) {
                alarm.operation.send();
            }
        }
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        Notification notification = runAlarm(service);
        assertEquals("Target reminder", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // 0% because no session has been stored.
        assertEquals("Work: 0% of the target done", text(notification));

        // the earliest reminder of a repeating target copies it one period on, with its alarms
        assertEquals(2, count("SELECT COUNT(*) FROM targetsdb WHERE completed = 'no' AND starttime = " + (start + DAY)));
        // The copy one DAY later brings 2 more alarms, so there are 4 in all.
        assertEquals(4, shadowOf(alarms()).getScheduledAlarms().size());

        // Delivering the notification's content intent as a new intent must bring the activity to
        // the targets page.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        idle();
        assertEquals("Targets", activity.getSupportActionBar().getTitle());

        // Dismissing the notification must set NEW_NOTI in the app's preferences.
        notification.deleteIntent.send();
        idle();
        assertTrue(activity.getSharedPreferences("com.zaldatra.timesup", Context.MODE_PRIVATE).getBoolean("NEW_NOTI", false));
    }

    @Test
    public void aTargetIsMarkedRemindedThenEndedOnceItsHoursAreDone() {
        startOnTargets();
        // Starts yesterday 01:00 and needs 4 hours, with reminders at 20:00 and 22:00 yesterday.
        long start = target(yesterday(1), 4, 0, "no", "Do work", yesterday(20), yesterday(22));
        storeSession(1, yesterday(2), yesterday(4), 0);
        // The starttime and notiftime extras name the row directly, without scheduling an alarm.
        Notification first = runAlarm(new Intent().putExtra("starttime", start).putExtra("notiftime", yesterday(20)));
        // The 02:00 to 04:00 session gives 2 of 4 hours, which is 50%. The fired reminder's row
        // becomes 'reminded', and the other stays 'no'.
        assertEquals("Work: 50% of the target done", text(first));
        assertEquals(1, count("SELECT COUNT(*) FROM targetsdb WHERE completed = 'reminded' AND notiftime = " + yesterday(20)));
        assertEquals(1, count("SELECT COUNT(*) FROM targetsdb WHERE completed = 'no'"));

        storeSession(1, yesterday(5), yesterday(8), 0);
        Notification second = runAlarm(new Intent().putExtra("starttime", start).putExtra("notiftime", yesterday(22)));
        // Another 3 hours makes 5, which meets the 4 needed, so both rows become 'ended'.
        assertEquals("Work: target completed", text(second));
        assertEquals(2, count("SELECT COUNT(*) FROM targetsdb WHERE completed = 'ended'"));
        // the reminders are counted on the one notification
        assertEquals(2, second.number);
    }

    @Test
    public void aReminderCountsTheHoursFromTheTargetsLocalStartEastOfUtc() {
        // Tonga, 13 h east of UTC: a target set there at 00:30 yesterday, over 48 h, with 2 h done
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Tongatapu"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // offset is the zone's offset at now; adding it before the day division makes today local
        // midnight on the moved clock.
        long now = System.currentTimeMillis(), offset = TimeZone.getDefault().getOffset(now);
        long today = (now + offset) / DAY * DAY;
        // Subtracting offset makes the start the real instant of local 00:30 yesterday. The
        // session from 01:00 to 03:00 gives 2 of 4 hours, so the reminder must report 50%.
        long start = target(today - DAY + HOUR / 2 - offset, 4, 48, "no", "Do work", now + HOUR);
        storeSession(1, today - DAY + HOUR, today - DAY + 3 * HOUR, 0);
        assertEquals("Work: 50% of the target done",
                text(runAlarm(new Intent().putExtra("starttime", start).putExtra("notiftime", now + HOUR))));
    }
}
