package com.zaldatra.timesup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zaldatra.billing.BillingHelper;

import java.lang.reflect.Field;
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
}
