/*
 * Runs the app's home screen, which offers a navigation drawer, three category cards, a strip of
 * four random disease tags and a search field. onCreate picks one of two drawer layouts by
 * Config.analogi, wires each area and then reads two preference stores. Typing two or more
 * characters starts an AHintsLoader whose results fill searchResult; pressing Enter cancels that
 * loader and calls search(), which merges server and local results and falls back to an article
 * list or a not-found view. The field navBtn is shared by the top-left button, the search field's
 * focus listener and onBackPressed, and records whether that button opens the drawer or acts as a
 * back arrow. The language dialog applies the chosen locale, clears ProfileUser diseases and
 * history, and restarts the app through Splash.
 */
package ru.weltedex.spravochnik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.talnefen.popuprate.PopUpDialogsParams;
import com.talnefen.popuprate.PopUpRateChecker;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltedex.spravochnik.Adapters.ArticlesAdapter;
import ru.weltedex.spravochnik.Adapters.PostsAdapter;
import ru.weltedex.spravochnik.Adapters.ThingsRVAdapter;
import ru.weltedex.spravochnik.Async.AHintsLoader;
import ru.weltedex.spravochnik.Async.IHintsLoaded;
import ru.weltedex.spravochnik.Fragments.PostListFragment;
import ru.weltedex.spravochnik.HTTP.Config;
import ru.weltedex.spravochnik.HTTP.OnTaskCompleted;
import ru.weltedex.spravochnik.HTTP.Post;
import ru.weltedex.spravochnik.Models.Article;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.Models.Utils;
import ru.weltedex.spravochnik.SQLite.ProfileUser;
import ru.weltedex.spravochnik.initLibs.AppLab;
import ru.weltedex.spravochnik.initLibs.YanMetrica;

