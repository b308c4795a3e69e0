/*
 * Robolectric tests of the About, Feedback and Training screens. Each test builds the main
 * activity, opens a screen through the navigation handler and drains the main looper so the
 * fragment is attached. It then clicks views and checks either the dialog shown or the intent the
 * activity recorded as started. No intent is delivered; the shadow only records it.
 */
package com.zaldatra.timesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutFeedbackTrainingTest extends AppTestBase {

    /**
     * Selecting the item calls the activity's handler directly, as a drawer tap would; idling runs
     * the posted fragment change before views are looked up.
     */
    private MainActivity open(int navId) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(navId));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the next intent the shadow recorded, or null if the click started none, so a missing
     * launch fails at the following getAction call.
     */
    private Intent click(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheVersionAndEachDialog() {
        MainActivity activity = open(R.id.nav_about);
        assertEquals("version 1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        // Pairs of view id and the string resource its dialog must show in the tospp text view;
        // the negative button must then close each dialog.
        int[][] dialogs = {{R.id.acknowledgements, R.string.thanksTo}, {R.id.disclaimer, R.string.disclaimer}};
        for (int[] d : dialogs) {
            activity.findViewById(d[0]).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(d[1]), ((TextView) dialog.findViewById(R.id.tospp)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aboutLinksOpenTheirPages() {
        MainActivity activity = open(R.id.nav_about);
        int[][] links = {{R.id.buttonZavvy, R.string.zavvyUrl}, {R.id.facebookLink, R.string.facebookUrl},
                {R.id.twitterLink, R.string.twitterUrl}};
        for (int[] link : links) {
            Intent intent = click(activity, link[0]);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(activity.getString(link[1]), intent.getDataString());
        }
    }

    @Test
    public void feedbackSendsEachEmailWithItsSubject() {
        MainActivity activity = open(R.id.nav_feedback);
        int[][] mails = {{R.id.feedbackButton, R.string.emailFeedbackSubject}, {R.id.helpButton, R.string.emailHelpSubject}};
        for (int[] mail : mails) {
            Intent intent = click(activity, mail[0]);
            assertEquals(Intent.ACTION_SENDTO, intent.getAction());
            // Both buttons use the same mailto address; only the subject differs.
            assertEquals("mailto:support@mail.example", intent.getDataString());
            assertEquals(activity.getString(mail[1]), intent.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    @Test
    public void trainingOpensFromTheDrawerAndCloses() {
        MainActivity activity = open(R.id.nav_training);
        // Choosing Training starts another activity instead of swapping a fragment, so the test
        // builds that activity from the recorded intent and checks that its button finishes it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingActivity.class.getName(), intent.getComponent().getClassName());
        TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class, intent).setup().get();
        training.findViewById(R.id.button).performClick();
        assertTrue(training.isFinishing());
    }
}
