package com.pridanix.uwbtoolboxapp.common;

import android.app.Application;

import com.pridanix.uwbtoolboxapp.common.dependencyinjection.CompositionRoot;

/**
 * Creates the one app-wide CompositionRoot, so every screen and dialog shares its objects.
 */
public class CustomApplication extends Application {

    private CompositionRoot mCompositionRoot;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built before any activity is created, so getCompositionRoot never returns null to a
        // screen or dialog.
        mCompositionRoot = new CompositionRoot();
    }

    public CompositionRoot getCompositionRoot() {
        return mCompositionRoot;
    }
}
