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

/**
 * Row adapter without letter headers. In the "en" locale it also keeps saved copies of non-diet
 * items.
 */
public class DisRVAdapter extends RecyclerView.Adapter<DisRVAdapter.ViewHolder> {

    private List<Thing> Things;
    private List<Thing> list;
    Context context;
    ProfileUser user;

    public DisRVAdapter(List<Thing> Things, Context context) {
        this.Things = Things;
        this.context = context;
        user = new ProfileUser(context);
        // list stays null for an empty Things. Binding never happens then, since getItemCount
        // returns 0.
        if (Things.size() > 0){
            // The first item's type selects the favorites set, so all items must share one type.
            // In "en", procedures are stored under Type.enProcedure.
            if (Config.cur_local.equals("en") && Things.get(0).getType() == Type.procedure)
                list = user.getFavorites(Type.enProcedure);
            else
                list = user.getFavorites(Things.get(0).getType());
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
        // Only the first row shows the shadow; recycled holders must hide it again.
        if(position == 0)
            holder.shadow.setVisibility(View.VISIBLE);
        else
            holder.shadow.setVisibility(View.GONE);

        holder.name.setText(Things.get(position).getName());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ContentActivity.class);
                intent.putExtra("id", Things.get(position).getId());
                intent.putExtra("name", Things.get(position).getName());
                // ContentActivity receives the type as a number: disease 0, procedure 1, anything
                // else 2.
                int p = 0;
                Type type = Things.get(position).getType();
                if (type == Type.disease)
                    p = 0;
                else if (type == Type.procedure)
                    p = 1;
                else
                    p = 2;
                intent.putExtra("type", p);
                view.getContext().startActivity(intent);
            }
        });



        // Reset first, because a recycled holder may still show another row's state. The tag
        // mirrors the icon for the click handler.
        holder.favorite.setImageResource(R.drawable.empty);
        holder.favorite.setTag(R.drawable.empty);

        for (int i=0;i<list.size();i++) {
            if (list.get(i).getId() == Things.get(position).getId()) {
                holder.favorite.setImageResource(R.drawable.group);
                holder.favorite.setTag(R.drawable.group);
                break;
            }

        }

        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer tag = (Integer)holder.favorite.getTag();
                // The tag holds the current state; toggles update list too, so a rebind shows it.
                if (tag == R.drawable.group){

                    if (Config.cur_local.equals("en") && Things.get(position).getType() == Type.procedure)
                        user.deleteFromFavorites(Things.get(position).getId(), Type.enProcedure);
                    else
                        user.deleteFromFavorites(Things.get(position).getId(), Things.get(position).getType());
                    for (int i = 0; i < list.size(); i++)
                        if (list.get(i).getId() == Things.get(position).getId())
                            list.remove(i--);

                    // Saved copies are removed for diseases under their own type and, in "en", for
                    // other non-diet items under Type.enProcedure.
                    if (Things.get(position).getType() == Type.disease){
                        user.deleteFromSaves(Things.get(position).getId(), Things.get(position).getType());
                    }
                    else if (Config.cur_local.equals("en") && Things.get(position).getType() != Type.diet){
                        user.deleteFromSaves(Things.get(position).getId(), Type.enProcedure);
                    }
                    holder.favorite.setImageResource(R.drawable.empty);
                    holder.favorite.setTag(R.drawable.empty);


                }
                else{
                    if (Config.cur_local.equals("en") && Things.get(position).getType() == Type.procedure)
                        user.addToFavorites(Things.get(position).getId(), Type.enProcedure);
                    else
                        user.addToFavorites(Things.get(position).getId(), Things.get(position).getType());
                    list.add(Things.get(position));

                    // && binds tighter than ||: fetch for any disease, or in "en" for any non-diet
                    // item. Diets are never fetched.
                    if (Things.get(position).getType() == Type.disease || Config.cur_local.equals("en")
                            && Things.get(position).getType() != Type.diet){
                        Post post = new Post(context, new OnTaskCompleted<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try{
                                    // In "en" a procedure is saved under Type.enProcedure, as
                                    // the delete above removes it; otherwise under its own type.
                                    if (Config.cur_local.equals("en") && Things.get(position).getType() == Type.procedure)
                                        user.addSave(Things.get(position).getId(),Type.enProcedure,result);
                                    else
                                        user.addSave(Things.get(position).getId(),Things.get(position).getType(),result);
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
                        // Procedures use the procedure endpoint; every other fetched item uses the
                        // disease endpoint. The id is sent as the only parameter.
                        if(Things.get(position).getType() == Type.procedure)
                            post.execute("http://api-host.example/api6/disease/getProcedureById",
                                    String.valueOf(Things.get(position).getId()));
                        else
                        post.execute("http://api-host.example/api6/disease/getDiseaseById",
                                String.valueOf(Things.get(position).getId()));
                    }

                    // The icon flips at once; the saved copy arrives later, only on success.
                    holder.favorite.setImageResource(R.drawable.group);
                    holder.favorite.setTag(R.drawable.group);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return Things.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView clc;
        public TextView name;
        public ImageView favorite;
        public RelativeLayout rootView;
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
