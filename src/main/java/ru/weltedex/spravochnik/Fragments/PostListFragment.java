/*
 * Shows the post feed. The recycler is first bound to an empty PostsAdapter, then
 * APIHelper.getPostList fetches the first page. If the page has any posts, a new adapter replaces
 * the empty one, and the hosting activity is told through IPostListActions when it implements that
 * interface. Failure and already-updated replies are ignored, so the empty list stays on screen.
 */
package ru.weltedex.spravochnik.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.weltedex.spravochnik.Adapters.PostsAdapter;
import ru.weltedex.spravochnik.HTTP.APIHelper;
import ru.weltedex.spravochnik.HTTP.ApiInterfaces;
import ru.weltedex.spravochnik.HTTP.Config;
import ru.weltedex.spravochnik.Models.Posts.PostItem;
import ru.weltedex.spravochnik.R;

public class PostListFragment extends Fragment
{
    private View rootView;
    private RecyclerView postsRv;
    private PostsAdapter postsAdapter;
    private List<PostItem> posts;
    private LinearLayoutManager layoutManager;
    private APIHelper apiHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.post_list_fragment, null);

        initPosts();
        return rootView;
    }

    private void initPosts()
    {
        postsRv = rootView.findViewById(R.id.postsRV);
        // Turns off the recycler's own nested scrolling, so it does not take part in nested scroll
        // dispatch with a parent.
        ViewCompat.setNestedScrollingEnabled(postsRv, false);

        // The placeholder adapter is built with false as its third argument, while the loaded one
        // gets true. When Config.analogi is off, the placeholder gets fragment position 0 and the
        // loaded adapter gets 1.
        postsAdapter = new PostsAdapter(new ArrayList<PostItem>(), getActivity(), false);
        if (!Config.analogi)
            postsAdapter.setFragmentPosition(0);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        postsRv.setLayoutManager(layoutManager);
        postsRv.setAdapter(postsAdapter);

        if (rootView != null)
        {
            if (apiHelper == null)
                apiHelper = new APIHelper(getActivity());
            // "0" is passed as the date argument, and getPostList sends it after the device id.
            apiHelper.getPostList("0", new ApiInterfaces.IApiListResponce<PostItem>() {
                @Override
                public void onResponce(List<PostItem> things)
                {
                    // things is null when the device id is unavailable
                    if (things != null && things.size() > 0)
                    {
                        // The posts and the new adapter both replace the earlier ones. An empty
                        // list keeps the placeholder and skips the activity notice.
                        posts = things;
                        postsAdapter = new PostsAdapter(posts, getActivity(), true);
                        if (!Config.analogi)
                            postsAdapter.setFragmentPosition(1);
                        postsRv.setAdapter(postsAdapter);

                        Activity activity = getActivity();
                        if (activity instanceof IPostListActions)
                        {
                            ((IPostListActions)activity).onListLoaded();
                        }

                    }
                }

                @Override
                public void onAlreadyUpdate() {

                }

                @Override
                public void onFailConnect() {

                }
            });
        }

    }

    /**
     * Null until onCreateView has run.
     */
    public RecyclerView getPostsRv() {
        return postsRv;
    }

    /**
     * Implemented by a host activity that must react once real posts are shown.
     */
    public interface IPostListActions
    {
        void onListLoaded();
    }
}
