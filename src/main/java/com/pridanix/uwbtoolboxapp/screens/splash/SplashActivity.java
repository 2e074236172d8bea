/*
 * Hosts the splash screen by getting its view and controller from the composition root and binding
 * them together. The activity's start, stop and permission-result events are passed to the
 * controller. The activity also registers itself as a view listener, although SplashView.Listener
 * declares no callbacks.
 */
package com.pridanix.uwbtoolboxapp.screens.splash;

import android.os.Bundle;

import com.pridanix.uwbtoolboxapp.screens.common.BaseActivity;

public class SplashActivity extends BaseActivity implements SplashView.Listener {

    private static final long SPLASH_ACTIVITY_DURATION = 2000;
    private SplashController mSplashController;
    private SplashView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mView = getCompositionRoot().getBaseViewFactory().getSplashScreenView(null);
        mView.registerListener(this);
        mSplashController = getCompositionRoot().getSplashController();
        // The view must be bound before onStart, because the controller's onStart runs against
        // this view.
        mSplashController.bindView(mView);
        setContentView(mView.getRootView());


    }

    @Override
    protected void onStart() {
        super.onStart();
        mSplashController.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSplashController.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The whole permission result goes to the controller, which decides what each request code
        // means.
        mSplashController.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
