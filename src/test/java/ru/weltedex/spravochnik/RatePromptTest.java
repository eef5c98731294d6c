/*
 * Checks the rating prompt by writing the run count and first-run time straight into the
 * preferences the prompt reads, starting MainActivity and looking for the dialog fragment of each
 * step. Each step is reached by finding a showing DialogFragment of a given class and clicking a
 * button in its dialog, so every step must be on screen before the next tap. The store and mail
 * paths end by checking the started intent and the popUpDialogDone flag.
 */
package ru.weltedex.spravochnik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.talnefen.popuprate.CorrectionDialog;
import com.talnefen.popuprate.GiveFiveDialog;
import com.talnefen.popuprate.LikeNotDialog;
import com.talnefen.popuprate.PopUpRateChecker;
import com.talnefen.popuprate.RateDialog;
import com.talnefen.popuprate.SendReviewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the rating prompt on the home screen, its rule and both of its paths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class RatePromptTest {
    /**
     * Milliseconds in one day, 86 400 000.
     */
    static final long DAY = 24 * 3600 * 1000L;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp("ru");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ru.weltedex.spravochnikPopUpRate", Context.MODE_PRIVATE);
    }

    private void runsSoFar(int runs, long daysAgo) {
        // commit writes synchronously, so the values are stored before the activity starts;
        // runsSoFar(2, 6) means two runs and a first run six days ago.
        prefs.edit().putInt("RunsCount", runs).putLong("FirstRunDate", System.currentTimeMillis() - daysAgo * DAY).commit();
    }

    private static <T extends DialogFragment> T shown(MainActivity main, Class<T> type) {
        AppTestSupport.waitFor(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return type.cast(f);
        // Null when no dialog of that class is showing, which the first test asserts for a start
        // that is too early.
        return null;
    }

    private static void tap(MainActivity main, Class<? extends DialogFragment> step, int button) {
        // A step that isn't showing makes shown return null, so the click throws and the test
        // fails at that step.
        shown(main, step).getDialog().findViewById(button).performClick();
    }

    @Test
    public void asksAfterTwoRunsAndFiveDaysAndNotAfterTheFlowIsDone() throws Exception {
        // Two runs but only one day: this start is counted, making three, yet no prompt is shown
        // because too few days have passed.
        runsSoFar(2, 1);
        MainActivity main = AppTestSupport.startRu();
        assertNull(shown(main, LikeNotDialog.class));
        assertEquals(3, prefs.getInt("RunsCount", 0));

        runsSoFar(2, 6);
        // With six days past, a fresh check shows the prompt and resets the run count to zero.
        PopUpRateChecker.getInstance(main, main.getApplication()).check();
        assertTrue(shown(main, LikeNotDialog.class) != null);
        assertEquals(0, prefs.getInt("RunsCount", -1));

        // Once the flow is marked done, a check leaves five runs and a very old first run
        // untouched, so no counting happens.
        prefs.edit().putBoolean("popUpDialogDone", true).putInt("RunsCount", 5).putLong("FirstRunDate", 1).commit();
        PopUpRateChecker.getInstance(main, main.getApplication()).check();
        assertEquals(5, prefs.getInt("RunsCount", 0));
    }

    @Test
    public void asksOnALaterStartOnceTheFirstHomeScreenIsGone() throws Exception {
        // The first home screen is finished before the second start, so the prompt has to appear
        // on the later activity.
        AppTestSupport.startRu().finish();
        runsSoFar(2, 6);
        MainActivity main = AppTestSupport.startRu();
        assertTrue(shown(main, LikeNotDialog.class) != null);
    }

    @Test
    public void likeLeadsThroughRateAndGiveFiveToTheStorePage() throws Exception {
        runsSoFar(2, 6);
        MainActivity main = AppTestSupport.startRu();
        tap(main, LikeNotDialog.class, R.id.likeButton);
        tap(main, RateDialog.class, com.talnefen.popuprate.R.id.positiveButton);
        tap(main, GiveFiveDialog.class, R.id.markButton);
        // Choosing five stars alone doesn't end the flow; only the review step's positive button
        // sets the done flag.
        assertFalse(prefs.getBoolean("popUpDialogDone", false));
        tap(main, SendReviewDialog.class, com.talnefen.popuprate.R.id.positiveButton);

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=ru.weltedex.spravochnik", store.getDataString());
        assertTrue(prefs.getBoolean("popUpDialogDone", false));
    }

    @Test
    public void dislikeLeadsToCorrectionsByEmail() throws Exception {
        runsSoFar(2, 6);
        MainActivity main = AppTestSupport.startRu();
        tap(main, LikeNotDialog.class, R.id.dislikeButton);
        CorrectionDialog corrections = shown(main, CorrectionDialog.class);
        ((EditText) corrections.getDialog().findViewById(com.talnefen.popuprate.R.id.correctionText)).setText("Опечатка в статье");
        // The typed text must reach the mail intent unchanged as EXTRA_TEXT.
        corrections.getDialog().findViewById(com.talnefen.popuprate.R.id.positiveButton).performClick();

        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Опечатка в статье", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(prefs.getBoolean("popUpDialogDone", false));
    }
}
