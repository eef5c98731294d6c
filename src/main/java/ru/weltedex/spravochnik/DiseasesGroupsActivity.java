/*
 * Drives the app's main screen: two tabs, a search bar in the toolbar, and for languages other
 * than Russian a side drawer. The layout and the set of parts wired up depend on Config.cur_local,
 * read once in onCreate. The "ru" path asks the server for disease categories, and the other path
 * adds a procedures list and the rating popup. Each onResume rebuilds the alphabetical lists and
 * their letter rails from the local database through the lazily created ProfileUser. Typing loads
 * hints in the background, Enter runs a full server-plus-database search, and the language dialog
 * saves the choice, clears local diseases and restarts from Splash.
 */
package ru.weltedex.spravochnik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.talnefen.popuprate.PopUpDialogsParams;
import com.talnefen.popuprate.PopUpRateChecker;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltedex.spravochnik.Adapters.AllDisRVAdapter;
import ru.weltedex.spravochnik.Adapters.ArticlesAdapter;
import ru.weltedex.spravochnik.Adapters.DisGroupsRVAdapter;
import ru.weltedex.spravochnik.Adapters.ThingsRVAdapter;
import ru.weltedex.spravochnik.Async.AHintsLoader;
import ru.weltedex.spravochnik.Async.IHintsLoaded;
import ru.weltedex.spravochnik.HTTP.Config;
import ru.weltedex.spravochnik.HTTP.OnTaskCompleted;
import ru.weltedex.spravochnik.HTTP.Post;
import ru.weltedex.spravochnik.Models.Article;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.Models.Utils;
import ru.weltedex.spravochnik.SQLite.ProfileUser;
import ru.weltedex.spravochnik.initLibs.AppLab;

/**
 * The view fields are bound in initFields and initTabs, so every method that touches them relies
 * on onCreate having run those first. The retry button rebinds them after swapping the layout.
 */
public class DiseasesGroupsActivity extends AppCompatActivity {

    TabHost tabHost;
    EditText searchField;
    AppCompatImageView searchIcon;
    RecyclerView searchResult;
    RelativeLayout letterLayout;
    /**
     * True while the search bar is closed and the icon shows the search glyph, false while the
     * field is open. The icon click and onBackPressed both flip it and must keep it in step with
     * the visible views.
     */
    boolean searchBtn = true;
    ProgressBar progress;
    /**
     * Created lazily wherever it is first needed, with either the activity or the application
     * context. Null until then.
     */
    ProfileUser user;
    /**
     * Each pair holds the list position where a run of names starting with one letter begins, and
     * that letter. For example, names Acne, angina, Burn give [(0,"A"), (2,"B")]. The touch
     * listeners on the rail read it by index.
     */
    List<Pair<Integer, String>> diseasesABC;
    List<Pair<Integer, String>> proceduresABC;

    /**
     * Set only through the language dialog's radio group listener. It stays null if the current
     * language matched none of the three buttons and the user never picked one.
     */
    String selectedLocale;
    /**
     * Opened in onCreate because changeLocale writes through it. "preference" holds the chosen
     * language under "loc", and "pref" holds "lastUpdate".
     */
    SharedPreferences preference;
    SharedPreferences pref;

    RecyclerView allDiseases;
    AllDisRVAdapter allDisAdapter;
    DrawerLayout mainDrawer;

    /**
     * The hint task currently running, if any. Each text change and each full search cancel it
     * before doing anything else, so a late hint result cannot overwrite newer results.
     */
    AHintsLoader hintsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both preference files are opened before the layout so they are ready whenever the
        // language dialog calls changeLocale.
        preference = getSharedPreferences("locale", MODE_PRIVATE);
        pref = getSharedPreferences("upd", MODE_PRIVATE);

        // "ru" inflates its own layout and every other locale the "en" one. The init calls below
        // look up views in that layout, and initFields must run before anything that uses
        // searchIcon, searchResult or progress.
        switch (Config.cur_local) {
            case "ru":
                setContentView(R.layout.diseases_groups_activity);

                // InitViews and actions:
                initFields();
                initTabs();
                setSearchListener();
                initGroupRv();

                break;

            case "en":
            default:
                setContentView(R.layout.en_drawer);

                // InitViews and actions:
                initFields();
                initTabs();
                initNavView();
                setSearchListener();
                popUpInit();

                break;
        }

