package ru.weltedex.spravochnik;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.weltedex.spravochnik.SQLite.ProfileUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertEquals(12, user.getDiseasesList().size());
        // four random tags, taken from the names the server sent
        android.widget.LinearLayout line1 = main.findViewById(R.id.line1);
        assertEquals(2, line1.getChildCount());
        String tag = ((android.widget.TextView) line1.getChildAt(0)).getText().toString();
        assertTrue(tag, user.getDiseasesList().stream().anyMatch(t -> t.getName().equals(tag)));
        assertTrue(splash.isFinishing());
    }
}
