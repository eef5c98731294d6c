/*
 * Filters disease hints by a substring query in the background. On its first run the task reads
 * the full list from ProfileUser and keeps it in allHints, then collects each entry whose name
 * contains the query, ignoring case. The matches go to the IHintsLoaded listener when the task
 * completes, or the listener gets onCanceled if the task was cancelled.
 */
package ru.weltedex.spravochnik.Async;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.SQLite.ProfileUser;

public class AHintsLoader extends AsyncTask<String, Void, List<Thing>>
{
    private Context context;
    private IHintsLoaded mCallBack;
    private ProfileUser user;
    private List<Thing> allHints;

    public AHintsLoader(Context context, IHintsLoaded iHintsLoaded)
    {
        this.context = context;
        this.mCallBack = iHintsLoaded;
    }

    /**
     * strings[0] is the query and must be supplied to execute. Example: the query "flu" matches
     * "Influenza", because both sides are lowercased first. Cancellation is checked before the
     * loop and before each add, and a cancel returns the matches found so far.
     */
    @Override
    protected List<Thing> doInBackground(String... strings) {
        if (allHints == null)
            getHints();
        List<Thing> hints = new ArrayList<>();

        if (!isCancelled())
        {
            for (Thing thing : allHints)
            {
                if (thing.getName().toLowerCase().contains(strings[0].toLowerCase()))
                {
                    if (!isCancelled())
                        hints.add(thing);
                    else
                        return hints;
                }
            }
        }
        return hints;
    }

    private void getHints()
    {
        if (allHints == null)
        {
            if (user  == null)
                user = new ProfileUser(context);
            allHints = user.getAllDiseases();
        }
    }

    @Override
    protected void onPostExecute(List<Thing> things) {
        if (mCallBack != null)
            mCallBack.onSuccess(things);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mCallBack != null)
            mCallBack.onCanceled();
    }
}
