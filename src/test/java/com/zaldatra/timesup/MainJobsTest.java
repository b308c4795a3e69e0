/*
 * Drives MainActivity's menu jobs under Robolectric: sharing summaries for a day, a week, a month
 * or picked activities; switching between the personal and the business profile; the drawer's back
 * handling; the premium and trial prompts; and the order of tutorial tips. start builds an
 * activity, drains the main looper and clears the recorded intents, so that a later
 * getNextStartedActivity returns only what the test itself triggered. Sessions are placed from
 * today's UTC midnight through addSession, and each newly opened dialog is found as
 * ShadowAlertDialog's latest dialog.
 */
package com.zaldatra.timesup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zaldatra.billing.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;


public class MainJobsTest extends AppTestBase {

    private static final long DAY = 86400000L, HOUR = 3600000L;
    private long today;

    /** The test starts at noon, so no session of today crosses midnight. */
    @Before
    public void setUp() {
        long now = System.currentTimeMillis();
        startAtNoon();
        // Floors the clock reading to UTC midnight; every session is placed from there.
        today = now - now % DAY;
    }

    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Draining the looper runs work posted during setup, and clearing the started intents
        // drops whatever start-up launched, so the share and restart checks see only the intents
        // the test causes.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** A session of the given hours starting at 09:00, daysAgo days before today. */
    private void addSession(int activity, int business, int daysAgo, int hours) {
        // For example, daysAgo 3 with hours 2 gives 09:00 to 11:00 three days before today's
        // midnight.
        storeSession(activity, today - daysAgo * DAY + 9 * HOUR, today - daysAgo * DAY + (9 + hours) * HOUR, business);
    }

