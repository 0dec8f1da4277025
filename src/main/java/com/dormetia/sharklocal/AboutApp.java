/*
 * Shows the about layout under its own toolbar titled "About" and hides the toolbar's progress
 * bar, since this screen sends no requests. The up arrow is enabled and its navigation click calls
 * finish(), which returns to the screen that opened it.
 */
package com.dormetia.sharklocal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * A short text about the app under the toolbar; the back arrow closes it.
 */
public class AboutApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("About");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {finish();}});
        findViewById(R.id.toolbar_progress_bar).setVisibility(View.GONE);
    }
}
