/*
 * Checks the weekly and monthly hour charts against a fixed set of stored sessions under
 * Robolectric. setUp picks a time zone, works out the midnights of today and of this week's
 * Monday, and stores sessions relative to them. Each test then opens a chart screen through the
 * navigation drawer with open and inspects it. assertPoint draws the chart so that it can map a
 * date and an hour count to pixels, then hit-tests that spot and compares the point it finds. tap,
 * label and pick send touches, read the tooltip text and switch activity through the picker
 * dialog.
 */
package com.zaldatra.timesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTipView;

import org.achartengine.GraphicalView;
import org.achartengine.chart.XYChart;
import org.achartengine.model.SeriesSelection;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class GraphsTest extends AppTestBase {

    static final long HOUR = 3600000L, DAY = 24 * HOUR;
    long today, monday; // local midnights, in the app's local-shifted ms
    int current, other; // the current activity and the second one in the picker
    MainActivity activity;
    SQLiteDatabase db;

    @Before
    public void setUp() {
        // A zone west of UTC in which it is now between 04:00 and 20:00: there a local midnight
        // shifted by the zone, as the charts' x values are, reads as the day before.
        long now = System.currentTimeMillis();
        int west = 1;
        while ((now - west * HOUR) % DAY < 4 * HOUR || (now - west * HOUR) % DAY > 20 * HOUR) west++;
        // Setting the default zone here makes Calendar.getInstance below report the weekday in
        // this zone.
        TimeZone.setDefault(new SimpleTimeZone((int) (-west * HOUR), "West"));
        // Floors the zone-shifted clock to a whole day, which gives local midnight in shifted ms.
        today = (now - west * HOUR) / DAY * DAY;
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d + 5) % 7 counts the days since
        // Monday: Monday gives 0, Wednesday (4) gives 2 and Sunday (1) gives 6, which makes Sunday
        // the last day of its week.
        monday = today - (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 * DAY;
        TimesDbHelper helper = new TimesDbHelper(RuntimeEnvironment.getApplication());
        helper.prepareDatabase();
        db = helper.getWritableDatabase();
        int[] recents = ActivityRepository.getInstance(RuntimeEnvironment.getApplication()).getRecents();
        current = recents[0];
        other = recents[1];
        // Two weeks ago: 3 h on Wednesday and Friday. Last week: 4 h on Tuesday, and 2 h of the
        // other activity. This week: 1.5 h today.
        store(monday - 12 * DAY + 9 * HOUR, monday - 12 * DAY + 11 * HOUR, current);
        // Monday minus 14 days is the Monday two weeks back, so minus 12 is its Wednesday (2 h, 09
        // to 11) and minus 10 is its Friday (1 h); minus 6 is last week's Tuesday.
        store(monday - 10 * DAY + 9 * HOUR, monday - 10 * DAY + 10 * HOUR, current);
        store(monday - 6 * DAY + 8 * HOUR, monday - 6 * DAY + 12 * HOUR, current);
        store(monday - 6 * DAY + 13 * HOUR, monday - 6 * DAY + 15 * HOUR, other);
        // Today's session adds 1.5 h both to this week and to today, whatever weekday today is.
        store(today + HOUR, today + 5 * HOUR / 2, current);
    }

    /**
     * Every fixture session here is stored with business value 0.
     */
    private static void store(long start, long end, int activity) {
        storeSession(activity, start, end, 0);
    }

    /**
     * Builds a fresh MainActivity through its whole lifecycle and selects the drawer item as a tap
     * would. It then lets a virtual second pass, so that work posted to the main looper, such as
     * the fragment transaction, runs before content_frame is looked up.
     */
    Fragment open(int navId) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(navId));
        idle(1000);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due within
        // that span, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the pixel position of a data point, with x the date in shifted ms and y the hours.
     */
    double[] screenPoint(GraphicalView chart, long date, double hours) {
        // Drawn first, as on screen, so that the chart knows its plot area.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((XYChart) chart.getChart()).toScreenPoint(new double[]{date, hours});
    }

    /** Checks that the chart has a point of the given hours at the given date. */
    void assertPoint(GraphicalView chart, long date, double hours) {
        double[] at = screenPoint(chart, date, hours);
        // Hit-tests the pixel where the point should be drawn; when nothing is found there, the
        // next line throws instead of reaching an assertion.
        SeriesSelection point = chart.getChart().getSeriesAndPointForScreenCoordinate(
                new PointF((float) at[0], (float) at[1]), chart.getWidth(), chart.getHeight());
        // A double holds epoch milliseconds exactly, so casting back to long compares the date
        // without loss.
        assertEquals(date, (long) point.getXValue());
        assertEquals(hours, point.getValue(), 1e-9);
    }

    void tap(GraphicalView chart, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart make a short tap rather than a drag; the
        // idle afterwards lets posted click handling run.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** The text of the tooltip under the given view, or null when none is shown. */
    static String label(View view, boolean inTooltip) {
        // A TextView counts only below a ToolTipView, because the flag is passed down the
        // recursion, so other text in the layout is ignored. The search is depth-first and returns
        // the first text it finds.
        if (view instanceof TextView && inTooltip) {
            return ((TextView) view).getText().toString();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = label(((ViewGroup) view).getChildAt(i), inTooltip || view instanceof ToolTipView);
                if (text != null) return text;
            }
        }
        return null;
    }

    String day(long date) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM");
        // Formats in UTC because the x values are already shifted into local time; formatting them
        // in the default zone would shift them a second time, and west of UTC a midnight would
        // read as the day before.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(date));
    }

    /** Opens the picker through the activity image and picks the given activity. */
    void pick(ImageView image, int act) {
        image.performClick();
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.dialogGrid);
        int[] recents = ActivityRepository.getInstance(activity).getRecents();
        // The adapter position is found by scanning the recents, so act must be among them or the
        // loop runs past the end of the array.
        int position = 0;
        while (recents[position] != act) position++;
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
        // The picker closes itself once an item is chosen.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weeklyChartShowsTheCurrentActivitysHoursPerWeek() {
        GraphFragment weekly = (GraphFragment) open(R.id.nav_weekly);
        ActivityRepository registry = ActivityRepository.getInstance(activity);
        assertEquals("Weekly", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Weekly " + registry.getName(current), weekly.chartRenderer.getChartTitle());
        // assertSame requires the very bitmap the repository hands out, not an equal one.
        assertSame(registry.getIcon(current), ((BitmapDrawable) weekly.activityImage.getDrawable()).getBitmap());
        // Each weekly point sits at a week's Monday: three weeks back has no sessions (0), two
        // weeks back has 2 h + 1 h = 3, last week has 4 h with the other activity's 2 h left out,
        // and this week has today's 1.5 h.
        assertPoint(weekly.chartView, monday - 21 * DAY, 0);
        assertPoint(weekly.chartView, monday - 14 * DAY, 3);
        assertPoint(weekly.chartView, monday - 7 * DAY, 4);
        assertPoint(weekly.chartView, monday, 1.5);
    }

    @Test
    public void pickingAnotherActivityRedrawsTheWeeklyChart() {
        GraphFragment weekly = (GraphFragment) open(R.id.nav_weekly);
        ActivityRepository registry = ActivityRepository.getInstance(activity);
        // Tapping a point first puts a tooltip up, so the final check shows that picking takes it
        // down.
        double[] at = screenPoint(weekly.chartView, monday - 7 * DAY, 4);
        tap(weekly.chartView, (float) at[0], (float) at[1]);
        pick(weekly.activityImage, other);
        // Picking through the image records tutorial step (2, 0) as shown.
        assertTrue(TimesDataManager.getInstance(activity).isTutShown(2, 0));
        assertEquals("Weekly " + registry.getName(other), weekly.chartRenderer.getChartTitle());
        assertSame(registry.getIcon(other), ((BitmapDrawable) weekly.activityImage.getDrawable()).getBitmap());
        // Last week only the other activity's 2 h remain, and it has nothing this week.
        assertPoint(weekly.chartView, monday - 7 * DAY, 2);
        assertPoint(weekly.chartView, monday, 0);
        idle(1000);
        assertNull(label(weekly.graphLayout, false));
    }

    @Test
    public void tappingAWeeklyPointShowsItsWeekAndHours() {
        GraphFragment weekly = (GraphFragment) open(R.id.nav_weekly);
        double[] at = screenPoint(weekly.chartView, monday - 7 * DAY, 4);
        // The tap lands 5 px right of the point and 5 px above it and still selects it; the label
        // and the marker position come from the point, not from the touch.
        tap(weekly.chartView, (float) at[0] + 5, (float) at[1] - 5);
        assertEquals(day(monday - 7 * DAY) + " : 4.0h", label(weekly.graphLayout, false));
        RelativeLayout.LayoutParams marker = (RelativeLayout.LayoutParams) weekly.markerView.getLayoutParams();
        // The marker margins are the point's pixel coordinates truncated to int.
        assertEquals((int) at[0], marker.leftMargin);
        assertEquals((int) at[1], marker.topMargin);
        // A tap away from every point takes the label down.
        tap(weekly.chartView, (float) at[0], 1);
        assertNull(label(weekly.graphLayout, false));
    }

    @Test
    public void weeklySumsPutEachSessionInItsWeek() {
        // Sundays end their weeks and Mondays begin them.
        store(monday - 8 * DAY + 20 * HOUR, monday - 8 * DAY + 21 * HOUR, current);
        store(monday - 7 * DAY, monday - 7 * DAY + HOUR, current);
        store(monday - DAY + 20 * HOUR, monday - DAY + 22 * HOUR, current);
        store(monday, monday + HOUR / 2, current);
        GraphFragment weekly = (GraphFragment) open(R.id.nav_weekly);
        assertPoint(weekly.chartView, monday - 14 * DAY, 4);
        assertPoint(weekly.chartView, monday - 7 * DAY, 7);
        assertPoint(weekly.chartView, monday, 2);
    }

    @Test
    public void monthlyChartShowsTheCurrentActivitysHoursPerDay() {
        GraphsFragment monthly = (GraphsFragment) open(R.id.nav_monthly);
        ActivityRepository registry = ActivityRepository.getInstance(activity);
        assertEquals("Monthly", activity.getSupportActionBar().getTitle().toString());
        assertSame(registry.getIcon(current), ((BitmapDrawable) monthly.actionImage.getDrawable()).getBitmap());
        // Monthly points are per day: Friday two weeks back has 1 h, last Tuesday has 4 h with the
        // other activity's 2 h left out, yesterday has nothing and today has 1.5 h.
        assertPoint(monthly.lineChart, monday - 10 * DAY, 1);
        assertPoint(monthly.lineChart, monday - 6 * DAY, 4);
        assertPoint(monthly.lineChart, today - DAY, 0);
        assertPoint(monthly.lineChart, today, 1.5);
    }

    @Test
    public void pickingAnotherActivityRedrawsTheMonthlyChart() {
        GraphsFragment monthly = (GraphsFragment) open(R.id.nav_monthly);
        ActivityRepository registry = ActivityRepository.getInstance(activity);
        double[] at = screenPoint(monthly.lineChart, monday - 6 * DAY, 4);
        tap(monthly.lineChart, (float) at[0], (float) at[1]);
        pick(monthly.actionImage, other);
        assertTrue(TimesDataManager.getInstance(activity).isTutShown(2, 0));
        assertSame(registry.getIcon(other), ((BitmapDrawable) monthly.actionImage.getDrawable()).getBitmap());
        // The other activity has its 2 h on last Tuesday and nothing today.
        assertPoint(monthly.lineChart, monday - 6 * DAY, 2);
        assertPoint(monthly.lineChart, today, 0);
        idle(1000);
        assertNull(label(monthly.graphContainer, false));
    }

    @Test
    public void tappingAMonthlyPointShowsItsDateAndHours() {
        GraphsFragment monthly = (GraphsFragment) open(R.id.nav_monthly);
        double[] at = screenPoint(monthly.lineChart, monday - 6 * DAY, 4);
        // This tap is offset left and below, the opposite direction from the weekly tap, and the
        // anchor must still sit on the point's exact pixel.
        tap(monthly.lineChart, (float) at[0] - 5, (float) at[1] + 5);
        assertEquals(day(monday - 6 * DAY) + " : 4.0h", label(monthly.graphContainer, false));
        RelativeLayout.LayoutParams anchor = (RelativeLayout.LayoutParams) monthly.anchorView.getLayoutParams();
        assertEquals((int) at[0], anchor.leftMargin);
        assertEquals((int) at[1], anchor.topMargin);
    }
}
