/*
 * Base screen for a bookmarks list. On view creation it inflates a recycler and an empty-state
 * label, then asks ProfileUser for the favorites of the subclass's type and shows them. Posts use
 * PostsAdapter over getFavoritesPost, and every other type uses BookmarkRVAdapter over
 * getFavorites(type). Subclasses supply only the type, the empty-state text and a title.
 */
package ru.weltedex.spravochnik.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.weltedex.spravochnik.Adapters.BookmarkRVAdapter;
import ru.weltedex.spravochnik.Adapters.PostsAdapter;
import ru.weltedex.spravochnik.Models.Posts.PostItem;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.R;
import ru.weltedex.spravochnik.SQLite.ProfileUser;

public abstract class BookmarksFragment extends Fragment
{
    protected View rootView;
    protected TextView noItemsText;
    protected RecyclerView recyclerView;


    private ProfileUser user;
    private List<Thing> thingList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bookmarks_items_fragment_layout, null);
        noItemsText = rootView.findViewById(R.id.no_items);
        // The label text is set before the list is read, so it is ready whenever the list turns
        // out empty.
        noItemsText.setText(getNoItemText(getContext()));
        recyclerView = rootView.findViewById(R.id.recycler);

        initItems();
        return rootView;
    }


    private void initItems()
    {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The ProfileUser is created once and reused when the same fragment instance recreates its
        // view.
        if (user == null)
            user = new ProfileUser(getContext());

        if (getType() != Type.post)
        {
            thingList = user.getFavorites(getType());
            // A null or empty list leaves the recycler without an adapter and shows the label
            // instead.
            if (thingList != null && thingList.size() > 0) {
                recyclerView.setAdapter(new BookmarkRVAdapter(thingList));
                noItemsText.setVisibility(View.GONE);
            }
            else
                noItemsText.setVisibility(View.VISIBLE);
        }
        else
        {
            List<PostItem> posts = user.getFavoritesPost();
            if (posts != null && posts.size() > 0) {
                recyclerView.setAdapter(new PostsAdapter(posts, getActivity(), false));
                noItemsText.setVisibility(View.GONE);
            }
            else
                noItemsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides which branch initItems takes and which favorites are queried.
     */
    protected abstract Type getType();
    protected abstract String getNoItemText(Context context);
    public abstract String getTitle(Context context);
}