/**
 * Acts as the click listener for the category cards through onClick, as the
 * PostsAdapter.ClickCallBack through onItemSelect and as the PostListFragment.IPostListActions
 * through onListLoaded, so these callbacks reach this activity rather than separate listener
 * objects.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, PostsAdapter.ClickCallBack, PostListFragment.IPostListActions {

    /**
     * Request code given to startActivityForResult in onItemSelect; onActivityResult only updates
     * a post row when the returned code equals this value and the result is RESULT_OK.
     */
    private static final int REQ_CODE_LIKED = 0;
    /**
     * anim1 always plays first, and the listener attached to it just before each start swaps the
     * button icon at its end and then plays anim2. Because the listener is replaced every time,
     * only the most recently set icon change takes effect.
     */
    Animation anim1, anim2;
    /**
     * Created lazily by addTags, onTextChanged or search, whichever runs first, and then reused by
     * all three.
     */
    ProfileUser user;

    /**
     * Preference store named "locale"; changeLocale writes the chosen language code into it under
     * the key "loc".
     */
    private SharedPreferences preference;
    /**
     * Preference store named "upd"; changeLocale sets its "lastUpdate" entry to 0 when the
     * language changes.
     */
    private SharedPreferences pref;

    /**
     * Starts at the current Config.cur_local and is overwritten by the language radio buttons;
     * changeLocale acts only when this value differs from Config.cur_local.
     */
    String selectedLocale = Config.cur_local;

    /**
     * True while the top-left button opens the drawer. It becomes false when the search field
     * changes focus, and true again when the search is closed by that button or by Back.
     */
    boolean navBtn = true;


    /**
     * Single list that shows both live hints and full search results; the hint code checks whether
     * it already has an adapter to decide whether it must also set a layout manager and reveal the
     * list.
     */
    RecyclerView searchResult;


    AppCompatImageView openNavBtn;

    /**
     * contentLayout is the area captured by createBlurDrawable; bookmarks is the drawer header
     * that initNavView sizes and pushes below the status bar.
     */
    LinearLayout contentLayout, bookmarks;
    ProgressBar progress;
    EditText searchField;

    DrawerLayout mainDrawer;

    /**
     * Shared layout parameters. addTags assigns new parameters right before each addView call or
     * child update, and addView reads whichever value is current, so that assignment must always
     * come first.
     */
    LinearLayout.LayoutParams tagLp;

    /**
     * Setup order matters: the content view must be set before any findViewById, and the analytics
     * helpers are initialised before the views whose click handlers send events through them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLab.init(getApplication());
        YanMetrica.init(getApplication());
        // Config.analogi chooses between big_drawer and drawer_layout, so both layouts must
        // contain every id that the init methods below look up.
        if (Config.analogi){
            setContentView(R.layout.big_drawer);
        } else {
        setContentView(R.layout.drawer_layout);
         }

        // Registers Crashlytics through Fabric for this activity's process.
        Fabric.with(this, new Crashlytics());

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // initFields loads anim1 and anim2 and setSearchListener assigns searchField. The nav
        // button listener set in initNavView only reads them when clicked, so this order is
        // enough.
        initFields();
        initNavView();
        addTags();
        setSearchListener();

        popUpInit();

        // These stores are assigned after view setup. Only changeLocale reads them, and it runs
        // only from a dialog click, by which time both are set.
        preference = getSharedPreferences("locale", Context.MODE_PRIVATE);

        pref = getSharedPreferences("upd", Context.MODE_PRIVATE);
    }

    /**
     * Gets the rate-prompt singleton, gives it default dialog parameters and lets check() decide
     * whether a prompt appears on this launch.
     */
    private void popUpInit() {
        PopUpRateChecker popUpRateChecker = PopUpRateChecker.getInstance(this, getApplication());
        PopUpDialogsParams popUpDialogsParams = new PopUpDialogsParams();
        popUpRateChecker.setPopUpDialogsParams(popUpDialogsParams);
        popUpRateChecker.check();
    }

    /**
     * Only records the chosen code; nothing is applied until the dialog's cancel button calls
     * changeLocale.
     */
    private void renameLocale(String locale) {
        selectedLocale = locale;
    }

    /**
     * Builds a non-cancelable language dialog, so Back or an outside tap cannot close it and the
     * cancel button is the only exit. Choosing a radio button highlights it and records its code;
     * the cancel button then dismisses the dialog and applies the recorded code, and it does
     * nothing else when the code still equals Config.cur_local.
     */
    private void changeLocaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.language_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        RadioGroup group = view.findViewById(R.id.language_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case colours the chosen button, resets the other two to the default colour,
                // then records the two-letter code, so only one button is ever highlighted.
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
        // The listener is registered before these calls because setChecked fires it. The
        // preselected button is therefore highlighted and its code recorded, as if the user had
        // tapped it. For example, a resources locale of "en" checks en_button and sets
        // selectedLocale to "en". A language other than ru, en or es leaves every button
        // unchecked.
        if (getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("ru"))
            ((RadioButton) view.findViewById(R.id.ru_button)).setChecked(true);
        if (getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("en"))
            ((RadioButton) view.findViewById(R.id.en_button)).setChecked(true);
        if (getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("es"))
            ((RadioButton) view.findViewById(R.id.es_button)).setChecked(true);
        // The dialog is created before the cancel listener is attached so that the listener can
        // capture it as a final local.
        final AlertDialog dialog = builder.create();
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The cancel button also confirms: after closing the dialog it passes the last
                // recorded code to changeLocale.
                changeLocale(selectedLocale);
            }
        });
        dialog.show();
    }

    /**
     * The guard compares selectedLocale, not the argument, with Config.cur_local; the only shown
     * caller passes selectedLocale, so both are the same. Example: with cur_local "ru" and "en"
     * chosen, the resources switch to English, "loc" becomes "en", lastUpdate becomes 0, diseases
     * and history are cleared, cur_local becomes "en", and Splash starts while this activity
     * finishes.
     */
    private void changeLocale(String locale) {
        if (!selectedLocale.equals(Config.cur_local)) {
            // Changes the locale on the existing resources configuration and pushes it back with
            // updateConfiguration, so strings loaded after this point use the new language.
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(locale);
            res.updateConfiguration(conf, dm);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("loc", locale);
            editor.apply();
            // Zeroes lastUpdate in the "upd" store together with clearing the stored diseases and
            // history below.
            SharedPreferences.Editor edit = pref.edit();
            edit.putLong("lastUpdate", 0);
            edit.apply();
            // A fresh local ProfileUser is used here; it shadows the user field, which is left
            // unchanged.
            ProfileUser user = new ProfileUser(this);
            user.clearDiseases();
            user.clearHistory();
            // The dialog only produces "ru", "en" or "es", so for every shown call
            // Config.cur_local is updated; a code of "fr" would change the resources but keep the
            // old Config.cur_local.
            if (!locale.equals("fr")) {
                Config.cur_local = locale;
            }
            // Restarts through Splash and finishes this activity so that the screen built with the
            // old language is not left on the back stack.
            Intent intent = new Intent(MainActivity.this, Splash.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Wires the drawer: the top-left button, the bookmarks header and the about, history, share
     * and language entries. Each entry except share and language starts its own activity.
     */
    private void initNavView() {
        mainDrawer = findViewById(R.id.drawer_layout);

        openNavBtn = findViewById(R.id.open_drawer_btn);

        openNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In drawer mode the button opens the drawer from the start edge; in back-arrow
                // mode it closes the search UI and turns the icon back into the drawer bar.
                if (navBtn) {
                    mainDrawer.openDrawer(Gravity.START);
                } else {
                    // Clearing the text fires onTextChanged with an empty string, which cancels
                    // any running hint loader and hides the clear button.
                    searchField.setText("");

                    // If no view holds focus after clearFocus, getCurrentFocus returns null and
                    // the resulting exception is caught and logged, so the steps after the
                    // keyboard hide still run.
                    try {
                        View decorView = getWindow().getDecorView();
                        decorView.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        Log.e("Hide keyboard: ", e.getMessage());
                    }

                    findViewById(R.id.search_result).setVisibility(View.GONE);

                    // The listener is set again on each use because the search field's focus
                    // listener puts its own listener on the same anim1, with a different target
                    // icon.
                    anim1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            openNavBtn.setImageResource(R.drawable.drawer_bar);

                            openNavBtn.startAnimation(anim2);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    openNavBtn.startAnimation(anim1);
                    // Set to true at once, not when the animation ends, so a quick second tap
                    // already opens the drawer.
                    navBtn = true;
                }
            }
        });

        bookmarks = findViewById(R.id.bookmarks);


        // The header is 96 dp tall with a top margin equal to the status bar height. For example,
        // at density 2.0 with a 48 px status bar it is 192 px high and starts 48 px down.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (96 * Resources.getSystem().getDisplayMetrics().density));
        lp.setMargins(0, getStatusBarHeight(), 0, 0);

        bookmarks.setLayoutParams(lp);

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

        // Sends a plain-text share through the system chooser. The SHARE event is recorded only
        // after the chooser starts; if no activity can handle it, a short toast is shown instead.
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=ru.talnefen.directoryofdisease";
                String textToSend = (getString(R.string.shared_text_to_send) + link);
                shareIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
                try {
                    startActivity(Intent.createChooser(shareIntent, "Описание действия"));
                    if (AppLab.sAdverlaba != null) {
                        AppLab.sAdverlaba.sendEvent("SHARE");
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Ошибка", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.change_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLocaleDialog();
            }
        });

    }

    /**
     * Looks up the framework dimension "status_bar_height" by name. getIdentifier returns 0 when
     * that resource is missing, so the method then returns 0 and no margin is added.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shrinks the view to 97% while pressed. Any later action, including move, up and cancel,
     * restores full size, so dragging a finger ends the shrink. Returning false leaves the event
     * unconsumed, so the view's click listener still fires.
     */
    private void setOnTouchListeners(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setScaleX(0.97f);
                    view.setScaleY(0.97f);
                } else {
                    view.setScaleX(1);
                    view.setScaleY(1);
                }
                return false;
            }
        });
    }

    /**
     * The three category cards use this activity as their listener and are routed by id in
     * onClick; re_random reshuffles the tags. Every card and the reshuffle button also gets the
     * press-scale effect.
     */
    private void initFields() {
        progress = findViewById(R.id.progress);

        CardView dietsBtn = findViewById(R.id.diets_btn);
        CardView diseasesBtn = findViewById(R.id.diseases_btn);
        CardView procedureBtn = findViewById(R.id.procedure_btn);
        dietsBtn.setOnClickListener(this);
        diseasesBtn.setOnClickListener(this);
        procedureBtn.setOnClickListener(this);
        searchResult = findViewById(R.id.result_rv);
        contentLayout = findViewById(R.id.main_content);

        // Both rotations are loaded once and reused by the nav button, the search field's focus
        // listener and onBackPressed.
        anim1 = AnimationUtils.loadAnimation(this, R.anim.rotate_1);
        anim2 = AnimationUtils.loadAnimation(this, R.anim.rotate_2);


        findViewById(R.id.re_random).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a reshuffle isFirstTags is already false, so addTags rewrites the existing
                // tag views instead of adding more.
                addTags();
                if (AppLab.sAdverlaba != null) {
                    AppLab.sAdverlaba.sendEvent("CLICK_RANDOM");
                }
            }
        });

        setOnTouchListeners(findViewById(R.id.diseases_btn));
        setOnTouchListeners(findViewById(R.id.diets_btn));
        setOnTouchListeners(findViewById(R.id.procedure_btn));
        setOnTouchListeners(findViewById(R.id.re_random));
    }

    /**
     * Stays true until a run of addTags has filled both lines. The first full run creates two
     * TextViews per line through addView, and later runs rewrite children 0 and 1 of each line. If
     * a run gets fewer than four things, the flag stays true and a later run creates the views.
     */
    private boolean isFirstTags = true;

    /**
     * Asks ProfileUser for four random diseases. Items 0 and 1 go on line1 and items 2 and 3 on
     * line2, each line holding two 32 dp tags whose widths depend on name length and a random
     * offset.
     */
    private void addTags() {
        if (user == null) {
            user = new ProfileUser(this);
        }
        final List<Thing> list = user.getRandomThings(4, Type.disease);

        LinearLayout line1 = findViewById(R.id.line1);
        LinearLayout line2 = findViewById(R.id.line2);


        // The tag strip is shown only when at least four things came back; otherwise it is hidden
        // and no views are touched, because the code below indexes items 0 to 3.
        if (list.size() > 3) {
            findViewById(R.id.tags_layout).setVisibility(View.VISIBLE);

            // Half of the usable screen width; each line's two tags split it with a random offset
            int width1Line = (Resources.getSystem().getDisplayMetrics().widthPixels - (int) (64 * Resources.getSystem().getDisplayMetrics().density) - (int) (48 * Resources.getSystem().getDisplayMetrics().density)) / 2;


            // Seeded with the current time, so each reshuffle gives a different offset. Worked
            // numbers: a 1080 px wide screen at density 3 gives (1080 - 192 - 144) / 2 = 372 px
            // per tag. nextInt(372 / 4) then yields an offset from 0 to 92, and nextInt needs
            // width1Line to be at least 4 because a bound of 0 throws.
            Random rnd = new Random(System.currentTimeMillis());


            int pad1 = rnd.nextInt(width1Line / 4);

            int width1Arr[] = new int[2];

            // If the first name has fewer than 10 characters, that tag wraps its text and the
            // other fills the rest of the line; else if the second name is short, the roles swap.
            // Otherwise both get fixed widths width1Line - pad and width1Line + pad, which sum to
            // 2 * width1Line; for example 372 and 50 give 322 and 422.
            if (list.get(0).getName().length() < 10) {
                width1Arr[0] = LinearLayout.LayoutParams.WRAP_CONTENT;
                width1Arr[1] = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (list.get(1).getName().length() < 10) {
                width1Arr[1] = LinearLayout.LayoutParams.WRAP_CONTENT;
                width1Arr[0] = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                width1Arr[0] = width1Line - pad1;
                width1Arr[1] = width1Line + pad1;
            }

            // A new offset is drawn for line2, so the two lines split their widths independently.
            pad1 = rnd.nextInt(width1Line / 4);

            int width2Arr[] = new int[2];

            if (list.get(2).getName().length() < 10) {
                width2Arr[0] = LinearLayout.LayoutParams.WRAP_CONTENT;
                width2Arr[1] = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (list.get(3).getName().length() < 10) {
                width2Arr[1] = LinearLayout.LayoutParams.WRAP_CONTENT;
                width2Arr[0] = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                width2Arr[0] = width1Line - pad1;
                width2Arr[1] = width1Line + pad1;
            }

            // These starting parameters are replaced in every branch below before any tag is
            // built, so they never reach a view.
            tagLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tagLp.setMargins((int) (8 * Resources.getSystem().getDisplayMetrics().density), 0, (int) (8 * Resources.getSystem().getDisplayMetrics().density), 0);

            // When line2's second item has the short name, item 3 is placed first as child 0 with
            // the wrap width and item 2 second with the fill width, so a wrapping tag always sits
            // on the left. In the other cases item 2 comes first.
            if (width2Arr[1] == LinearLayout.LayoutParams.WRAP_CONTENT) {
                // Every tag is 32 dp high with 8 dp margins on all four sides.
                tagLp = new LinearLayout.LayoutParams(width2Arr[1], (int) (32 * Resources.getSystem().getDisplayMetrics().density));
                tagLp.setMargins((int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density));

                // On the first run addView appends the view, so the calls must run in this order
                // to make it child 0. Later runs update child 0 in place.
                if (isFirstTags) {
                    addView(list.get(3), line2);
                } else {
                    ((TextView) line2.getChildAt(0)).setText(list.get(3).getName());
                    line2.getChildAt(0).setLayoutParams(tagLp);
                    line2.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                        // The thing is captured when the listener is created, so the click opens
                        // this round's item even though list is rebuilt on the next reshuffle.
                        Thing thing = list.get(3);

                        @Override
                        public void onClick(View view) {
                            if (AppLab.sAdverlaba != null) {
                                AppLab.sAdverlaba.sendEvent("CLICK_TAG");
                            }
                            Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
                            intent.putExtra("id", thing.getId());
                            // The "type" extra uses 0 for disease, 1 for procedure and 2 for
                            // anything else, the same numbering onClick passes to
                            // ThingListActivity for procedures (1) and diets (2).
                            if (thing.getType() == Type.disease) {
                                intent.putExtra("type", 0);
                            } else if (thing.getType() == Type.procedure) {
                                intent.putExtra("type", 1);
                            } else {
                                intent.putExtra("type", 2);
                            }
                            startActivity(intent);
                        }
                    });
                }

                // The second tag of line2 gets width2Arr[0], which here is MATCH_PARENT, so it
                // fills the width left after the wrapping tag.
                tagLp = new LinearLayout.LayoutParams(width2Arr[0], (int) (32 * Resources.getSystem().getDisplayMetrics().density));
                tagLp.setMargins((int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density));

                if (isFirstTags) {
                    addView(list.get(2), line2);
                } else {
                    ((TextView) line2.getChildAt(1)).setText(list.get(2).getName());
                    line2.getChildAt(1).setLayoutParams(tagLp);
                    line2.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                        Thing thing = list.get(2);

                        @Override
                        public void onClick(View view) {
                            if (AppLab.sAdverlaba != null) {
                                AppLab.sAdverlaba.sendEvent("CLICK_TAG");
                            }
                            Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
                            intent.putExtra("id", thing.getId());
                            if (thing.getType() == Type.disease) {
                                intent.putExtra("type", 0);
                            } else if (thing.getType() == Type.procedure) {
                                intent.putExtra("type", 1);
                            } else {
                                intent.putExtra("type", 2);
                            }
                            startActivity(intent);
                        }
                    });
                }
            } else {
                // When no wrap width sits in line2's second slot, item 2 keeps child 0 with
                // width2Arr[0]: either a wrap width, when the first name is short, or the fixed
                // width width1Line - pad.
                tagLp = new LinearLayout.LayoutParams(width2Arr[0], (int) (32 * Resources.getSystem().getDisplayMetrics().density));
                tagLp.setMargins((int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density));

                if (isFirstTags) {
                    addView(list.get(2), line2);
                } else {
                    ((TextView) line2.getChildAt(0)).setText(list.get(2).getName());
                    line2.getChildAt(0).setLayoutParams(tagLp);
                    line2.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                        Thing thing = list.get(2);

                        @Override
                        public void onClick(View view) {
                            if (AppLab.sAdverlaba != null) {
                                AppLab.sAdverlaba.sendEvent("CLICK_TAG");
                            }
                            Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
                            intent.putExtra("id", thing.getId());
                            if (thing.getType() == Type.disease) {
                                intent.putExtra("type", 0);
                            } else if (thing.getType() == Type.procedure) {
                                intent.putExtra("type", 1);
                            } else {
                                intent.putExtra("type", 2);
                            }
                            startActivity(intent);
                        }
                    });
                }

                // Item 3 takes child 1 with width2Arr[1]: a fill width after a short first tag, or
                // the wider fixed width width1Line + pad.
                tagLp = new LinearLayout.LayoutParams(width2Arr[1], (int) (32 * Resources.getSystem().getDisplayMetrics().density));
                tagLp.setMargins((int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density));

                if (isFirstTags) {
                    addView(list.get(3), line2);
                } else {
                    ((TextView) line2.getChildAt(1)).setText(list.get(3).getName());
                    line2.getChildAt(1).setLayoutParams(tagLp);
                    line2.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                        Thing thing = list.get(3);

                        @Override
                        public void onClick(View view) {
                            if (AppLab.sAdverlaba != null) {
                                AppLab.sAdverlaba.sendEvent("CLICK_TAG");
                            }
                            Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
                            intent.putExtra("id", thing.getId());
                            if (thing.getType() == Type.disease) {
                                intent.putExtra("type", 0);
                            } else if (thing.getType() == Type.procedure) {
                                intent.putExtra("type", 1);
                            } else {
                                intent.putExtra("type", 2);
                            }
                            startActivity(intent);
                        }
                    });
                }
            }

            // line1 follows the same rule as line2: if the wrapping slot is the second one, item 1
            // goes first as child 0, so the shorter name sits on the left.
            if (width1Arr[1] == LinearLayout.LayoutParams.WRAP_CONTENT) {
                tagLp = new LinearLayout.LayoutParams(width1Arr[1], (int) (32 * Resources.getSystem().getDisplayMetrics().density));
                tagLp.setMargins((int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density));

                if (isFirstTags) {
                    addView(list.get(1), line1);
                } else {
                    ((TextView) line1.getChildAt(0)).setText(list.get(1).getName());
                    line1.getChildAt(0).setLayoutParams(tagLp);
                    line1.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                        Thing thing = list.get(1);

                        @Override
                        public void onClick(View view) {
                            if (AppLab.sAdverlaba != null) {
                                AppLab.sAdverlaba.sendEvent("CLICK_TAG");
                            }
                            Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
                            intent.putExtra("id", thing.getId());
                            if (thing.getType() == Type.disease) {
                                intent.putExtra("type", 0);
                            } else if (thing.getType() == Type.procedure) {
                                intent.putExtra("type", 1);
                            } else {
                                intent.putExtra("type", 2);
                            }
                            startActivity(intent);
                        }
                    });
                }

                // Item 0 then becomes child 1 with width1Arr[0], which in this branch is
                // MATCH_PARENT.
                tagLp = new LinearLayout.LayoutParams(width1Arr[0], (int) (32 * Resources.getSystem().getDisplayMetrics().density));
                tagLp.setMargins((int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density));

                if (isFirstTags) {
                    addView(list.get(0), line1);
                } else {
                    ((TextView) line1.getChildAt(1)).setText(list.get(0).getName());
                    line1.getChildAt(1).setLayoutParams(tagLp);
                    line1.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                        Thing thing = list.get(0);

                        @Override
                        public void onClick(View view) {
                            if (AppLab.sAdverlaba != null) {
                                AppLab.sAdverlaba.sendEvent("CLICK_TAG");
                            }
                            Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
                            intent.putExtra("id", thing.getId());
                            if (thing.getType() == Type.disease) {
                                intent.putExtra("type", 0);
                            } else if (thing.getType() == Type.procedure) {
                                intent.putExtra("type", 1);
                            } else {
                                intent.putExtra("type", 2);
                            }
                            startActivity(intent);
                        }
                    });
                }
            } else {

                // Here item 0 keeps child 0 with either a wrap width or the narrower fixed width.
                tagLp = new LinearLayout.LayoutParams(width1Arr[0], (int) (32 * Resources.getSystem().getDisplayMetrics().density));
                tagLp.setMargins((int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density));

                if (isFirstTags) {
                    addView(list.get(0), line1);
                } else {
                    ((TextView) line1.getChildAt(0)).setText(list.get(0).getName());
                    line1.getChildAt(0).setLayoutParams(tagLp);
                    line1.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                        Thing thing = list.get(0);

                        @Override
                        public void onClick(View view) {
                            if (AppLab.sAdverlaba != null) {
                                AppLab.sAdverlaba.sendEvent("CLICK_TAG");
                            }
                            Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
                            intent.putExtra("id", thing.getId());
                            if (thing.getType() == Type.disease) {
                                intent.putExtra("type", 0);
                            } else if (thing.getType() == Type.procedure) {
                                intent.putExtra("type", 1);
                            } else {
                                intent.putExtra("type", 2);
                            }
                            startActivity(intent);
                        }
                    });
                }

                // Item 1 fills child 1 with width1Arr[1], either a fill width or the wider fixed
                // width.
                tagLp = new LinearLayout.LayoutParams(width1Arr[1], (int) (32 * Resources.getSystem().getDisplayMetrics().density));
                tagLp.setMargins((int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density));

                if (isFirstTags) {
                    addView(list.get(1), line1);
                } else {
                    ((TextView) line1.getChildAt(1)).setText(list.get(1).getName());
                    line1.getChildAt(1).setLayoutParams(tagLp);
                    line1.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                        Thing thing = list.get(1);

                        @Override
                        public void onClick(View view) {
                            if (AppLab.sAdverlaba != null) {
                                AppLab.sAdverlaba.sendEvent("CLICK_TAG");
                            }
                            Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
                            intent.putExtra("id", thing.getId());
                            if (thing.getType() == Type.disease) {
                                intent.putExtra("type", 0);
                            } else if (thing.getType() == Type.procedure) {
                                intent.putExtra("type", 1);
                            } else {
                                intent.putExtra("type", 2);
                            }
                            startActivity(intent);
                        }
                    });
                }
            }

            // Cleared only after all four views exist, so every later run finds children 0 and 1
            // on both lines.
            isFirstTags = false;
        } else {
            // With fewer than four things the whole strip is hidden, and any tags from an earlier
            // run stay hidden with it.
            findViewById(R.id.tags_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Builds one tag view from the current tagLp. It gets white 16 sp text, dp padding, a
     * single-line marquee, the same click handling as the rebound listeners in addTags and the
     * press-scale effect, and it is appended to the given line.
     */
    private void addView(final Thing thing, LinearLayout lin) {
        TextView txt = new TextView(this);
        txt.setText(thing.getName());
        txt.setLayoutParams(tagLp);
        txt.setTextColor(Color.WHITE);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppLab.sAdverlaba != null) {
                    AppLab.sAdverlaba.sendEvent("CLICK_TAG");
                }
                Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
                intent.putExtra("id", thing.getId());
                if (thing.getType() == Type.disease) {
                    intent.putExtra("type", 0);
                } else if (thing.getType() == Type.procedure) {
                    intent.putExtra("type", 1);
                } else {
                    intent.putExtra("type", 2);
                }
                startActivity(intent);
            }
        });
        setOnTouchListeners(txt);
        txt.setPadding((int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (4 * Resources.getSystem().getDisplayMetrics().density), (int) (8 * Resources.getSystem().getDisplayMetrics().density), (int) (6 * Resources.getSystem().getDisplayMetrics().density));
        txt.setBackgroundResource(R.drawable.tag_background);

        txt.setSingleLine(true);
        // A single line with horizontal scrolling and the MARQUEE ellipsis lets a long name scroll
        // inside a fixed-width tag; a repeat limit of -1 makes it repeat without end.
        txt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txt.setHorizontallyScrolling(true);
        txt.setMarqueeRepeatLimit(-1);
        // A marquee only moves while its view is selected, so this call is what starts the
        // scrolling without the view taking focus.
        txt.setSelected(true);
        lin.addView(txt);

        View view = getWindow().getDecorView();
        view.clearFocus();
    }


    /**
     * Wires the search field: the clear button, live hints on each text change, the back-arrow
     * animation on focus change and a full search on Enter.
     */
    private void setSearchListener() {
        searchField = findViewById(R.id.search_field);

        findViewById(R.id.clear_search_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // findViewById returns null when the current layout has no analog card, so that
                // view is hidden only when it exists.
                final View analogi = findViewById(R.id.analogi);
                if (analogi != null) {
                    analogi.setVisibility(View.GONE);
                }

                // Any change, clearing included, first cancels the loader still running, so at most
                // one hint load is in progress and none shows after the text is cleared.
                if (hintsLoader != null) {
                    hintsLoader.cancel(true);
                }
                // Length rules: empty text hides the clear button; one character shows it but
                // empties and hides the result list; two or more also request hints.
                if (searchField.getText().toString().length() > 0) {
                    findViewById(R.id.clear_search_field).setVisibility(View.VISIBLE);
                    if (searchField.getText().toString().length() > 1) {

                        if (user == null) {
                            user = new ProfileUser(getApplicationContext());
                        }

                        // The analog check runs only for the "ru" locale. On a match the analog
                        // card is shown, the result list is emptied and hidden, and the method
                        // returns before any loader starts; setUpAnalogCard runs once because of
                        // isAnalogCardConfigured.
                        if (Config.cur_local.equals("ru")) {
                            if (user.isAnalogHint(searchField.getText().toString())) {
                                if (!isAnalogCardConfigured) {
                                    setUpAnalogCard();
                                }
                                findViewById(R.id.analogi).setVisibility(View.VISIBLE);

                                searchResult.setAdapter(null);
                                searchResult.setVisibility(View.GONE);
                                return;
                            } else {
                                findViewById(R.id.analogi).setVisibility(View.GONE);
                            }
                        }


                        // When the list has no adapter yet, the success callback also sets a
                        // layout manager and reveals both searchResult and the search_result
                        // container. When it already has one, a later hint round only swaps the
                        // adapter, since the list is already visible.
                        if (searchResult.getAdapter() == null) {
                            hintsLoader = new AHintsLoader( getApplicationContext(), new IHintsLoaded() {
                                @Override
                                public void onSuccess(final List<Thing> things) {
                                    ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), things);
                                    searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                    searchResult.setAdapter(adapter);
                                    searchResult.invalidate();
                                    searchResult.setVisibility(View.VISIBLE);
                                    // Utils.searchQuery is taken from the field when the hints
                                    // arrive, not when they were requested; setUpAnalogCard's
                                    // button reads the same static field.
                                    Utils.searchQuery = searchField.getText().toString();
                                    findViewById(R.id.search_result).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onCanceled() {

                                }
                            });

                            // The loader gets the text as it is now. Any later change cancels it
                            // first, so a cancelled loader goes to the empty onCanceled instead of
                            // showing stale hints.
                            hintsLoader.execute(searchField.getText().toString());

                        } else {
                            hintsLoader = new AHintsLoader( getApplicationContext(), new IHintsLoaded() {
                                @Override
                                public void onSuccess(final List<Thing> things) {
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
                        searchResult.setAdapter(null);
                        searchResult.setVisibility(View.GONE);
                    }
                } else
                    findViewById(R.id.clear_search_field).setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The parameter b is not checked, so both gaining and losing focus switch the button to a
        // back arrow as long as it is still in drawer mode; navBtn blocks a second switch.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (navBtn) {
                    anim1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // At the end of anim1 the icon becomes the back arrow, then anim2
                            // plays on the new icon.
                            openNavBtn.setImageResource(R.drawable.baseline_arrow_back_24);

                            openNavBtn.startAnimation(anim2);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    openNavBtn.startAnimation(anim1);
                    navBtn = false;
                }
            }
        });
        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Enter starts a full search and is consumed; the matching
                // key-up and every other key pass through to the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {

                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Makes setUpAnalogCard run at most once, whether the card was first shown by typing or by a
     * full search.
     */
    boolean isAnalogCardConfigured = false;

    /**
     * With Config.analogi the card's button starts an activity for a custom SEARCH action, passing
     * the current query, and the card's heading is changed. Otherwise the button opens a fixed
     * store web page through ACTION_VIEW.
     */
    private void setUpAnalogCard() {
        Button button = findViewById(R.id.appBtn);

        if (Config.analogi) {
            button.setText(R.string.analogi_card_btn_text_2);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppLab.sAdverlaba != null) {
                        AppLab.sAdverlaba.sendEvent("CLICK_ANALOGS_TO_SEARCH");
                    }
                    Intent intent = new Intent("ru.weltedex.analogilekarstv.SEARCH");
                    // Utils.searchQuery is read at click time, so the latest typed or searched
                    // query is passed on, not the one from when the card was set up.
                    intent.putExtra("query", Utils.searchQuery);
                    startActivity(intent);
                }
            });
            ((TextView) findViewById(R.id.analogiHeader)).setText(R.string.findInAnalogs);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppLab.sAdverlaba != null) {
                        AppLab.sAdverlaba.sendEvent("CLICK_ANALOGS_GOOGLE");
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.weltedex.analogilekarstv"));
                    startActivity(browserIntent);
                }
            });
        }

        isAnalogCardConfigured = true;

    }

    /**
     * Holds only the most recent hint loader; each text change and each full search cancel it
     * before going on.
     */
    AHintsLoader hintsLoader;

    /**
     * Full search: hide the not-found view, cancel pending hints, store the query, and show the
     * analog card instead if the query matches an analog hint. Otherwise it shows an empty result
     * list, records a SEARCH event and posts the query to the server, then fills the list from the
     * reply.
     */
    private void search() {
        findViewById(R.id.not_found).setVisibility(View.GONE);


        if (hintsLoader != null) {
            hintsLoader.cancel(true);
        }

        Utils.searchQuery = searchField.getText().toString();
        final String query = Utils.searchQuery;

        if (user == null) {
            user = new ProfileUser(this);
        }
        // Unlike the typing path, this check has no locale condition. Any exception from it is
        // swallowed, and the search continues as if there were no analog match.
        try {
            if (user.isAnalogHint(Utils.searchQuery)) {
                if (!isAnalogCardConfigured) {
                    setUpAnalogCard();
                }
                findViewById(R.id.analogi).setVisibility(View.VISIBLE);
                return;
            } else {
                findViewById(R.id.analogi).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        findViewById(R.id.search_result).setVisibility(View.VISIBLE);

        // founded starts empty and is filled inside the callback; the empty adapter set here
        // clears earlier hints while the request is running.
        final List<Thing> founded = new ArrayList<>();

        ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), founded);
        searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        searchResult.setAdapter(adapter);


        if (AppLab.sAdverlaba != null) {
            AppLab.sAdverlaba.sendEvent("SEARCH");
        }

        // The callback builds the final list: server diseases first, then local ProfileUser
        // matches for the same query.
        Post post = new Post(getApplicationContext(), new OnTaskCompleted<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject hints = new JSONObject(result);

                    // Only status 1 carries a "diseases" array, and each entry becomes a disease
                    // Thing from its "name" and "id". getJSONArray throws when the key is missing;
                    // the catch below sends that to onJsonEmpty.
                    if (hints.optInt("status", 0) == 1) {

                        JSONArray diseases = hints.getJSONArray("diseases");
                        if (diseases != null && diseases.length() != 0) {
                            for (int i = 0; i < diseases.length(); i++) {
                                Thing disease = new Thing(diseases.getJSONObject(i).optString("name"), diseases.getJSONObject(i).optInt("id"), Type.disease);
                                founded.add(disease);
                            }
                        }
                    }

                    // Local matches are appended after the server ones, so an empty or failed
                    // server status can still give results from the device.
                    founded.addAll(user.search(query));

                    // Branches in order: any thing found shows the list; otherwise status 2 falls
                    // back to the "posts" array as articles; otherwise the not-found view is
                    // shown. For example, status 2 with no local matches and three posts shows an
                    // ArticlesAdapter of three rows and sends one receive event.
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
                            if (articles.size() > 0) {
                                String event = "RECEIVE_DOCTEK";
                                // The event name depends on the boolean "yandex" flag in the
                                // reply, which defaults to false, so RECEIVE_DOCTEK is sent unless
                                // the flag is true.
                                if (hints.optBoolean("yandex")) {
                                    event = "RECEIVE_YANDEX";
                                }

                                if (AppLab.sAdverlaba != null) {
                                    AppLab.sAdverlaba.sendEvent(event);
                                }
                            }
                        } else {
                            findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                            searchResult.setVisibility(View.GONE);

                            if (AppLab.sAdverlaba != null) {
                                AppLab.sAdverlaba.sendEvent("UNSUCCESS_SEARCH");
                            }

                        }
                    } else if (founded.isEmpty()) {
                        findViewById(R.id.not_found).setVisibility(View.VISIBLE);
                        searchResult.setVisibility(View.GONE);

                        if (AppLab.sAdverlaba != null) {
                            AppLab.sAdverlaba.sendEvent("UNSUCCESS_SEARCH");
                        }

                    }

                    // The progress bar is hidden here only on the normal path; a parsing exception
                    // reaches onJsonEmpty, which hides it as well.
                    progress.setVisibility(View.GONE);

                } catch (Exception e) {
                    Log.e("JSONException in task", e.toString());
                    onJsonEmpty();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure shows the same check-connection toast as a bad reply, by
                // delegating to onJsonEmpty.
                onJsonEmpty();
            }

            @Override
            public void onJsonEmpty() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
                progress.setVisibility(View.GONE);
            }
        });
        // The query string is passed as the second argument, next to the endpoint. The progress
        // bar and result list are made visible right after the request is handed off.
        post.execute("https://api.example/api6/disease/search", Utils.searchQuery);
        progress.setVisibility(View.VISIBLE);
        searchResult.setVisibility(View.VISIBLE);

    }

    /**
     * Copies the drawing cache into a new Bitmap before destroying the cache, so the blur does not
     * read a freed cache. The copy is then passed to Utils.fastblur with the arguments 1 and 32.
     */
    private Bitmap createBlurDrawable() {
        contentLayout.buildDrawingCache();
        SoftReference<Bitmap> bitmap = new SoftReference<>(Bitmap.createBitmap(contentLayout.getDrawingCache()));
        contentLayout.destroyDrawingCache();
        return Utils.fastblur(bitmap.get(), 1, 32);

    }


    @Override
    public void onBackPressed() {
        // Back first closes the search, either when results are visible or when the button is in
        // back-arrow mode. Clearing the text cancels hints, and the icon animates back to the
        // drawer bar. Only when neither condition holds does the default handling run.
        if ((findViewById(R.id.search_result).getVisibility() != View.GONE) || !navBtn) {
            findViewById(R.id.search_result).setVisibility(View.GONE);
            searchField.setText("");
            View view = getWindow().getDecorView();
            view.clearFocus();

            anim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    openNavBtn.setImageResource(R.drawable.drawer_bar);

                    openNavBtn.startAnimation(anim2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            openNavBtn.startAnimation(anim1);

            // Setting navBtn here lets the next Back press reach super.onBackPressed when the
            // results are hidden.
            navBtn = true;
        } else
            super.onBackPressed();
    }

    /**
     * Routes clicks by view id. Each case records its event when AppLab.sAdverlaba is non-null and
     * then starts the matching screen; diets and procedures share ThingListActivity and differ
     * only in the "type" extra.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.wheels_adv: {
                if (AppLab.sAdverlaba != null) {
                    AppLab.sAdverlaba.sendEvent("CLICK_ANALOGS_LINK");
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.weltedex.analogilekarstv"));
                startActivity(browserIntent);
                break;
            }

            case R.id.diseases_btn: {

                if (AppLab.sAdverlaba != null) {
                    AppLab.sAdverlaba.sendEvent("CLICK_DISEASES");
                }

                Intent intent = new Intent(this, DiseasesGroupsActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.diets_btn: {
                if (AppLab.sAdverlaba != null) {
                    AppLab.sAdverlaba.sendEvent("CLICK_DIETS");
                }

                Intent intent = new Intent(this, ThingListActivity.class);
                // Type 2 selects diets and type 1 procedures, the same numbering the tag listeners
                // send to ContentActivity.
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            }

            case R.id.procedure_btn: {

                if (AppLab.sAdverlaba != null) {
                    AppLab.sAdverlaba.sendEvent("CLICK_PROCEDURE");
                }

                Intent intent = new Intent(this, ThingListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            }
        }

    }

    /**
     * Handles the result from PostContentActivity started by onItemSelect, which returns the row
     * position and whether the post is now liked. The row's heart icon is changed and its count
     * text moves by one. For example, a visible row showing "7" becomes "8" on a like and "6" on
     * an unlike.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_LIKED && resultCode == RESULT_OK) {
            int position = data.getIntExtra("position", 0);
            boolean liked = data.getBooleanExtra("liked", false);

            PostListFragment fragment;
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.postListFragment);
            if (f instanceof PostListFragment) {
                fragment = (PostListFragment) f;
                RecyclerView rv = fragment.getPostsRv();
                // findViewHolderForAdapterPosition returns null for a row that is not laid out,
                // and parseInt throws on non-numeric text. Both end in this catch and only log,
                // leaving the row as it was.
                try {
                    PostsAdapter.ViewHolder holder = (PostsAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(position);
                    if (liked) {
                        holder.postHeart.setImageDrawable(getResources().getDrawable(R.drawable.pick_heart));
                        int count = Integer.parseInt(holder.postLikeCount.getText().toString());
                        holder.postLikeCount.setText(String.valueOf(count + 1));
                    } else {
                        holder.postHeart.setImageDrawable(getResources().getDrawable(R.drawable.empty_heart));
                        int count = Integer.parseInt(holder.postLikeCount.getText().toString());
                        holder.postLikeCount.setText(String.valueOf(count - 1));
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "view holder is not instance of PostAdapter.ViewHolder");
                }
            }
        }
    }

    /**
     * Opens the selected post for a result, passing its id and list position, so onActivityResult
     * can find the same row afterwards.
     */
    @Override
    public void onItemSelect(int id, int position) {
        Intent intent = new Intent(this, PostContentActivity.class);
        intent.putExtra("postID", id);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQ_CODE_LIKED);
    }

    /**
     * Hides the random tag strip once the post list reports that it has loaded.
     */
    @Override
    public void onListLoaded() {
        findViewById(R.id.tags_layout).setVisibility(View.GONE);
    }
}
