/*
 * Builds one Volley RequestQueue on the application context the first time getsInstance() is
 * called and returns that same queue afterwards. SharkApplication.onCreate must have run first,
 * because the constructor reads its context.
 */
package com.dormetia.sharklocal.Core;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dormetia.sharklocal.SharkApplication;

/**
 * One Volley request queue for the whole app, built on the application context.
 */
public class VolleySingleton {

    private static VolleySingleton sInstance;
    private final RequestQueue mRequestQueue;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(SharkApplication.getAppContext());
    }

    public static VolleySingleton getsInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
