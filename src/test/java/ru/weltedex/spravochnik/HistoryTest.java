/*
 * Opens two procedures from their list in a set order, then checks that history shows them oldest
 * first. It also checks that trash with a confirmed dialog clears the history and shows its empty
 * view.
 */
package ru.weltedex.spravochnik;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: history lists the viewed items oldest first and clears after confirming. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class HistoryTest {
    @Test
    public void viewedItemsOldestFirstAndClearAfterConfirming() throws Exception {
        AppTestSupport.setUp("ru");
        MainActivity main = AppTestSupport.startRu();
        main.findViewById(R.id.procedure_btn).performClick();
        ThingListActivity procedures = AppTestSupport.next(main, ThingListActivity.class);
        RecyclerView list = procedures.findViewById(R.id.diseaseGroupsRV);
        AppTestSupport.waitFor(() -> list.getChildCount() == 4);
        // Row 2 is opened before row 0, so history must reverse the list order to pass.
        for (int row : new int[]{2, 0}) {
            list.getChildAt(row).findViewById(R.id.rootView).performClick();
            // next builds each item screen, which is what writes the visit.
            AppTestSupport.next(procedures, ContentActivity.class);
            // Waits more than a second between the two visits before the order is checked.
            Thread.sleep(1100);
        }

        main.findViewById(R.id.history).performClick();
        HistoryActivity history = AppTestSupport.next(main, HistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.history_rv);
        // Two visits give exactly two history rows: row 0 is list row 2, the first one visited,
        // and row 1 is list row 0.
        assertEquals(2, rows.getChildCount());
        assertEquals(AppTestSupport.text(list.getChildAt(2), R.id.name), AppTestSupport.text(rows.getChildAt(0), R.id.name));
        assertEquals(AppTestSupport.text(list.getChildAt(0), R.id.name), AppTestSupport.text(rows.getChildAt(1), R.id.name));

        // Trash only opens a dialog, and nothing is cleared until its positive button is tapped.
        history.findViewById(R.id.trash_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rows drop to zero after confirming, and the no_history view appears.
        AppTestSupport.waitFor(() -> rows.getChildCount() == 0);
        assertTrue(AppTestSupport.visible(history, R.id.no_history));
    }
}
