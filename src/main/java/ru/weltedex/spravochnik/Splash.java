/*
 * Start screen that picks the UI language, notes whether a companion app is installed, refreshes
 * the locally stored disease names, then opens the first screen for that language. onCreate
 * computes a default language from a string resource and the device locale, lets a saved choice
 * override it, and applies it through changeLocale. changeLocale also sets Config.cur_local, which
 * all later routing reads. English fetches procedure names first and then chains into getDiseases;
 * other languages call getDiseases directly. On failure, either request moves on only if a stored
 * update timestamp exists. Otherwise it shows a no-internet view whose button retries the disease
 * request.
 */
package ru.weltedex.spravochnik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltedex.spravochnik.HTTP.APIHelper;
import ru.weltedex.spravochnik.HTTP.ApiInterfaces;
import ru.weltedex.spravochnik.HTTP.Config;
import ru.weltedex.spravochnik.HTTP.OnTaskCompleted;
import ru.weltedex.spravochnik.HTTP.Post;
import ru.weltedex.spravochnik.Models.ContentItem;
import ru.weltedex.spravochnik.SQLite.ProfileDB;
import ru.weltedex.spravochnik.SQLite.ProfileUser;

/**
 * Project: Справочник заболеваний
 * Description: активити заставки, проверка обновления и загрузка списка заболеваний,
 * Определение результирующей активности
 */
public class Splash extends AppCompatActivity {

