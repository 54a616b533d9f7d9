package com.app.snapdrug;

import android.app.Application;

import com.app.snapdrug.ModelClass.Common;

/**
 * Hands Common the service address before any screen posts to it.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Common.init(this);
    }
}
