/*
 * Robolectric tests of the screen that manages tracked activities: adding one through the name,
 * colour and icon dialogs, renaming, recolouring, changing an icon, hiding rows and cancelling.
 * Each test opens the screen, lays the window out at a fixed size so the recycler has rows, and
 * clicks row children or dialog buttons. It then checks both the views and the activities table,
 * read through a new database helper. The asserts rely on five seeded, shown activities with ids 1
 * to 5, Work as id 1 in row 0 and Leisure as id 5, so a new one gets id 6.
 */
package com.zaldatra.timesup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Activities screen, reached from the app's start through the drawer. */
public class ActivitiesTest extends AppTestBase {

    /**
     * Set by open() or by the test itself; the fragment is the one found in the content frame
     * after navigation.
     */
    private MainActivity activity;
    private ModActsFragment fragment;

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_activities));
        idle();
        fragment = (ModActsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        layout(activity.getWindow().getDecorView());
    }

    /**
     * Measures and lays out the tree at a fixed 1080 by 1920, so the recycler has bound its
     * visible rows before getChildAt is used.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * The alert dialog shown most recently; each step of the add flow opens a new one, so this is
     * read again after every press.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so that anything the button handler posts, such as the next dialog,
     * has run before the test continues.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Cell i of the icon picker (0 is the first header, 1 and 2 its icons); taps its icon. */
    private static View pickIcon(AlertDialog picker, int i) {
        // The dialog's window is laid out before the tap so the grid has cells, and again after it
        // so the returned view shows the rebind caused by the selection.
        layout(picker.getWindow().getDecorView());
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recycler_view);
        ((ViewGroup) grid.getChildAt(i)).getChildAt(0).performClick();
        idle();
        layout(picker.getWindow().getDecorView());
        return ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
    }

    /**
     * Returns one child of a row in the activities list; the tests use 0 for the icon, 1 for the
     * name, 2 for the colour and 3 for the hide button.
     */
    private View rowPart(int row, int part) {
        layout(activity.getWindow().getDecorView());
        return ((ViewGroup) fragment.activitiesRecycler.getChildAt(row)).getChildAt(part);
    }

    private String rowName(int row) {
        return ((TextView) rowPart(row, 1)).getText().toString();
    }

    /**
     * Reads the given columns of the non-business row for an activity id; the assert fails the
     * test when no such row exists, so the cursor returned is always on a row.
     */
    private Cursor stored(String what, int id) {
        Cursor cursor = new TimesDbHelper(activity).getReadableDatabase().rawQuery(
                "SELECT " + what + " FROM activities WHERE activity = ? AND business = 0",
                new String[]{String.valueOf(id)});
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    /**
     * Counts every row in activities, business or not, so a cancelled add that stored anything
     * would change it.
     */
    private int count() {
        Cursor cursor = new TimesDbHelper(activity).getReadableDatabase().rawQuery(
                "SELECT count(*) FROM activities", null);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    @Test
    public void addingStoresTheActivityWithItsColourAndPngIcon() {
        open();
        assertEquals("Activities", activity.getSupportActionBar().getTitle());
        fragment.addActButton.performClick();
        AlertDialog name = dialog();
        EditText field = (EditText) name.findViewById(R.id.editNameActivity);
        assertEquals("New activity", field.getText().toString());
        field.setText("Reading");
        press(name, DialogInterface.BUTTON_POSITIVE);

        AlertDialog colour = dialog();
        TextView label = (TextView) colour.findViewById(R.id.colorName);
        // The colour dialog starts at #0288D1; moving the saturation and value bars must change
        // both the picker's colour and the hex label.
        assertEquals("#0288D1", label.getText().toString());
        ((SaturationBar) colour.findViewById(R.id.saturationbar)).setSaturation(0.5f);
        ((ValueBar) colour.findViewById(R.id.valuebar)).setValue(0.5f);
        int picked = fragment.colorPicker.getColor();
        // The label drops the alpha byte; for example, a picked 0xFF336699 shows as #336699.
        assertEquals(String.format("#%06X", 0xFFFFFF & picked), label.getText().toString());
        assertTrue(picked != activity.getResources().getColor(R.color.md_light_blue_700));
        press(colour, DialogInterface.BUTTON_POSITIVE);

        AlertDialog icons = dialog();
        // The icon dialog's OK button stays disabled until an icon is picked; cell 2 is the second
        // icon under the first header.
        assertFalse(icons.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        pickIcon(icons, 2);
        assertTrue(icons.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        press(icons, DialogInterface.BUTTON_POSITIVE);

        // The new activity is stored as id 6 and shown. Its icon is stored as PNG bytes, checked
        // by the signature and by decoding to a bitmap 96 pixels wide.
        Cursor row = stored("name, color, shown, icon", 6);
        assertEquals("Reading", row.getString(0));
        assertEquals(picked, row.getInt(1));
        assertEquals(1, row.getInt(2));
        byte[] png = row.getBlob(3);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        assertEquals(96, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // The store's icon for id 6 must come from the letter_o drawable, the one picked at cell
        // 2.
        assertEquals(R.drawable.letter_o, shadowOf(fragment.activityStore.getIcon(6)).getCreatedFromResId());
        assertEquals("Reading", rowName(5));
        // The timer grid lists the recents: a new activity comes second.
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_timer));
        idle();
        layout(activity.getWindow().getDecorView());
        // Cell 1 is the second cell of the timer screen's grid, and its child 1 holds the activity
        // name.
        ViewGroup cell = (ViewGroup) ((RecyclerView) activity.findViewById(R.id.imageRecycler)).getChildAt(1);
        assertEquals("Reading", ((TextView) cell.getChildAt(1)).getText().toString());
    }

    @Test
    public void renamingStoresAndShowsTheNewName() {
        open();
        // Tapping a row's name opens the rename dialog filled with the current name, Work for id
        // 1.
        rowPart(0, 1).performClick();
        AlertDialog name = dialog();
        EditText field = (EditText) name.findViewById(R.id.editNameActivity);
        assertEquals("Work", field.getText().toString());
        field.setText("Office");
        press(name, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Office", stored("name", 1).getString(0));
        assertEquals("Office", rowName(0));
    }

    @Test
    public void recolouringStoresThePickedColour() {
        open();
        // Row 1 holds activity 2. The colour dialog must open at its stored colour, and the
        // lowered value gives a different one.
        int old = fragment.activityStore.getColor(2);
        rowPart(1, 2).performClick();
        AlertDialog colour = dialog();
        assertEquals(old, fragment.colorPicker.getColor());
        ((ValueBar) colour.findViewById(R.id.valuebar)).setValue(0.3f);
        int picked = fragment.colorPicker.getColor();
        assertTrue(picked != old);
        press(colour, DialogInterface.BUTTON_POSITIVE);
        assertEquals(picked, stored("color", 2).getInt(0));
        assertEquals(picked, fragment.activityStore.getColor(2));
    }

    @Test
    public void changingTheIconStoresTheChosenPng() {
        open();
        // Row 2 holds activity 3; its icon blob before the change is kept so it can be compared
        // with the one stored after.
        byte[] before = stored("icon", 3).getBlob(0);
        rowPart(2, 0).performClick();
        AlertDialog icons = dialog();
        assertFalse(icons.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        View cell = pickIcon(icons, 4);
        // After the rebind, the picked cell is drawn on a grey 400 background.
        assertEquals(activity.getResources().getColor(R.color.md_grey_400),
                ((ColorDrawable) cell.getBackground()).getColor());
        press(icons, DialogInterface.BUTTON_POSITIVE);
        byte[] after = stored("icon", 3).getBlob(0);
        assertFalse(java.util.Arrays.equals(before, after));
        assertEquals('P', after[1]);
        assertEquals(R.drawable.paw, shadowOf(fragment.activityStore.getIcon(3)).getCreatedFromResId());
        // The iconPicker preference must still read 0 after the change, whether it is stored as 0
        // or absent.
        assertEquals(0, activity.getSharedPreferences("com.zaldatra.timesup", 0).getInt("iconPicker", 0));
    }

    @Test
    public void hidingRemovesTheRowButNotTheLastOne() {
        open();
        // Row 0 is hidden five times, confirming each time. Of the five shown activities only four
        // go, as the last cannot be hidden, which leaves Leisure.
        for (int left = 5; left > 0; left--) {
            rowPart(0, 3).performClick();
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
        }
        layout(activity.getWindow().getDecorView());
        assertEquals(1, fragment.activitiesRecycler.getChildCount());
        assertEquals("Leisure", rowName(0));
        assertEquals(0, stored("shown", 1).getInt(0));
        assertEquals(0, stored("shown", 4).getInt(0));
        assertEquals(1, stored("shown", 5).getInt(0));
        // Hidden activities also leave the recents, which then hold only 5.
        assertArrayEquals(new int[]{5}, fragment.activityStore.getRecents());
    }

    @Test
    public void cancellingAtEachStepStoresNothing() {
        open();
        // Cancels at the name dialog, then at the colour dialog, then at the icon dialog after
        // picking an icon. None of the three may add a table row, a list entry or a recent.
        int rows = count();
        fragment.addActButton.performClick();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        fragment.addActButton.performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        fragment.addActButton.performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog icons = dialog();
        pickIcon(icons, 1);
        press(icons, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(icons.isShowing());
        assertEquals(rows, count());
        assertEquals(5, fragment.activityAdapter.getItemCount());
        assertEquals(5, fragment.activityStore.getRecents().length);
        assertEquals(0, activity.getSharedPreferences("com.zaldatra.timesup", 0).getInt("iconPicker", 0));
    }

    @Test
    public void returningToTheScreenKeepsOneDividerPerRow() {
        // The controller is kept so the activity can be paused and resumed, which runs the
        // fragment's resume path again.
        org.robolectric.android.controller.ActivityController<MainActivity> app =
                Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_activities));
        idle();
        fragment = (ModActsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The top of row 1 is recorded before the pause; an extra decoration added on resume would
        // show in the count and could shift this row.
        int top = ((View) rowPart(1, 1).getParent()).getTop();
        app.pause().resume();
        idle();
        assertEquals(1, fragment.activitiesRecycler.getItemDecorationCount());
        assertEquals(top, ((View) rowPart(1, 1).getParent()).getTop());
    }
}
