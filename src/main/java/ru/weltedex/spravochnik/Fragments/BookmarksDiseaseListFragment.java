/*
 * Disease page of the bookmarks: the overrides give BookmarksFragment the disease type, plus the
 * empty-list text and the tab title from string resources.
 */
package ru.weltedex.spravochnik.Fragments;

import android.content.Context;

import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.R;

// страница закладок: disease
public class BookmarksDiseaseListFragment extends BookmarksFragment {
    @Override
    protected Type getType() {
        return Type.disease;
    }

    @Override
    protected String getNoItemText(Context context) {
        return context.getString(R.string.no_bookmarked_diseases);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.diseases);
    }
}
