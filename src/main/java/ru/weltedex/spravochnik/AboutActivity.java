/*
 * Inflates the about layout, makes its toolbar the action bar, and wires the layout's back button
 * to the same path as the system back key.
 */
package ru.weltedex.spravochnik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * About the app, opened from the drawer. The back button closes it.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no fragments on the back stack, this finishes the activity.
                onBackPressed();
            }
        });
    }
}
