/*
 * Lists the entries that ProfileUser.getHistory returns and lets the user clear them after a
 * confirmation dialog. initFields creates the single ProfileUser that both the list and the clear
 * action use. It then shows the entries in a RecyclerView, or reveals the no_history placeholder
 * when the list is null or empty. The placeholder's visibility also serves as the state flag,
 * since the trash button opens the dialog only while the placeholder is hidden.
 */
package ru.weltedex.spravochnik;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import ru.weltedex.spravochnik.Adapters.HistoryRVAdapter;
import ru.weltedex.spravochnik.Adapters.ThingsRVAdapter;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.SQLite.ProfileUser;

public class HistoryActivity extends AppCompatActivity {

    AppCompatImageView trash;
    RecyclerView history;
    ProfileUser user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout picks it up.
        setTheme(R.style.AppTheme_NoActionBar2);
        setContentView(R.layout.history_layout);
        Fabric.with(this, new Crashlytics());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

       initFields();

    }

    private void initFields() {
        user = new ProfileUser(this);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        trash = findViewById(R.id.trash_btn);
        trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible no_history view means there is nothing to clear, so the click is
                // ignored.
                if (findViewById(R.id.no_history).getVisibility()==View.GONE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
                    builder.setTitle(R.string.clear_history).setMessage(R.string.seriously_clear_history)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // After clearing, the adapter is rebuilt from a fresh
                                    // getHistory call and the placeholder is shown, so later trash
                                    // clicks do nothing.
                                    user.clearHistory();
                                    HistoryRVAdapter adapter = new HistoryRVAdapter(user.getHistory());
                                    history.setAdapter(adapter);
                                    findViewById(R.id.no_history).setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        history = findViewById(R.id.history_rv);
        List<Thing> list = user.getHistory();
        // A null or empty history leaves the RecyclerView without a layout manager or adapter; in
        // that case only the placeholder is shown.
        if (list!=null && list.size()>0) {
            ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), list);
            history.setLayoutManager(new LinearLayoutManager(this));
            history.setAdapter(adapter);
        }
        else{
            findViewById(R.id.no_history).setVisibility(View.VISIBLE);
        }
    }
}
