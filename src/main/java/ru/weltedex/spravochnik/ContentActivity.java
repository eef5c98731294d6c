/*
 * Shows one reference entry (a disease, procedure or diet chosen by the "id" and "type" intent
 * extras) as headings and text views added to the content layout, and lets the user mark it as a
 * favorite. onCreate must call checkFavorite before getContent, because checkFavorite sets
 * contentId, type and isFavorite, and getContent uses them to pick a source. A favorited disease
 * loads from its locally saved JSON, any other disease from an HTTP POST, a procedure in the "en"
 * locale from APIHelper, and everything else from ProfileUser. Disease and API results are
 * rendered by getPostContent and database results by getOtherContent, and both then stamp a visit
 * date through ProfileUser. The wait card stays visible until a load path hides it or the
 * NoInternet view replaces it.
 */
package ru.weltedex.spravochnik;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltedex.spravochnik.HTTP.APIHelper;
import ru.weltedex.spravochnik.HTTP.ApiInterfaces;
import ru.weltedex.spravochnik.HTTP.Config;
import ru.weltedex.spravochnik.HTTP.OnTaskCompleted;
import ru.weltedex.spravochnik.HTTP.Post;
import ru.weltedex.spravochnik.Models.Block;
import ru.weltedex.spravochnik.Models.Content;
import ru.weltedex.spravochnik.Models.ContentItem;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.SQLite.ProfileUser;
import ru.weltedex.spravochnik.initLibs.AppLab;

public class ContentActivity extends AppCompatActivity {

    /**
     * Read from the "id" extra in checkFavorite, 0 when absent; it is the key for favorites, saved
     * JSON and visit dates.
     */
    int contentId;
    /**
     * Set in checkFavorite: a "type" extra of 0 (or no extra) gives disease, 1 gives procedure,
     * and any other value gives diet.
     */
    Type type;
    /**
     * True while the entry is in the favorites list for its type; the favorite button flips it,
     * and getPostContent passes it to updateDateDisease.
     */
    boolean isFavorite = false;
    AppCompatImageView favorite;
    CardView wait;
    /**
     * Last parsed disease JSON, kept so that adding a favorite can store it as a local save; it
     * stays null for other types and until a disease has loaded.
     */
    JSONObject hints;
    private int scrollpos = 0;

    /**
     * The wait card is shown before any loading starts, so it covers the content until a load path
     * hides it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity);
        Fabric.with(this, new Crashlytics());
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        checkLocale();

        setToolbarForScroll();

        wait = findViewById(R.id.wait);
        wait.setVisibility(View.VISIBLE);

        checkFavorite();
        getContent();
        addFavorite();

        // Sends CLICK_ANALOGS_LINK through AppLab.sAdverlaba only when that field is non-null,
        // then opens the store page with an ACTION_VIEW intent.
        findViewById(R.id.textLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppLab.sAdverlaba != null) {
                    AppLab.sAdverlaba.sendEvent("CLICK_ANALOGS_LINK");
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.weltedex.analogilekarstv"));
                startActivity(browserIntent);
            }
        });
    }

    private void setToolbarForScroll(){
    }
    /**
     * The two checks are independent, so wheels_adv is hidden if the locale is "en" or if
     * Config.analogi is set.
     */
    private void checkLocale() {
        if (Config.cur_local.equals("en"))
            findViewById(R.id.wheels_adv).setVisibility(View.GONE);
        if (Config.analogi)
            findViewById(R.id.wheels_adv).setVisibility(View.GONE);
    }

