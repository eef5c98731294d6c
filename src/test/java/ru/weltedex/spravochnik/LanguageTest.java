/*
 * Opens the Russian home screen, picks English in the drawer's language dialog and closes it with
 * cancel. It then follows the started activities from Splash to the disease groups screen and
 * checks that the new start shows English strings and a refilled disease list.
 */
package ru.weltedex.spravochnik;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.weltedex.spravochnik.SQLite.ProfileUser;

import static org.junit.Assert.assertEquals;

/** Job 9: the drawer's language picker saves the locale, drops the diseases and restarts Splash. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class LanguageTest {
    @Test
    public void pickingEnglishRestartsSplashWithTheEnglishStart() throws Exception {
        AppTestSupport.setUp("ru");
        MainActivity main = AppTestSupport.startRu();
        main.findViewById(R.id.change_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.en_button).performClick();
        dialog.findViewById(R.id.cancel).performClick();

        // The locale lives in the preferences file "locale" under key "loc"; the empty default
        // makes the check fail if nothing was stored.
        assertEquals("en", main.getSharedPreferences("locale", 0).getString("loc", ""));
        Splash splash = AppTestSupport.next(main, Splash.class);
        DiseasesGroupsActivity groups = AppTestSupport.next(splash, DiseasesGroupsActivity.class);
        assertEquals("Diseases", groups.getString(R.string.diseases));
        // Twelve matches the rows of StubServer's DISEASES table, so the restart must load the
        // whole list again.
        assertEquals(12, new ProfileUser(groups).getDiseasesList().size());
    }
}
