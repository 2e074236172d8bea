/*
 * Holds one distance reading for a tag: its distance, a lower threshold byte, and the creation
 * time in milliseconds.
 */
package com.pridanix.uwbtoolboxapp.screens.distancealert;

import com.pridanix.uwbtoolboxapp.model.MKTag;

public class DistanceAlertNotification {
    private MKTag mTag;
    private short distance;
    private byte lowerDistanceThreshold;
    private long timeStamp;

    public DistanceAlertNotification(MKTag tag, short distance, byte lowerThreshold) {
        mTag = tag;
        this.distance = distance;
        this.lowerDistanceThreshold = lowerThreshold;
        // The time is stamped at construction, and the controller compares it with the current
        // time to expire rows.
        timeStamp = System.currentTimeMillis();
    }

    public MKTag getTag() {
        return mTag;
    }

    public byte getLowerThreshold() {
        return lowerDistanceThreshold;
    }

    public short getDistance() {
        return distance;
    }

    public long getTimeStamp() { return timeStamp; }
}
