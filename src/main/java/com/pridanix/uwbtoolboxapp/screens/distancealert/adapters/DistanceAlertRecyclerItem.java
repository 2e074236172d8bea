package com.pridanix.uwbtoolboxapp.screens.distancealert.adapters;

import com.pridanix.uwbtoolboxapp.screens.distancealert.DistanceAlertNotification;

/**
 * A row of the distance alert list: either a tag with its latest notification or a threshold
 * line at a distance limit in cm.
 */
public class DistanceAlertRecyclerItem {

    /**
     * Null for a threshold line; a tag row's notification can be replaced by setNotification.
     */
    private DistanceAlertNotification mNotification;
    /**
     * Zero for a tag row; read it only when isThresholdLine is true.
     */
    private final int mThresholdLimit;
    private final boolean mIsThresholdLine;

    public DistanceAlertRecyclerItem(DistanceAlertNotification notification) {
        mNotification = notification;
        mThresholdLimit = 0;
        mIsThresholdLine = false;
    }

    public DistanceAlertRecyclerItem(int thresholdLimit) {
        mNotification = null;
        mThresholdLimit = thresholdLimit;
        mIsThresholdLine = true;
    }

    public boolean isThresholdLine() {
        return mIsThresholdLine;
    }

    public int getThresholdLimit() {
        return mThresholdLimit;
    }

    public DistanceAlertNotification getNotification() {
        return mNotification;
    }

    /**
     * Lets a row keep its place in the list while its tag's latest notification changes.
     */
    public void setNotification(DistanceAlertNotification notification) {
        mNotification = notification;
    }
}
