/*
 * Shows a list of Things as rows with a name, a shadow on the first row, and a favorite star. The
 * star state comes from favoritesList, loaded once in the constructor and kept in step on every
 * toggle. Toggling also updates ProfileUser favorites and saved copies. Adding a disease, or under
 * "en" any item that is not a diet, fetches the full record with Post and stores the response
 * through addSave. Removing such an item deletes its saved copy. Tapping a row opens
 * ContentActivity with the id, name and a numeric type code.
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
import android.widget.LinearLayout;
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

public class DisRVAdapter extends RecyclerView.Adapter<DisRVAdapter.ViewHolder> {

    private List<Thing> things;
    private List<Thing> favoritesList;
    Context context;
    ProfileUser user;

    public DisRVAdapter(List<Thing> things, Context context) {
        this.things = things;
        this.context = context;
        user = new ProfileUser(context);
        // favoritesList stays null for an empty list. Binding never happens then, since
        // getItemCount returns 0.
        if (things.size() > 0){
            // Under "en", procedure favorites live under Type.enProcedure, so the lookup uses it;
            // only the first item's type is consulted.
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
        // Both branches set visibility because recycled holders keep their last state.
        if(position == 0)
            holder.shadow.setVisibility(View.VISIBLE);
        else
            holder.shadow.setVisibility(View.GONE);

        holder.name.setText(things.get(position).getName());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ContentActivity.class);
                intent.putExtra("id", things.get(position).getId());
                intent.putExtra("name", things.get(position).getName());
                // Disease maps to 0, procedure to 1, and any other type to 2.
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



        // Reset before the scan so a recycled holder does not carry an earlier row's star. The tag
        // mirrors the drawable for the click handler.
        holder.favorite.setImageResource(R.drawable.empty);
        holder.favorite.setTag(R.drawable.empty);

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
                Integer tag = (Integer)holder.favorite.getTag();
                // The tag holds the current state; toggles update favoritesList too, so a rebind shows it.
                if (tag == R.drawable.group){

                    if (Config.cur_local.equals("en") && things.get(position).getType() == Type.procedure)
                        user.deleteFromFavorites(things.get(position).getId(), Type.enProcedure);
                    else
                        user.deleteFromFavorites(things.get(position).getId(), things.get(position).getType());
                    // The i-- after remove makes the loop check the element that shifted into slot
                    // i, so every entry with this id is removed.
                    for (int i = 0; i < favoritesList.size(); i++)
                        if (favoritesList.get(i).getId() == things.get(position).getId())
                            favoritesList.remove(i--);

                    // Disease saves are deleted under the disease type. Under "en", any other
                    // non-diet item is deleted under enProcedure; for example, an "en" procedure
                    // calls deleteFromSaves(id, enProcedure). Under "en" a diet deletes nothing,
                    // and in other locales only diseases do.
                    if (things.get(position).getType() == Type.disease){
                        user.deleteFromSaves(things.get(position).getId(), things.get(position).getType());
                    }
                    else if (Config.cur_local.equals("en") && things.get(position).getType() != Type.diet){
                        user.deleteFromSaves(things.get(position).getId(), Type.enProcedure);
                    }
                    holder.favorite.setImageResource(R.drawable.empty);
                    holder.favorite.setTag(R.drawable.empty);


                }
                else{
                    if (Config.cur_local.equals("en") && things.get(position).getType() == Type.procedure)
                        user.addToFavorites(things.get(position).getId(), Type.enProcedure);
                    else
                        user.addToFavorites(things.get(position).getId(), things.get(position).getType());
                    // Appending keeps the star filled if this row is rebound.
                    favoritesList.add(things.get(position));

                    // && binds tighter than ||, so this reads disease OR ("en" AND not diet). For
                    // example, an "en" procedure is fetched, while a procedure in another locale
                    // is not.
                    if (things.get(position).getType() == Type.disease || Config.cur_local.equals("en")
                            && things.get(position).getType() != Type.diet){
                        Post post = new Post(context, new OnTaskCompleted<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try{
                                    // In "en" a procedure is saved under Type.enProcedure, as
                                    // the delete above removes it; otherwise under its own type.
                                    if (Config.cur_local.equals("en") && things.get(position).getType() == Type.procedure)
                                        user.addSave(things.get(position).getId(),Type.enProcedure,result);
                                    else
                                        user.addSave(things.get(position).getId(),things.get(position).getType(),result);
                                }
                                catch (Exception e) {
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
                        // Only procedures use getProcedureById; diseases and any other fetched
                        // type go to getDiseaseById.
                        if(things.get(position).getType() == Type.procedure)
                            post.execute("http://api-host.example/api6/disease/getProcedureById",
                                    String.valueOf(things.get(position).getId()));
                        else
                        post.execute("http://api-host.example/api6/disease/getDiseaseById",
                                String.valueOf(things.get(position).getId()));
                    }

                    // The star flips at once, without waiting for the request.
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


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView clc;
        public TextView name;
        public ImageView favorite;
        public RelativeLayout rootView;
        /**
         * Visible only on the first row, as set in onBindViewHolder.
         */
        LinearLayout shadow;

        public ViewHolder(View v) {
            super(v);
            rootView = v.findViewById(R.id.rootView);
            name = v.findViewById(R.id.name);
            favorite  = v.findViewById(R.id.favorites);
            shadow = v.findViewById(R.id.shadow);
        }

    }
}
