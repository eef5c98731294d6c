/*
 * Shows a list of posts in a RecyclerView, with two kinds of extra rows marked by null entries in
 * the shared list: a trailing load-more button and an optional ad card at fragmentPosition.
 * getItemViewType picks the row kind for each position, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder wires the clicks for that kind. Tapping the load-more row calls
 * loadMore, which asks APIHelper for posts after the date of the last real post and splices them
 * in before the button. Card taps go to the hosting activity through ClickCallBack, and heart taps
 * are sent to the server through APIHelper.
 */
package ru.weltedex.spravochnik.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import ru.weltedex.spravochnik.HTTP.APIHelper;
import ru.weltedex.spravochnik.HTTP.ApiInterfaces;
import ru.weltedex.spravochnik.Models.Posts.PostItem;
import ru.weltedex.spravochnik.R;
import ru.weltedex.spravochnik.initLibs.AppLab;

public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.ViewHolder> {

    /**
     * This is the same list object the caller passed in, and the constructor and the add and
     * remove methods change it in place. Null entries stand for the load-more and ad rows.
     */
    private List<PostItem> posts;
    private Context context;

    private ClickCallBack callBack;
    /**
     * A page of this size means more posts may exist. The button is offered only when the first
     * list has at least 20 items, and a later page shorter than 20 hides it.
     */
    private final static int LOAD_MORE_COUNT_CONDITION = 20;
    private static final int LOAD_MORE_VIEW_TYPE = -1, ADV_VIEW_TYPE = 0, POST_VIEW_TYPE = 1;
    private static final int RECYCLER_PADDING = 16;
    /**
     * Any value other than -1 makes getItemViewType return the ad type for that one position.
     */
    private int fragmentPosition = -1; // поз адвера, по дефолту его нет
    private boolean withLoadMore = false;
    private boolean loading = false; // a load-more request is running

    /**
     * One holder class serves all three layouts. Lookups for views that a layout lacks return
     * null, which is why binding checks card and the post views for null before using them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView postTitleTV, postLikeCount, postTime;
        public ImageView postHeart, postBgr;
        public View card;

        public ViewHolder(View v) {
            super(v);
            postTitleTV = v.findViewById(R.id.postTitle);
            postHeart = v.findViewById(R.id.postHeart);
            postLikeCount = v.findViewById(R.id.postLikeCount);
            postBgr = v.findViewById(R.id.postBgr);
            postTime = v.findViewById(R.id.postTime);
            card = v.findViewById(R.id.wheels_adv);
        }
    }

    /**
     * withLoadMore is honoured only if posts already has at least 20 items, and then a null is
     * appended to the caller's list as the button row. With 19 items the flag stays false and
     * nothing is appended. If the activity does not implement ClickCallBack, the cast fails, the
     * error is logged and card taps do nothing.
     */
    public PostsAdapter(List<PostItem> posts, Activity activity, boolean withLoadMore) {
        this.posts = posts;
        if (this.posts.size() >= LOAD_MORE_COUNT_CONDITION) this.withLoadMore = withLoadMore;
        if (this.withLoadMore) this.posts.add(null); //  для лоад мора
        this.context = activity;
        try {
            this.callBack = (ClickCallBack) activity;
        } catch (ClassCastException ex) {
            Log.e("PostsAdapter", "Must implement the ClickCallBack in the Activity", ex);
        }
    }

    @NonNull
    @Override
    public PostsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both the load-more row and the ad row are null list entries, so the view type rather
        // than the item decides the layout. Any other type gets a post card.
        switch (viewType) {
            case LOAD_MORE_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_rv_item, parent, false);
                break;
            case ADV_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.analogi_main_fragment, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item, parent, false);
                break;
        }
        return new ViewHolder(view);
    }


    @Override
    public int getItemViewType(int position) {
        // The load-more check comes first, so the last row is the button even when
        // fragmentPosition also points there. Example: 21 entries with the button and
        // fragmentPosition 5 give -1 at position 20, 0 at position 5 and 1 everywhere else.
        return (position == posts.size() - 1 && withLoadMore) ? LOAD_MORE_VIEW_TYPE : (fragmentPosition != -1) ? (position == fragmentPosition) ? ADV_VIEW_TYPE : POST_VIEW_TYPE : POST_VIEW_TYPE;
    }

    /**
     * Stores the ad position and inserts its null placeholder there. addItemForAdv skips the
     * insert when the position is past the end, but the position is still kept.
     */
    public void setFragmentPosition(int position) {
        this.fragmentPosition = position;
        addItemForAdv(fragmentPosition);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // заданные отступы для первой и последней позиции
        if (position == 0) {
            // Converts 16 dp to pixels with rounding. At density 2.0 this is 16*2.0+0.5 = 32.5,
            // cast to 32, so the first row gets 32 px on top and sides and 16 px below.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            float scale = context.getResources().getDisplayMetrics().density;
            int local_pad = (int) (RECYCLER_PADDING * scale + 0.5f); // конвертирую
            layoutParams.setMargins(local_pad, local_pad, local_pad, local_pad / 2);
        }
        // The last row gets the half margin on top and the full margin below. A one-row list
        // passes both checks and ends up with these last-row margins.
        if (position == posts.size() - 1) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            float scale = context.getResources().getDisplayMetrics().density;
            int local_pad = (int) (RECYCLER_PADDING * scale + 0.5f); // конвертирую
            layoutParams.setMargins(local_pad, local_pad / 2, local_pad, local_pad);
        }

        switch (holder.getItemViewType()) {

            case LOAD_MORE_VIEW_TYPE: // тип лоадмор
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The loading flag drops taps while a request is running. The callback
                        // clears it and hides the row when no more pages are expected.
                        if (loading) return;
                        loading = true;
                        loadMore(new ILoadMore() {
                            @Override
                            public void onCallBack(boolean needBtn) {
                                loading = false;
                                if (!needBtn) {
                                    holder.itemView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
                break;

            case ADV_VIEW_TYPE: // тип аналогов
                if (holder.card != null) {
                    holder.card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The analytics object is a static field checked for null here, and
                            // the store page opens either way.
                            if (AppLab.sAdverlaba != null) {
                                AppLab.sAdverlaba.sendEvent("CLICK_ANALOGS_LINK");
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.weltedex.analogilekarstv"));
                            // context is typed only as Context, and starting an activity from a
                            // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(browserIntent);
                        }
                    });
                }
                break;

            case POST_VIEW_TYPE: // тип поста

                // проверка, что все вьюхи поста найдены
                if (holder.postTime != null && holder.postBgr != null && holder.postLikeCount != null && holder.postHeart != null && holder.postTitleTV != null) {

                    // грузим фотку
                    try {
                        // The image URL is the post's directory and file name joined with no
                        // separator. wifi_off shows until the image loads, and any exception from
                        // the call is swallowed so the rest of the binding still runs.
                        Glide.with(context).load(posts.get(position).getImage_dir()+posts.get(position).getImage()).apply(new RequestOptions().placeholder(R.drawable.wifi_off)).into(holder.postBgr);
                    } catch (Exception ignored) {
                    }
                    holder.postTitleTV.setText(posts.get(position).getHeader()); // задание текста

                    // рабочий лайк
                    holder.postHeart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The like works as a toggle. The UI changes only after the server
                            // replies true, and the new count comes from the number currently on
                            // screen: 7 shown on a post not yet liked becomes 8 with a filled
                            // heart. A failed connection or a false reply changes nothing.
                            APIHelper helper = new APIHelper(context);
                            helper.addLikeToPost(posts.get(position).getId(), new ApiInterfaces.IApiContentResponce<Boolean>() {
                                @Override
                                public void onFailConnect() {
                                }

                                @Override

                                public void onResponce(Boolean accepted) {
                                    if (accepted) {
                                        if (posts.get(position).isLikeStatus()) { // нажатие на лайк к которому ты уже поставил
                                            holder.postHeart.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_heart));
                                            int count = Integer.parseInt(holder.postLikeCount.getText().toString());
                                            holder.postLikeCount.setText(String.valueOf(count - 1));
                                            posts.get(position).setLikeStatus(false);

                                        } else {
                                            // сюда дойдём если человек ещё не поставил этот лайк
                                            holder.postHeart.setImageDrawable(context.getResources().getDrawable(R.drawable.pick_heart));
                                            int count = Integer.parseInt(holder.postLikeCount.getText().toString());
                                            holder.postLikeCount.setText(String.valueOf(count + 1));
                                            posts.get(position).setLikeStatus(true);
                                            if (AppLab.sAdverlaba != null) AppLab.sAdverlaba.sendEvent("LIKE_POST");
                                        }
                                    }
                                }
                            });
                        }
                    });

                    // клик по самой карточке
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (callBack != null) {
                                // Passes the post id and its adapter position to the hosting
                                // activity.
                                callBack.onItemSelect(posts.get(position).getId(), position);
                            }
                        }
                    });

                    // The heart and count are set from the model on every bind, because the holder
                    // may have shown a different post before.
                    if (posts.get(position).isLikeStatus()) {
                        holder.postHeart.setImageDrawable(context.getResources().getDrawable(R.drawable.pick_heart));
                    } else
                        holder.postHeart.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_heart));
                    holder.postLikeCount.setText(String.valueOf(posts.get(position).getLikeCount()));

                    // The date is shown without its last three characters when it is longer than
                    // three, so an 8-character value keeps its first 5.
                    String time = String.valueOf(posts.get(position).getDate());
                    if (time.length() > 3) {
                        time = time.substring(0, time.length() - 3);
                    }
                    holder.postTime.setText(time);
                }
                break;
        }
    }

    // обработчик лод мора
    private void loadMore(final ILoadMore iLoadMore) {
        // Index size-2 skips the button's trailing null, so the request continues from the last
        // post shown.
        String date = getLastPostDate(); // дата последней новости без учёта кнопки
        final APIHelper helper = new APIHelper(context);
        helper.getPostList(date, new ApiInterfaces.IApiListResponce<PostItem>() {
            @Override
            public void onAlreadyUpdate() {
                // Both "already up to date" and a failed connection hide the button and clear the
                // loading flag through the callback.
                if (withLoadMore) iLoadMore.onCallBack(false);
            }

            @Override
            public void onFailConnect() {
                if (withLoadMore) iLoadMore.onCallBack(false);
            }

            @Override
            public void onResponce(List<PostItem> things) {
                if (things.size() > 0) {

                    // Inserting at size-1 puts the new page before the button's null, so the
                    // button stays last. addItems then redraws the whole list.
                    addItems(posts.size() - 1, things);

                    // проверка на конец списка
                    if (things.size() < LOAD_MORE_COUNT_CONDITION) {
                        if (withLoadMore) iLoadMore.onCallBack(false);
                    } else {
                        iLoadMore.onCallBack(true);
                    }
                } else {
                    if (withLoadMore) iLoadMore.onCallBack(false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts != null ? posts.size() : 0;
    }

    /**
     * Inserts the null ad placeholder when position is at most the current size, and position
     * equal to size appends it. The later rows are marked changed because their positions shifted.
     */
    public void addItemForAdv(int position) {
        if (posts.size() >= position) {
            posts.add(position, null);
            notifyItemInserted(position);
            notifyItemRangeChanged(position, posts.size());
        }
    }

    /**
     * Reads the entry just before the last one, on the assumption that the last is the button's
     * null. Returns null for an empty list or when that entry is itself a placeholder.
     */
    public String getLastPostDate() {
        String date = null;
        if (posts.size() > 0) {
            int realLastPosition = posts.size() - 2;
            PostItem postItem = posts.get(realLastPosition);
            if (postItem != null) date = postItem.getDate();
        }
        return date;
    }

    /**
     * Appends after every existing entry, including a trailing button null, and redraws the whole
     * list.
     */
    public void addItems(List<PostItem> newEntries) {
        posts.addAll(newEntries); //добавляем списки
        notifyDataSetChanged(); // обновляем списки
    }

    public void addItems(int pos, List<PostItem> newEntries) {
        posts.addAll(pos, newEntries); //добавляем списки
        notifyDataSetChanged(); // обновляем списки
    }

    /**
     * Removes one entry and marks every later row changed so those rows rebind with their new
     * positions. Ad and button placeholders are removed like any other entry.
     */
    public void removeAt(int position) {
        posts.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, posts.size());
    }

    /**
     * The hosting activity implements this to open a tapped post, and the constructor casts the
     * activity to it.
     */
    public interface ClickCallBack {
        void onItemSelect(int id, int pos);
    }

    /**
     * needBtn false means the load-more row should be hidden.
     */
    private interface ILoadMore {
        void onCallBack(boolean needBtn);
    }
}
