/*
 * Shows the user's saved bookmarks. Config.cur_local picks the layout. "ru" gets a swipeable pager
 * whose trash button clears the type of the page in view. "en" gets two tabs for diseases and
 * English procedures, and any other value gets one disease list. onCreate sets the layout once,
 * and onResume rebuilds the matching lists from ProfileUser each time the screen returns. Tapping
 * a post goes through onItemSelect to PostContentActivity for a result. onActivityResult then
 * updates that row's heart and like count in place.
 */
package ru.weltedex.spravochnik;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import ru.weltedex.spravochnik.Adapters.BookmarkRVAdapter;
import ru.weltedex.spravochnik.Adapters.BookmarksPagerAdapter;
import ru.weltedex.spravochnik.Adapters.PostsAdapter;
import ru.weltedex.spravochnik.CustomViews.SlidingTabLayout;
import ru.weltedex.spravochnik.Fragments.PostListFragment;
import ru.weltedex.spravochnik.HTTP.Config;
import ru.weltedex.spravochnik.Models.Posts.PostItem;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.SQLite.ProfileUser;

public class BookmarksActivity extends AppCompatActivity implements PostsAdapter.ClickCallBack {

    /**
     * The request code passed to startActivityForResult in onItemSelect. onActivityResult checks
     * it before reading the extras.
     */
    private static final int REQ_CODE_LIKED = 0;
    /**
     * These recycler fields are filled by the init methods for the current layout. Click handlers
     * read them only when clicked, after the fields are set.
     */
    RecyclerView diseases;
    RecyclerView procedure;
    RecyclerView diets;
    RecyclerView posts;
    /**
     * Created on demand by whichever init method or trash handler runs first, and then shared by
     * all of them.
     */
    ProfileUser user;
    TabHost tabHost;
    /**
     * The pager adapter is replaced on every resume in "ru" mode. The trash handler uses it to
     * reach the fragment of the current page.
     */
    private BookmarksPagerAdapter mAdapter;
    private ViewPager viewPager;
    /**
     * The type that the trash button clears in the "ru" pager. It is post to match page 0, which
     * is shown first on every resume.
     */
    private Type choosenType = Type.post;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is fixed once here. "en" also builds its tab host now, while list contents
        // are filled in onResume.
        switch (Config.cur_local) {
            case "ru":
                setContentView(R.layout.bookmarks_layout);
                break;
            case "en":
                setContentView(R.layout.en_bookmarks);
                init2Tabs();
                break;
            default:
                setContentView(R.layout.only_diseases_bookmarks);
                break;
        }
        Fabric.with(this, new Crashlytics());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same locale switch as in onCreate, so each init method finds the views of the layout
        // that was set. Another branch would look up ids the layout may not hold.
        switch (Config.cur_local) {
            case "ru":
                initViewPager();
                break;
            case "en":
                init2fields();
                break;
            default:
                initOnlyDiseasesField();
                break;
        }
    }

    /**
     * "ru" mode: a new adapter on each resume reloads the bookmark pages from storage.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.pager);
        mAdapter = new BookmarksPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(mAdapter);
        choosenType = Type.post;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Maps page index to the type that the trash button clears: 0 post, 1 disease, 2
                // diet, 3 procedure. Any other index leaves choosenType as it was.
                switch (i) {
                    case 0:
                        choosenType = Type.post;
                        break;
                    case 1:
                        choosenType = Type.disease;
                        break;
                    case 2:
                        choosenType = Type.diet;
                        break;
                    case 3:
                        choosenType = Type.procedure;
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        SlidingTabLayout slidingTabLayout = findViewById(R.id.slidingTabs);
        slidingTabLayout.setDistributeEvenly(true);
        // Tab indicator colour. setDistributeEvenly above gives each page title an equal share of
        // the strip width.
        slidingTabLayout.setSelectedIndicatorColors(Color.parseColor("#fc5d47"));
        slidingTabLayout.setViewPager(viewPager);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.trash_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ProfileUser is created on the first click, using the application context.
                if (user == null) {
                    user = new ProfileUser(getApplicationContext());
                }
                user.deleteAllFavorites(choosenType);
                // Shows the empty-state view inside the page that is shown now.
                ((Fragment) mAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).getView().findViewById(R.id.no_items).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fallback mode with one disease list. The trash button deletes every disease favourite and
     * then shows the empty-state view.
     */
    private void initOnlyDiseasesField() {
        if (user == null) {
            user = new ProfileUser(this);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.trash_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local ProfileUser hides the field of the same name, so the handler always
                // works on a new instance.
                ProfileUser user = new ProfileUser(getApplicationContext());
                user.deleteAllFavorites(Type.disease);
                // The adapter is rebuilt from storage after the delete, so the list shows what is
                // left rather than the old rows.
                diseases.setAdapter(new BookmarkRVAdapter(user.getFavorites(Type.disease)));
                findViewById(R.id.no_diseases).setVisibility(View.VISIBLE);
            }
        });

        // The recycler is assigned after the trash listener is set. That is harmless, because the
        // listener reads diseases only when clicked.
        diseases = findViewById(R.id.diseases_recycler);
        diseases.setLayoutManager(new LinearLayoutManager(this));

        List<Thing> dis = user.getFavorites(Type.disease);
        // A null list and an empty list both show the empty view. The recycler then keeps whatever
        // adapter it had.
        if (dis != null && dis.size() > 0) {
            diseases.setAdapter(new BookmarkRVAdapter(dis));
            findViewById(R.id.no_diseases).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_diseases).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Four-list mode with diseases, procedures, diets and posts. The trash button clears all four
     * types, rebuilds every list from storage and shows all four empty views.
     */
    private void initFields() {
        if (user == null) {
            user = new ProfileUser(this);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final BookmarksActivity activity = this;
        findViewById(R.id.trash_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                user.deleteAllFavorites(Type.disease);
                user.deleteAllFavorites(Type.diet);
                user.deleteAllFavorites(Type.procedure);
                user.deleteAllFavorites(Type.post);
                diseases.setAdapter(new BookmarkRVAdapter(user.getFavorites(Type.disease)));
                procedure.setAdapter(new BookmarkRVAdapter(user.getFavorites(Type.procedure)));
                diets.setAdapter(new BookmarkRVAdapter(user.getFavorites(Type.diet)));
                // posts is set by initPosts at the end of this method, so it exists before any
                // click can reach this line.
                posts.setAdapter(new PostsAdapter(user.getFavoritesPost(), activity, false));
                findViewById(R.id.no_diets).setVisibility(View.VISIBLE);
                findViewById(R.id.no_procedure).setVisibility(View.VISIBLE);
                findViewById(R.id.no_diseases).setVisibility(View.VISIBLE);
                findViewById(R.id.no_posts).setVisibility(View.VISIBLE);
            }
        });

        diseases = findViewById(R.id.diseases_recycler);
        diseases.setLayoutManager(new LinearLayoutManager(this));

        // Each of the three Thing lists follows the same rule: rows and a hidden empty view when
        // the list has items, otherwise only the empty view.
        List<Thing> dis = user.getFavorites(Type.disease);
        if (dis != null && dis.size() > 0) {
            diseases.setAdapter(new BookmarkRVAdapter(dis));
            findViewById(R.id.no_diseases).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_diseases).setVisibility(View.VISIBLE);
        }

        procedure = findViewById(R.id.procedure_recycler);
        procedure.setLayoutManager(new LinearLayoutManager(this));

        List<Thing> proc = user.getFavorites(Type.procedure);
        if (proc != null && proc.size() > 0) {
            procedure.setAdapter(new BookmarkRVAdapter(proc));
            findViewById(R.id.no_procedure).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_procedure).setVisibility(View.VISIBLE);
        }

        diets = findViewById(R.id.diets_recycler);
        diets.setLayoutManager(new LinearLayoutManager(this));

        List<Thing> diet = user.getFavorites(Type.diet);
        if (diet != null && diet.size() > 0) {
            diets.setAdapter(new BookmarkRVAdapter(diet));
            findViewById(R.id.no_diets).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_diets).setVisibility(View.VISIBLE);
        }
        // Runs last so the posts recycler used by the trash handler is in place.
        initPosts();
    }

    /**
     * Loads favourite posts into the posts recycler through a PostsAdapter, with this activity as
     * the click callback.
     */
    private void initPosts() {
        if (user == null) {
            user = new ProfileUser(this);
        }

        List<PostItem> postsList = user.getFavoritesPost();
        posts = findViewById(R.id.posts_recycler);

        // A layout manager is set only when there are posts to show. no_posts is made visible here
        // but never hidden.
        if (postsList != null && postsList.size() > 0) {
            PostsAdapter postsAdapter = new PostsAdapter(postsList, this, false);
            if (!Config.analogi) {
                postsAdapter.setFragmentPosition(1);
            }
            posts.setLayoutManager(new LinearLayoutManager(this));
            posts.setAdapter(postsAdapter);
        } else {
            findViewById(R.id.no_posts).setVisibility(View.VISIBLE);
        }
    }

    /**
     * "en" mode: two lists, diseases and Type.enProcedure. Only those two types are cleared by
     * this screen's trash button.
     */
    private void init2fields() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (user == null) {
            user = new ProfileUser(this);
        }

        findViewById(R.id.trash_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    user = new ProfileUser(getApplicationContext());
                }
                user.deleteAllFavorites(Type.disease);
                user.deleteAllFavorites(Type.enProcedure);
                // diseases and procedure are assigned below, before any click can run this
                // handler.
                diseases.setAdapter(new BookmarkRVAdapter(user.getFavorites(Type.disease)));
                procedure.setAdapter(new BookmarkRVAdapter(user.getFavorites(Type.enProcedure)));
                findViewById(R.id.no_procedure).setVisibility(View.VISIBLE);
                findViewById(R.id.no_diseases).setVisibility(View.VISIBLE);
            }
        });

        diseases = findViewById(R.id.diseases_recycler);
        diseases.setLayoutManager(new LinearLayoutManager(this));

        List<Thing> dis = user.getFavorites(Type.disease);
        if (dis != null && dis.size() > 0) {
            diseases.setAdapter(new BookmarkRVAdapter(dis));
            findViewById(R.id.no_diseases).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_diseases).setVisibility(View.VISIBLE);
        }

        procedure = findViewById(R.id.procedure_recycler);
        procedure.setLayoutManager(new LinearLayoutManager(this));

        // The English procedure list is read with Type.enProcedure, not Type.procedure.
        List<Thing> proc = user.getFavorites(Type.enProcedure);
        if (proc != null && proc.size() > 0) {
            procedure.setAdapter(new BookmarkRVAdapter(proc));
            findViewById(R.id.no_procedure).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_procedure).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the two "en" tabs from the tab1 and tab2 containers of the layout.
     */
    private void init2Tabs(){
        tabHost = findViewById(R.id.tab_host);
        // setup must come before addTab when the TabHost is found with findViewById rather than
        // hosted by a TabActivity.
        tabHost.setup();
        TabHost.TabSpec tabSpec;
        tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(getString(R.string.diseases));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getString(R.string.procedure));
        tabHost.addTab(tabSpec);
        // Styles each tab title alike. Tabs after the first are dimmed to alpha 0.7, so the first
        // reads as selected.
        for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#4285f4"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setPadding(0,0,0,0);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setAllCaps(true);
            if(i!=0){
                tv.setAlpha(0.7f);
            }
        }
    }

    /**
     * Builds four tabs in the order Posts, diseases, procedure, diets, using containers tab0 to
     * tab3 of the layout.
     */
    private void initTabs() {
        tabHost = findViewById(R.id.tab_host);
        tabHost.setup();
        TabHost.TabSpec tabSpec;
        tabSpec = tabHost.newTabSpec("tag0");
        tabSpec.setContent(R.id.tab0);
        tabSpec.setIndicator(getString(R.string.Posts));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(getString(R.string.diseases));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getString(R.string.procedure));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("tag3");
        tabSpec.setContent(R.id.tab3);
        tabSpec.setIndicator(getString(R.string.diets));
        tabHost.addTab(tabSpec);
        for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#4285f4"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setPadding(0,0,0,0);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setAllCaps(true);
            if(i!=0){
                tv.setAlpha(0.7f);
            }
        }

        // On each change, the selected tab's title goes to full alpha and every other title to
        // 0.7.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++){
                    TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    if (tabHost.getCurrentTab() == i) {
                        tv.setAlpha(1);
                    } else {
                        tv.setAlpha(0.7f);
                    }
                }
            }
        });
        // Starts on the Posts tab, which matches the alpha set in the loop above.
        tabHost.setCurrentTab(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_LIKED && resultCode == RESULT_OK) {
            // The extras come back from PostContentActivity. A missing extra reads as position 0
            // and not liked.
            int position = data.getIntExtra("position", 0);
            boolean liked = data.getBooleanExtra("liked", false);

            // If no PostListFragment sits under R.id.postListFragment, nothing is updated.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.postListFragment);
            if (f instanceof PostListFragment) {
                PostListFragment fragment = (PostListFragment) f;
                RecyclerView rv = fragment.getPostsRv();
                try {
                    // A row that is not laid out gives a null holder. The NullPointerException
                    // from the next line is then caught below and logged.
                    PostsAdapter.ViewHolder holder = (PostsAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(position);
                    if (liked) {
                        holder.postHeart.setImageDrawable(getResources().getDrawable(R.drawable.pick_heart));
                        // The count is parsed from the text shown, so "12" becomes "13" on a like
                        // and "11" on an unlike. Text that is not a number throws
                        // NumberFormatException, which is also caught.
                        int count = Integer.parseInt(holder.postLikeCount.getText().toString());
                        holder.postLikeCount.setText(String.valueOf(++count));
                    } else {
                        holder.postHeart.setImageDrawable(getResources().getDrawable(R.drawable.empty_heart));
                        int count = Integer.parseInt(holder.postLikeCount.getText().toString());
                        holder.postLikeCount.setText(String.valueOf(--count));
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "view holder is not instance of PostAdapter.ViewHolder");
                }
            }
        }
    }

    /**
     * The PostsAdapter callback. The post id opens the content screen, and the adapter position
     * comes back in the result so onActivityResult can find the row.
     */
    @Override
    public void onItemSelect(int id, int position) {
        Intent intent = new Intent(BookmarksActivity.this, PostContentActivity.class);
        intent.putExtra("postID", id);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQ_CODE_LIKED);
    }
}
