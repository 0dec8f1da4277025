/*
 * Serves as the home screen: it sends the user to Login when no token is stored and hosts a
 * TabFragment in the container view. A toolbar switch records internet or local mode in the
 * isLocal preference as the string FALSE or TRUE. The options menu opens the about screen or
 * CustomSettings.
 */
package com.dormetia.sharklocal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dormetia.sharklocal.Core.User_Details;
import com.dormetia.sharklocal.Fragment.TabFragment;

public class MainActivity extends AppCompatActivity {

    private SwitchCompat isLocalButton;
    private Context context;
    private ProgressBar toolbar_progress_bar;

    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The token key is read with TOKEN as the last argument, and a result equal to TOKEN is
        // treated as not logged in. Login then starts in a fresh task that clears this one, though
        // the rest of onCreate still runs.
        if(User_Details.getPreference(MainActivity.this,"token","TOKEN").equals("TOKEN"))
        {
            Intent i = new Intent(this,Login.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Shark");
        // Kept so the switch listener, an anonymous class, can pass this activity to User_Details
        // and Toast.
        context=this;

        isLocalButton=(SwitchCompat)findViewById(R.id.isLocal);
        isLocalButton.setVisibility(View.VISIBLE);

        toolbar_progress_bar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        toolbar_progress_bar.setVisibility(View.GONE);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        TabFragment mTabFragment = new TabFragment();
        // The toolbar is handed to the fragment before the transaction commits, so the fragment
        // has it before it is attached.
        mTabFragment.setToolbar(toolbar);
        mFragmentTransaction.replace(R.id.containerView,mTabFragment).commit();


        // Checked means internet mode, stored as isLocal = FALSE and also passed as the last
        // argument here. So a FALSE result turns the switch on, and TRUE leaves it off.
        if(User_Details.getPreference(MainActivity.this,"isLocal","FALSE").equals("FALSE")) {
            // This is set before the listener is attached below, so restoring the state neither
            // re-saves the preference nor shows a toast.
            isLocalButton.setChecked(true);
        }

        isLocalButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked) {
                    // Checked: internet mode
                    User_Details.saveToPreferences(context,"isLocal","FALSE");
                    Toast.makeText(context,"Internet is ON",Toast.LENGTH_SHORT).show();
                } else {
                    // Unchecked: local mode
                    User_Details.saveToPreferences(context,"isLocal","TRUE");
                    Toast.makeText(context,"Internet is OFF",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();

        if(id==R.id.about_menu) {
            startActivity(new Intent(MainActivity.this,AboutApp.class));
        }
        // These are separate ifs rather than else-if; an id matches at most one of them, and the
        // item is still passed to the superclass afterwards.
        if(id==R.id.settings_menu) {
            startActivity(new Intent(MainActivity.this,CustomSettings.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
