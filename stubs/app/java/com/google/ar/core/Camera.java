/*
 * Stand-in for ARCore, which no registry reachable here serves and which needs a phone's camera:
 * only the members the app calls, acting as a device that has ARCore and tracks.
 */
package com.google.ar.core;

import android.opengl.Matrix;

/**
 * A camera standing at the world origin, looking down -z, with a 60 degree vertical field of view.
 */
public class Camera {

    private final Pose mPose = new Pose(new float[]{0, 0, 0}, new float[]{0, 0, 0, 1});
    private float mAspectRatio = 1f;

    void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    /**
     * A camera is seen only through the frames of a resumed session, which tracks.
     */
    public TrackingState getTrackingState() {
        return TrackingState.TRACKING;
    }

    public Pose getPose() {
        return mPose;
    }

    public void getProjectionMatrix(float[] dest, int offset, float near, float far) {
        // Fixed 60 degree view; ARCore uses the device camera's intrinsics.
        Matrix.perspectiveM(dest, offset, 60f, mAspectRatio, near, far);
    }

    /**
     * The inverse of the camera's pose.
     */
    public void getViewMatrix(float[] dest, int offset) {
        float[] poseMatrix = new float[16];
        mPose.toMatrix(poseMatrix, 0);
        Matrix.invertM(dest, offset, poseMatrix, 0);
    }
}