    SharedPreferences pref; // настройки приложения
    String[] hintsList; // массив заболеваний
    JSONArray hintResponse; // список заболеваний из ответа сервера
    /**
     * Holds the user's saved language under the key loc; read once in onCreate.
     */
    SharedPreferences preference;
    /**
     * Editor that updateDiseases uses to write lastUpdate.
     */
    SharedPreferences.Editor edit;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // создание активити


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); // окно без ограничений по границам экрана
        setContentView(R.layout.start_screen);
        Fabric.with(this, new Crashlytics());// инициализация crashlytis - библиотека сбора информации о крашах

        pref = getSharedPreferences("upd", MODE_PRIVATE); // получаем настройки приложения


        // Device languages in this list map to ru, and all others get en. The language string
        // resource set to es takes priority over the device check.
        String[] sng = {"ru","kk","tt","uk","os","kv","cv","ce","ba","ky","be"};
        String defLanguage = "en";
        if(getStringResourceByName("language").equals("es"))
            defLanguage = "es";
        else
            for(int i = 0;i < sng.length; i++)
                if(getResources().getConfiguration().locale.getLanguage().equals(sng[i]))
                    defLanguage = "ru";


        // получение сохраненного значения локали
        preference = getSharedPreferences("locale", MODE_PRIVATE);
        // A stored choice overrides the computed default, which applies only when loc was never
        // written.
        String locale =  preference.getString("loc", defLanguage);

        // The retry repeats only the disease request, even in English, where procedures came
        // first.
        findViewById(R.id.checkEthernetButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDiseases();
            }
        });

        // changeLocale must run before the requests, because their callbacks choose the next
        // screen from Config.cur_local.
        changeLocale(locale); // изменения локали текущего приложения
        checkAnalogs(); // проверка наличия приложения
        if(locale.equals("en"))
            getProcedures(); // получение данных по процедурам (only for eng version)
        else
            getDiseases(); // получение списка заболеваний
    }

    /**
     * Resolves the string by name through getIdentifier, so its value follows the current resource
     * configuration.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    /**
     * Sets Config.analogi when another app's package is installed. If the package is absent,
     * getPackageInfo throws, the exception is logged and the flag stays unchanged.
     */
    private void checkAnalogs() {
        try {

            PackageInfo pi = getPackageManager().getPackageInfo("ru.weltedex.analogilekarstv", 0);
            if (pi != null)
                Config.analogi = true;
        } catch (Exception e) {
            Log.e("checkAnalogs", e.getMessage());
        }
    }

    /**
     * Updates the shared Resources configuration in place, so strings loaded afterwards come from
     * the chosen language. cur_local keeps the code for later routing.
     */
    private void changeLocale(String locale)
    {
        Resources res = getResources();

        DisplayMetrics dm = res.getDisplayMetrics();

        Configuration conf = res.getConfiguration();

        conf.locale = new Locale(locale);

        res.updateConfiguration(conf, dm);

        Config.cur_local = locale;
    }

    private void getDiseases()
    {
        // Resets the views in case this call is a retry after the no-internet view was shown.
        findViewById(R.id.splash_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.NoInternet).setVisibility(View.GONE);
        // создание нового потока для запроса к серверу
        Post postTask = new Post(getApplicationContext(), new OnTaskCompleted<String>() {
            @Override
            public void onSuccess(String result) { // при успешном соединении с сервером

                try {
                    JSONObject hints = new JSONObject(result);
                    // A zero status or a false is_update skips the update, but the code below
                    // still opens the next screen with the stored list.
                    if (hints.optInt("status", 0) != 0) { // проверка валидности ответа сервера
                        if (hints.optBoolean("is_update")) { // проверка необходимости обновления базы
                            // получение массива заболеваний
                            hintResponse = hints.getJSONArray("diseases");

                            // An empty array leaves lastUpdate unchanged, so the next start sends
                            // the same timestamp again.
                            if (hintResponse != null && hintResponse.length() != 0) {
                                // добавление полученных данных в массив заболеваний
                                hintsList = new String[hintResponse.length()];
                                for (int i = 0; i < hintResponse.length(); i++ ) {
                                    hintsList[i] = hintResponse.getJSONObject(i).optString("name");

                                }

                                updateDiseases(); // обновление списка заболеваний

                            }
                        }
                    }

                    // Routing: ru opens MainActivity and also saves analog hints, en opens the
                    // disease groups screen, and any other language opens the disease-only start
                    // screen.
                    Intent intent; // выбор стартовой активити по локали
                    if(Config.cur_local.equals("ru")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        APIHelper apiHelper = new APIHelper(getApplicationContext());
                        apiHelper.saveAnalogHints();
                    } else if(Config.cur_local.equals("en"))
                        intent = new Intent(getApplicationContext(), DiseasesGroupsActivity.class);
                    else
                        intent = new Intent(getApplicationContext(), OnlyDiseaseStartActivity.class);

                    startActivity(intent);
                    finish(); // закрытие текущей активити
                } catch (Exception e) {
                    // A parse error is handled the same way as a failed request.
                    Log.e("JSONException in task", e.toString());
                    onJsonEmpty();
                }
            }

            @Override
            public void onFailure(Exception e) {
                onJsonEmpty();
            }

            @Override
            public void onJsonEmpty() {
                // With an empty, failed or unreadable response, the app continues offline only if
                // an earlier update stored data. Otherwise it shows the no-internet view, whose button calls
                // getDiseases again.
                if(pref.getLong("lastUpdate", 0) != 0)
                {
                    Intent intent;
                    if(Config.cur_local.equals("ru")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        APIHelper apiHelper = new APIHelper(getApplicationContext());
                        apiHelper.saveAnalogHints();
                    }else if(Config.cur_local.equals("en"))
                        intent = new Intent(getApplicationContext(), DiseasesGroupsActivity.class);
                    else
                        intent = new Intent(getApplicationContext(), OnlyDiseaseStartActivity.class);
                    startActivity(intent);
                    finish();
                }else
                {
                    findViewById(R.id.splash_icon).setVisibility(View.GONE);
                    findViewById(R.id.NoInternet).setVisibility(View.VISIBLE);
                }
            }
        });
        // The second argument carries the last successful update time in epoch milliseconds, or 0
        // before the first one.
        postTask.execute("http://api.example/api6/disease/getNames", String.valueOf(pref.getLong("lastUpdate", 0)));

    }

    private void getProcedures()
    {
        APIHelper apiHelper = new APIHelper(this);
        apiHelper.getProceduresNames(new ApiInterfaces.IApiListResponce<ContentItem>()
        {

            @Override
            public void onResponce(List<ContentItem> things) {
                // Procedures are stored before getDiseases starts. Both the success path and the
                // already-updated path continue to the disease request.
                updateProcedures(things);
                getDiseases();
            }

            @Override
            public void onAlreadyUpdate() {
                getDiseases();
            }

            @Override
            public void onFailConnect() {
                // This offline fallback checks its own lastUpdate_proc key, not the disease
                // timestamp. Its ru branch opens MainActivity without saving analog hints.
                if(pref.getLong("lastUpdate_proc", 0) != 0)
                {
                    Intent intent;
                    if(Config.cur_local.equals("ru"))
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                    else
                        intent = new Intent(getApplicationContext(), DiseasesGroupsActivity.class);
                    startActivity(intent);
                    finish();
                }else
                {
                    findViewById(R.id.splash_icon).setVisibility(View.GONE);
                    findViewById(R.id.NoInternet).setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /**
     * Writes every entry of hintResponse inside one transaction, so a failing entry rolls back the
     * whole batch. lastUpdate is written only after the transaction ends without an exception.
     */
    private void updateDiseases()
    {
        try {
            ProfileUser user = new ProfileUser(this);
            ProfileDB db = user.dataBD;
            db.getWritableDatabase().beginTransaction();
            try {
                for (int i = 0; i < hintResponse.length(); i++) {
                    JSONObject object = hintResponse.getJSONObject(i);

                    user.addDisease(object.getInt("id"), object.getString("name"), 0);
                }
                db.getWritableDatabase().setTransactionSuccessful();
            } finally {
                db.getWritableDatabase().endTransaction();
            }

            edit = pref.edit();
            // Stores the current time in epoch milliseconds. The next request sends this value,
            // and the offline fallback checks it.
            edit.putLong("lastUpdate", Calendar.getInstance().getTime().getTime());
            edit.apply();

        } catch (Exception e)
        {
            Log.e("Upd diseases", e.getMessage());
        }
    }

    /**
     * Uses the same single-transaction pattern for English procedures, but writes no timestamp
     * afterwards.
     */
    private void updateProcedures(List<ContentItem> list)
    {
        try {
            ProfileUser user = new ProfileUser(this);
            ProfileDB db = user.dataBD;
            db.getWritableDatabase().beginTransaction();
            try {
                for (int i = 0; i < list.size(); i++) {
                    ContentItem item = list.get(i);
                    user.addEngProcedures(item.getId(), item.getName(),0);
                }
                db.getWritableDatabase().setTransactionSuccessful();
            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } catch (Exception e)
        {
            Log.e("Upd eng procedure", e.getMessage());
        }
    }
}
