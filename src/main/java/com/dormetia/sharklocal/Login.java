/*
 * Shows a username and password form. The login button checks that both are filled, then POSTs
 * them as JSON to the "intranet" address plus UrlSettings.login on the shared Volley queue. Any
 * answer stores the token, opens MainActivity and finishes this screen. A failed request hides the
 * progress bar again and shows a toast, leaving the form open for another try.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dormetia.sharklocal.Core.UrlSettings;
import com.dormetia.sharklocal.Core.User_Details;
import com.dormetia.sharklocal.Core.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in at the hub's UrlSettings.login and stores the "token" it answers, which MainActivity
 * looks for on every start.
 */
public class Login extends AppCompatActivity {
    private EditText username,password;
    private ProgressBar toolbar_progress_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Login");
        toolbar_progress_bar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        toolbar_progress_bar.setVisibility(View.GONE);
        username = (EditText)findViewById(R.id.username);
        password = (EditText)findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field stops here before any request is made, so the hub receives
                // nothing, as LoginTest checks.
                if (username.getText().length() == 0 || password.getText().length() == 0) {
                    Toast.makeText(Login.this,"Enter username and password",Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject body = new JSONObject();
                try {
                    body.put("username",username.getText().toString());
                    body.put("password",password.getText().toString());
                } catch (JSONException e) {
                    // put() fails only for a null name or a non-finite number, neither of which
                    // can occur here, so the error is rethrown unchecked.
                    throw new IllegalArgumentException(e);
                }
                toolbar_progress_bar.setVisibility(View.VISIBLE);
                // Volley delivers the listener callbacks below on the main thread, after this
                // click handler has returned.
                VolleySingleton.getsInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.POST,
                        User_Details.getPreference(Login.this,"intranet","") + UrlSettings.login, body,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // An answer without a token stores MainActivity's "no token" value.
                                User_Details.saveToPreferences(Login.this,"token",response.optString("token","TOKEN"));
                                // Finishing after starting MainActivity removes the login screen
                                // from the back stack, so pressing back from the board list does
                                // not return here.
                                startActivity(new Intent(Login.this,MainActivity.class));
                                finish();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // No token is saved on this path, so "token" stays absent, as
                                // unreachableHubRefusesTheLogin checks.
                                toolbar_progress_bar.setVisibility(View.GONE);
                                Toast.makeText(Login.this,"Login failed",Toast.LENGTH_SHORT).show();
                            }
                        }));
            }
        });
    }
}
