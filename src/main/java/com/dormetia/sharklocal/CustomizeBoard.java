/*
 * Lets the user rename one board, identified by the boardName intent extra, which forms the
 * preference key boardName + "_name". onCreate loads that key into the text field. The save button
 * writes the edited text back under the same key, shows a toast and starts MainActivity. The
 * toolbar's up arrow only finishes the activity, so nothing is saved that way.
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

public class CustomizeBoard extends AppCompatActivity {

    private String boardNameString;
    private EditText boardName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_board);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Customise");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {finish();}});

        // This is read before the load below and kept for the click handler, which builds the same
        // key. With extra B the key is B_name. If the extra is missing, getStringExtra gives null
        // and the key becomes null_name.
        boardNameString=getIntent().getStringExtra("boardName");
        boardName=(EditText)findViewById(R.id.boardName);
        ProgressBar toolbar_progress_bar1 = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        toolbar_progress_bar1.setVisibility(View.GONE);
        boardName.setText(User_Details.getPreference(CustomizeBoard.this,boardNameString+"_name","Board1"));

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User_Details.saveToPreferences(CustomizeBoard.this,boardNameString+"_name",boardName.getText().toString());
                Toast.makeText(CustomizeBoard.this,"Successfully Saved",Toast.LENGTH_SHORT).show();
                startActivity(new Intent(CustomizeBoard.this,MainActivity.class));
            }
        });
    }
}
