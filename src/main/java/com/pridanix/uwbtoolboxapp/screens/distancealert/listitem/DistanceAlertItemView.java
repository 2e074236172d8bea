/*
 * Declares the binding contract for one distance-alert list row, which receives a
 * DistanceAlertRecyclerItem to display.
 */
package com.pridanix.uwbtoolboxapp.screens.distancealert.listitem;

import com.pridanix.uwbtoolboxapp.screens.distancealert.adapters.DistanceAlertRecyclerItem;

public interface DistanceAlertItemView {
    void bindNotification(DistanceAlertRecyclerItem distanceAlert);

}
