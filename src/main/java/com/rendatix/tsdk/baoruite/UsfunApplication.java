/*
 * Android Application that stores either itself or a given Application in realApp; onCreate only
 * calls the superclass.
 */
package com.rendatix.tsdk.baoruite;

import android.app.Application;

public class UsfunApplication extends Application {

    private Application realApp;

    public UsfunApplication() {
        super();
        this.realApp = this;
    }

    public UsfunApplication(Application app) {
        this.realApp = app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
