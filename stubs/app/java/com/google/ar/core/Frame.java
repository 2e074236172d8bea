/*
 * Stand-in for ARCore, which no registry reachable here serves and which needs a phone's camera:
 * only the members the app calls, acting as a device that has ARCore and tracks.
 */
package com.google.ar.core;

public class Frame {

    private final Camera mCamera;
    private final LightEstimate mLightEstimate = new LightEstimate();

    Frame(Camera camera) {
        mCamera = camera;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public LightEstimate getLightEstimate() {
        return mLightEstimate;
    }
}
