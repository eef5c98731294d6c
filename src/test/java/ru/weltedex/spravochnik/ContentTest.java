/*
 * Checks the item screen, ContentActivity, in its two data paths. The @Before method resets the
 * app and reaches the home screen for every test. A disease found through home search is loaded
 * from the server, and tapping the favourite button stores both the favourite and a saved JSON
 * copy. A server that answers 500 leads to the NoInternet view. A diet opened from its list comes
 * from the local Content table and is written to history.
 */
package ru.weltedex.spravochnik;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.SQLite.ProfileUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: one item, from the server or the local Content table, its history entry and favourite. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class ContentTest {
    /**
     * The home screen, built fresh for each test by setUp.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp("ru");
        main = AppTestSupport.startRu();
    }

    /**
     * Joins the text of each child of the content layout, one per line. Any child that is not a
     * TextView makes the cast throw.
     */
    private static String allText(LinearLayout content) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++)
            sb.append(((TextView) content.getChildAt(i)).getText()).append('\n');
        return sb.toString();
    }

    @Test
    public void diseaseComesFromTheServerAndItsFavouriteKeepsASavedCopy() throws Exception {
        ((EditText) main.findViewById(R.id.search_field)).setText("Бронх");
        RecyclerView results = main.findViewById(R.id.result_rv);
        // Typing runs the search, which is waited for until exactly one row matches.
        AppTestSupport.waitFor(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        ContentActivity content = AppTestSupport.next(main, ContentActivity.class);
        // The title is filled when the server's answer arrives, so the test waits for it instead
        // of reading it at once.
        AppTestSupport.waitFor(() -> AppTestSupport.text(content.getWindow().getDecorView(), R.id.title).equals("Бронхит"));
        assertTrue(allText(content.findViewById(R.id.content)).contains("Кашель, мокрота"));

        ProfileUser user = new ProfileUser(content);
        // The button toggles. The first tap adds the favourite and a saved copy containing the
        // title, and the second tap removes both.
        content.findViewById(R.id.add_favorite_btn).performClick();
        assertEquals(1, user.getFavorites(Type.disease).size());
        assertTrue(user.getSavedJson(1, Type.disease).contains("Бронхит"));
        content.findViewById(R.id.add_favorite_btn).performClick();
        assertEquals(0, user.getFavorites(Type.disease).size());
        assertEquals("", user.getSavedJson(1, Type.disease));
    }

    @Test
    public void diseaseTheServerFailsShowsNoInternet() throws Exception {
        // The failing server is set after the home screen has loaded, so only the disease request
        // gets the 500 answer.
        System.setProperty("spravochnik.server", AppTestSupport.answering(500, ""));
        ((EditText) main.findViewById(R.id.search_field)).setText("Бронх");
        RecyclerView results = main.findViewById(R.id.result_rv);
        AppTestSupport.waitFor(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        ContentActivity content = AppTestSupport.next(main, ContentActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visible(content, R.id.NoInternet));
    }

    @Test
    public void dietComesFromTheLocalContentTableAndIsWrittenToHistory() throws Exception {
        main.findViewById(R.id.diets_btn).performClick();
        ThingListActivity diets = AppTestSupport.next(main, ThingListActivity.class);
        RecyclerView list = diets.findViewById(R.id.diseaseGroupsRV);
        // Four diets are expected, and the first row's name is kept to compare with the item
        // screen.
        AppTestSupport.waitFor(() -> list.getChildCount() == 4);
        String name = AppTestSupport.text(list.getChildAt(0), R.id.name);
        // The tap goes to the row's rootView, which opens the item, not to its favourite flag.
        list.getChildAt(0).findViewById(R.id.rootView).performClick();
        ContentActivity content = AppTestSupport.next(diets, ContentActivity.class);
        // The title is checked without waiting, since the diet is read from the local table.
        assertEquals(name, AppTestSupport.text(content.getWindow().getDecorView(), R.id.title));
        assertTrue(allText(content.findViewById(R.id.content)).contains("Пищу готовят без соли"));

        // Opening the diet added it as the first history entry.
        assertEquals(name, new ProfileUser(content).getHistory().get(0).getName());
    }
}