    /**
     * Wires the retry and back buttons, then picks one of three load paths from type and
     * Config.cur_local. The disease path may call fillContent at once from a saved copy, or later
     * from a network callback.
     */
    private void getContent() {
        findViewById(R.id.checkEthernetButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry inflates the layout again, so views added by a previous attempt are
                // dropped and wait must be looked up again. It then repeats the same sequence as
                // onCreate, but for the store link's listener.
                setContentView(R.layout.content_activity);
                Toolbar toolbar = findViewById(R.id.main_toolbar);
                setSupportActionBar(toolbar);
                checkLocale();
                wait = findViewById(R.id.wait);
                wait.setVisibility(View.VISIBLE);

                checkFavorite();
                getContent();
                addFavorite();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // A favorited disease tries its saved JSON first. Any exception thrown while reading or
        // parsing that JSON is logged and leaves haveLocSave false, so the network request below
        // runs instead.
        if (type == Type.disease) {
            boolean haveLocSave = false;
            if (isFavorite) {
                ProfileUser user = new ProfileUser(this);
                try {
                    hints = new JSONObject(user.getSavedJson(contentId, type));
                    fillContent(hints);
                    haveLocSave = true;
                } catch (Exception e) {
                    Log.e("Load saves", e.getMessage());
                }
            }
            if (!haveLocSave) {
                Post post = new Post(getApplicationContext(), new OnTaskCompleted<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The body is parsed and kept in hints before rendering, so the favorite
                        // button can save it; a parse exception is only logged.
                        try {
                            hints = new JSONObject(result);
                            fillContent(hints);
                        }catch (Exception e){
                            Log.e("onSuccess: ", e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        onJsonEmpty();
                    }

                    @Override
                    public void onJsonEmpty() {
                        // The NoInternet view is shown, and the spinner hidden, when the response
                        // is empty or the request failed.
                        findViewById(R.id.NoInternet).setVisibility(View.VISIBLE);
                        wait.setVisibility(View.GONE);
                    }
                });
                // The "id" extra, or 0 when it is absent, is passed as a string after the URL.
                post.execute("http://medref.example/api6/disease/getDiseaseById", String.valueOf(getIntent().getIntExtra("id", 0)));
            }
        } else if (type == Type.procedure && Config.cur_local.equals("en"))
            getProcedureContent();
        else
            getOtherContent();
    }

    /**
     * Renders only when "status" is present and non-zero; a missing status counts as 0, and then
     * nothing is drawn. "id" is read with getInt, so a missing id throws, and the catch below logs
     * it.
     */
    private void fillContent(JSONObject jsn) {
        try {
            if (jsn.optInt("status", 0) != 0) {
                ContentItem disease = new ContentItem(jsn.optString("name"), jsn.getInt("id"), Type.disease);
                disease.setDescription(jsn.optString("description"));
                disease.setImageDir(jsn.optString("images_dir"));
                disease.setSymptoms(jsn.optString("symptoms"));
                disease.setGroupID(jsn.optInt("category"));

                // Blocks are set only when the array exists and is non-empty. optString yields an
                // empty string for a missing "header" or "data", and such a header is skipped when
                // the block is rendered.
                JSONArray blocksJSon = jsn.optJSONArray("blocks");
                if (blocksJSon != null && blocksJSon.length() != 0) {
                    List<Block> blocks = new ArrayList<>();
                    for (int i = 0; i < blocksJSon.length(); i++) {
                        Block block = new Block(blocksJSon.getJSONObject(i).optString("header"), blocksJSon.getJSONObject(i).optString("data"));
                        blocks.add(block);
                    }
                    disease.setBlocks(blocks);
                }
                // Image links are gathered in array order and set only when the array is present
                // and non-empty.
                JSONArray images = jsn.optJSONArray("images");
                if (images != null && images.length() != 0) {
                    List<String> links = new ArrayList<>();
                    for (int i = 0; i < images.length(); i++) {
                        String link = images.getString(i);
                        links.add(link);
                    }
                    disease.setImageLinks(links);
                }
                // getPostContent builds all the views first, and only then is the dokteka view
                // made visible.
                getPostContent(disease);
                wait.setVisibility(View.GONE);
                findViewById(R.id.dokteka).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("JSONException in task", e.toString());
        }
    }

    /**
     * Each click toggles between adding and removing. In the "en" locale a procedure is stored
     * under Type.enProcedure, the same key that checkFavorite searches, so add, delete and lookup
     * all agree.
     */
    private void addFavorite() {
        findViewById(R.id.add_favorite_btn).setOnClickListener(new View.OnClickListener() {
            ProfileUser user;

            @Override
            public void onClick(View view) {
                user = new ProfileUser(ContentActivity.this);
                if (!isFavorite) {
                    if (Config.cur_local.equals("en") && type == Type.procedure)
                        user.addToFavorites(contentId, Type.enProcedure);
                    else
                        user.addToFavorites(contentId, type);
                    // A disease's JSON is saved with the favorite only once it has loaded; a click
                    // made before that adds the favorite without a saved copy.
                    if (type == Type.disease && hints != null)
                        user.addSave(contentId, type, hints.toString());
                    favorite.setImageResource(R.drawable.group);
                    isFavorite = true;
                } else {
                    if (Config.cur_local.equals("en") && type == Type.procedure)
                        user.deleteFromFavorites(contentId, Type.enProcedure);
                    else
                        user.deleteFromFavorites(contentId, type);
                    // Removing a disease favorite also drops its saved JSON, and because
                    // isFavorite becomes false the next visit loads from the network.
                    if (type == Type.disease)
                        user.deleteFromSaves(contentId, type);
                    favorite.setImageResource(R.drawable.empty);
                    isFavorite = false;
                }
            }
        });
    }

    /**
     * Fills contentId and type from the extras and sends a view event named after the type. For
     * example, a "type" extra of 2 gives diet and sends VIEW_DIET. The favorites scan stops at the
     * first matching id; with no match, isFavorite and the icon keep their current values.
     */
    private void checkFavorite() {
        final ProfileUser user = new ProfileUser(this);
        Intent intent = getIntent();
        contentId = intent.getIntExtra("id", 0);
        favorite = findViewById(R.id.add_favorite_btn);
        if (intent.getIntExtra("type", 0) == 0) {
            type = Type.disease;
            if (AppLab.sAdverlaba != null) {
                AppLab.sAdverlaba.sendEvent("VIEW_DISEASE");
            }
        } else if (intent.getIntExtra("type", 0) == 1) {
            type = Type.procedure;
            if (AppLab.sAdverlaba != null) {
                AppLab.sAdverlaba.sendEvent("VIEW_PROCEDURE");
            }
        } else {
            type = Type.diet;
            if (AppLab.sAdverlaba != null) {
                AppLab.sAdverlaba.sendEvent("VIEW_DIET");
            }
        }
        List<Thing> list;
        if (Config.cur_local.equals("en") && type == Type.procedure)
            list = user.getFavorites(Type.enProcedure);
        else
            list = user.getFavorites(type);
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getId() == contentId) {
                isFavorite = true;
                favorite.setImageResource(R.drawable.group);
                break;
            }
    }

    /**
     * Appends the title, then the description and symptoms when they are non-empty, then every
     * block, all into the content layout. It ends by recording the visit with the entry's id,
     * name, current time and favorite flag.
     */
    public void getPostContent(ContentItem disease) {
        wait.setVisibility(View.GONE);
        LinearLayout linearLayout = findViewById(R.id.content);
        ((AppCompatTextView) findViewById(R.id.title)).setText(disease.getName());
        if (!disease.getDescription().isEmpty()) {
            TextView descriptionTitle = new TextView(this);
            // dp values become pixels through the system density; for example, 32 dp at density
            // 2.0 gives 64 px, and the int cast drops any fraction.
            int titlePadding = (int) (32 * Resources.getSystem().getDisplayMetrics().density);
            descriptionTitle.setPadding(0, titlePadding, 0, 0);
            descriptionTitle.setText(R.string.disDescription);
            descriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            descriptionTitle.setTextColor(Color.parseColor("#272727"));
            descriptionTitle.setTypeface(null, Typeface.BOLD);
            linearLayout.addView(descriptionTitle);

            TextView description = new TextView(this);
            String s1 = disease.getDescription();
            // Collapses blank lines into a single newline; for example "a\n\n\nb" becomes "a\nb".
            // Each matched text is replaced everywhere in s1, and the matcher then starts again on
            // the new string, so a longer run that an earlier replacement shortened still matches.
            Pattern p = Pattern.compile("\n\\s*\n+");
            Matcher m = p.matcher(s1);
            while (m.find()) {
                String s = m.group();
                s1 = s1.replace(s, "\n");
                m = p.matcher(s1);
            }
            description.setText(s1);
            int padding = (int) (16 * Resources.getSystem().getDisplayMetrics().density);
            description.setPadding(0, padding, 0, 0);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            description.setTextColor(Color.parseColor("#272727"));
            linearLayout.addView(description);
        }
        if (!disease.getSymptoms().equals("") && !disease.getSymptoms().isEmpty()) {
            TextView symptomsTitle = new TextView(this);
            int padding = (int) (32 * Resources.getSystem().getDisplayMetrics().density);
            symptomsTitle.setPadding(0, padding, 0, 0);
            symptomsTitle.setText(R.string.symptomTitle);
            symptomsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            symptomsTitle.setTextColor(Color.parseColor("#272727"));
            symptomsTitle.setTypeface(null, Typeface.BOLD);
            linearLayout.addView(symptomsTitle);

            TextView symptoms = new TextView(this);
            String s = disease.getSymptoms();
            symptoms.setText(s);
            padding = (int) (16 * Resources.getSystem().getDisplayMetrics().density);
            symptoms.setPadding(0, padding, 0, 0);
            symptoms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            symptoms.setTextColor(Color.parseColor("#272727"));
            linearLayout.addView(symptoms);
        }
        for (Block block : disease.getBlocks()) {
            if (block.getHeader().length() != 0) {
                TextView header = new TextView(this);
                int padding = (int) (32 * Resources.getSystem().getDisplayMetrics().density);
                header.setPadding(0, padding, 0, 0);
                // Only exact runs of nine newlines are replaced, and without overlap: a run of
                // eighteen becomes two newlines, while a run of five stays as it is.
                String text = block.getHeader().replaceAll("\n\n\n\n\n\n\n\n\n", "\n");
                header.setText(text);
                header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                header.setTextColor(Color.parseColor("#272727"));
                header.setTypeface(null, Typeface.BOLD);
                linearLayout.addView(header);
            }
            TextView data = new TextView(this);
            String s2 = block.getData();
            // The matcher keeps scanning the unmodified block text, and each run it finds is
            // replaced everywhere in s2; "a\n\n\nb", for example, still ends up as "a\nb".
            Matcher m = Pattern.compile("\n\\s*\n+").matcher(s2);
            while (m.find()) {
                String s = m.group();
                s2 = s2.replace(s, "\n");
            }
            data.setText(s2);
            int padding = (int) (16 * Resources.getSystem().getDisplayMetrics().density);
            data.setPadding(0, padding, 0, 0);
            data.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            data.setTextColor(Color.parseColor("#272727"));
            linearLayout.addView(data);
        }
        final ProfileUser user = new ProfileUser(this);
        // ProfileUser is given the favorite flag along with the visit date, so the recorded entry
        // reflects the state at the time the entry is shown.
        user.updateDateDisease(disease.getId(), disease.getName(), new Date(), isFavorite);
    }

    /**
     * Serves diets and any procedure outside the "en" locale. The title and sections come straight
     * from ProfileUser on this thread, so the wait card is hidden and the content shown at once.
     */
    public void getOtherContent() {
        wait.setVisibility(View.GONE);
        findViewById(R.id.dokteka).setVisibility(View.VISIBLE);
        ProfileUser user = new ProfileUser(this);
        Intent intent = getIntent();
        LinearLayout linearLayout = findViewById(R.id.content);
        ((AppCompatTextView) findViewById(R.id.title)).setText(user.getThingByIDAndType(intent.getIntExtra("id", 0), type).getName());
        // Each Content row becomes an optional bold heading followed by its description, with
        // blank lines collapsed as in getPostContent.
        List<Content> contents = user.getContentByID(intent.getIntExtra("id", 0), type);
        for (Content content : contents) {
            if (content.getName().length() != 0) {
                TextView name = new TextView(this);
                int padding = (int) (32 * Resources.getSystem().getDisplayMetrics().density);
                name.setPadding(0, padding, 0, 0);
                String text = content.getName().replaceAll("\n\n\n\n\n\n\n\n\n", "\n");
                name.setText(text);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                name.setTextColor(Color.parseColor("#272727"));
                name.setTypeface(null, Typeface.BOLD);
                linearLayout.addView(name);
            }
            TextView description = new TextView(this);
            String s1 = content.getDescription();
            Pattern p = Pattern.compile("\n\\s*\n+");
            Matcher m = p.matcher(s1);
            while (m.find()) {
                String s = m.group();
                s1 = s1.replace(s, "\n");
            }
            description.setText(s1);
            int padding = (int) (16 * Resources.getSystem().getDisplayMetrics().density);
            description.setPadding(0, padding, 0, 0);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            description.setTextColor(Color.parseColor("#272727"));
            linearLayout.addView(description);
        }
        // The visit is stamped by id and type only; unlike updateDateDisease, no name or favorite
        // flag is passed.
        user.updateDate(intent.getIntExtra("id", 0), type, new Date());
    }

    /**
     * Loads an "en" procedure by id through APIHelper and renders it with getPostContent, which
     * also records the visit via updateDateDisease. A failed connection shows the NoInternet view
     * and hides the wait card.
     */
    private void getProcedureContent() {
        APIHelper apiHelper = new APIHelper(ContentActivity.this);
        apiHelper.getProcedureByID(getIntent().getIntExtra("id", 0), new ApiInterfaces.IApiContentResponce<ContentItem>() {
            @Override
            public void onResponce(ContentItem contentItem) {
                getPostContent(contentItem);
                wait.setVisibility(View.GONE);
            }

            @Override
            public void onFailConnect() {
                findViewById(R.id.NoInternet).setVisibility(View.VISIBLE);
                wait.setVisibility(View.GONE);
            }
        });
    }
}
