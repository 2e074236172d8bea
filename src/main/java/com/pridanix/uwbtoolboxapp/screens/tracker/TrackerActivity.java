/*
 * Screen that hosts the tracker. It builds the tracker view, hands it to a controller from the
 * composition root, and forwards each lifecycle step (start, resume, pause, stop) to that
 * controller. Saved instance state goes through the controller in both directions: it is restored
 * after binding and written before the framework saves it.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pridanix.uwbtoolboxapp.screens.common.BaseActivity;

public class TrackerActivity extends BaseActivity {

    private TrackerController mTrackerController;

    /**
     * Launches the screen with a plain explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, TrackerActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackerView viewMvc = getCompositionRoot().getBaseViewFactory().getTrackerScreenView(null);

        mTrackerController = getCompositionRoot().getTrackerController();
        mTrackerController.bindView(viewMvc);

        // A bundle is only present when the activity is being recreated. The controller receives
        // it after bindView, so the view is already attached when the state is applied.
        if (savedInstanceState != null) {
            mTrackerController.setInstanceState(savedInstanceState);
        }

        setContentView(viewMvc.getRootView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mTrackerController.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTrackerController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTrackerController.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mTrackerController.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The controller writes its own state into outState and returns a bundle, and that
        // returned bundle is what the framework saves.
        super.onSaveInstanceState(mTrackerController.saveInstanceState(outState));
    }
}
