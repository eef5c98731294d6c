/*
 * Wraps the app's server calls. Each public method builds a Post task with an OnTaskCompleted
 * callback and executes it with an endpoint and string parameters. In the callback the JSON reply
 * is parsed into ContentItem, PostItem or PostContent models and reported through the
 * ApiInterfaces listener the caller passed. The shared state is the "upd" preferences: stored
 * last-update timestamps are sent with the names requests and refreshed after an update, so the
 * server can answer with is_update false. Most replies treat a nonzero "status" as success, but
 * the feed list checks for an empty "Error" field instead.
 */
package ru.weltedex.spravochnik.HTTP;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltedex.spravochnik.Async.AAnalogHintsLoader;
import ru.weltedex.spravochnik.Models.Block;
import ru.weltedex.spravochnik.Models.ContentItem;
import ru.weltedex.spravochnik.Models.Posts.PostBlock;
import ru.weltedex.spravochnik.Models.Posts.PostContent;
import ru.weltedex.spravochnik.Models.Posts.PostItem;
import ru.weltedex.spravochnik.Models.Type;

public class APIHelper
{
    private Context context;
    /**
     * Opened once in the constructor. It holds lastUpdate_proc and lastUpdate_analog_hints as
     * epoch milliseconds, with 0 meaning never updated.
     */
    private SharedPreferences pref;
    /**
     * Assigned only inside getProceduresNames, when a new timestamp is written.
     */
    private SharedPreferences.Editor edit;
    public APIHelper(Context context)
    {
        this.context = context;
        pref = context.getSharedPreferences("upd", Context.MODE_PRIVATE);
    }

