/*
 * Lists diseases, procedures and diets, greying the part of each name that matches the shared
 * search query and labelling each row with a type name and a colour stripe. Tapping a row starts
 * ContentActivity with the item id and a numeric type code.
 */
package ru.weltedex.spravochnik.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ru.weltedex.spravochnik.ContentActivity;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.Models.Utils;
import ru.weltedex.spravochnik.R;

public class ThingsRVAdapter extends RecyclerView.Adapter<ThingsRVAdapter.ViewHolder> {

    private List<Thing> things;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView type, name;
        public View color;
        public RelativeLayout rootView;

        public ViewHolder (View v)
        {
            super(v);
            name = v.findViewById(R.id.name);
            type = v.findViewById(R.id.type);
            color = v.findViewById(R.id.color);
            rootView = v.findViewById(R.id.root);
        }
    }

    /**
     * Keeps the given list itself rather than a copy. The context is used to read the type label
     * strings.
     */
    public ThingsRVAdapter(Context context, List<Thing> things)
    {
        this.things = things;
        this.context = context;
    }

    @Override
    public ThingsRVAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_rv_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        SpannableString itemName = new SpannableString(things.get(position).getName());

        try
        {
            // Finds Utils.searchQuery in the name ignoring case: the name "Flu shot" with the
            // query "flu" gives start 0 and a grey span from 0 to 3. With no match, indexOf
            // returns -1, setSpan throws and the catch leaves the name unhighlighted. A null query
            // is caught the same way.
            int startIndex = things.get(position).getName().toLowerCase().indexOf(Utils.searchQuery.toLowerCase());
            itemName.setSpan(new ForegroundColorSpan(Color.parseColor("#9f9f9f")), startIndex, startIndex + Utils.searchQuery.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception ignored) { }

        holder.name.setText(itemName);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ContentActivity.class);
                // Type code sent to ContentActivity: disease is 0, procedure is 1, and any other
                // type is 2.
                intent.putExtra("id", things.get(position).getId());

                if (things.get(position).getType() == Type.disease)
                    intent.putExtra("type", 0);

                else if (things.get(position).getType() == Type.procedure)
                    intent.putExtra("type", 1);

                else intent.putExtra("type", 2);

                view.getContext().startActivity(intent);
            }
        });

        // With no default branch, a type outside these three leaves the label and colour from the
        // holder's previous bind.
        switch (things.get(position).getType())
        {
            case disease:
                holder.type.setText(context.getString(R.string.diseases));
                holder.color.setBackgroundColor(Color.parseColor("#ff3b30"));
                break;
            case procedure:
                holder.type.setText(context.getString(R.string.procedure));
                holder.color.setBackgroundColor(Color.parseColor("#6abfea"));
                break;
            case diet:
                holder.type.setText(context.getString(R.string.diets));
                holder.color.setBackgroundColor(Color.parseColor("#67c79e"));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return things.size();
    }

}
