/*
 * Checks the bookmarks screen against the favourites that ProfileUser stores. Each test calls
 * AppTestSupport.setUp and reaches the home screen, or in en the disease groups screen, then marks
 * items as favourites by tapping their flag. It then opens BookmarksActivity. In ru the bookmarks
 * sit on pages of a ViewPager under a sliding tab strip, reached through the page helper. In en
 * there are two TabHost tabs switched by showSecondTab. Each deletion or trash tap is checked both
 * in the views and in the stored favourites.
 */
package ru.weltedex.spravochnik;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.SQLite.ProfileUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: bookmarks, ru's four pages under the tab strip and en's two tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class BookmarksTest {
    /** Marks the first row of the diets or procedures list as a favourite by its flag; gives the list. */
    private static RecyclerView favouriteFirst(MainActivity main, int card) throws Exception {
        // Tapping the card starts the list screen, and next waits for that start and builds the
        // screen.
        main.findViewById(card).performClick();
        ThingListActivity list = AppTestSupport.next(main, ThingListActivity.class);
        RecyclerView rv = list.findViewById(R.id.diseaseGroupsRV);
        // Rows appear only after the list has loaded, so the first row is touched only once one
        // exists.
        AppTestSupport.waitFor(() -> rv.getChildCount() > 0);
        // Only the flag view inside the row is tapped, so no item screen is opened.
        rv.getChildAt(0).findViewById(R.id.favorites).performClick();
        return rv;
    }

    /**
     * Selects a pager page and gives back its RecyclerView.
     */
    private static RecyclerView page(ViewPager pager, int index) {
        pager.setCurrentItem(index);
        // waitFor with a condition that is already true idles the main looper exactly once and
        // returns, so the pager can create the selected page.
        AppTestSupport.waitFor(() -> true);
        // The adapter is asked for the fragment at that index, and its view is searched for the
        // list.
        View page = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
        return page.findViewById(R.id.recycler);
    }

    @Test
    public void ruPagesShowFavouritesDeleteOneAndClearAll() throws Exception {
        AppTestSupport.setUp("ru");
        MainActivity main = AppTestSupport.startRu();
        favouriteFirst(main, R.id.diets_btn);
        favouriteFirst(main, R.id.procedure_btn);

        // With one diet and one procedure flagged, the bookmarks screen should list exactly those
        // two items.
        main.findViewById(R.id.bookmarks).performClick();
        BookmarksActivity bookmarks = AppTestSupport.next(main, BookmarksActivity.class);
        ViewPager pager = bookmarks.findViewById(R.id.pager);
        // The tab views sit inside the strip's first child. The label at index 2 is checked to be
        // the diets title before it is tapped.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) bookmarks.findViewById(R.id.slidingTabs)).getChildAt(0);
        assertEquals(bookmarks.getString(R.string.diets), ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(2).performClick();
        // Tapping a tab moves the pager to the same index.
        assertEquals(2, pager.getCurrentItem());

        RecyclerView diets = page(pager, 2);
        // Only one diet was flagged, so the diets page should settle at exactly one row.
        AppTestSupport.waitFor(() -> diets.getChildCount() == 1);
        assertEquals("Бессолевая диета", AppTestSupport.text(diets.getChildAt(0), R.id.name));
        diets.getChildAt(0).findViewById(R.id.delete).performClick();
        // Deleting the only row shows the no_diets view, and the favourite is also gone from
        // storage.
        assertTrue(AppTestSupport.visible(bookmarks, R.id.no_diets));
        ProfileUser user = new ProfileUser(bookmarks);
        assertEquals(0, user.getFavorites(Type.diet).size());

        RecyclerView procedures = page(pager, 3);
        // The adapter count is checked here rather than the child count, so the result does not
        // depend on the page's rows having been laid out.
        assertEquals(1, procedures.getAdapter().getItemCount());
        // Page 3 is the one shown now, so trash clears only the procedures, and the empty view is
        // then found through the list's parent.
        bookmarks.findViewById(R.id.trash_btn).performClick();
        assertEquals(0, user.getFavorites(Type.procedure).size());
        assertTrue(((View) procedures.getParent()).findViewById(R.id.no_items).isShown());
    }

    @Test
    public void aListRowBoundAgainKeepsItsFlagAndTrashAfterAResumeClearsThePageShown() throws Exception {
        AppTestSupport.setUp("ru");
        MainActivity main = AppTestSupport.startRu();
        RecyclerView rv = favouriteFirst(main, R.id.diets_btn);
        ProfileUser user = new ProfileUser(main);
        // the row scrolls out and back: bound again, it still shows the flag, and a tap drops it
        rv.getAdapter().notifyItemChanged(0);
        AppTestSupport.waitFor(() -> true);
        rv.getChildAt(0).findViewById(R.id.favorites).performClick();
        assertEquals(0, user.getFavorites(Type.diet).size());
        rv.getChildAt(0).findViewById(R.id.favorites).performClick();

        main.findViewById(R.id.bookmarks).performClick();
        // The activity is built from the recorded intent instead of through next, so this test
        // keeps the controller and can drive the activity's lifecycle.
        ActivityController<BookmarksActivity> controller =
                Robolectric.buildActivity(BookmarksActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        // The diets page is selected before the lifecycle round trip, so the reset below can be
        // seen.
        page(pager, 2);
        // a post opened and closed again: the pager starts over on its posts page
        controller.pause().stop().restart().start().resume();
        AppTestSupport.waitFor(() -> true);
        // After resume the pager is back on page 0, even though page 2 was selected before.
        assertEquals(0, pager.getCurrentItem());
        controller.get().findViewById(R.id.trash_btn).performClick();
        // Trash acts on page 0, the posts page, so the one flagged diet survives and the count
        // stays at 1.
        assertEquals(1, user.getFavorites(Type.diet).size());
    }

    @Test
    @Config(qualifiers = "en")
    public void enTabsShowDiseasesAndEnglishProcedures() throws Exception {
        // In en the launcher goes straight to the disease groups screen, not to MainActivity.
        AppTestSupport.setUp("en");
        DiseasesGroupsActivity groups = AppTestSupport.next(AppTestSupport.launch(), DiseasesGroupsActivity.class);
        AppTestSupport.showSecondTab(groups);
        RecyclerView procedures = groups.findViewById(R.id.allProcedureList);
        AppTestSupport.waitFor(() -> procedures.getChildCount() > 0);
        // Flags the first row of the procedures list on the second tab, the only favourite in this
        // test.
        procedures.getChildAt(0).findViewById(R.id.favorites).performClick();

        groups.findViewById(R.id.bookmarks).performClick();
        BookmarksActivity bookmarks = AppTestSupport.next(groups, BookmarksActivity.class);
        // No disease was flagged, so the first tab opens on its empty view.
        assertTrue(AppTestSupport.visible(bookmarks, R.id.no_diseases));
        AppTestSupport.showSecondTab(bookmarks);
        RecyclerView list = bookmarks.findViewById(R.id.procedure_recycler);
        assertEquals("Electrocardiography", AppTestSupport.text(list.getChildAt(0), R.id.name));
        bookmarks.findViewById(R.id.trash_btn).performClick();
        // With the second tab shown, trash clears the English procedure favourites, which are
        // stored under Type.enProcedure.
        assertEquals(0, new ProfileUser(bookmarks).getFavorites(Type.enProcedure).size());
    }
}
