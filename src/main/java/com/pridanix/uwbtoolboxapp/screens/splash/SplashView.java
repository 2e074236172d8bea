/*
 * Declares the splash screen view, which can display an app version string and has a listener with
 * no callbacks.
 */
package com.pridanix.uwbtoolboxapp.screens.splash;

import com.pridanix.uwbtoolboxapp.screens.common.views.IBaseObservableView;

public interface SplashView extends IBaseObservableView<SplashView.Listener> {
   interface Listener {
    }

    void showAppVersion(String version);
}
