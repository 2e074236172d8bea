package com.pridanix.uwbtoolboxapp.screens.common.screensnavigator;

import android.app.Activity;

import com.pridanix.uwbtoolboxapp.screens.distancealert.DistanceAlertActivity;
import com.pridanix.uwbtoolboxapp.screens.selectdemo.SelectDemoActivity;
import com.pridanix.uwbtoolboxapp.screens.tracker.TrackerActivity;

public class ScreensNavigator {

    private final Activity mActivity;

    public ScreensNavigator(Activity activity) {
        mActivity = activity;
    }

    /**
     * Leaves the current screen (the splash or a demo) for the demo menu; a menu already below it
     * is brought back rather than opened a second time.
     */
    public void toSelectDemoMenu() {
        // Finishing the current activity keeps back from returning to the splash or the closed
        // demo.
        SelectDemoActivity.start(mActivity);
        mActivity.finish();
    }

    /**
     * The menu stays below the demo, so back from the demo returns to it.
     */
    public void toTracker() {
        TrackerActivity.start(mActivity);
    }

    public void toDistanceAlert() {
        DistanceAlertActivity.start(mActivity);
    }
}
