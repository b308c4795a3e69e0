/*
 * Drives the Settings screen through Robolectric the way a user would. Each test opens
 * MainActivity, follows the drawer's Settings item into SettingsActivity, taps preference rows by
 * key and answers the dialog each tap shows. It then checks the database, scheduled alarms,
 * toasts, shared preferences or started intents. The helpers are used in a fixed order:
 * openSettings, then click, then pressOnLatestDialog. Tests that need premium call
 * BillingHelper.grantForTest(SKU) or write a trial end time before openSettings builds the screen.
 */
package com.zaldatra.timesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatra.billing.BillingHelper;
import com.zaldatra.billing.IabResult;
import com.zaldatra.billing.Inventory;
import com.zaldatra.billing.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

public class SettingsActivityTest extends AppTestBase {

    /**
     * Subscription id that tests grant before opening Settings and look up in the inventory.
     */
    private static final String SKU = "yearly_subscription_one";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app and opens Settings from the drawer. */
    private SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        // The drawer only records an intent to start Settings, so that intent is built into a real
        // SettingsActivity and any extras it carries reach the screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Lets work posted during setup finish before the test taps anything.
        idle();
        return settings;
    }

    /** Taps the preference's row in the settings list. */
    private static void click(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The list adapter's items are the Preference objects, so a row is found by its
            // preference key, not by its position.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // No row view is needed to fire the list's item click; the position doubles as the
                // row id.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails with the missing key so a renamed preference is easy to spot.
        throw new AssertionError("no preference " + key);
    }

    private static AlertDialog pressOnLatestDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Runs the button handler's queued work, such as toasts and database writes, before the
        // caller asserts.
        idle();
        return dialog;
    }

    private SQLiteDatabase db() {
        // A new helper each call, giving a writable handle onto the same database file the app
        // uses.
        return new TimesDbHelper(app).getWritableDatabase();
    }

    private static long count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        // Reads only the first column of the first row, so it suits COUNT(*) as well as single-row
        // expressions such as end - start.
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    private File downloads() {
        // Reports external storage as mounted before the Downloads directory is resolved, so
        // export and import see a usable folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Created up front so the test can write the import file into it or read the exported file
        // from it.
        dir.mkdirs();
        return dir;
    }

    @Test
    public void deleteTargetsCancelsTheProfilesAlarmsAndRows() {
        SettingsActivity settings = openSettings();
        TargetsHelper targets = new TargetsHelper(app, new TimesDbHelper(app));
        long now = System.currentTimeMillis();
        SQLiteDatabase db = db();
        // Adds one reminder per profile: business 0 rings at now + 1 h and business 1 at now + 2
        // h, and both get an alarm.
        for (int business = 0; business < 2; business++) {
            long notif = now + 3600000L * (business + 1);
            db.execSQL("INSERT INTO targetsdb (activity, notiftime, totneeded, timeframe, starttime, repeating, completed, infoString, business)"
                    + " VALUES (1, ?, 1, 24, ?, 'no', 'no', '', ?)", new Object[]{notif, now, business});
            targets.scheduleAlarm(notif, now);
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        click(settings, "deleteTargets");
        pressOnLatestDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(app.getString(R.string.targetsDeleted), ShadowToast.getTextOfLatestToast());
        // Only rows of the profile in use (business 0) are deleted; the business 1 row stays.
        assertEquals(0, count(db, "SELECT COUNT(*) FROM targetsdb WHERE business = 0"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM targetsdb WHERE business = 1"));
        List<?> left = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, left.size());
        // The alarm that is left is the business 1 one, at now + 7200000 ms, so the profile 0
        // alarm was cancelled rather than the wrong one.
        assertEquals(now + 7200000L, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    private static Intent startedChooser(SettingsActivity settings) {
        // Consumes started activities in order and skips any that are not the chooser; returns
        // null once none are left.
        for (Intent next; (next = shadowOf(settings).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void exportWritesTheHistoryAndOffersItAfterThePermissionIsGranted() throws Exception {
        File dir = downloads();
        SettingsActivity settings = openSettings();
        db().execSQL("INSERT INTO timesdb (start, end, activity, business, startedby) VALUES (?, ?, 1, 0, 'Tim')",
                new Object[]{1000000L, 2000000L});

        click(settings, "exportToCsv");
        // Tapping export first asks for write permission with request code 1 and writes nothing
        // yet.
        assertEquals(1, shadowOf(settings).getLastRequestedPermission().requestCode);
        // The permission is granted on the application, then the result is delivered by hand, as a
        // user's answer would arrive.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        List<String> lines = Files.readAllLines(new File(dir, "TimesUpDatabase.csv").toPath());
        assertEquals("ACTIVITY,START,END", lines.get(0));
        // The inserted session is for activity 1, so the last CSV line begins with that activity's
        // display name.
        assertTrue(lines.get(lines.size() - 1).startsWith(ActivityRepository.getInstance(app).getName(1) + ","));
        Intent chooser = startedChooser(settings);
        // The chooser wraps the actual send intent; the file and the subject are on that inner
        // intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(dir, "TimesUpDatabase.csv")).getPath(),
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(app.getString(R.string.emailCsvSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void exportRefusedShowsWhyAndWritesNothing() {
        File dir = downloads();
        SettingsActivity settings = openSettings();

        click(settings, "exportToCsv");
        settings.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(app.getString(R.string.writePermissionDenied), ShadowToast.getTextOfLatestToast());
        // A denial writes no file and offers no chooser, and the toast explains why.
        assertFalse(new File(dir, "TimesUpDatabase.csv").exists());
        assertNull(startedChooser(settings));
    }

    @Test
    public void importReplacesTheHistoryWithTheCsvLines() throws Exception {
        File csv = new File(downloads(), "csvToImport.csv");
        try (FileWriter out = new FileWriter(csv)) {
            // The second line has only two fields, so this file is not a complete history.
            out.write("2,1000,5000,0\n3,6000\n");
        }
        // Granting the subscription before the screen opens keeps the import from being gated
        // behind the upgrade dialog.
        BillingHelper.grantForTest(SKU);
        SettingsActivity settings = openSettings();
        // This stored session is what the 'Test' count below looks for.
        storeSession(1, 1000, 2000, 0);

        // a file with a short line leaves the history as it was
        click(settings, "importFromCSV");
        pressOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
        SQLiteDatabase db = db();
        // The file with a short line is rejected as a whole: the old session is still there and
        // nothing was imported.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM timesdb WHERE startedby = 'Test'"));
        assertEquals(0, count(db, "SELECT COUNT(*) FROM timesdb WHERE startedby = 'Imp'"));

        try (FileWriter out = new FileWriter(csv)) {
            out.write("2,1000,5000,0\n3,6000,9000,1\n");
        }
        click(settings, "importFromCSV");
        pressOnLatestDialog(DialogInterface.BUTTON_POSITIVE);

        // Both full lines replace the earlier history, which leaves exactly two rows, both marked
        // 'Imp'.
        assertEquals(2, count(db, "SELECT COUNT(*) FROM timesdb"));
        assertEquals(2, count(db, "SELECT COUNT(*) FROM timesdb WHERE startedby = 'Imp'"));
        // Each duration is end minus start from the file: 5000 - 1000 = 4000 for activity 2 in
        // profile 0, and 9000 - 6000 = 3000 for activity 3 in profile 1.
        assertEquals(4000, count(db, "SELECT end - start FROM timesdb WHERE activity = 2 AND business = 0"));
        assertEquals(3000, count(db, "SELECT end - start FROM timesdb WHERE activity = 3 AND business = 1"));
    }

    @Test
    public void afterTheTrialWithoutPremiumTheGatedJobsOfferTheUpgrade() {
        SettingsActivity settings = openSettings();

        // With no grant and no trial, both gated rows show the same upgrade text; the negative
        // button closes that dialog.
        for (String key : new String[]{"importFromCSV", "activitiesRetrieve"}) {
            click(settings, key);
            AlertDialog dialog = pressOnLatestDialog(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(app.getString(R.string.buyPremiumFromSettings),
                    ((TextView) dialog.findViewById(R.id.deleteReminders)).getText().toString());
        }
        // The default passed is true, so a false result proves the stored flag reads false.
        assertFalse(app.getSharedPreferences("com.zaldatra.timesup", 0).getBoolean("hasPremium", true));
    }

    private RecyclerView hiddenList() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return (RecyclerView) dialog.findViewById(R.id.activitiesRecycler);
    }

    @Test
    public void retrieveListsHiddenActivitiesAndBringsOneBack() {
        BillingHelper.grantForTest(SKU);
        SettingsActivity settings = openSettings();
        // Hidden after the screen is open; the retrieve dialog reads the current state when it is
        // tapped.
        ActivityRepository.getInstance(app).hide(2);

        click(settings, "activitiesRetrieve");
        RecyclerView list = hiddenList();
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the only hidden activity brings it back and closes the dialog.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        assertTrue(ActivityRepository.getInstance(app).getShownStates().get(2));
        // The restore is written to the activities table as well as to the repository's in-memory
        // states.
        assertEquals(1, count(db(), "SELECT shown FROM activities WHERE activity = 2 AND business = 0"));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reopeningRetrieveListsEachHiddenActivityOnce() {
        BillingHelper.grantForTest(SKU);
        SettingsActivity settings = openSettings();
        ActivityRepository.getInstance(app).hide(2);

        click(settings, "activitiesRetrieve");
        pressOnLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        click(settings, "activitiesRetrieve");
        // Reopening after a plain dismiss still shows one row, not the same activity twice.
        assertEquals(1, hiddenList().getAdapter().getItemCount());
        hiddenList().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        click(settings, "activitiesRetrieve");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Once nothing is hidden, the dialog shows its empty-state view instead of rows.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.noActivities).getVisibility());
    }

    /** A trial with a few survey days left shows the premium entries. */
    private SettingsActivity openSettingsInTrial() {
        // Stores a trial end time three days ahead (3 × 86400000 ms), which makes the premium
        // status row appear.
        app.getSharedPreferences("com.zaldatra.timesup", 0).edit()
                .putLong("PREMIUM_EXTRA_DAYS", System.currentTimeMillis() + 3 * 86400000L).commit();
        return openSettings();
    }

    @Test
    public void premiumStatusInfoAndAnUnpaidPurchase() {
        SettingsActivity settings = openSettingsInTrial();
        Preference status = settings.findPreference("premiumStatus");
        assertEquals(app.getString(R.string.trialDaysLeft), status.getTitle().toString());

        click(settings, "premiumInfo");
        AlertDialog info = pressOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.infoPremiumText),
                ((TextView) info.findViewById(R.id.deleteReminders)).getText().toString());
        assertFalse(info.isShowing());

        // Clears earlier logs so only what this tap logs is searched below.
        ShadowLog.clear();
        click(settings, "premium");
        boolean launched = false;
        // Starting the purchase flow is seen only through its log line under the tag "TAG".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            launched |= item.msg.startsWith("Launching purchase flow");
        }
        assertTrue(launched);
        // The purchase flow was started but never finished, so premium stays off and the status
        // title still shows the trial.
        assertFalse(app.getSharedPreferences("com.zaldatra.timesup", 0).getBoolean("hasPremium", true));
        assertEquals(app.getString(R.string.trialDaysLeft), status.getTitle().toString());
    }

    @Test
    public void anOwnedSubscriptionIsRecordedAndNotBoughtAgain() {
        BillingHelper.grantForTest(SKU);
        SettingsActivity settings = openSettingsInTrial();
        // Because the subscription is owned, opening Settings already records hasPremium.
        assertTrue(app.getSharedPreferences("com.zaldatra.timesup", 0).getBoolean("hasPremium", false));

        click(settings, "premium");
        // A second purchase is refused with a toast instead of starting the flow.
        assertEquals("You are already premium!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidPurchaseOutsideTheTrialIsStored() {
        SettingsActivity settings = openSettings();
        // With no trial and no premium, the status row is not on the screen.
        assertNull(settings.findPreference("premiumStatus"));
        // The store's answer to a paid purchase, taken from the billing stand-in's own results.
        final IabResult[] ok = new IabResult[1];
        // One-element arrays let the callbacks hand results out, since a lambda may not assign a
        // local variable.
        final Purchase[] paid = new Purchase[1];
        BillingHelper.grantForTest(SKU);
        BillingHelper store = new BillingHelper(app, "");
        store.startSetup(result -> ok[0] = result);
        store.queryInventoryAsync((IabResult result, Inventory inventory) -> paid[0] = inventory.getPurchase(SKU));
        // Runs the queued setup and inventory callbacks, which fill ok[0] and paid[0].
        idle();

        // Hands the activity's own listener a successful result together with an owned purchase.
        settings.purchaseListener.onPurchaseFinished(ok[0], paid[0]);

        assertTrue(app.getSharedPreferences("com.zaldatra.timesup", 0).getBoolean("hasPremium", false));
    }

    @Test
    public void persistentNotificationSettingTurnsTheNotificationOffAndOn() {
        SettingsActivity settings = openSettings();
        TimerManager timer = TimerManager.getInstance(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts the persistent notification with id 0, so the toggle starts from a visible
        // notification.
        timer.refreshViews();
        assertNotNull(shadowOf(notifications).getNotification(0));

        // The first tap turns the setting off and removes notification 0; the second restores
        // both.
        click(settings, "persistentNotification");
        assertNull(shadowOf(notifications).getNotification(0));
        assertFalse(timer.isPersistentNotification());

        click(settings, "persistentNotification");
        assertNotNull(shadowOf(notifications).getNotification(0));
        assertTrue(timer.isPersistentNotification());
    }
}
