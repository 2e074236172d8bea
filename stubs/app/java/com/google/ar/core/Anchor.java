/*
 * Stand-in for ARCore, which no registry reachable here serves and which needs a phone's camera:
 * only the members the app calls, acting as a device that has ARCore and tracks.
 */
package com.google.ar.core;

/**
 * A point fixed in the world; the stand-in world has one origin, where every anchor stays.
 */
public class Anchor {

    private final Pose mPose = new Pose(new float[]{0, 0, 0}, new float[]{0, 0, 0, 1});

    /**
     * Always TRACKING, unlike ARCore's anchors.
     */
    public TrackingState getTrackingState() {
        return TrackingState.TRACKING;
    }

    public Pose getPose() {
        return mPose;
    }
}
