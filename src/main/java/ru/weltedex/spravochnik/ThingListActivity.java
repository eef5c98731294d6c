/*
 * Shows a list of one kind of item and a search bar in the toolbar. Diseases come from the server
 * by group, while procedures and diets come from the local ProfileUser store. Views and listeners
 * are bound in onResume through initFields and setSearchListener, and again when the retry button
 * inflates the layout anew. Typing two or more characters loads hints through AHintsLoader.
 * Pressing Enter runs search(), which merges server hits with local matches and falls back to
 * articles or a not-found view. With the "ru" locale, a query that ProfileUser marks as an analog
 * hint shows an analog card instead, and the searchBtn flag tracks whether the bar is open.
 */
package ru.weltedex.spravochnik;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltedex.spravochnik.Adapters.ArticlesAdapter;
import ru.weltedex.spravochnik.Adapters.DisRVAdapter;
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

public class ThingListActivity extends AppCompatActivity {

    AutoCompleteTextView searchField;

    AppCompatImageView searchIcon;

    RecyclerView searchResult;
    /**
     * Holds the latest hint load started by the text watcher. The watcher and search() both cancel
     * it before starting new work, so at most one load started here is still uncancelled.
     */
    AHintsLoader hintsLoader;

    LinearLayout.LayoutParams tagLp;
    private ProgressBar progress;
    private List<Thing> tags;
    private Type type;
    /**
     * True while the search bar is closed and the icon shows the search image, false while it is
     * open. The icon click toggles it and onBackPressed sets it back to true.
     */
    boolean searchBtn = true;
    private boolean isFirstTags = true;
    private ProfileUser userDB;
    /**
     * Created lazily on first use by the text watcher or search(). It is separate from the local
     * ProfileUser that initFields uses for the main list.
     */
    ProfileUser user;

