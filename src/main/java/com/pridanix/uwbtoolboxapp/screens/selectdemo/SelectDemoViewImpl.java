/*
 * Inflates the menu layout and sends both buttons through one onClick, which tells them apart by
 * view id.
 */
package com.pridanix.uwbtoolboxapp.screens.selectdemo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.screens.common.views.BaseObservableView;

public class SelectDemoViewImpl extends BaseObservableView<SelectDemoView.Listener>
        implements SelectDemoView, View.OnClickListener {

    public SelectDemoViewImpl(LayoutInflater inflater, ViewGroup parent) {
        setRootView(inflater.inflate(R.layout.activity_selectdemo, parent, false));

        findViewById(R.id.selectdemo_tracker_button).setOnClickListener(this);
        findViewById(R.id.selectdemo_distancealert_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        for (Listener listener : getListeners()) {
            // Any view other than the tracker button counts as the distance alert button, so a
            // third button wired to this listener would also report onDistanceAlertClicked.
            if (v.getId() == R.id.selectdemo_tracker_button) {
                listener.onTrackerClicked();
            } else {
                listener.onDistanceAlertClicked();
            }
        }
    }
}
