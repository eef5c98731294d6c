/*
 * Lists bookmarked Things, each with a delete button. Tapping a row opens ContentActivity with the
 * id and a type code, with enProcedure treated as procedure. Delete removes the item from
 * ProfileUser favorites and from the backing list. When the list becomes empty, it shows a
 * placeholder TextView picked by the removed item's type from the window's root view.
 */
package ru.weltedex.spravochnik.Adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ru.weltedex.spravochnik.ContentActivity;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.R;
import ru.weltedex.spravochnik.SQLite.ProfileUser;

public class BookmarkRVAdapter extends RecyclerView.Adapter<BookmarkRVAdapter.ViewHolder> {
    /**
     * Assigned only when a deletion empties the list.
     */
    private TextView noItemText;
    private RecyclerView root;
    private List<Thing> diseases;

    public BookmarkRVAdapter(List<Thing> diseases) {
        this.diseases = diseases;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_rv_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Both listeners capture this copy of the bind-time position.
        final int pos = position;
        holder.name.setText(diseases.get(position).getName());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ContentActivity.class);
                intent.putExtra("id", diseases.get(pos).getId());
                Type type = diseases.get(pos).getType();
                // Mapping enProcedure back to procedure gives it code 1 rather than the fallback
                // 2.
                if (type == Type.enProcedure)
                    type = Type.procedure;
                int typeCode = 0;
                if (type == Type.disease)
                    typeCode = 0;
                else if (type == Type.procedure)
                    typeCode = 1;
                else
                    typeCode = 2;
                intent.putExtra("type", typeCode);
                view.getContext().startActivity(intent);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Favorites are removed under the item's stored type, including enProcedure.
                ProfileUser user = new ProfileUser(view.getContext());
                user.deleteFromFavorites(diseases.get(pos).getId(), diseases.get(pos).getType());
                notifyItemRemoved(pos);
                // The type is read before remove(pos), because the item is gone afterwards.
                Type removedType = diseases.get(pos).getType();
                diseases.remove(pos);
                // Procedure and enProcedure share the no_procedure placeholder; diet and disease
                // each have their own.
                if (diseases.isEmpty()){
                    switch (removedType){
                        case procedure:
                            noItemText = view.getRootView().findViewById(R.id.no_procedure);
                            break;
                        case diet:
                            noItemText = view.getRootView().findViewById(R.id.no_diets);
                            break;
                        case disease:
                            noItemText = view.getRootView().findViewById(R.id.no_diseases);
                            break;
                        case enProcedure:
                            noItemText = view.getRootView().findViewById(R.id.no_procedure);
                            break;
                    }
                    noItemText.setVisibility(View.VISIBLE);
                }
                // A full refresh rebinds every row, so the positions captured by listeners match
                // the shortened list.
                notifyDataSetChanged();

            }
        });


    }

    @Override
    public int getItemCount() {
        return diseases.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView delete;
        public RelativeLayout rootView;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            delete = v.findViewById(R.id.delete);
            rootView = v.findViewById(R.id.rootView);
        }

    }


}
