/*
 * Binds history Things to rows from history_rv_item, showing the name only. A tap starts
 * ContentActivity with the item's id and a numeric type code in place of the Type value.
 */
package ru.weltedex.spravochnik.Adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.weltedex.spravochnik.ContentActivity;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.R;

/**
 * History rows. A row opens its item.
 */
public class HistoryRVAdapter extends RecyclerView.Adapter<HistoryRVAdapter.ViewHolder> {
    /**
     * The caller's list, kept by reference; each Thing's open date is not shown in the row.
     */
    private List<Thing> things;

    public HistoryRVAdapter(List<Thing> things) {
        this.things = things;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Parent is passed only so the row's layout params apply; RecyclerView attaches the view
        // itself, hence false.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_rv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the listener set on each bind keeps this row's item, also after the row is
        // recycled.
        final Thing thing = things.get(position);
        holder.name.setText(thing.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the same type codes as the other lists: disease 0, procedure 1, diet 2
                Intent intent = new Intent(view.getContext(), ContentActivity.class);
                intent.putExtra("id", thing.getId());
                // Any type other than disease or procedure, post included, is sent as 2.
                intent.putExtra("type", thing.getType() == Type.disease ? 0 : thing.getType() == Type.procedure ? 1 : 2);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return things.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
        }
    }
}
