/*
 * Checks the news feed on the home screen and the post screen. setUp waits until the feed holds 22
 * rows. In that feed, row 0 is the newest post, row 1 is the analogues card and the last row is
 * load-more. Likes are toggled by the heart, and the like counter text is read back as an integer.
 * A post's like and its save are carried back to the feed through the activity result, which the
 * test delivers to main itself. The saved copy is then opened again from bookmarks.
 */
package ru.weltedex.spravochnik;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.SQLite.ProfileUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the news feed on the home screen and the post screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class FeedTest {
    /**
     * The home screen, rebuilt for each test.
     */
    MainActivity main;
    /**
     * The feed's RecyclerView, taken from PostListFragment once the home screen is up.
     */
    RecyclerView feed;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp("ru");
        main = AppTestSupport.startRu();
        feed = ((ru.weltedex.spravochnik.Fragments.PostListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.postListFragment)).getPostsRv();
        // 20 posts, the analogues card at row 1 and the load-more row
        AppTestSupport.waitFor(() -> feed.getAdapter().getItemCount() == 22);
    }

    /**
     * Reads a row's like counter as an integer. A counter text that is not a number makes parseInt
     * throw.
     */
    private int likes(int row) {
        return Integer.parseInt(AppTestSupport.text(feed.getChildAt(row), R.id.postLikeCount));
    }

    @Test
    public void loadMoreFetchesTheOlderPageAndTheHeartTogglesTheLike() {
        // The newest post, №25, comes first.
        assertEquals("Новость здоровья №25", AppTestSupport.text(feed.getChildAt(0), R.id.postTitle));
        // Row 21 is the last of the 22 rows, the load-more row.
        feed.getChildAt(21).performClick();
        // Five older posts are added: 25 posts, the card and load-more make 27 rows. The posts
        // take row 0 and rows 2 to 25, so №1 lands at row 25.
        AppTestSupport.waitFor(() -> feed.getAdapter().getItemCount() == 27);
        assertEquals("Новость здоровья №1", AppTestSupport.text(feed.getChildAt(25), R.id.postTitle));
        // Once the older page is in, the load-more row at 26 is expected to stop being shown.
        AppTestSupport.waitFor(() -> !feed.getChildAt(26).isShown());

        int before = likes(0);
        feed.getChildAt(0).findViewById(R.id.postHeart).performClick();
        // The counter changes when the like request completes, so each step waits for the new
        // count: first before + 1, then back to before.
        AppTestSupport.waitFor(() -> likes(0) == before + 1);
        feed.getChildAt(0).findViewById(R.id.postHeart).performClick();
        AppTestSupport.waitFor(() -> likes(0) == before);
    }

    @Test
    public void postOpensLikesSavesAndBackCarriesTheLikeToTheList() throws Exception {
        // Row 2 is the second post, №24, because row 1 holds the card.
        int before = likes(2);
        feed.getChildAt(2).performClick();
        // peek leaves the intent in place, so next can still take it, and it is kept to match the
        // result delivered later.
        Intent started = shadowOf(main).peekNextStartedActivity();
        PostContentActivity post = AppTestSupport.next(main, PostContentActivity.class);
        CollapsingToolbarLayout toolbar = post.findViewById(R.id.mainCollapsing);
        AppTestSupport.waitFor(() -> "Новость здоровья №24".contentEquals(toolbar.getTitle()));
        // The first child of the post's content layout is its first heading.
        assertEquals("Что важно знать", ((TextView) ((LinearLayout) post.findViewById(R.id.postContent)).getChildAt(0)).getText().toString());

        post.findViewById(R.id.postHeart).performClick();
        // Liking on the post screen raises its own counter by one.
        AppTestSupport.waitFor(() -> AppTestSupport.text(post.getWindow().getDecorView(), R.id.postLikeCount).equals(String.valueOf(before + 1)));
        post.findViewById(R.id.postSave).performClick();
        // After saving, the save button's label changes to the saved text, and the saved post has
        // id 24.
        assertEquals(post.getString(R.string.saved), AppTestSupport.text(post.getWindow().getDecorView(), R.id.postSave));
        ProfileUser user = new ProfileUser(post);
        assertEquals(24, user.getFavoritesPost().get(0).getId());

        post.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // The result the post set on back is handed to main against the intent that started the
        // post, so the feed row shows the new count.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        assertEquals(before + 1, likes(2));

        main.findViewById(R.id.bookmarks).performClick();
        BookmarksActivity bookmarks = AppTestSupport.next(main, BookmarksActivity.class);
        // The bookmarks screen opens on its first page, so this recycler holds the saved posts.
        RecyclerView saved = bookmarks.findViewById(R.id.recycler);
        assertEquals("Новость здоровья №24", AppTestSupport.text(saved.getChildAt(0), R.id.postTitle));

        // the saved copy opens with its own count, and its heart still sends the like
        saved.getChildAt(0).performClick();
        PostContentActivity copy = AppTestSupport.next(bookmarks, PostContentActivity.class);
        // The saved copy is expected to show the count from before the like.
        assertEquals(String.valueOf(before), AppTestSupport.text(copy.getWindow().getDecorView(), R.id.postLikeCount));
        copy.findViewById(R.id.postHeart).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.text(copy.getWindow().getDecorView(), R.id.postLikeCount).equals(String.valueOf(before + 1)));
    }
}
