/*
 * Shows and edits one stored setting, the intranet value, on a screen whose toolbar progress bar
 * is hidden. onCreate fills the text field from User_Details under the key intranet. The save
 * button writes the field back under the same key, shows a toast and starts MainActivity.
 */
package com.dormetia.sharklocal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dormetia.sharklocal.Core.User_Details;

public class CustomSettings extends AppCompatActivity {
    private EditText intranet;
    private ProgressBar toolbar_progress_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_settings);
        intranet = (EditText)findViewById(R.id.intranet);
        // The stored text is read before any user input, so the field opens showing the last saved
        // value. This key must match the one written in the save handler.
        intranet.setText(User_Details.getPreference(this,"intranet",""));
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Customise");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar_progress_bar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        toolbar_progress_bar.setVisibility(View.GONE);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User_Details.saveToPreferences(CustomSettings.this,"intranet",intranet.getText().toString());
                Toast.makeText(CustomSettings.this,"Successfully Saved Settings",Toast.LENGTH_SHORT).show();
                // Starts MainActivity without finishing this screen first.
                startActivity(new Intent(CustomSettings.this,MainActivity.class));
            }
        });
    }
}
