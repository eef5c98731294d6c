/*
 * Binds (id, name) pairs to rows from group_rv_item, showing only the name. A tap starts
 * ThingListActivity and passes along the pair's id and name.
 */
package ru.weltedex.spravochnik.Adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.weltedex.spravochnik.R;
import ru.weltedex.spravochnik.ThingListActivity;

/**
 * Disease categories (id, name). A row opens the category's diseases in ThingListActivity.
 */
public class DisGroupsRVAdapter extends RecyclerView.Adapter<DisGroupsRVAdapter.ViewHolder> {
    /**
     * Each pair holds the category id in first and its display name in second; the caller's list
     * is kept as is, not copied.
     */
    private List<Pair<Integer, String>> groups;

    public DisGroupsRVAdapter(List<Pair<Integer, String>> groups) {
        this.groups = groups;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Parent is passed only so the row's layout params apply; RecyclerView attaches the view
        // itself, hence false.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_rv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the listener keeps this row's pair. A new listener is set on each bind, so a
        // recycled row opens its current category.
        final Pair<Integer, String> group = groups.get(position);
        holder.name.setText(group.second);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type 0 makes ThingListActivity load the category's diseases from the server
                Intent intent = new Intent(view.getContext(), ThingListActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("groupID", group.first);
                intent.putExtra("groupName", group.second);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
        }
    }
}
