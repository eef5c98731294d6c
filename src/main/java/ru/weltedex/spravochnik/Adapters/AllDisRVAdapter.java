/*
 * Shows a list of Thing items as rows with a name, a first-letter section header and a favorite
 * star. The constructor loads the user's favorites once from ProfileUser, using the type of the
 * first item. Tapping a row opens ContentActivity with the item's id, name and a numeric type
 * code. Tapping the star reads its current state from the view tag, flips it, and updates
 * ProfileUser favorites. For diseases it also deletes a saved copy, or fetches the record with
 * Post and stores the response.
 */
package ru.weltedex.spravochnik.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ru.weltedex.spravochnik.ContentActivity;
import ru.weltedex.spravochnik.HTTP.Config;
import ru.weltedex.spravochnik.HTTP.OnTaskCompleted;
import ru.weltedex.spravochnik.HTTP.Post;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.R;
import ru.weltedex.spravochnik.SQLite.ProfileUser;

public class AllDisRVAdapter extends RecyclerView.Adapter<AllDisRVAdapter.ViewHolder> {

    private List<Thing> things;
    /**
     * Filled only when the list is non-empty, from the type of the first item alone, so every item
     * is looked up under one type.
     */
    private List<Thing> favoritesList;
    Context context;
    ProfileUser user;

    public AllDisRVAdapter(List<Thing> things, Context context) {
        this.things = things;
        this.context = context;
        user = new ProfileUser(context);
        if (things.size() > 0){
            // Under the "en" locale, procedures are stored as favorites under Type.enProcedure, so
            // the lookup must use that type to find them.
            if (Config.cur_local.equals("en") && things.get(0).getType() == Type.procedure)
                favoritesList = user.getFavorites(Type.enProcedure);
            else
                favoritesList = user.getFavorites(things.get(0).getType());
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int parentType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.all_diseases_rv_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A header appears on the first row and wherever the first letter differs from the
        // previous row's, compared case-insensitively. For example, "angina" after "Asthma" hides
        // the header, while "Bronchitis" after "Asthma" shows "B". A name must be non-empty, or
        // substring(0, 1) throws.
        if (position == 0){
            holder.header.setVisibility(View.VISIBLE);
            // The header letter keeps the case it has in the name.
            holder.titleSymbol.setText(things.get(position).getName().substring(0, 1));
        }
        else {
            if (!things.get(position).getName().substring(0, 1).toLowerCase().equals(
                    things.get(position - 1).getName().substring(0, 1).toLowerCase()
            )) {
                holder.header.setVisibility(View.VISIBLE);
                holder.titleSymbol.setText(things.get(position).getName().substring(0, 1));
            }
            else {
                // The header must be hidden explicitly because a recycled holder may still show
                // one from an earlier row.
                holder.header.setVisibility(View.GONE);
            }
        }
        holder.name.setText(things.get(position).getName());

        // The listener captures the position at bind time and reads the item again on each click.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ContentActivity.class);
                intent.putExtra("id", things.get(position).getId());
                intent.putExtra("name", things.get(position).getName());
                // Disease maps to 0 and procedure to 1; every other type, such as diet or
                // enProcedure, maps to 2.
                int typeCode = 0;
                Type type = things.get(position).getType();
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

        // Resetting to empty first keeps a recycled holder from keeping an earlier row's star. The
        // tag mirrors the drawable so the click handler can read the state back.
        holder.favorite.setImageResource(R.drawable.empty);
        holder.favorite.setTag(R.drawable.empty);

        // A linear scan by id; the first match fills the star.
        for (int i=0;i<favoritesList.size();i++) {
            if (favoritesList.get(i).getId() == things.get(position).getId()) {
                holder.favorite.setImageResource(R.drawable.group);
                holder.favorite.setTag(R.drawable.group);
                break;
            }

        }
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag, not the list, decides whether this click removes or adds.
                Integer tag = (Integer)holder.favorite.getTag();
                if (tag == R.drawable.group){
                    // The removal uses the same enProcedure mapping as the lookup, so it hits the
                    // stored entry.
                    if (Config.cur_local.equals("en") && things.get(position).getType() == Type.procedure)
                        user.deleteFromFavorites(things.get(position).getId(), Type.enProcedure);
                    else
                        user.deleteFromFavorites(things.get(position).getId(), things.get(position).getType());

                    // Only diseases have a saved copy removed here.
                    if (things.get(position).getType() == Type.disease){
                        user.deleteFromSaves(things.get(position).getId(), things.get(position).getType());
                    }
                    holder.favorite.setImageResource(R.drawable.empty);
                    holder.favorite.setTag(R.drawable.empty);

                }
                else{
                    if (Config.cur_local.equals("en") && things.get(position).getType() == Type.procedure)
                        user.addToFavorites(things.get(position).getId(), Type.enProcedure);
                    else
                        user.addToFavorites(things.get(position).getId(), things.get(position).getType());

                    if (things.get(position).getType() == Type.disease){
                        // For diseases, the full record is fetched by id and the response string
                        // is stored through addSave; failures and empty JSON are ignored.
                        Post post = new Post(context, new OnTaskCompleted<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try{
                                    user.addSave(things.get(position).getId(),things.get(position).getType(),result);
                                }
                                catch (Exception e) {
                                    // An exception thrown while saving is logged and swallowed, so
                                    // the star still shows as filled.
                                    Log.e("onSuccess: ", e.getMessage());
                                }

                            }

                            @Override
                            public void onFailure(Exception e) {

                            }

                            @Override
                            public void onJsonEmpty() {

                            }
                        });
                        post.execute("http://api-host.example/api6/disease/getDiseaseById", String.valueOf(things.get(position).getId()));
                    }
                    // The star flips right away, before the request finishes and whatever its
                    // result.
                    holder.favorite.setImageResource(R.drawable.group);
                    holder.favorite.setTag(R.drawable.group);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return things.size();
    }


    /**
     * Looks up the row's child views once, so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleSymbol;
        public TextView name;
        public ImageView favorite;
        public RelativeLayout rootView;
        public RelativeLayout header;

        public ViewHolder(View v) {
            super(v);
            rootView = v.findViewById(R.id.rootView);
            name = v.findViewById(R.id.name);
            favorite  = v.findViewById(R.id.favorites);
            header = v.findViewById(R.id.header);
            titleSymbol = v.findViewById(R.id.title);
        }

    }
}
