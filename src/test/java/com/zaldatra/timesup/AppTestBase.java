package com.zaldatra.timesup;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zaldatra.billing.BillingHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

/**
 * Robolectric gives each test a new application and data folder, while the app's singletons are
 * static: they are cleared before each test so that none keeps an earlier test's context, and so
 * is any purchase a test granted through the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void clearSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{ActivityRepository.class, TimerManager.class, TimesDataManager.class}) {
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
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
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
