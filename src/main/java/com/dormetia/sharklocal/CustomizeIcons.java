/*
 * Edits the labels of one board's eight fields: each field N from 1 to 8 has a name and a room
 * name, sixteen text boxes in all. The board comes from the boardName intent extra and prefixes
 * every preference key, so each board keeps its own labels. onCreate binds the views and fills
 * each box from User_Details. The save button writes all sixteen boxes back under the same keys,
 * then shows a toast and starts MainActivity.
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

public class CustomizeIcons extends AppCompatActivity {

    /**
     * Intent extra captured in onCreate and reused by the save handler; it is the prefix shared by
     * all sixteen keys.
     */
    private String boardName;
    /**
     * These views are paired by number: fieldNName and fieldNRoomName belong to the same field N,
     * and each is bound to the view id of the same name.
     */
    private EditText field1Name,field2Name,field3Name,field4Name,field5Name,field6Name,field7Name,field8Name,
            field1RoomName,field2RoomName,field3RoomName,field4RoomName,field5RoomName,field6RoomName,field7RoomName,field8RoomName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Customise");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow closes this screen without saving; only the save button persists the edits.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {finish();}});

        ProgressBar toolbar_progress_bar1 = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        toolbar_progress_bar1.setVisibility(View.GONE);

        // This must be read before the loads below because every key starts with it. If the extra
        // is absent, getStringExtra returns null and the keys start with null_, for example
        // null_field1Name.
        boardName=getIntent().getStringExtra("boardName");
        field1Name=(EditText)findViewById(R.id.field1Name); field2Name=(EditText)findViewById(R.id.field2Name); field3Name=(EditText)findViewById(R.id.field3Name);
        field4Name=(EditText)findViewById(R.id.field4Name); field5Name=(EditText)findViewById(R.id.field5Name); field6Name=(EditText)findViewById(R.id.field6Name);
        field7Name=(EditText)findViewById(R.id.field7Name); field8Name=(EditText)findViewById(R.id.field8Name);

        field1RoomName=(EditText)findViewById(R.id.field1RoomName); field2RoomName=(EditText)findViewById(R.id.field2RoomName); field3RoomName=(EditText)findViewById(R.id.field3RoomName);
        field4RoomName=(EditText)findViewById(R.id.field4RoomName); field5RoomName=(EditText)findViewById(R.id.field5RoomName); field6RoomName=(EditText)findViewById(R.id.field6RoomName);
        field7RoomName=(EditText)findViewById(R.id.field7RoomName); field8RoomName=(EditText)findViewById(R.id.field8RoomName);

        // The key is the board + "_fieldNName", and the last argument repeats that suffix. So for
        // board B, field 1 reads key B_field1Name with the string field1Name as the last argument.
        field1Name.setText(User_Details.getPreference(this,boardName+"_field1Name","field1Name"));field2Name.setText(User_Details.getPreference(this,boardName+"_field2Name","field2Name"));
        field3Name.setText(User_Details.getPreference(this,boardName+"_field3Name","field3Name"));field4Name.setText(User_Details.getPreference(this,boardName+"_field4Name","field4Name"));
        field5Name.setText(User_Details.getPreference(this,boardName+"_field5Name","field5Name"));field6Name.setText(User_Details.getPreference(this,boardName+"_field6Name","field6Name"));
        field7Name.setText(User_Details.getPreference(this,boardName+"_field7Name","field7Name"));field8Name.setText(User_Details.getPreference(this,boardName+"_field8Name","field8Name"));

        // Room names follow the same scheme with the RoomName suffix, for example B_field3RoomName
        // for field 3 of board B.
        field1RoomName.setText(User_Details.getPreference(this,boardName+"_field1RoomName","field1RoomName"));field2RoomName.setText(User_Details.getPreference(this,boardName+"_field2RoomName","field2RoomName"));
        field3RoomName.setText(User_Details.getPreference(this,boardName+"_field3RoomName","field3RoomName"));field4RoomName.setText(User_Details.getPreference(this,boardName+"_field4RoomName","field4RoomName"));
        field5RoomName.setText(User_Details.getPreference(this,boardName+"_field5RoomName","field5RoomName"));field6RoomName.setText(User_Details.getPreference(this,boardName+"_field6RoomName","field6RoomName"));
        field7RoomName.setText(User_Details.getPreference(this,boardName+"_field7RoomName","field7RoomName"));field8RoomName.setText(User_Details.getPreference(this,boardName+"_field8RoomName","field8RoomName"));

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All sixteen values are written on every save, changed or not. Each key here must
                // stay character for character identical to its counterpart in the load block, or
                // the boxes will later load from a different key than the one saved.
                User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field1Name",field1Name.getText().toString());User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field2Name",field2Name.getText().toString());
                User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field3Name",field3Name.getText().toString());User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field4Name",field4Name.getText().toString());
                User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field5Name",field5Name.getText().toString());User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field6Name",field6Name.getText().toString());
                User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field7Name",field7Name.getText().toString());User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field8Name",field8Name.getText().toString());

                // Each box's text is taken at click time, so whatever it holds, including an empty
                // string, is what gets stored.
                User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field1RoomName",field1RoomName.getText().toString());User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field2RoomName",field2RoomName.getText().toString());
                User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field3RoomName",field3RoomName.getText().toString());User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field4RoomName",field4RoomName.getText().toString());
                User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field5RoomName",field5RoomName.getText().toString());User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field6RoomName",field6RoomName.getText().toString());
                User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field7RoomName",field7RoomName.getText().toString());User_Details.saveToPreferences(CustomizeIcons.this,boardName+"_field8RoomName",field8RoomName.getText().toString());

                Toast.makeText(CustomizeIcons.this,"Successfully Saved",Toast.LENGTH_SHORT).show();
                // Starts MainActivity once all sixteen writes have been issued, without finishing
                // this activity.
                startActivity(new Intent(CustomizeIcons.this,MainActivity.class));
            }
        });
    }
}
