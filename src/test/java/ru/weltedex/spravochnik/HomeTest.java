/*
 * Drives the home screen and its drawer after a fresh reset and start for each test. A category
 * card opens its list. A tag opens the matching item. After the stored diseases are replaced,
 * re-random labels the tags only with the new names. The drawer opens About, and Share goes
 * through a system chooser whose inner intent carries the share text.
 */
package ru.weltedex.spravochnik;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import ru.weltedex.spravochnik.SQLite.ProfileUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2 (home: cards, tags, re-random) and job 10 (About, Share) from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class HomeTest {
    /**
     * The home screen, built fresh by setUp for each test.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp("ru");
        main = AppTestSupport.startRu();
    }

    @Test
    public void categoryCardOpensItsList() throws Exception {
        main.findViewById(R.id.diets_btn).performClick();
        ThingListActivity diets = AppTestSupport.next(main, ThingListActivity.class);
        // The diets card opens a list of four items, titled with the diets string.
        assertEquals(4, ((RecyclerView) diets.findViewById(R.id.diseaseGroupsRV)).getAdapter().getItemCount());
        assertEquals(main.getString(R.string.diets), AppTestSupport.text(diets.getWindow().getDecorView(), R.id.app_name_tv));
    }

    @Test
    public void tagOpensItsItemAndReRandomRelabelsTheTags() throws Exception {
        // The first tag of the first tag line, and the item screen's title must come to match its
        // text.
        TextView tag = (TextView) ((LinearLayout) main.findViewById(R.id.line1)).getChildAt(0);
        tag.performClick();
        ContentActivity content = AppTestSupport.next(main, ContentActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.text(content.getWindow().getDecorView(), R.id.title).equals(tag.getText().toString()));

        ProfileUser user = new ProfileUser(main);
        // The stored diseases are replaced by four known names with ids 300 to 303, so every tag
        // chosen by re-random can be checked.
        user.clearDiseases();
        List<String> names = Arrays.asList("Ангина", "Ветрянка", "Краснуха", "Отит");
        for (int i = 0; i < names.size(); i++)
            user.addDisease(300 + i, names.get(i), 0);
        main.findViewById(R.id.re_random).performClick();
        // Two tags on each of two lines: each of the four labels must be one of the four names.
        for (int line : new int[]{R.id.line1, R.id.line2})
            for (int i = 0; i < 2; i++)
                assertTrue(names.contains(((TextView) ((LinearLayout) main.findViewById(line)).getChildAt(i)).getText().toString()));
    }

    @Test
    public void drawerOpensAboutAndSharesThroughAChooser() throws Exception {
        main.findViewById(R.id.about).performClick();
        AboutActivity about = AppTestSupport.next(main, AboutActivity.class);
        about.findViewById(R.id.back_btn).performClick();
        // The back button finishes the About screen.
        assertTrue(about.isFinishing());

        main.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and its text begins with the
        // shared_text_to_send string.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.shared_text_to_send)));
    }
}
