/*
 * Declares the demo-selection screen view, whose observers learn when the tracker demo or the
 * distance-alert demo is chosen.
 */
package com.pridanix.uwbtoolboxapp.screens.selectdemo;

import com.pridanix.uwbtoolboxapp.screens.common.views.IBaseObservableView;

public interface SelectDemoView extends IBaseObservableView<SelectDemoView.Listener> {

    interface Listener {
        void onTrackerClicked();
        void onDistanceAlertClicked();
    }

}
