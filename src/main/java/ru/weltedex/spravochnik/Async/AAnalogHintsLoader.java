/*
 * Stores a list of analog hint names off the main thread. It then records the current time in the
 * "upd" preferences, and APIHelper.saveAnalogHints sends that time on its next request so that
 * only newer names are fetched.
 */
package ru.weltedex.spravochnik.Async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.Calendar;
import java.util.List;

import ru.weltedex.spravochnik.SQLite.ProfileUser;

/**
 * Сохраняет подсказки аналогов в базу и запоминает время обновления
 */
public class AAnalogHintsLoader extends AsyncTask<String, Void, Void>
{
    private Context context;
    private List<String> names;

    public AAnalogHintsLoader(Context context, List<String> names)
    {
        this.context = context;
        this.names = names;
    }

    @Override
    protected Void doInBackground(String... strings) {
        ProfileUser user = new ProfileUser(context);
        user.saveAnalogHints(names);
        SharedPreferences pref = context.getSharedPreferences("upd", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // The time is stored as epoch milliseconds and written only after saveAnalogHints returns,
        // so if the save throws, the old timestamp stays.
        Calendar calendar = Calendar.getInstance();
        edit.putLong("lastUpdate_analog_hints", calendar.getTime().getTime());
        edit.apply();
        return null;
    }
}
