/*
 * Supplies four bookmark tabs (posts, diseases, diets, procedures) in that order, creating each
 * fragment once in the constructor. getItem and getPageTitle guard against an index beyond the
 * list, returning null or an empty title. Each title comes from the fragment's own getTitle, using
 * the stored context.
 */
package ru.weltedex.spravochnik.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.weltedex.spravochnik.Fragments.BookmarksDietListFragment;
import ru.weltedex.spravochnik.Fragments.BookmarksDiseaseListFragment;
import ru.weltedex.spravochnik.Fragments.BookmarksFragment;
import ru.weltedex.spravochnik.Fragments.BookmarksPostListFragment;
import ru.weltedex.spravochnik.Fragments.BookmarksProcedureListFragment;

public class BookmarksPagerAdapter extends FragmentPagerAdapter {
    /**
     * This must match the number of fragments added in the constructor, or getItem returns null
     * for the extra pages.
     */
    private static final int FRAGMENT_COUNT = 4;
    private List<BookmarksFragment> fragments = new ArrayList<>();
    private Context context;

    public BookmarksPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        fragments.add(new BookmarksPostListFragment());
        fragments.add(new BookmarksDiseaseListFragment());
        fragments.add(new BookmarksDietListFragment());
        fragments.add(new BookmarksProcedureListFragment());
    }

    @Override
    public Fragment getItem(int index) {
        // An index past the list yields null instead of throwing.
        return index < fragments.size() ? fragments.get(index) : null;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }

    @Override
    public String getPageTitle(int position) {
        // Beyond the list, an empty title is returned.
        return position < fragments.size() ? fragments.get(position).getTitle(context) : "";
    }
}
