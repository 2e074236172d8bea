/*
 * Demo menu activity. It builds its view and navigator from the per-activity composition root and
 * listens to the view only between onStart and onStop. A click opens the tracker or distance alert
 * screen, which stays above the menu in the task; ScreensNavigator.toSelectDemoMenu later brings
 * the menu back.
 */
package com.pridanix.uwbtoolboxapp.screens.selectdemo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pridanix.uwbtoolboxapp.screens.common.BaseActivity;
import com.pridanix.uwbtoolboxapp.screens.common.screensnavigator.ScreensNavigator;

/**
 * Demo menu; each button opens its demo through the ScreensNavigator.
 */
public class SelectDemoActivity extends BaseActivity implements SelectDemoView.Listener {

    private SelectDemoView mView;
    private ScreensNavigator mScreensNavigator;

    /**
     * A menu already in the task is brought to the front instead of being opened a second time.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SelectDemoActivity.class);
        // CLEAR_TOP finishes any screens above an existing menu, and SINGLE_TOP makes that menu
        // receive the intent instead of being recreated; CLEAR_TOP alone would finish and recreate
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null parent because the view becomes the whole content of the activity.
        mView = getCompositionRoot().getBaseViewFactory().getSelectDemoScreenView(null);
        mScreensNavigator = getCompositionRoot().getScreensNavigator();
        setContentView(mView.getRootView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering only while started means a click can never start navigation while the menu
        // is in the background.
        mView.registerListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mView.unregisterListener(this);
    }

    @Override
    public void onTrackerClicked() {
        mScreensNavigator.toTracker();
    }

    @Override
    public void onDistanceAlertClicked() {
        mScreensNavigator.toDistanceAlert();
    }
}
