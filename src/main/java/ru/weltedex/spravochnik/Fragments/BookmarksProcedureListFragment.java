/*
 * Procedure page of the bookmarks: the overrides give BookmarksFragment the procedure type, plus
 * the empty-list text and the tab title from string resources.
 */
package ru.weltedex.spravochnik.Fragments;

import android.content.Context;

import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.R;

// страница закладок: procedure
public class BookmarksProcedureListFragment extends BookmarksFragment {
    @Override
    protected Type getType() {
        return Type.procedure;
    }

    @Override
    protected String getNoItemText(Context context) {
        return context.getString(R.string.no_bookmarked_procedures);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.procedure);
    }
}
