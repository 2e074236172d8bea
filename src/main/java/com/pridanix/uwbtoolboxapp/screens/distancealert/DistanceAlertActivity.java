/*
 * Hosts the distance alert screen as an Android activity. onCreate gets the view and controller
 * from the composition root, binds them and shows the view's root. It hands any saved bundle to
 * the controller. The start and stop lifecycle calls are forwarded to the controller, and the
 * controller writes its state into the outgoing bundle.
 */
package com.pridanix.uwbtoolboxapp.screens.distancealert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pridanix.uwbtoolboxapp.screens.common.BaseActivity;

public class DistanceAlertActivity extends BaseActivity {

    private DistanceAlertController mDistanceAlertController;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DistanceAlertActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Instantiate The needed views and controllers
        DistanceAlertView distanceAlertView = getCompositionRoot().getBaseViewFactory()
                .getDistanceAlertScreenView(null);
        mDistanceAlertController = getCompositionRoot().getDistanceAlertController();

        mDistanceAlertController.bindView(distanceAlertView);

        setContentView(distanceAlertView.getRootView());

        if (savedInstanceState != null) {
            // The bundle is only stored here; the controller reads it in its own onStart, after
            // the view is bound.
            mDistanceAlertController.setInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        mDistanceAlertController.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mDistanceAlertController.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The controller adds its screen state to outState first, then that same bundle goes to
        // the framework.
        super.onSaveInstanceState(mDistanceAlertController.saveInstanceState(outState));
    }
}
