/*
 * Application class whose onCreate only runs BaseApplication's own setup.
 */
package com.jalvilix.gstompercommon;

public class GstApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
