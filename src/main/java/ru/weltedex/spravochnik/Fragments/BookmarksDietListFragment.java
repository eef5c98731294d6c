/*
 * Diet page of the bookmarks: the overrides give BookmarksFragment the diet type, plus the
 * empty-list text and the tab title from string resources.
 */
package ru.weltedex.spravochnik.Fragments;

import android.content.Context;

import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.R;

// страница закладок: diet
public class BookmarksDietListFragment extends BookmarksFragment {
    @Override
    protected Type getType() {
        return Type.diet;
    }

    @Override
    protected String getNoItemText(Context context) {
        return context.getString(R.string.no_bookmarked_diets);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.diets);
    }
}