    /**
     * Set once setUpAnalogCard has bound the card's button, so that button is set up only on the
     * first analog match.
     */
    boolean isAnalogCardConfigured = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout, crash reporting and toolbar are set up here. The lists and listeners
        // are bound in onResume, which always follows onCreate in the activity lifecycle.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disease_list_activity);
        Fabric.with(this, new Crashlytics());
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Binds the views and fills the main list. It runs on every onResume and after the retry
     * button, so for diseases a new server request is sent each time.
     */
    private void initFields() {

        progress = findViewById(R.id.progress);
        searchResult = findViewById(R.id.result_rv);
        searchIcon = findViewById(R.id.search_icon);
        userDB = new ProfileUser(this);
        // Inflating the layout again replaces every view, so the toolbar, the fields, the list and
        // the search listeners have to be bound again on the new views.
        findViewById(R.id.checkEthernetButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setContentView(R.layout.disease_list_activity);
                Toolbar toolbar = findViewById(R.id.main_toolbar);
                setSupportActionBar(toolbar);
                initFields();
                setSearchListener();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toolbar back button goes through onBackPressed, so an open search bar is
                // closed first instead of leaving the screen.
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // A missing extra reads as 0, so disease is the default. A value of 1 gives procedure, and
        // any other value, such as 2 or -1, gives diet.
        if (intent.getIntExtra("type", 0) == 0)
            type = Type.disease;
        else if (intent.getIntExtra("type", 0) == 1)
            type = Type.procedure;
        else
            type = Type.diet;

        RecyclerView rv = findViewById(R.id.diseaseGroupsRV);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // Local store for the procedure and diet lists, distinct from the user field that the
        // search paths use.
        final ProfileUser user = new ProfileUser(this);
        RecyclerView.Adapter adapter = null;
        switch (type) {
            case disease:
                final List<Thing> diseasesList = new ArrayList<>();
                // Disease lists come from the server per group. The adapter is attached only when
                // the response arrives, so the list stays empty until then.
                Post post = new Post(getApplicationContext(),
                        new OnTaskCompleted<String>() {

                            @Override
                            public void onSuccess(String result) {

                                try {
                                    JSONObject hints = new JSONObject(result);
                                    // A missing or zero status leaves the list with no adapter.
                                    // Any other value, for example 1, is treated as success.
                                    if (hints.optInt("status", 0) != 0) {

                                        // getJSONArray throws when the key is absent, and the
                                        // catch below only logs it. The list then stays empty and
                                        // the NoInternet view stays hidden.
                                        JSONArray diseases = hints.getJSONArray("diseases");
                                        if (diseases != null && diseases.length() != 0) {
                                            for (int i = 0; i < diseases.length(); i++) {
                                                Thing disease = new Thing(diseases.getJSONObject(i).optString("name"), diseases.getJSONObject(i).optInt("id"), Type.disease);
                                                diseasesList.add(disease);
                                            }
                                        }
                                        RecyclerView.Adapter adapter = new DisRVAdapter(diseasesList, getApplicationContext());
                                        rv.setAdapter(adapter);
                                    }
                                } catch (Exception e) {
                                    Log.e("JSONException in task", e.toString());
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                // A network failure and an empty response both reveal the
                                // NoInternet view.
                                onJsonEmpty();
                            }

                            @Override
                            public void onJsonEmpty() {
                                findViewById(R.id.NoInternet).setVisibility(View.VISIBLE);
                            }
                        });
                // The groupID extra, 0 when absent, is sent as the request parameter, and the
                // groupName extra becomes the toolbar title.
                post.execute("https://api.example/api6/disease/getDiseasesByCategoryId", String.valueOf(getIntent().getIntExtra("groupID", 0)));
                ((AppCompatTextView) findViewById(R.id.app_name_tv)).setText(getIntent().getStringExtra("groupName"));
                break;
            case procedure:
            case diet:
            default:
                // Procedures and diets are read from the local ProfileUser store while this method
                // runs, and the title string is picked by type.
                adapter = new DisRVAdapter(user.getThingsListByType(type), this);
                rv.setAdapter(adapter);
                if (type == Type.procedure)
                    ((AppCompatTextView) findViewById(R.id.app_name_tv)).setText(getString(R.string.procedure));
                else
                    ((AppCompatTextView) findViewById(R.id.app_name_tv)).setText(getString(R.string.diets));
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to the screen, so the views are bound again and
        // the list is rebuilt each time.
        super.onResume();
        initFields();
        setSearchListener();
    }

    private void setSearchListener() {
        searchField = findViewById(R.id.search_field);
        // Five density-independent pixels, converted with the system display density and truncated
        // by the int cast. A density of 2.0 gives 10 px and 1.5 gives 7 px.
        searchField.setDropDownVerticalOffset((int) (5 * Resources.getSystem().getDisplayMetrics().density));
        findViewById(R.id.search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening hides the title, shows and focuses the field and asks for the keyboard.
                // A failure to show the keyboard is only logged, so the icon and flag still
                // switch.
                if (searchBtn) {
                    findViewById(R.id.app_name_tv).setVisibility(View.GONE);
                    searchField.setVisibility(View.VISIBLE);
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
                } else {
                    // Clearing the text fires the text watcher, which cancels any pending hint
                    // load before the bar and the results are hidden below.
                    searchField.setText("");
                    try {
                        getWindow().getDecorView().clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // getCurrentFocus may return null once focus is cleared. The exception
                        // from getWindowToken is caught, so the bar is still closed by the lines
                        // below.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        Log.e("Hide keyboard: ", e.getMessage());
                    }
                    findViewById(R.id.app_name_tv).setVisibility(View.VISIBLE);
                    searchField.setVisibility(View.GONE);
                    searchIcon.setImageResource(R.drawable.search);
                    findViewById(R.id.search_result).setVisibility(View.GONE);
                    searchBtn = true;
                }
            }
        });

        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event of Enter runs a search, so one press starts one search.
                // Other keys return false and are left to the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                {//убрать карточку аналогов
                    View analogi = findViewById(R.id.analogi);
                    if (analogi != null)
                        analogi.setVisibility(View.GONE);
                }

                // Any running hint load is cancelled first so that an older, slower query
                // cannot replace the hints for the current text, nor show them once it is cleared.
                if (hintsLoader != null)
                    hintsLoader.cancel(true);
                // A length of 0 stops after the cancel, a length of 1 clears the hints, and 2 or
                // more loads hints. For example, typing "a" drops the adapter, then "ab" starts a
                // load.
                if (searchField.getText().toString().length() > 0) {
                    findViewById(R.id.not_found).setVisibility(View.GONE);

                    if (searchField.getText().toString().length() > 1) {

                        if (user == null)
                            user = new ProfileUser(getApplicationContext());
                        // The locale check comes before any hint load. A query that ProfileUser
                        // marks as an analog hint shows the card, empties and hides the hint list,
                        // and returns without loading.
                        if (Config.cur_local.equals("ru")) {
                            if (user.isAnalogHint(searchField.getText().toString())) {
                                if (!isAnalogCardConfigured)
                                    setUpAnalogCard();
                                findViewById(R.id.analogi).setVisibility(View.VISIBLE);
                                searchResult.setAdapter(null);
                                searchResult.setVisibility(View.GONE);
                                return;
                            } else
                                findViewById(R.id.analogi).setVisibility(View.GONE);
                        }
                        // A null adapter marks the first hint load since the list was cleared,
                        // whether by a one-character query, an analog match or a newly inflated
                        // layout. So this branch also sets the layout manager and makes the list
                        // and its container visible, while later loads only swap the adapter.
                        // Typing "abc" takes this branch at "ab" and the other at "abc".
                        if (searchResult.getAdapter() == null) {
                            hintsLoader = new AHintsLoader(getApplicationContext(),
                                    new IHintsLoaded() {

                                        @Override
                                        public void onSuccess(List<Thing> things) {
                                            ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), things);
                                            searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                            searchResult.setAdapter(adapter);
                                            searchResult.invalidate();
                                            searchResult.setVisibility(View.VISIBLE);
                                            // The query stored is the field's text when the hints
                                            // arrive. search() overwrites it, and the analog card
                                            // button reads it.
                                            Utils.searchQuery = searchField.getText().toString();
                                            findViewById(R.id.search_result).setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onCanceled() {
                                        }
                                    });
                            hintsLoader.execute(searchField.getText().toString());
                        } else {
                            hintsLoader = new AHintsLoader(getApplicationContext(),
                                    new IHintsLoaded() {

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
                        // One character clears the hint list and hides its container, so the next
                        // two-character query takes the first-load branch again.
                        searchResult.setAdapter(null);
                        findViewById(R.id.search_result).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Binds the analog card's button. Config.analogi chooses between handing the current query to
     * another app's search action and opening that app's store page in a viewer.
     */
    private void setUpAnalogCard() {
        Button button = findViewById(R.id.appBtn);
        if (Config.analogi) {
            button.setText(R.string.analogi_card_btn_text_2);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppLab.sAdverlaba != null)
                        AppLab.sAdverlaba.sendEvent("CLICK_ANALOGS_TO_SEARCH");
                    // Utils.searchQuery is read at click time, so the intent carries the latest
                    // stored query, not the one present when the card was set up.
                    Intent intent = new Intent("ru.weltedex.analogilekarstv.SEARCH");
                    intent.putExtra("query", Utils.searchQuery);
                    startActivity(intent);
                }
            });
            ((TextView) findViewById(R.id.analogiHeader)).setText(R.string.findInAnalogs);
        } else {


            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppLab.sAdverlaba != null)
                        AppLab.sAdverlaba.sendEvent("CLICK_ANALOGS_GOOGLE");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.weltedex.analogilekarstv"));
                    startActivity(browserIntent);
                }
            });
        }
        isAnalogCardConfigured = true;
    }


    /**
     * Full search on Enter: cancel hints, store the query, check for an analog match, then show an
     * empty list and a progress bar while the server request runs. When the response arrives,
     * server and local results are merged.
     */
    private void search() {

        findViewById(R.id.not_found).setVisibility(View.GONE);
        if (hintsLoader != null)
            hintsLoader.cancel(true);
        Utils.searchQuery = searchField.getText().toString();
        final String query = Utils.searchQuery;
        if (user == null)
            user = new ProfileUser(this);
        if (Config.cur_local.equals("ru")) {
            // An analog match ends the search before any request is made or the progress bar
            // appears.
            if (user.isAnalogHint(Utils.searchQuery)) {
                if (!isAnalogCardConfigured)
                    setUpAnalogCard();
                findViewById(R.id.analogi).setVisibility(View.VISIBLE);
                return;
            } else
                findViewById(R.id.analogi).setVisibility(View.GONE);
        }

        findViewById(R.id.search_result).setVisibility(View.VISIBLE);
        final List<Thing> founded = new ArrayList<>();
        // An empty adapter replaces any hint list at once, so old hints are not shown while the
        // request is pending.
        ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), founded);
        searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        searchResult.setAdapter(adapter);


        if (AppLab.sAdverlaba != null)
            AppLab.sAdverlaba.sendEvent("SEARCH");
        Post post = new Post(getApplicationContext(),
                new OnTaskCompleted<String>() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject hints = new JSONObject(result);
                            // Status 1 carries disease hits, and status 2 carries articles used
                            // only when nothing else was found. A status of 0 or a missing status
                            // leaves only the local matches.
                            if (hints.optInt("status", 0) != 0) {
                                if (hints.optInt("status", 0) == 1) {
                                    JSONArray diseases = hints.getJSONArray("diseases");
                                    if (diseases != null && diseases.length() != 0) {
                                        for (int i = 0; i < diseases.length(); i++) {
                                            Thing disease = new Thing(diseases.getJSONObject(i).optString("name"), diseases.getJSONObject(i).optInt("id"), Type.disease);
                                            founded.add(disease);
                                        }
                                    }
                                }
                            }

                            // Local matches are appended after the server hits, and the query used
                            // is the one captured before the request started, whatever the hints
                            // write to Utils.searchQuery meanwhile.
                            founded.addAll(user.search(query));
                            // Any hit, from the server or the local store, wins over articles. For
                            // example, status 2 with three posts and one local match shows only
                            // that match.
                            if (founded.size() != 0) {
                                findViewById(R.id.not_found).setVisibility(View.GONE);
                                searchResult.setVisibility(View.VISIBLE);
                                ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), founded);
                                searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                searchResult.setAdapter(adapter);
                                searchResult.invalidate();
                            } else if (hints.optInt("status", 0) == 2 && founded.isEmpty()) {

                                List<Article> articles = new ArrayList<>();
                                // A status 2 response without a posts array throws here, and the
                                // catch turns that into the check-internet toast.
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
                                    if (articles.size() > 0) {
                                        String event = "RECEIVE_DOCTEK";
                                        // The response's boolean flag picks which receive event is
                                        // sent. The first event name is kept when the flag is
                                        // absent or false.
                                        if (hints.optBoolean("yandex"))
                                            event = "RECEIVE_YANDEX";
                                        if (AppLab.sAdverlaba != null)
                                            AppLab.sAdverlaba.sendEvent(event);
                                    }

                                } else {
                                    findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                                    searchResult.setVisibility(View.GONE);
                                    if (AppLab.sAdverlaba != null)
                                        AppLab.sAdverlaba.sendEvent("UNSUCCESS_SEARCH");
                                }
                            } else if (founded.isEmpty()) {
                                findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                                searchResult.setVisibility(View.GONE);
                                if (AppLab.sAdverlaba != null)
                                    AppLab.sAdverlaba.sendEvent("UNSUCCESS_SEARCH");
                            }
                            // Progress is hidden here only on the normal path. The catch and
                            // failure paths hide it through onJsonEmpty.
                            progress.setVisibility(View.GONE);
                        } catch (Exception e) {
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
                        // Failures, empty responses and parse errors all end in a toast and a
                        // hidden progress bar, leaving the empty result list on screen.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
                        progress.setVisibility(View.GONE);
                    }
                });
        // The request sends the stored query, and the progress bar and list are shown once the
        // call has been made.
        post.execute("https://api.example/api6/disease/search",
                Utils.searchQuery);
        progress.setVisibility(View.VISIBLE);
        searchResult.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With the search bar open, back closes it the same way as the close icon instead of
        // leaving the screen. Otherwise the default handling runs.
        if (!searchBtn) {

            searchField.setText("");
            findViewById(R.id.app_name_tv).setVisibility(View.VISIBLE);
            searchField.setVisibility(View.GONE);
            searchIcon.setImageResource(R.drawable.search);
            searchBtn = true;
            findViewById(R.id.search_result).setVisibility(View.GONE);
        } else
            super.onBackPressed();
        try {
            // The keyboard is hidden on both paths. If nothing has focus, getWindowToken throws,
            // and the exception is only logged.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("back_btn click", e.getMessage());
        }
    }
}
