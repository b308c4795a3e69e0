/*
 * Base class for the app's Robolectric tests, with per-test setup and shared helpers. Before each
 * test, reflection sets the instance field of three singleton classes to null and empties the
 * billing helper's owned set. After each test, the default time zone saved when the test object
 * was made is restored. The static helpers drive the paused main looper, settle the drawer, read
 * the ongoing notification and insert sessions into timesdb.
 */
package com.zaldatra.timesup;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zaldatra.billing.BillingHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Robolectric gives each test a new application and data folder, while the app's singletons are
 * static: they are cleared before each test so that none keeps an earlier test's context, and so
 * is any purchase a test granted through the billing stand-in. A test may set the default time
 * zone: it is put back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** A zone in which it is now noon, so that no session of the last hours crosses midnight. */
    static void startAtNoon() {
        // The raw offset makes local time noon at this moment. For example, if the UTC time of day
        // is 18:00, the offset is 12 h minus 18 h, that is minus 6 h, so local time reads 12:00.
        // The result always lies between minus 12 h and plus 12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - System.currentTimeMillis() % 86400000L), "Noon"));
    }

    @Before
    public void clearSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{ActivityRepository.class, TimerManager.class, TimesDataManager.class}) {
            // Each class must declare a static field named instance; otherwise getDeclaredField
            // throws and every test fails.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field owned = BillingHelper.class.getDeclaredField("ownedForTest");
        owned.setAccessible(true);
        ((Set<?>) owned.get(null)).clear();
    }

    /** Runs what is posted to the main looper, which Robolectric keeps paused. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer slide to its end: Robolectric draws no frames, which move it on a device. */
    static void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms give the drawer a second of simulated time, with computeScroll
        // called after each step to advance its scroller.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    /** The persistent notification, as it is drawn. */
    static View notificationView() {
        Context app = RuntimeEnvironment.getApplication();
        // Reads notification id 0. The asserts check its small icon and its ongoing flag before
        // its content view is inflated into a throwaway parent.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(R.drawable.ic_noti_alpha, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return n.contentView.apply(app, new FrameLayout(app));
    }

    /** Stores a session in timesdb, as TimerManager logs one. */
    static void storeSession(int activity, long start, long end, int business) {
        ContentValues row = new ContentValues();
        row.put("start", start);
        row.put("end", end);
        row.put("activity", activity);
        row.put("business", business);
        row.put("startedby", "Test");
        new TimesDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("timesdb", null, row);
    }
}
