/*
 * Exercises ProfileUser directly on the application context, checking favourites, saves, stored
 * posts, history order and word-start search. Results are compared by name through the names
 * helper, so expected lists follow the order in which ProfileUser returns the rows. No server or
 * activity is involved.
 */
package ru.weltedex.spravochnik;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.weltedex.spravochnik.HTTP.Config;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.SQLite.ProfileUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of the local database that the jobs rest on, on the shipped database asset. */
@RunWith(RobolectricTestRunner.class)
public class ProfileUserTest {
    ProfileUser user;

    @Before
    public void setUp() {
        // cur_local is a class field, so setting it before each test makes every test start from
        // "ru" whatever an earlier test left there.
        Config.cur_local = "ru";
        user = new ProfileUser(RuntimeEnvironment.getApplication());
    }

    private static List<String> names(List<Thing> things) {
        List<String> names = new ArrayList<>();
        for (Thing t : things)
            names.add(t.getName());
        return names;
    }

    @Test
    public void favouritesAndSavesAreKeptPerTypeAndOverwritten() {
        // The same id 2 goes in under two types, so deleting it as a diet must leave the procedure
        // favourite in place.
        user.addToFavorites(2, Type.diet);
        user.addToFavorites(2, Type.procedure);
        assertEquals(names(user.getFavorites(Type.diet)), List.of("Диета при сахарном диабете"));
        user.deleteFromFavorites(2, Type.diet);
        assertTrue(user.getFavorites(Type.diet).isEmpty());
        assertEquals(1, user.getFavorites(Type.procedure).size());

        assertTrue(user.addSave(7, Type.disease, "{\"v\":1}"));
        // A second save for the same id and type still returns true and replaces the stored JSON
        // instead of adding a second entry.
        assertTrue(user.addSave(7, Type.disease, "{\"v\":2}"));
        assertEquals("{\"v\":2}", user.getSavedJson(7, Type.disease));
        // A missing save reads as an empty string, not null; the same id under another type is a
        // separate entry.
        assertEquals("", user.getSavedJson(7, Type.enProcedure));
        user.deleteFromSaves(7, Type.disease);
        assertEquals("", user.getSavedJson(7, Type.disease));

        user.savePost(3, "{\"status\":1,\"article_id\":3,\"likes_count\":4,\"user_like\":1,\"header\":\"H\"}");
        user.addToFavorites(3, Type.post);
        assertEquals(3, user.getFavoritesPost().get(0).getId());
        // Clearing the post favourites also removes the stored post JSON, which then reads as
        // empty.
        user.deleteAllFavorites(Type.post);
        assertEquals("", user.getPostJson(3));
    }

    @Test
    public void historyIsOldestFirstAcrossTablesAndClears() {
        long now = System.currentTimeMillis();
        // The ages are 1 s, 25 h (90 000 000 ms) and about 83 min (5 000 000 ms), so oldest first
        // gives the procedure, then the disease, then the diet.
        user.updateDate(1, Type.diet, new Date(now - 1000));
        user.updateDate(3, Type.procedure, new Date(now - 90000000L));
        user.updateDateDisease(5, "Гастрит", new Date(now - 5000000L), false);
        assertEquals(List.of("Электрофорез", "Гастрит", "Диета при гастрите"), names(user.getHistory()));
        user.clearHistory();
        assertTrue(user.getHistory().isEmpty());

        // opening a stored disease keeps it in its group
        user.addDisease(40, "Ангина", 3);
        user.updateDateDisease(40, "Ангина", new Date(now), false);
        assertEquals(List.of("Ангина"), names(user.getDiseasesByGroupID(3)));
    }

    @Test
    public void searchMatchesTheStartOfAWord() {
        // "гастр" starts a word and is found; "астрит" only occurs inside the same word and finds
        // nothing.
        assertEquals(List.of("Диета при гастрите"), names(user.search("гастр")));
        assertTrue(user.search("астрит").isEmpty());
        // With a type, only that type is searched: the procedure matches, while the diet search
        // finds nothing.
        assertEquals(List.of("Массаж спины"), names(user.search("Масс", Type.procedure)));
        assertTrue(user.search("Масс", Type.diet).isEmpty());
    }
}