    /**
     * Fetches all procedure names changed since the stored lastUpdate_proc. A nonzero status with
     * is_update true yields the list, even an empty one, and then the timestamp is refreshed. A
     * zero status or is_update false both map to onAlreadyUpdate. A null listener means no request
     * is sent at all.
     */
    public void getProceduresNames(final ApiInterfaces.IApiListResponce iApiListResponce)
    {
        if (iApiListResponce != null)
        {
            Post post = new Post(context, new OnTaskCompleted<String>() {
                @Override
                public void onSuccess(String result)
                {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("status", 0) != 0)
                        {
                            if (json.optBoolean("is_update"))
                            {
                                JSONArray array = json.getJSONArray("procedures");
                                List<ContentItem> proceduresList = new ArrayList<>();
                                if (array != null && array.length() != 0)
                                {
                                    for (int i=0; i < array.length(); i++)
                                    {
                                        // Example:
                                        // {"status":1,"is_update":true,"procedures":[{"name":"A","id":5,"category":2}]}
                                        // gives one ContentItem("A", 5, 2, procedure). A missing
                                        // id or category becomes 0 through optInt.
                                        ContentItem itemProcName = new ContentItem(array.getJSONObject(i).optString("name"),
                                                array.getJSONObject(i).optInt("id"),
                                                array.getJSONObject(i).optInt("category"),
                                                Type.procedure);
                                        proceduresList.add(itemProcName);
                                    }
                                }

                                // The timestamp is saved after the listener runs, inside the same
                                // try. If onResponce throws, the catch reports onFailConnect and
                                // the old timestamp stays, so the next call asks for the same data
                                // again.
                                iApiListResponce.onResponce(proceduresList);
                                edit = pref.edit();
                                Calendar calendar = Calendar.getInstance();
                                edit.putLong("lastUpdate_proc", calendar.getTime().getTime());
                                edit.apply();
                            }
                            else
                                iApiListResponce.onAlreadyUpdate();
                        }
                        else
                            iApiListResponce.onAlreadyUpdate();
                    }
                    catch (Exception e)
                    {
                        Log.e(APIHelper.class.getName() + ".getProcedureNames", e.toString());
                        iApiListResponce.onFailConnect();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(APIHelper.class.getName() + ".getProcedureNames", e.toString());
                    iApiListResponce.onFailConnect();
                }

                // An empty reply counts as a connection failure, the same as a transport error.
                @Override
                public void onJsonEmpty() {
                    iApiListResponce.onFailConnect();
                }
            });
            // The stored timestamp is sent as a decimal string, and it is "0" before the first
            // successful update.
            post.execute("http://reference.example/api6/procedures/getNames",
                    String.valueOf(pref.getLong("lastUpdate_proc", 0)));
        }
    }

    /**
     * Loads one procedure in full by id. A zero status is reported as onFailConnect, not
     * onAlreadyUpdate. Text fields use optString, so missing ones become empty strings, and
     * symptoms are always set to empty.
     */
    public void getProcedureByID(final int id, final ApiInterfaces.IApiContentResponce iApiContentResponce)
    {
        if (iApiContentResponce != null)
        {
            Post post = new Post(context, new OnTaskCompleted<String>() {
                @Override
                public void onSuccess(String result)
                {
                    try
                    {
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("status", 0) != 0)
                        {
                            ContentItem procedure = new ContentItem(json.optString("name"),
                                    json.optInt("id"),
                                    json.optInt("category"),
                                    Type.procedure);
                            procedure.setDescription(json.optString("description"));
                            procedure.setSymptoms("");
                            // Blocks and images are optional. A missing or empty array leaves
                            // setBlocks or setImageLinks uncalled, so the item keeps its defaults.
                            JSONArray blocksJSon = json.optJSONArray("blocks");
                            if (blocksJSon != null && blocksJSon.length() != 0)
                            {
                                List<Block> blocks = new ArrayList<>();
                                for (int i = 0; i < blocksJSon.length(); i++)
                                {
                                    // Each block pairs a header with its data text. An element
                                    // that is not an object makes getJSONObject throw, and the
                                    // whole call fails through the catch.
                                    Block block = new Block(blocksJSon.getJSONObject(i).optString("header"), blocksJSon.getJSONObject(i).optString("data"));
                                    blocks.add(block);
                                }
                                procedure.setBlocks(blocks);
                            }
                            procedure.setImageDir(json.optString("images_dir"));

                            JSONArray images = json.optJSONArray("images");
                            if (images != null && images.length() != 0)
                            {
                                List<String> links = new ArrayList<>();
                                for (int i=0; i < images.length(); i++)
                                {
                                    // Image entries are stored as given, with the directory kept
                                    // separately in imageDir.
                                    String link = images.getString(i);
                                    links.add(link);
                                }
                                procedure.setImageLinks(links);
                            }
                            iApiContentResponce.onResponce(procedure);
                        }
                        else
                            iApiContentResponce.onFailConnect();
                    }
                    catch (Exception e)
                    {
                        Log.e(APIHelper.class.getName() + ".getProcedureByID", e.toString());
                        iApiContentResponce.onFailConnect();
                    }

                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(APIHelper.class.getName() + ".getProcedureByID", e.toString());
                    iApiContentResponce.onFailConnect();
                }

                @Override
                public void onJsonEmpty() {
                    iApiContentResponce.onFailConnect();
                }
            });
            post.execute("http://reference.example/api6/procedures/getProcedureById", String.valueOf(id));
        }
    }

    /**
     * Lists the procedures of one category. The listener gets onResponce only for a nonempty
     * array. A zero status, is_update false or an empty array end with no callback. No timestamp
     * is read or stored here.
     */
    public void getProceduresByGroupId(final int groupID, final ApiInterfaces.IApiListResponce iApiListResponce)
    {
        if (iApiListResponce != null)
        {
            Post post = new Post(context, new OnTaskCompleted<String>() {
                @Override
                public void onSuccess(String result)
                {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("status", 0) != 0)
                        {
                            if (json.optBoolean("is_update"))
                            {
                                // getJSONArray throws when procedures is absent, and the catch
                                // turns that into onFailConnect.
                                JSONArray array = json.getJSONArray("procedures");
                                List<ContentItem> proceduresList = new ArrayList<>();
                                if (array != null && array.length() != 0)
                                {
                                    for (int i=0; i < array.length(); i++)
                                    {
                                        ContentItem itemProcName = new ContentItem(array.getJSONObject(i).optString("name"),
                                                array.getJSONObject(i).optInt("id"),
                                                array.getJSONObject(i).optInt("category"),
                                                Type.procedure);
                                        proceduresList.add(itemProcName);
                                    }
                                    iApiListResponce.onResponce(proceduresList);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(APIHelper.class.getName() + ".getProceduresByGroupId", e.toString());
                        iApiListResponce.onFailConnect();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(APIHelper.class.getName() + ".getProceduresByGroupId", e.toString());
                    iApiListResponce.onFailConnect();
                }

                @Override
                public void onJsonEmpty() {
                    iApiListResponce.onFailConnect();
                }
            });
            // groupID is sent as its decimal string.
            post.execute("http://reference.example/api6/procedures/getProceduresByCategoryId", String.valueOf(groupID));
        }
    }

    /**
     * Searches procedures by text, which is sent unchanged as the only parameter. The reply is
     * parsed as in getProceduresByGroupId, with the same cases that end without a callback.
     */
    public void getProceduresSearch(final String text, final ApiInterfaces.IApiListResponce iApiListResponce)
    {
        if (iApiListResponce != null)
        {
            Post post = new Post(context, new OnTaskCompleted<String>() {
                @Override
                public void onSuccess(String result)
                {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("status", 0) != 0)
                        {
                            if (json.optBoolean("is_update"))
                            {
                                JSONArray array = json.getJSONArray("procedures");
                                List<ContentItem> proceduresList = new ArrayList<>();
                                if (array != null && array.length() != 0)
                                {
                                    for (int i=0; i < array.length(); i++)
                                    {
                                        ContentItem itemProcName = new ContentItem(array.getJSONObject(i).optString("name"),
                                                array.getJSONObject(i).optInt("id"),
                                                array.getJSONObject(i).optInt("category"),
                                                Type.procedure);
                                        proceduresList.add(itemProcName);
                                    }
                                    iApiListResponce.onResponce(proceduresList);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(APIHelper.class.getName() + ".getProceduresSearch", e.toString());
                        iApiListResponce.onFailConnect();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(APIHelper.class.getName() + ".getProceduresSearch", e.toString());
                    iApiListResponce.onFailConnect();
                }

                @Override
                public void onJsonEmpty() {
                    iApiListResponce.onFailConnect();
                }
            });
            post.execute("http://reference.example/api6/procedures/search", text);
        }
    }


    /**
     * Refreshes the analog-name hints with no listener. When the reply reports an update, the
     * names go to AAnalogHintsLoader, which stores them and then writes lastUpdate_analog_hints.
     * Errors are only logged, and onJsonEmpty does nothing.
     */
    public void saveAnalogHints()
    {
        Post post = new Post(context, new OnTaskCompleted<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("status", 0) != 0)
                    {
                        if (json.optBoolean("is_update"))
                        {
                            JSONArray array = json.getJSONArray("names");
                            List<String> names = new ArrayList<String>();
                            // Names are copied in reply order, and duplicates are kept.
                            for (int i = 0; i < array.length(); i++)
                                names.add(array.getString(i));

                            AAnalogHintsLoader analogHintsLoader = new AAnalogHintsLoader(context, names);
                            // Saving and stamping happen on the loader's background thread, so the
                            // timestamp only moves forward once the hints are stored.
                            analogHintsLoader.execute();
                        }
                    }
                }
                catch (Exception e)
                {
                    // Parse failures are logged under an empty tag and otherwise ignored.
                    Log.e("", e.toString());
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(APIHelper.class.getName() + ".saveAnalogHints", e.toString());
            }

            @Override
            public void onJsonEmpty() {

            }
        });
        post.execute("http://medicines.example/api27/drugs/getNames",
                String.valueOf(pref.getLong("lastUpdate_analog_hints", 0)));
    }

    /**
     * Fetches the feed page for date, sent together with the device id. Success means the reply
     * has no Error field or an empty one, since optString returns "" when the field is absent. An
     * empty articles array gives an empty list.
     */
    public void getPostList(final String date, final ApiInterfaces.IApiListResponce iApiListResponce)
    {
        if (iApiListResponce != null)
        {
            Post post = new Post(context, new OnTaskCompleted<String>() {
                @Override
                public void onSuccess(String result)
                {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optString("Error").equals(""))
                        {
                            String imagesDir = json.optString("images_dir");
                            JSONArray array = json.getJSONArray("articles");
                            List<PostItem> posts = new ArrayList<>();
                            if (array != null && array.length() != 0)
                            {
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject jsonItem = array.getJSONObject(i);
                                    PostItem postItem = new PostItem();
                                    // Every article field is read with getInt or getString. One
                                    // article lacking a field therefore fails the whole page
                                    // through the catch, rather than being skipped.
                                    postItem.setId(jsonItem.getInt("id"));
                                    postItem.setHeader(jsonItem.getString("header"));
                                    postItem.setDescription(jsonItem.getString("description"));
                                    postItem.setDate(jsonItem.getString("date"));
                                    postItem.setImage(jsonItem.getString("image"));
                                    // The top-level images_dir is copied into each item.
                                    postItem.setImage_dir(imagesDir);
                                    postItem.setLikeCount(jsonItem.getInt("likes_count"));
                                    // Example: user_like 1 marks the post liked, and 0 leaves it
                                    // unliked.
                                    if (jsonItem.getInt("user_like") != 0)
                                        postItem.setLikeStatus(true);
                                    else
                                        postItem.setLikeStatus(false);
                                    posts.add(postItem);
                                }
                                iApiListResponce.onResponce(posts);
                            }
                            else
                                iApiListResponce.onResponce(new ArrayList<PostItem>());
                        }
                        else {
                            // Any non-empty Error text is reported as onFailConnect.
                            iApiListResponce.onFailConnect();
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(APIHelper.class.getName() + ".getPostList", e.toString());
                        iApiListResponce.onFailConnect();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(APIHelper.class.getName() + ".getPostList", e.toString());
                    iApiListResponce.onFailConnect();
                }

                @Override
                public void onJsonEmpty() {
                    iApiListResponce.onFailConnect();
                }
            });
            // The cast requires context to be an Activity. When the device id is null, the
            // listener gets onResponce(null) at once on the calling thread and no request is made.
            // Otherwise the parameters go device id first, then date.
            String deviceUID = getDeviceUniqueID((Activity) context);
            if (deviceUID == null)
                iApiListResponce.onResponce(null);
            else
                post.execute("http://reference.example/api6/lenta/getNames", deviceUID, date);
        }
    }

    /**
     * Loads one feed article. The listener gets a Pair holding the parsed PostContent and the raw
     * JSON text it was parsed from.
     */
    public void getPostContentByID(int id, final ApiInterfaces.IApiContentResponce<Pair<PostContent, String>> iApiContentResponce)
    {
        if (iApiContentResponce != null)
        {
            Post post = new Post(context, new OnTaskCompleted<String>() {
                @Override
                public void onSuccess(String result)
                {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("status", 0) != 0)
                        {
                            PostContent post = new PostContent();
                            // article_id, likes_count, user_like, blocks and date are read with
                            // get calls and fail the request when absent. header, images_dir and
                            // grand_image fall back to empty strings.
                            post.setId(json.getInt("article_id"));
                            post.setLikesCount(json.getInt("likes_count"));
                            // setUserLike is called only for a nonzero user_like; otherwise the
                            // flag keeps the PostContent default.
                            if (json.getInt("user_like") != 0)
                                post.setUserLike(true);
                            JSONArray blocks = json.getJSONArray("blocks");
                            List<PostBlock> blockList = new ArrayList<>();
                            post.setImageDir(json.optString("images_dir"));
                            post.setName(json.optString("header"));
                            post.setDate(json.getString("date"));
                            post.setImage(json.optString("grand_image"));

                            for (int i = 0; i < blocks.length(); i++)
                            {
                                JSONObject jsonBlock = blocks.getJSONObject(i);
                                PostBlock block = new PostBlock();
                                // Each block needs header, description and image, or the whole
                                // article fails.
                                block.setName(jsonBlock.getString("header"));
                                block.setDescription(jsonBlock.getString("description"));
                                block.setImage(jsonBlock.getString("image"));
                                blockList.add(block);
                            }
                            post.setBlocks(blockList);

                            // The Pair carries the reply text alongside the parsed object.
                            iApiContentResponce.onResponce(new Pair<PostContent, String>(post, result));
                        }
                        else {
                            iApiContentResponce.onFailConnect();
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(APIHelper.class.getName() + ".getPostContentByID", e.toString());
                        iApiContentResponce.onFailConnect();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(APIHelper.class.getName() + ".getPostContentByID", e.toString());
                    iApiContentResponce.onFailConnect();
                }

                @Override
                public void onJsonEmpty() {
                    iApiContentResponce.onFailConnect();
                }
            });
            // Uses the same Activity cast and null-id shortcut as getPostList, but here the
            // parameter order is article id first, then device id.
            String deviceUID = getDeviceUniqueID((Activity)context);
            if (deviceUID == null)
                iApiContentResponce.onResponce(null);
            else
                post.execute("http://reference.example/api6/lenta/getArticleById", String.valueOf(id), deviceUID);
        }
    }

    /**
     * Sends a like request for a post with the device id. The listener's Boolean is true only for
     * a reply with a nonzero status. Parse errors, transport failures and a null device id all
     * report false, and only onJsonEmpty reports onFailConnect.
     */
    public void addLikeToPost(final int postID, final ApiInterfaces.IApiContentResponce<Boolean> iApiContentResponce)
    {
        if (iApiContentResponce != null)
        {
            Post post = new Post(context, new OnTaskCompleted<String>() {
                @Override
                public void onSuccess(String result)
                {
                    try {
                        // Example: {"status":1} yields true, while {"status":0} or a reply without
                        // status yields false.
                        iApiContentResponce.onResponce(new JSONObject(result).optInt("status", 0) != 0);
                    }
                    catch (Exception e)
                    {
                        // A malformed reply is reported as false rather than as a connection
                        // failure.
                        iApiContentResponce.onResponce(false);
                        Log.e(APIHelper.class.getName() + ".addLikeToPost", e.toString());
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    iApiContentResponce.onResponce(false);
                    Log.e(APIHelper.class.getName() + ".addLikeToPost", e.toString());
                }

                @Override
                public void onJsonEmpty() {
                    iApiContentResponce.onFailConnect();
                }
            });
            String deviceUID = getDeviceUniqueID((Activity)context);
            if (deviceUID == null)
                iApiContentResponce.onResponce(false);
            else
                post.execute("http://reference.example/api6/lenta/getCancelAddLike", String.valueOf(postID), deviceUID);
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the activity's content resolver. The feed methods
     * treat a null result as a reason to skip the request.
     */
    public String getDeviceUniqueID(Activity activity)
    {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
