package com.dormetia.sharklocal.Core;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a field's new value to the local hub over HTTP. The address is the "intranet" preference
 * followed by the board's path from UrlSettings.
 */
public class VolleyRequests {

    private final Context context;
    private final RequestQueue requestQueue;
    private final ProgressBar progressBar;

    public VolleyRequests(Context context, RequestQueue requestQueue, ProgressBar progressBar) {
        this.context = context;
        this.requestQueue = requestQueue;
        this.progressBar = progressBar;
    }

    /**
     * POSTs {"field": field, "value": value}. The progress bar shows until the hub answers; an
     * error hides it and shows a toast.
     */
    public void jsonRequest(int value, String field, String url) {
        JSONObject body = new JSONObject();
        try {
            body.put("field", field);
            body.put("value", value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        progressBar.setVisibility(View.VISIBLE);
        requestQueue.add(new JsonObjectRequest(Request.Method.POST,
                User_Details.getPreference(context, "intranet", "") + url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, "Could not reach the hub", Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
