/*
 * Smoke-tests MainActivity start-up under Robolectric: the toolbar, action bar, drawer and root
 * view exist, and starting creates the timesdb database file, from which the activity repository
 * then reads names and recents.
 */
package com.zaldatra.timesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsToolbarAndDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        assertTrue(activity.getSupportActionBar() != null);
        assertNotNull((NavigationView) activity.findViewById(R.id.nav_view));
        assertNotNull(activity.findViewById(R.id.mainRoot));
    }

    @Test
    public void startCopiesTheDatabaseWithTheDefaultActivities() {
        // The path is resolved before start-up, and only its existence afterwards is checked.
        File db = RuntimeEnvironment.getApplication().getDatabasePath("timesdb");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(db.exists());
        ActivityRepository repository = ActivityRepository.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Work", repository.getName(1));
        // There are five default recents, and id 1 is named Work.
        assertEquals(5, repository.getRecents().length);
    }
}