    private AlertDialog openShareDialog(MainActivity activity) {
        activity.findViewById(R.id.action_share).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click lets any work the click posted finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String sharedText(MainActivity activity) {
        // Fails when nothing was started. The share intent is wrapped in a chooser, so the text is
        // read from the inner intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sharesTheDayWeekAndMonthSummaries() {
        MainActivity activity = start(null);
        // Activities 1, 2 and 3 sit today, 3 days back and 20 days back, so the day list holds
        // only Work, the 7-day list adds Sleep and the 30-day list adds Exercise. Activity 4's
        // session has business 1 and shows in none of them.
        addSession(1, 0, 0, 1);
        addSession(2, 0, 3, 2);
        addSession(3, 0, 20, 3);
        addSession(4, 1, 0, 4);
        String[] expected = {"My time today:\nWork: 1h 0m",
                "My time in the last 7 days:\nWork: 1h 0m\nSleep: 2h 0m",
                "My time in the last 30 days:\nWork: 1h 0m\nSleep: 2h 0m\nExercise: 3h 0m"};
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Items 0 to 2 of the share dialog choose today, 7 days and 30 days; each text is checked
        // both on the clipboard and in the shared intent, and the two must agree.
        for (int i = 0; i < 3; i++) {
            AlertDialog dialog = openShareDialog(activity);
            shadowOf(dialog).clickOnItem(i);
            press(dialog);
            assertEquals(expected[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(expected[i], sharedText(activity));
        }
    }

    @Test
    public void sharesTheChosenActivitiesOrNothing() {
        MainActivity activity = start(null);
        addSession(1, 0, 0, 1);
        addSession(2, 0, 3, 2);
        addSession(3, 0, 40, 3);
        // Item 3 opens a second dialog in which several activities can be checked; checking items
        // 0 and 2 keeps Work and Exercise and leaves out Sleep.
        shadowOf(openShareDialog(activity)).clickOnItem(3);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(0);
        shadowOf(picker).clickOnItem(2);
        press(picker);
        // The range is all time, so the 40-day-old Exercise session counts.
        assertEquals("My time so far:\nWork: 1h 0m\nExercise: 3h 0m", sharedText(activity));
        assertFalse(picker.isShowing());

        // With nothing checked, the shared text is the share error string.
        shadowOf(openShareDialog(activity)).clickOnItem(3);
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.errorStringShare), sharedText(activity));
    }

    @Test
    public void switchesToTheBusinessProfileAndBack() {
        MainActivity personal = start(null);
        addSession(1, 0, 0, 1);
        // The same activity id gets one session for each business value: 1 h with 0 and 2 h with
        // 1.
        addSession(1, 1, 0, 2);
        // The business button does not switch in place: it starts a restart intent and finishes
        // the current activity, and the test starts a new activity from that intent.
        personal.findViewById(R.id.action_business).performClick();
        Intent restart = shadowOf(personal).getNextStartedActivity();
        assertTrue(personal.isFinishing());
        MainActivity business = start(restart);
        // Under business the same ids carry other names, and id 1, Meetings, shows only its 2 h
        // session.
        assertArrayEquals(new String[]{"Meetings", "Email", "Projects", "Calls"}, business.activityStore.getRecentNames());
        assertEquals("My time today:\nMeetings: 2h 0m", business.buildDaysStatement(1));
        assertEquals(business.getResources().getColor(R.color.color_primary_business),
                ((ColorDrawable) business.findViewById(R.id.toolbar).getBackground()).getColor());

        business.findViewById(R.id.action_business).performClick();
        MainActivity back = start(shadowOf(business).getNextStartedActivity());
        // Switching back restores the personal names and the 1 h total.
        assertEquals("Work", back.activityStore.getRecentNames()[0]);
        assertEquals("My time today:\nWork: 1h 0m", back.buildDaysStatement(1));
    }

    @Test
    public void aProfileSwitchBringsTheNotificationToTheProfileInUse() {
        MainActivity personal = start(null);
        ((RecyclerView) personal.findViewById(R.id.imageRecycler)).getChildAt(1).performClick();
        idle();
        personal.findViewById(R.id.action_business).performClick();
        MainActivity business = start(shadowOf(personal).getNextStartedActivity());
        ((RecyclerView) business.findViewById(R.id.imageRecycler)).getChildAt(1).performClick();
        idle();
        business.findViewById(R.id.action_business).performClick();
        start(shadowOf(business).getNextStartedActivity());
        // Sleep is not among the business names, so the notification follows the personal profile,
        // which is in use again.
        assertEquals("Sleep", ((TextView) notificationView().findViewById(R.id.nameOfAct)).getText().toString());
    }

    @Test
    public void backWithTheDrawerOpenClosesIt() {
        MainActivity activity = start(null);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer is open on a fresh start, so back is spent on closing it and the activity
        // keeps running.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void premiumCheckAtStartLeavesNoPremiumAndTheTrialOverPromptOpensSettings() {
        // The premium check's request runs at once; nothing answers at its address.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt is already showing right after setup, before the looper is drained.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.pendingFlag);
        // The default of true means that reading false proves the check wrote the preference; no
        // extra days are stored either.
        assertFalse(activity.prefs.getBoolean("hasPremium", true));
        assertEquals(0, activity.prefs.getLong("PREMIUM_EXTRA_DAYS", 0));
        assertEquals(activity.getString(R.string.trialOver), ((TextView) prompt.findViewById(R.id.deleteReminders)).getText().toString());
        // Intents from start-up are dropped, so the next one must come from the prompt's button.
        shadowOf(activity).clearNextStartedActivities();
        press(prompt);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(123, settings.getIntExtra("buyFromApp", 0));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void promptOnlyPastTheTrialWithoutPremiumOrExtraDays() {
        Context app = RuntimeEnvironment.getApplication();
        // Installed 29 days ago is still inside the trial, so no prompt appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 29 * DAY;
        start(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Install time 0 puts the trial long past, yet extra days ending a day from now still hold
        // the prompt back.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 0;
        TimerManager.getInstance(app).editor.putLong("PREMIUM_EXTRA_DAYS", System.currentTimeMillis() + DAY).commit();
        start(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Extra days that ended a day ago bring the extraDaysOver prompt, whose button also leads
        // to settings.
        TimerManager.getInstance(app).editor.putLong("PREMIUM_EXTRA_DAYS", System.currentTimeMillis() - DAY).commit();
        MainActivity activity = start(null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.extraDaysOver), ((TextView) prompt.findViewById(R.id.deleteReminders)).getText().toString());
        press(prompt);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // reset clears the remembered latest dialog, so each null check sees only dialogs from the
        // start that follows it.
        ShadowAlertDialog.reset();
        BillingHelper.grantForTest("yearly_subscription_one");
        activity = start(null);
        // Once the subscription is granted, a start sets both pendingFlag and hasPremium, and the
        // next start shows no prompt even though the trial and the extra days are over.
        assertTrue(activity.pendingFlag && activity.prefs.getBoolean("hasPremium", false));
        ShadowAlertDialog.reset();
        start(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tutorialsFollowInOrder() {
        MainActivity activity = start(null);
        TimesDataManager tutorials = activity.timesDataManager;
        assertFalse(tutorials.isTutShown(0, 0));
        // No timer tip is recorded or shown on a fresh start.
        assertNull(activity.tutorialView);
        // The timer screen's first tip goes on to (0,1) when an icon is tapped.
        ((RecyclerView) activity.findViewById(R.id.imageRecycler)).getChildAt(1).performClick();
        // Step 1 is recorded, but step 2 waits for the menu.
        assertTrue(tutorials.isTutShown(0, 1) && !tutorials.isTutShown(0, 2));
        String[] texts = activity.getResources().getStringArray(R.array.tutTimer);
        // Each menu rebuild, once the looper runs, shows the next tip: its view is tagged with
        // that step's text from tutTimer and the step is recorded, with step 3 recorded only in
        // the last round.
        for (int step = 2; step <= 3; step++) {
            activity.supportInvalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(texts[step], activity.tutorialView.getTag());
            assertTrue(tutorials.isTutShown(0, step));
            assertEquals(step == 3, tutorials.isTutShown(0, 3));
        }
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Opening the timer screen from the drawer records step (0, 4) after the tips.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_timer));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tutorials.isTutShown(0, 4));
    }
}
