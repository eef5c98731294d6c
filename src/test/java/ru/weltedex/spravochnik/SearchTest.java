/*
 * Starts the Russian home screen before each test and drives its search field, either by setting
 * text, which is expected to show local hints, or by sending Enter, which asks the server. Results
 * are read back as the name texts of the RecyclerView's child views, so only items laid out as
 * children count. Tests that need another server change the spravochnik.server property.
 */
package ru.weltedex.spravochnik;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.weltedex.spravochnik.Adapters.ArticlesAdapter;
import ru.weltedex.spravochnik.Adapters.ThingsRVAdapter;
import ru.weltedex.spravochnik.SQLite.ProfileUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3 (search on the home screen) and job 13 (analog hints downloaded and stored). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class SearchTest {
    MainActivity main;
    EditText field;
    RecyclerView results;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp("ru");
        main = AppTestSupport.startRu();
        field = main.findViewById(R.id.search_field);
        results = main.findViewById(R.id.result_rv);
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        // getChildAt reads laid-out views, not the adapter's whole list.
        for (int i = 0; i < results.getChildCount(); i++)
            names.add(((TextView) results.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    private void enter(String query) {
        field.setText(query);
        // Only ACTION_DOWN is sent; the field's key handling is expected to start the search on
        // it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void hintsComeFromTheLocalDatabaseFromTwoLetters() {
        // One letter shows no result panel; the second letter, making "Бр", brings Бронхит into
        // the list.
        field.setText("Б");
        AppTestSupport.waitFor(() -> true);
        assertFalse(AppTestSupport.visible(main, R.id.search_result));
        field.setText("Бр");
        AppTestSupport.waitFor(() -> shownNames().contains("Бронхит"));
        assertTrue(AppTestSupport.visible(main, R.id.search_result));
    }

    @Test
    public void enterMergesServerDiseasesWithLocalMatches() {
        enter("гастр");
        // The server's disease Гастрит comes before the local diet match, and both are shown
        // through the things adapter.
        AppTestSupport.waitFor(() -> shownNames().size() == 2);
        assertEquals("Гастрит", shownNames().get(0));
        assertEquals("Диета при гастрите", shownNames().get(1));
        assertTrue(results.getAdapter() instanceof ThingsRVAdapter);
    }

    @Test
    public void articlesShowWhenOnlyTheyMatchAndNotFoundWhenNothingDoes() {
        // No name in StubServer's DISEASES contains "витамин", so it falls back to its articles
        // and returns one.
        enter("витамин");
        AppTestSupport.waitFor(() -> results.getAdapter() instanceof ArticlesAdapter && results.getChildCount() == 1);
        assertEquals("Витамины зимой", AppTestSupport.text(results.getChildAt(0), R.id.title));

        // A query that matches nothing gets status 0, which must show the not-found view and hide
        // the results list.
        enter("qqqzz");
        AppTestSupport.waitFor(() -> AppTestSupport.visible(main, R.id.not_found));
        assertFalse(results.isShown());
    }

    @Test
    public void aSearchTheServerFailsEndsTheSpinnerWithAMessage() throws Exception {
        // With the server set from answering(500, ""), the search must still hide the progress
        // view and show the checkInternet text as a toast.
        System.setProperty("spravochnik.server", AppTestSupport.answering(500, ""));
        enter("гастр");
        AppTestSupport.waitFor(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.checkInternet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drugNamesAreStoredAndADrugNameShowsTheAnalogCard() {
        ProfileUser user = new ProfileUser(main);
        // Drug names are fetched after the start; the wait ends once one is in the database, and
        // the upd preference must then hold a nonzero time.
        AppTestSupport.waitFor(() -> user.isAnalogHint("Аспирин"));
        assertTrue(main.getSharedPreferences("upd", 0).getLong("lastUpdate_analog_hints", 0) > 0);
        // The lower-case text still shows the analog card, without Enter, and hides the result
        // panel.
        field.setText("аспирин");
        assertTrue(AppTestSupport.visible(main, R.id.analogi));
        assertFalse(AppTestSupport.visible(main, R.id.search_result));
    }
}