        // Runs after either branch, so both layouts must contain main_toolbar.
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // Starts crash reporting through Fabric with the Crashlytics kit on every create of this
        // activity.
        Fabric.with(this, new Crashlytics());

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the adapters and letter rails are rebuilt
        // from the database each time the screen returns to the front. addABCButtons clears the
        // old letters first, so repeated resumes do not stack them.
        initAllDiseasesList();

        if (Config.cur_local.equals("en")) {
            initAllProcedureList();
        }
    }

    /**
     * Wires the drawer's items. It runs only in the non-"ru" branch, and it is the only place
     * mainDrawer is assigned.
     */
    private void initNavView() {
        mainDrawer = findViewById(R.id.drawer_layout);
        ImageView imageView = findViewById(R.id.back_btn);
        // Gives back_btn the drawer icon. The click handler set in initFields opens the drawer
        // instead of going back whenever the language is not "ru".
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.drawer_bar));

        // bookmarks button height and margin top:
        LinearLayout bookmarks = findViewById(R.id.bookmarks);
        // 96 dp converted to pixels with the system density, so at density 2.0 the row is 192 px
        // tall. The top margin equals the status bar height, so the row starts below it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (96 * Resources.getSystem().getDisplayMetrics().density));
        lp.setMargins(0, getStatusBarHeight(), 0, 0);
        bookmarks.setLayoutParams(lp);


        // StartActivities:
        bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BookmarksActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The message is a localized string resource followed by the store page address of
                // the app package.
                String textToSend = getString(R.string.shared_text_to_send) + "https://play.google.com/store/apps/details?id=" + "ru.talnefen.directoryofdisease";
                shareIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
                try {
                    // The analytics event is sent only if startActivity returned without throwing.
                    // ActivityNotFoundException skips it and shows the error toast instead.
                    startActivity(Intent.createChooser(shareIntent, "Описание действия"));
                    if (AppLab.sAdverlaba != null)
                        AppLab.sAdverlaba.sendEvent("SHARE");
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Ошибка", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //set alertDialog to choose the language
        findViewById(R.id.change_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLocaleDialog();
            }
        });


    }

    /**
     * Reuses the allDiseases and allDisAdapter fields, so after this call they point at the
     * procedure list. Its letter index goes to ABC2_layout and proceduresABC.
     */
    private void initAllProcedureList() {
        // Same lazy creation of the profile as in initAllDiseasesList, since either can run first
        // on resume.
        if (user == null) {
            user = new ProfileUser(this);
        }
        List<Thing> procedureList = user.getEngProcedures();

        allDiseases = findViewById(R.id.allProcedureList);
        allDiseases.setLayoutManager(new LinearLayoutManager(this));
        allDisAdapter = new AllDisRVAdapter(procedureList, this);
        allDiseases.setAdapter(allDisAdapter);
        // Passing Type.procedure makes the rail go into ABC2_layout and its listeners scroll
        // allProcedureList.
        addABCButtons(procedureList, Type.procedure);

    }

    /**
     * Rebinds the disease list to a fresh adapter over the current database contents, then builds
     * its letter rail.
     */
    private void initAllDiseasesList() {

        if (user == null) {
            user = new ProfileUser(this);
        }
        // Get diseases from the local database:
        List<Thing> diseasesList = user.getDiseasesList();
        allDiseases = findViewById(R.id.allDiseasesList);
        allDiseases.setLayoutManager(new LinearLayoutManager(this));
        allDisAdapter = new AllDisRVAdapter(diseasesList, this);
        allDiseases.setAdapter(allDisAdapter);
        addABCButtons(diseasesList, Type.disease);
    }

    /**
     * Walks the list once and starts a new rail entry whenever the first character changes,
     * ignoring case. The letter shown is the one from the first item of each run. Runs are only
     * merged when adjacent, so an unsorted list can show a letter twice. An empty list changes
     * nothing, leaving the previous rail and stored pairs in place. Each name needs at least one
     * character, since substring(0, 1) is taken for every item.
     */
    private void addABCButtons(List<Thing> things, Type type) {
        if (!things.isEmpty()) {
            LinearLayout ABCLayout;
            switch (type) {
                case disease:
                    ABCLayout = findViewById(R.id.ABC_layout);
                    break;
                case procedure:
                    ABCLayout = findViewById(R.id.ABC2_layout);
                    break;
                default:
                    ABCLayout = findViewById(R.id.ABC_layout);
                    break;
            }

            // Clears the letters from the previous call. Without this, each onResume would append
            // a second copy of the rail.
            ABCLayout.removeAllViews();
            List<Pair<Integer, String>> ABC = new ArrayList<>();
            // The first item always opens a run, so the loop below starts at index 1 and compares
            // each name with the one before it.
            ABC.add(new Pair<>(0, things.get(0).getName().substring(0, 1)));
            for (int i = 1; i < things.size(); i++) {
                if (!things.get(i).getName().substring(0, 1).toLowerCase().equals(things.get(i - 1).getName().substring(0, 1).toLowerCase())) {
                    ABC.add(new Pair<>(i, things.get(i).getName().substring(0, 1)));
                }
            }

            // The density is truncated to an int, so 2.75 gives 2 px of vertical padding and any
            // density below 1 gives none.
            int dp = (int) Resources.getSystem().getDisplayMetrics().density;

            for (int i = 0; i < ABC.size(); i++) {
                final int pos = i;
                TextView txt = new TextView(this);
                txt.setText(ABC.get(i).second);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                txt.setTextColor(Color.parseColor("#ffffff"));
                txt.setPadding(0, dp, 0, dp);
                txt.setGravity(Gravity.CENTER_HORIZONTAL);
                ABCLayout.addView(txt);
                // pos indexes ABC, which is stored into diseasesABC or proceduresABC below. The touch
                // listener reads that stored list later, so the views and the list must come from the
                // same call.
                addTouchListener(txt, pos, type);
            }
            // The stored list is replaced only after the views are built, and only for non-empty
            // input, so it always matches the letters currently on screen.
            switch (type) {
                case disease:
                    diseasesABC = ABC;
                    break;
                case procedure:
                    proceduresABC = ABC;
                    break;
                default:
                    diseasesABC = ABC;
                    break;
            }
        }

    }

    /**
     * Press shows the large letter overlay with the touched letter. Release or cancel hides it and
     * scrolls so the run's first item sits at the top. For example, pressing "B" in the rail above
     * ends at position 2. Returning true for every event keeps the whole gesture on this letter.
     * Move events fall through the switch and do nothing.
     */
    private void addTouchListener(View view, final int pos, final Type type) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The overlay ids follow the same split as addABCButtons: procedure uses the
                // second set and every other type uses the first.
                int letterLayoutId;
                int letterId;
                switch (type) {
                    case procedure:
                        letterLayoutId = R.id.letter2_layout;
                        letterId = R.id.letter2_tv;
                        break;

                    default:
                        letterLayoutId = R.id.letter_layout;
                        letterId = R.id.letter_tv;
                        break;

                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        findViewById(letterLayoutId).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(letterLayoutId).findViewById(letterId)).setText(((TextView) view).getText());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        findViewById(letterLayoutId).setVisibility(View.GONE);
                        // Any type other than procedure uses the disease list and diseasesABC, matching the
                        // default branches in addABCButtons.
                        if (type == Type.disease) {
                            ((LinearLayoutManager) ((RecyclerView) findViewById(R.id.allDiseasesList)).getLayoutManager()).scrollToPositionWithOffset(diseasesABC.get(pos).first, 0);
                        } else {
                            ((LinearLayoutManager) ((RecyclerView) findViewById(R.id.allProcedureList)).getLayoutManager()).scrollToPositionWithOffset(proceduresABC.get(pos).first, 0);
                        }
                        // Reached only on release or cancel, so one tap sends one ABC_CLICK event.
                        if (AppLab.sAdverlaba != null)
                            AppLab.sAdverlaba.sendEvent("ABC_CLICK");
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Called only from the non-"ru" branch of onCreate. The checker gets the activity and the
     * Application for its lifecycle tracking, and default dialog parameters.
     */
    private void popUpInit() {

        // Инициализация помощника с Вашим Context'ом и Application'ом для слежения за Lifecycle
        PopUpRateChecker popUpRateChecker = PopUpRateChecker.getInstance(this, getApplication());

        // Опциональное добавление параметров диалоговым окнам
        PopUpDialogsParams popUpDialogsParams = new PopUpDialogsParams();

        popUpRateChecker.setPopUpDialogsParams(popUpDialogsParams);

        // Проверка условий запуска оценки
        popUpRateChecker.check();
    }

    /**
     * Needs searchIcon and searchResult already bound by initFields. searchField is looked up here
     * because nothing earlier binds it.
     */
    private void setSearchListener() {
        searchField = findViewById(R.id.search_field);
        // One listener serves both states and reads searchBtn to decide whether to open or close
        // the field.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If Search icon clicked:
                if (searchBtn) {
                    findViewById(R.id.app_name_tv).setVisibility(View.GONE);
                    searchField.setVisibility(View.VISIBLE);
                    // Any failure while focusing the field or showing the keyboard is logged, and
                    // the field still opens.
                    try {
                        searchField.setEnabled(true);
                        searchField.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);

                    } catch (Exception e) {
                        Log.e("Show keyboard: ", e.getMessage());
                    }

                    searchIcon.setImageResource(R.drawable.baseline_close_24);

                    searchBtn = false;
                    // If Search icon clicked again to Close search field:
                } else {
                    // Hiding the keyboard goes through the currently focused view. Any failure
                    // here, such as nothing having focus, is logged and closing continues.
                    try {
                        getWindow().getDecorView().clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(DiseasesGroupsActivity.this.getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        Log.e("Hide keyboard: ", e.getMessage());
                    }
                    // Clearing the text runs the text watcher, which cancels any pending hint
                    // load. The watcher does not hide results for empty text, so the panel is
                    // hidden explicitly below.
                    searchField.setText("");

                    findViewById(R.id.app_name_tv).setVisibility(View.VISIBLE);
                    searchField.setVisibility(View.GONE);
                    searchIcon.setImageResource(R.drawable.search);
                    findViewById(R.id.search_result).setVisibility(View.GONE);
                    searchBtn = true;
                }
            }
        });
        // Only Enter on key down runs a full search. It returns true so the key goes no further,
        // and every other key or action returns false so normal typing still works.
        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean b = false;
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            search();
                            b = true;
                            break;
                    }
                }
                return b;
            }
        });
        // Behaviour by text length: with 0 characters it only cancels the pending hint load; with
        // 1 it clears the hint list and hides the panel; with 2 or more it loads hints for the
        // whole text. For example, typing "ab" starts a load for "ab" and cancels the one started
        // for "a", which never ran because one character loads nothing.
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The analog card may be missing from the layout, so it is looked up with a null
                // check before hiding.
                if (findViewById(R.id.analogi) != null)
                    findViewById(R.id.analogi).setVisibility(View.GONE);

                // Every change, clearing included, cancels the previous hint request before any
                // new one starts.
                if (hintsLoader != null) hintsLoader.cancel(true);
                // При изменении текста:
                // Если строка не пустая:
                if (searchField.getText().toString().length() > 0) {
                    findViewById(R.id.not_found).setVisibility(View.GONE);
                    // Если длина введенной строки больше 1, то загружаем подсказки
                    if (searchField.getText().toString().length() > 1) {
                        if (user == null)
                            user = new ProfileUser(getApplicationContext());

                        if (Config.cur_local.equals("ru")) {
                            // In Russian, a query that ProfileUser marks as an analog hint shows
                            // the card instead of hints and returns before any loader starts. The
                            // list is emptied so stale hints do not show behind the card.
                            if (user.isAnalogHint(searchField.getText().toString())) {

                                if (!isAnalogCardConfigured)
                                    setUpAnalogCard();

                                findViewById(R.id.analogi).setVisibility(View.VISIBLE);
                                searchResult.setAdapter(null);
                                searchResult.setVisibility(View.GONE);
                                return;
                            } else findViewById(R.id.analogi).setVisibility(View.GONE);
                        }

                        //Если у searchResult еще нет адаптера (null), то
                        if (searchResult.getAdapter() == null) {

                            hintsLoader = new AHintsLoader(getApplicationContext(), new IHintsLoaded() {
                                @Override
                                public void onSuccess(List<Thing> things) {

                                    ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), things);
                                    searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                    searchResult.setAdapter(adapter);
                                    searchResult.invalidate();
                                    searchResult.setVisibility(View.VISIBLE);
                                    // Records the text current when the hints arrive. The analog
                                    // card's button reads this value later.
                                    Utils.searchQuery = searchField.getText().toString();
                                    findViewById(R.id.search_result).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onCanceled() {

                                }
                            });
                            hintsLoader.execute(searchField.getText().toString());

                        } else {

                            hintsLoader = new AHintsLoader(getApplicationContext(), new IHintsLoaded() {
                                @Override
                                public void onSuccess(List<Thing> things) {

                                    ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), things);
                                    searchResult.setAdapter(adapter);
                                    Utils.searchQuery = searchField.getText().toString();

                                }

                                @Override
                                public void onCanceled() {

                                }
                            });
                            hintsLoader.execute(searchField.getText().toString());

                        }

                    } else {

                        // Exactly one character: the list is emptied and the panel hidden, so the
                        // next two-character input goes through the first-load branch again.
                        searchResult.setAdapter(null);
                        findViewById(R.id.search_result).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Set once setUpAnalogCard has run, so its listeners are bound a single time and
     * Config.analogi is read only on that first call.
     */
    boolean isAnalogCardConfigured = false;

    /**
     * Binds the card's button lazily the first time the card is needed, from either hint typing or
     * a full search.
     */
    private void setUpAnalogCard() {

        Button button = findViewById(R.id.appBtn);

        // Config.analogi chooses between two actions. One sends the query to whatever handles the
        // "ru.weltedex.analogilekarstv.SEARCH" action. The other opens that app's store page.
        if (Config.analogi) {

            button.setText(R.string.analogi_card_btn_text_2);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppLab.sAdverlaba != null)
                        AppLab.sAdverlaba.sendEvent("CLICK_ANALOGS_TO_SEARCH");

                    Intent intent = new Intent("ru.weltedex.analogilekarstv.SEARCH");
                    // Sends whatever Utils.searchQuery holds at click time, which the last hint
                    // result or search set.
                    intent.putExtra("query", Utils.searchQuery);
                    startActivity(intent);
                }
            });
            ((TextView) findViewById(R.id.analogiHeader)).setText(R.string.findInAnalogs);

        } else {

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppLab.sAdverlaba != null)
                        AppLab.sAdverlaba.sendEvent("CLICK_ANALOGS_GOOGLE");

                    // Opens the store page of that app package with a view intent, leaving the
                    // choice of handler to the system.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.weltedex.analogilekarstv"));
                    startActivity(browserIntent);
                }
            });
        }

        isAnalogCardConfigured = true;

    }

    /**
     * Runs the full search. It cancels pending hints, checks the analog case in Russian, and shows
     * an empty list at once so old hints vanish. It then posts the query to the server. On reply,
     * server diseases come first and local database matches follow. If both are empty, server
     * articles (status 2) or the not-found view are shown.
     */
    private void search() {
        findViewById(R.id.not_found).setVisibility(View.GONE);
        // Cancelling before anything is drawn stops a late hint result from replacing the search
        // results.
        if (hintsLoader != null) hintsLoader.cancel(true);
        Utils.searchQuery = searchField.getText().toString();
        // Copied into a final local because the callback runs later, when Utils.searchQuery may
        // have been changed by typing.
        final String query = Utils.searchQuery;
        if (user == null)
            user = new ProfileUser(this);

        // If search query is analog hint:
        if (Config.cur_local.equals("ru")) {
            if (user.isAnalogHint(Utils.searchQuery)) {

                if (!isAnalogCardConfigured)
                    setUpAnalogCard();

                findViewById(R.id.analogi).setVisibility(View.VISIBLE);
                return;
            } else findViewById(R.id.analogi).setVisibility(View.GONE);
        }

        findViewById(R.id.search_result).setVisibility(View.VISIBLE);
        final List<Thing> founded = new ArrayList<>();

        // A fresh, empty adapter replaces any hint adapter right away, and the request's results
        // replace it again when they arrive.
        final ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), founded);
        searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        searchResult.setAdapter(adapter);

        if (AppLab.sAdverlaba != null)
            AppLab.sAdverlaba.sendEvent("SEARCH");

        Post post = new Post(getApplicationContext(), new OnTaskCompleted<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject hints = new JSONObject(result);

                    // A missing status counts as 0. Only status 1 contributes server diseases.
                    // Status 2 matters only below, when nothing at all was found.
                    if (hints.optInt("status", 0) != 0) {
                        if (hints.optInt("status", 0) == 1) {
                            JSONArray diseases = hints.getJSONArray("diseases");
                            if (diseases != null && diseases.length() != 0) {
                                for (int i = 0; i < diseases.length(); i++) {
                                    // Each server entry becomes a disease with its name and id,
                                    // and missing fields fall back to the optString and optInt
                                    // defaults.
                                    Thing disease = new Thing(diseases.getJSONObject(i).optString("name"),
                                            diseases.getJSONObject(i).optInt("id"), Type.disease);
                                    founded.add(disease);
                                }
                            }
                        }
                    }

                    // Search disease hints from SQlite
                    founded.addAll(user.search(query));

                    // Any disease found wins over articles, even when the status is 2.
                    if (founded.size() != 0) {
                        findViewById(R.id.not_found).setVisibility(View.GONE);
                        searchResult.setVisibility(View.VISIBLE);
                        ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), founded);
                        searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        searchResult.setAdapter(adapter);
                        searchResult.invalidate();

                    } else if (hints.optInt("status", 0) == 2 && founded.isEmpty()) {

                        List<Article> articles = new ArrayList<>();
                        JSONArray posts = hints.getJSONArray("posts");
                        if (posts != null && posts.length() != 0) {
                            for (int i = 0; i < posts.length(); i++) {
                                Article article = new Article(posts.getJSONObject(i).optString("post_title"), posts.getJSONObject(i).optString("preview"), posts.getJSONObject(i).optString("permalink"));
                                articles.add(article);
                            }
                            searchResult.setVisibility(View.VISIBLE);
                            ArticlesAdapter adapter = new ArticlesAdapter(articles);
                            searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                            searchResult.setAdapter(adapter);
                            searchResult.invalidate();

                            // ANALYTICS:

                            if (articles.size() > 0) {
                                // The event name depends on the boolean "yandex" field of the
                                // reply and defaults to RECEIVE_DOCTEK when it is absent or false.
                                String event = "RECEIVE_DOCTEK";
                                if (hints.optBoolean("yandex"))
                                    event = "RECEIVE_YANDEX";
                                if (AppLab.sAdverlaba != null)
                                    AppLab.sAdverlaba.sendEvent(event);
                            }

                        } else {
                            findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                            searchResult.setVisibility(View.GONE);

                            // ANALYTICS:
                            if (AppLab.sAdverlaba != null)
                                AppLab.sAdverlaba.sendEvent("UNSUCCESS_SEARCH");
                        }
                        //Если полученный массив пуст:
                    } else if (founded.isEmpty()) {
                        findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                        searchResult.setVisibility(View.GONE);

                        // ANALYTICS:
                        if (AppLab.sAdverlaba != null)
                            AppLab.sAdverlaba.sendEvent("UNSUCCESS_SEARCH");
                    }


                    // Убираем progressBar после ошибок и успешных запросов
                    progress.setVisibility(View.GONE);
                } catch (Exception e) {
                    // On any exception the list keeps whatever adapter it had, the progress bar
                    // is hidden and the connection message shown.
                    Log.e("JSONException in task", e.toString());
                    // Убираем progressBar после ошибок и успешных запросов
                    onJsonEmpty();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Network failures and empty replies share one handler, which hides the progress
                // bar and shows the connection message.
                onJsonEmpty();
            }

            @Override
            public void onJsonEmpty() {
                // Убираем progressBar после ошибок и успешных запросов
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
                progress.setVisibility(View.GONE);
            }
        });
        // The query sent is Utils.searchQuery at the moment of the call, the same value captured
        // in query above.
        post.execute("https://medref.example/api6/disease/search", Utils.searchQuery);
        // The spinner and list are shown after the request is handed off, and every callback path
        // in this method hides the spinner again.
        progress.setVisibility(View.VISIBLE);
        searchResult.setVisibility(View.VISIBLE);
    }

    // Получение списков разделов на главной странице
    private void initGroupRv() {
        final RecyclerView rv = findViewById(R.id.diseaseGroupsRV);
        rv.setLayoutManager(new LinearLayoutManager(this));
        final List<Pair<Integer, String>> diseaseGroups = new ArrayList<>();
        Post post = new Post(getApplicationContext(), new OnTaskCompleted<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject hints = new JSONObject(result);

                    // Any non-zero status builds the adapter, even when the categories array is
                    // empty, which then shows an empty list.
                    if (hints.optInt("status", 0) != 0) {
                        JSONArray categories = hints.getJSONArray("categories");
                        if (categories != null && categories.length() != 0) {
                            for (int i = 0; i < categories.length(); i++) {
                                // Each category becomes a pair of its id and name, in server
                                // order.
                                Pair<Integer, String> group = new Pair<>(categories.getJSONObject(i).optInt("id"), categories.getJSONObject(i).optString("name"));
                                diseaseGroups.add(group);
                            }
                        }
                        DisGroupsRVAdapter adapter = new DisGroupsRVAdapter(diseaseGroups);
                        rv.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    Log.e("JSONException in task", e.toString());
                }
            }

            @Override
            public void onFailure(Exception e) {
                onJsonEmpty();
            }

            @Override
            public void onJsonEmpty() {
                // Shown when the request came back empty or failed.
                findViewById(R.id.NoInternet).setVisibility(View.VISIBLE);
            }
        });
        // The second argument goes to Post the same way the search query does in search().
        post.execute("https://medref.example/api6/disease/getCategories", "12312412");

    }

    /**
     * Back first closes an open search bar and only leaves the screen when it is already closed.
     * Clearing the text runs the text watcher, which cancels any pending hint load.
     */
    @Override
    public void onBackPressed() {
        if (!searchBtn) {

            searchField.setText("");
            findViewById(R.id.app_name_tv).setVisibility(View.VISIBLE);
            searchField.setVisibility(View.GONE);
            searchIcon.setImageResource(R.drawable.search);
            searchBtn = true;
            findViewById(R.id.search_result).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds the views shared by both layouts, so checkEthernetButton, back_btn, progress,
     * result_rv and search must exist in each layout.
     */
    private void initFields() {
        this.progress = findViewById(R.id.progress);
        this.searchResult = findViewById(R.id.result_rv);
        searchIcon = findViewById(R.id.search);
        letterLayout = findViewById(R.id.letter_layout);
        // Replaces the whole content with the "ru" layout whatever Config.cur_local is. It then
        // binds fields, tabs and search again, because the old view references point into the
        // discarded layout, and asks for the categories and the A–Z list again.
        findViewById(R.id.checkEthernetButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setContentView(R.layout.diseases_groups_activity);
                Toolbar toolbar = findViewById(R.id.main_toolbar);
                setSupportActionBar(toolbar);
                // InitViews and actions:
                initFields();
                initTabs();
                setSearchListener();
                initGroupRv();
                initAllDiseasesList();
            }
        });
        // In Russian it hides the keyboard and acts like the back key, so an open search bar
        // closes first. In other languages it opens the drawer that initNavView assigned.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config.cur_local.equals("ru")) {
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(DiseasesGroupsActivity.this.getCurrentFocus()
                                .getWindowToken(), 0);
                    } catch (Exception e) {
                        Log.e("back_btn click", e.getMessage());
                    }
                    onBackPressed();
                } else {
                    mainDrawer.openDrawer(Gravity.START);
                }

            }
        });
    }

    /**
     * Builds two tabs over the tab1 and tab2 containers, labelled by language. It styles their
     * titles and dims every title but the current one to 0.7 alpha, updating that on each change.
     * Needs the layout's tab_host and is rerun after the retry button swaps layouts.
     */
    private void initTabs() {
        tabHost = findViewById(R.id.tab_host);
        tabHost.setup();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setContent(R.id.tab1);
        if (Config.cur_local.equals("en")) {
            tabSpec.setIndicator(getString(R.string.diseases));
        } else {
            tabSpec.setIndicator("Категории");
        }
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setContent(R.id.tab2);
        if (Config.cur_local.equals("en")) {
            tabSpec.setIndicator(getString(R.string.Procedures));
        } else {
            tabSpec.setIndicator("Список");
        }
        tabHost.addTab(tabSpec);

        // Tab 0 keeps full opacity here because setCurrentTab(0) below makes it the selected tab.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#4285f4"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setPadding(0, 0, 0, 0);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setAllCaps(true);
            if (i != 0)
                tv.setAlpha(0.7f);
        }

        // Recomputes every title's alpha on each change rather than tracking the previous tab.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    if (tabHost.getCurrentTab() == i) {
                        tv.setAlpha(1);
                    } else {
                        tv.setAlpha(0.7f);
                    }
                }
            }
        });
        tabHost.setCurrentTab(0);
    }

    /**
     * Only stores the choice. Nothing is applied until the dialog's button passes it to
     * changeLocale.
     */
    private void renameLocale(String locale) {
        selectedLocale = locale;
    }

    /**
     * The dialog cannot be cancelled, so its only exit is the button with id cancel, which
     * dismisses it and then applies selectedLocale. The radio group keeps selectedLocale in step
     * with the checked button.
     */
    private void changeLocaleDialog() {
        //Creating the instance of AlertDialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.language_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        RadioGroup group = view.findViewById(R.id.language_group);
        // Colours the checked button blue and the other two black, then records its language code.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.ru_button:
                        ((RadioButton) view.findViewById(R.id.ru_button)).setTextColor(Color.parseColor("#2b7bff"));
                        ((RadioButton) view.findViewById(R.id.en_button)).setTextColor(Color.parseColor("#000000"));
                        ((RadioButton) view.findViewById(R.id.es_button)).setTextColor(Color.parseColor("#000000"));
                        renameLocale("ru");
                        break;
                    case R.id.en_button:
                        ((RadioButton) view.findViewById(R.id.ru_button)).setTextColor(Color.parseColor("#000000"));
                        ((RadioButton) view.findViewById(R.id.en_button)).setTextColor(Color.parseColor("#2b7bff"));
                        ((RadioButton) view.findViewById(R.id.es_button)).setTextColor(Color.parseColor("#000000"));
                        renameLocale("en");
                        break;
                    case R.id.es_button:
                        ((RadioButton) view.findViewById(R.id.ru_button)).setTextColor(Color.parseColor("#000000"));
                        ((RadioButton) view.findViewById(R.id.en_button)).setTextColor(Color.parseColor("#000000"));
                        ((RadioButton) view.findViewById(R.id.es_button)).setTextColor(Color.parseColor("#2b7bff"));
                        renameLocale("es");
                        break;
                }
            }
        });
        // Pre-checks the button for the current resources language. setChecked inside a RadioGroup
        // fires the listener above, so selectedLocale starts as that language. For any other
        // language no button is checked and selectedLocale stays as it was.
        if (getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("ru"))
            ((RadioButton) view.findViewById(R.id.ru_button)).setChecked(true);
        if (getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("en"))
            ((RadioButton) view.findViewById(R.id.en_button)).setChecked(true);
        if (getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("es"))
            ((RadioButton) view.findViewById(R.id.es_button)).setChecked(true);

        //Creating dialog box
        AlertDialog dialog = builder.create();
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                changeLocale(selectedLocale);
            }
        });
        dialog.show();
    }

    /**
     * Acts only when a language was chosen and it differs from Config.cur_local. For example, with
     * "ru" current, choosing "en" applies the change, while leaving "ru" checked just closes the
     * dialog. It updates the resources locale, saves "loc", resets "lastUpdate" to 0, clears the
     * stored diseases and restarts from Splash.
     */
    private void changeLocale(String locale) {
        // Nothing chosen in the dialog: keep the current locale
        if (selectedLocale != null && !selectedLocale.equals(Config.cur_local)) {

            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(locale);
            // Changes the locale of this app's resources in place, so strings loaded after this
            // point use the new language.
            res.updateConfiguration(conf, dm);

            SharedPreferences.Editor editor = this.preference.edit();
            editor.putString("loc", locale);
            editor.apply();

            final SharedPreferences.Editor edit = this.pref.edit();
            edit.putLong("lastUpdate", 0);
            edit.apply();

            ProfileUser user = new ProfileUser(this);
            user.clearDiseases();
            if (!locale.equals("fr")) {
                // Config.cur_local is what onCreate reads to pick the layout, so it must be set
                // before Splash starts the next screens.
                Config.cur_local = locale;
            }

            // Finishing this instance removes the old-language screen from the back stack, so Back
            // cannot return to it.
            Intent intent = new Intent(this, Splash.class);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Reads the framework's "status_bar_height" dimension in pixels, or returns 0 when the
     * platform does not define it. initNavView uses it as the top margin of the bookmarks row.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
