package ru.talnefen.adverlaba.sdk.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import ru.talnefen.adverlaba.sdk.device.FirstRunPrefs;
import ru.talnefen.adverlaba.sdk.device.StatParams;
import ru.talnefen.adverlaba.sdk.net.HttpHelper;

public class StatSender {
    /**
     * Each task holds the given context until its request finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public void sendStat(final Context context, final String event) {
        // The first call after install goes to register. Every later call goes to set_stat.
        if (FirstRunPrefs.isFirstRun(context)) {
            // The flag is cleared at once, before sending, so a register request that fails is not
            // repeated, and a call right after this one already goes to set_stat.
            FirstRunPrefs.markNotFirstRun(context);
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    HttpHelper.sendPost("http://stats.example/api/register.php", StatParams.buildRegisterParams(context, event));
                    return null;
                }

            };
            task.execute();
        } else {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    HttpHelper.sendPost("http://stats.example/api/set_stat.php", StatParams.buildStatParams(context, event));
                    return null;
                }

            };
            task.execute();
        }
    }
}
