/*
 * Binds a list of Article objects to rows from article_rv_item. Each bound row shows the title and
 * preview, and a tap opens the article's permalink in whatever app handles that URI.
 */
package ru.weltedex.spravochnik.Adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.weltedex.spravochnik.Models.Article;
import ru.weltedex.spravochnik.R;

/**
 * Articles the server found for a search. A row shows the title and preview and opens its link.
 */
public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ViewHolder> {
    /**
     * The caller's list itself, not a copy; changes to it show only after the caller notifies the
     * adapter.
     */
    private List<Article> articles;

    public ArticlesAdapter(List<Article> articles) {
        this.articles = articles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.article_rv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the listener created below keeps this row's article. The listener is replaced
        // on every bind, so a recycled row never opens a previous article.
        final Article article = articles.get(position);
        holder.title.setText(article.getPost_title());
        holder.preview.setText(article.getPreview());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.getPermalink()));
                // Needed when the view's context is not an activity, since starting an activity
                // from such a context without a new task fails.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, preview;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            preview = v.findViewById(R.id.preview);
        }
    }
}
