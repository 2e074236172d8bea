/*
 * Stand-in for ARCore, which no registry reachable here serves and which needs a phone's camera:
 * only the members the app calls, acting as a device that has ARCore and tracks.
 */
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;

/**
 * Tracks while resumed; update() gives the frame of that moment.
 */
public class Session {

    private final Camera mCamera = new Camera();
    private boolean mIsResumed = false;
    private float mAspectRatio = 1f;

    /**
     * Never throws.
     */
    public Session(Context context) throws UnavailableArcoreNotInstalledException,
            UnavailableApkTooOldException, UnavailableSdkTooOldException {
    }

    /**
     * Accepts every configuration.
     */
    public boolean isSupported(Config config) {
        return true;
    }

    public void configure(Config config) {
    }

    public void resume() throws CameraNotAvailableException {
        mIsResumed = true;
    }

    public void pause() {
        mIsResumed = false;
    }

    /**
     * Ignored; no camera image fills the texture.
     */
    public void setCameraTextureName(int textureId) {
    }

    public void setDisplayGeometry(int displayRotation, int widthPx, int heightPx) {
        mAspectRatio = heightPx == 0 ? 1f : (float) widthPx / heightPx;
    }

    public Frame update() throws CameraNotAvailableException {
        if (!mIsResumed) {
            throw new CameraNotAvailableException();
        }
        mCamera.setAspectRatio(mAspectRatio);
        return new Frame(mCamera);
    }
}
