/*
 * Shows one article: it reads the article id and list position from the launching intent, then
 * fills a collapsing toolbar, a header image and a column of generated text and image views.
 * initContent first asks ProfileUser for a locally saved JSON copy and falls back to an APIHelper
 * request. Both paths end in addContent and set the shared post and json fields. The save and like
 * listeners read those fields, so they act only after content has loaded. On back, the activity
 * tells its caller whether the like state changed since the article was shown.
 */
package ru.weltedex.spravochnik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltedex.spravochnik.HTTP.APIHelper;
import ru.weltedex.spravochnik.HTTP.ApiInterfaces;
import ru.weltedex.spravochnik.Models.Posts.PostBlock;
import ru.weltedex.spravochnik.Models.Posts.PostContent;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.SQLite.ProfileUser;
import ru.weltedex.spravochnik.initLibs.AppLab;

public class PostContentActivity extends AppCompatActivity{
    private CollapsingToolbarLayout postColToolbar;
    private LinearLayout postContent;
    private Toolbar toolbar;

    private TextView postLikeCount;
    private ImageView postHeart;
    private TextView postSave;
    private ImageView postSaveIcon;

    private RelativeLayout wait;

    private PostContent post;

    private ImageView postImg;
    /**
     * Base path put in front of the header image and of each block's image. addContent sets it
     * before building blocks, and addBlock relies on that order.
     */
    private String imageDir;
    /**
     * Article id from the intent, 0 if absent. The save listener ignores taps while it is 0, and a
     * locally saved copy replaces it with the id stored inside its JSON.
     */
    private int id = 0;
    /**
     * Row index in the caller's list, sent back unchanged in the result so the caller can update
     * that row.
     */
    private int position = 0;
    private View.OnClickListener saveListener;
    /**
     * Like state as first shown. onBackPressed compares it with the post's current state to decide
     * whether to send a result.
     */
    private boolean oldLikeStatus = false;
    /**
     * Raw JSON of the article, which the save listener stores. It stays empty until content
     * arrives, which also keeps saving disabled.
     */
    private String json = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_content_activity);

        Fabric.with(this, new Crashlytics());

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_white);
        setSupportActionBar(toolbar);

        // The extras must be read before initContent, which looks the article up by id.
        getExtraFromIntent();

        initFields();
        initContent();
        if(AppLab.sAdverlaba != null)
            AppLab.sAdverlaba.sendEvent("VIEW_POST");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;

        switch (item.getItemId()) {

            // The toolbar navigation icon arrives as android.R.id.home. Routing it through
            // onBackPressed makes it report the like result the same way as the system back key.
            case android.R.id.home:
                onBackPressed();
                success = true;
                break;

            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }


    private void getExtraFromIntent()
    {
        Intent intent = getIntent();
        // A missing postID leaves id at 0, the value the save listener treats as not loaded.
        id = intent.getIntExtra("postID",0);
        position = intent.getIntExtra("position", 0);
    }

    private void initFields()
    {
        wait = findViewById(R.id.wait);
        // The loading overlay stays up until addContent hides it.
        wait.setVisibility(View.VISIBLE);
        // Retry button of the no-internet view. It inflates the layout again and rebinds every
        // view and listener, because the old references point into the replaced view hierarchy,
        // then loads the article again.
        findViewById(R.id.checkEthernetButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(R.layout.post_content_activity);
                toolbar = findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(R.drawable.back_white);
                setSupportActionBar(toolbar);
                initFields();
                initContent();
            }
        });

        saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both checks keep a tap from storing an empty record before the article has
                    // loaded.
                    if(id != 0 && !json.equals(""))
                    {

                        // The icon's tag holds the saved state. initContent sets it to "saved"
                        // when the article came from local storage, so the first tap there removes
                        // the copy.
                        if(postSaveIcon.getTag()!=null && postSaveIcon.getTag().equals("saved"))
                        {
                            postSaveIcon.setImageDrawable(getResources().getDrawable(R.drawable.flag_gray_empty));
                            postSaveIcon.setTag("Not saved");
                            postSave.setText(R.string.postSaveText);
                            // Unsaving removes both the stored JSON and the favorites entry, the
                            // same two records the other branch writes.
                            ProfileUser user = new ProfileUser(getApplicationContext());
                            user.deletePost(id);
                            user.deleteFromFavorites(id, Type.post);

                        }else
                        {
                            postSaveIcon.setImageDrawable(getResources().getDrawable(R.drawable.group));
                            postSaveIcon.setTag("saved");
                            postSave.setText(R.string.saved);
                            ProfileUser user = new ProfileUser(getApplicationContext());

                            // The JSON stored here, exactly as received, is what initContent later
                            // reads back through getPostJson and jsonToPost.
                            user.savePost(id, json);
                            user.addToFavorites(id, Type.post);
                            if (AppLab.sAdverlaba != null)
                                AppLab.sAdverlaba.sendEvent("ADD_BOOKMARK_POST");
                        }
                    }
                }catch (Exception e)
                {
                    Log.e("PostContentActivity", e.getMessage());
                }

            }
        };

        postSave = findViewById(R.id.postSave);
        postSaveIcon = findViewById(R.id.postSaveIcon);

        postSave.setOnClickListener(saveListener);
        postSaveIcon.setOnClickListener(saveListener);

        postColToolbar = findViewById(R.id.mainCollapsing);
        postContent = findViewById(R.id.postContent);

        postImg = findViewById(R.id.mainBackdrop);

        postLikeCount = findViewById(R.id.postLikeCount);
        postHeart = findViewById(R.id.postHeart);
        // Captured for APIHelper inside the anonymous listener, where this would refer to the
        // listener.
        final PostContentActivity activity = this;
        postHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APIHelper apiHelper = new APIHelper(activity);

                // post is assigned once initContent has the post, from the API or the saved copy.
                // While it is null, a tap sends nothing.
                if(post!=null)
                    apiHelper.addLikeToPost(post.getId(), new ApiInterfaces.IApiContentResponce<Boolean>() {
                        @Override
                        public void onResponce(Boolean accepted) {
                            // The UI toggles only after the server accepts. The count is read back
                            // from the label, so with 5 shown and no earlier like the label
                            // becomes 6 and post switches to liked.
                            if(accepted)
                            {
                                if(post.isUserLike())
                                {
                                    postHeart.setImageDrawable(getResources().getDrawable(R.drawable.empty_heart));
                                    int count = Integer.parseInt(postLikeCount.getText().toString());
                                    postLikeCount.setText(String.valueOf(count-1));
                                    post.setUserLike(false);
                                }else
                                {
                                    postHeart.setImageDrawable(getResources().getDrawable(R.drawable.pick_heart));
                                    int count = Integer.parseInt(postLikeCount.getText().toString());
                                    postLikeCount.setText(String.valueOf(count+1));
                                    post.setUserLike(true);
                                    if(AppLab.sAdverlaba!=null)
                                        AppLab.sAdverlaba.sendEvent("LIKE_POST");
                                }
                            }
                        }

                        @Override
                        public void onFailConnect() {

                        }
                    });
            }
        });
    }

    private void initContent()
    {
        // Local copy first: a non-empty result from getPostJson means the user saved this article,
        // so it is shown without a network request.
        ProfileUser user = new ProfileUser(this);
        String postJson = user.getPostJson(id);
        if(postJson.equals(""))
        {
            APIHelper apiHelper = new APIHelper(this);
            apiHelper.getPostContentByID(id, new ApiInterfaces.IApiContentResponce<Pair<PostContent, String>>() {
                @Override
                public void onResponce(Pair<PostContent, String> contentItem) {
                    // post and json are set only on a successful response. After a failure they
                    // stay null and empty, so like and save taps do nothing.
                    addContent(contentItem.first);
                    post = contentItem.first;
                    json = contentItem.second;
                }

                @Override
                public void onFailConnect() {
                    // Only the overlay is shown here; the retry button inside it reloads the
                    // article.
                    findViewById(R.id.NoInternet).setVisibility(View.VISIBLE);
                }
            });
        }else
        {
            // A saved copy starts the save control in its saved look with the matching tag, so the
            // next tap on it removes the copy.
            postSaveIcon.setImageDrawable(getResources().getDrawable(R.drawable.group));
            postSaveIcon.setTag("saved");
            postSave.setText(R.string.saved);
            json = postJson;

            PostContent content = jsonToPost(postJson);
            assert content != null;
            // id is replaced with the value inside the stored JSON.
            id = content.getId();
            addContent(content);
            post = content;
        }
    }

    private void addContent(PostContent content)
    {
        // imageDir must be set before the blocks loop, because addBlock puts it in front of each
        // block image.
        imageDir = content.getImageDir();
        setImage(imageDir+content.getImage(), postImg);
        for(PostBlock block : content.getBlocks())
        {
            addBlock(block);
        }
        // The heart listener parses this label back as an integer, so it must hold plain digits.
        postLikeCount.setText(String.valueOf(content.getLikesCount()));
        postColToolbar.setTitle(content.getName());
        // Only a liked post changes the heart. Otherwise the layout's default drawable stays and
        // oldLikeStatus remains false.
        if(content.isUserLike())
        {
            postHeart.setImageDrawable(getResources().getDrawable(R.drawable.pick_heart));
            oldLikeStatus = true;
        }
        // Hiding the overlay last keeps it over the screen while the views are built.
        wait.setVisibility(View.GONE);
    }

    /**
     * Rebuilds a PostContent from stored JSON. A zero or missing status, a missing required key or
     * a parse error gives null. Optional keys such as images_dir fall back to empty strings
     * through optString.
     */
    private PostContent jsonToPost(String result)
    {
        try {
            JSONObject json = new JSONObject(result);
            PostContent content;
            if(json.optInt("status",0)!=0) {

                content = new PostContent();
                content.setId(json.getInt("article_id"));
                content.setLikesCount(json.getInt("likes_count"));
                // Any nonzero user_like counts as liked, for example 1.
                if(json.getInt("user_like")!=0)
                    content.setUserLike(true);
                JSONArray blocks = json.getJSONArray("blocks");
                List<PostBlock> blockList = new ArrayList<>();

                content.setImageDir(json.optString("images_dir"));
                content.setName(json.optString("header"));
                content.setImage(json.optString("grand_image"));
                content.setDate(json.optString("date"));

                for (int i = 0; i < blocks.length(); i++) {
                    JSONObject jsonBlock = blocks.getJSONObject(i);
                    PostBlock block = new PostBlock();
                    // Each block needs header, description and image. One missing key fails the
                    // whole parse.
                    block.setName(jsonBlock.getString("header"));
                    block.setDescription(jsonBlock.getString("description"));
                    block.setImage(jsonBlock.getString("image"));
                    blockList.add(block);
                }
                content.setBlocks(blockList);
            }else
            {
                return null;
            }
            return content;
        }catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Appends one block: a bold 20sp heading, a 16sp description, and an image only when the
     * block's image name is non-empty. The margins are raw pixels, since setMargins takes pixel
     * values.
     */
    private void addBlock(PostBlock block)
    {
        if (postContent != null) {
            // Both text views share this one params object.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 8, 0, 8);
            TextView tv = new TextView(this);
            tv.setText(block.getName());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv.setTextColor(Color.parseColor("#272727"));
            tv.setTypeface(null, Typeface.BOLD);
            tv.setLayoutParams(params);
            postContent.addView(tv);

            TextView descr = new TextView(this);
            descr.setText(block.getDescription());
            descr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            descr.setTextColor(Color.parseColor("#272727"));
            descr.setLayoutParams(params);
            postContent.addView(descr);

            if(!block.getImage().equals("")) {
                ImageView iv = new ImageView(this);
                setImage(imageDir + block.getImage(), iv);
                iv.setAdjustViewBounds(true);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The image fills the width, and its height follows the loaded picture because
                // adjustViewBounds is on.
                LinearLayout.LayoutParams imgParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                iv.setLayoutParams(imgParams);
                postContent.addView(iv);
            }
        }
    }

    private void setImage(final String link, ImageView imageView)
    {
        // Glide loads asynchronously and shows the wifi_off drawable as a placeholder until the
        // image arrives.
        Glide.with(this).load(link)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.wifi_off))
                .into(imageView);
    }

    @Override
    public void onBackPressed() {
        // The result carries the position and the new liked flag only when the state differs from
        // oldLikeStatus. For example, liked on open and unliked now gives RESULT_OK with liked
        // false. With no loaded post, no result is set.
        if(post!=null) {
            if (oldLikeStatus != post.isUserLike()) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                intent.putExtra("liked", post.isUserLike());
                setResult(Activity.RESULT_OK, intent);
            } else
                setResult(Activity.RESULT_CANCELED);
        }
        finish();
        super.onBackPressed();
    }
}
