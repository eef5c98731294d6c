/*
 * Follows the launcher start from Splash to the screen each locale opens: MainActivity for
 * Russian, DiseasesGroupsActivity for English and OnlyDiseaseStartActivity for Spanish, checking
 * what each has loaded into ProfileUser or its lists. The offline test keeps one Splash and
 * changes the spravochnik.server property between retries, so its steps must run in order. Each
 * locale test calls setUp with the same code as its @Config qualifier.
 */
package ru.weltedex.spravochnik;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.weltedex.spravochnik.SQLite.ProfileUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the start and first sync, in each locale, and offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class StartTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp("ru");
    }

    @Test
    public void launcherSyncsDiseaseNamesAndOpensTheRuHomeScreen() throws Exception {
        Splash splash = AppTestSupport.launch();
        MainActivity main = AppTestSupport.next(splash, MainActivity.class);
        ProfileUser user = new ProfileUser(main);
        // Twelve is every row of StubServer's DISEASES table, Russian and English together.
        assertEquals(12, user.getDiseasesList().size());
        // four random tags, taken from the names the server sent
        LinearLayout line1 = main.findViewById(R.id.line1);
        // line1 holds two of the four tags, and the first must be one of the stored disease names.
        assertEquals(2, line1.getChildCount());
        String tag = ((TextView) line1.getChildAt(0)).getText().toString();
        assertTrue(tag, user.getDiseasesList().stream().anyMatch(t -> t.getName().equals(tag)));
        // Splash is expected to be finishing once the home screen has started.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineOrUnreadableFirstStartShowsNoInternetAndRetryLoadsOnceTheServerIsBack() throws Exception {
        System.setProperty("spravochnik.server", "http://127.0.0.1:" + AppTestSupport.closedPort());
        Splash splash = AppTestSupport.launch();
        AppTestSupport.waitFor(() -> AppTestSupport.visible(splash, R.id.NoInternet));
        assertTrue(AppTestSupport.visible(splash, R.id.checkEthernetButton));

        // A server answering text that isn't JSON must leave the NoInternet view showing as well.
        System.setProperty("spravochnik.server", AppTestSupport.answering(200, "not json"));
        splash.findViewById(R.id.checkEthernetButton).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.visible(splash, R.id.NoInternet));

        // Back on the working port, the same retry button now leads on to MainActivity.
        System.setProperty("spravochnik.server", "http://127.0.0.1:" + AppTestSupport.port);
        splash.findViewById(R.id.checkEthernetButton).performClick();
        AppTestSupport.next(splash, MainActivity.class);
    }

    @Test
    @Config(qualifiers = "en")
    public void englishStartLoadsProceduresFirstThenOpensDiseaseGroups() throws Exception {
        AppTestSupport.setUp("en");
        DiseasesGroupsActivity groups = AppTestSupport.next(AppTestSupport.launch(), DiseasesGroupsActivity.class);
        // Four is every row of StubServer's PROCEDURES table, and the list must show all four.
        assertEquals(4, new ProfileUser(groups).getEngProcedures().size());
        assertEquals(4, ((RecyclerView) groups.findViewById(R.id.allProcedureList)).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "es")
    public void spanishStartOpensTheDiseasesOnlyScreen() throws Exception {
        AppTestSupport.setUp("es");
        OnlyDiseaseStartActivity start = AppTestSupport.next(AppTestSupport.launch(), OnlyDiseaseStartActivity.class);
        // Twelve rows, as on the Russian start.
        assertEquals(12, ((RecyclerView) start.findViewById(R.id.allDiseasesList)).getAdapter().getItemCount());

        // a search that the server fails ends its spinner
        System.setProperty("spravochnik.server", AppTestSupport.answering(500, ""));
        EditText field = start.findViewById(R.id.search_field);
        field.setText("gastr");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.waitFor(() -> start.findViewById(R.id.progress).getVisibility() == View.GONE);
    }
}
