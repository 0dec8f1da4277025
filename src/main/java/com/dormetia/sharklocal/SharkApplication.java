package com.dormetia.sharklocal;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application, registered in the manifest. It hands its context to the parts that live
 * longer than one screen, such as VolleySingleton.
 */
public class SharkApplication extends Application {

    private static SharkApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }
}
