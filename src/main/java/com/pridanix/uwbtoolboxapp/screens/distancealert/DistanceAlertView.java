/*
 * Contract for the distance alert screen view. The controller binds its row list once, calls
 * update after changing it, and hears close clicks through Listener.
 */
package com.pridanix.uwbtoolboxapp.screens.distancealert;

import com.pridanix.uwbtoolboxapp.screens.common.views.IBaseObservableView;
import com.pridanix.uwbtoolboxapp.screens.distancealert.adapters.DistanceAlertRecyclerItem;

import java.util.List;

public interface DistanceAlertView extends IBaseObservableView<DistanceAlertView.Listener> {
    interface Listener {
        void onCloseButtonClicked();
    }
    void bindDistanceAlertItemList(List<DistanceAlertRecyclerItem> itemList);
    void update();
}
