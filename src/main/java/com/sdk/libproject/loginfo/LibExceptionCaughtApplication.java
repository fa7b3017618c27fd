/*
 * Application subclass whose onCreate only runs the base Application startup.
 */
package com.sdk.libproject.loginfo;

import android.app.Application;

public class LibExceptionCaughtApplication extends Application {
    public void onCreate() {
        super.onCreate();
    }

}
