/*
 * A flag marks the geometry as stale. onSurfaceChanged records the new size, and onDisplayChanged,
 * delivered only between onResume and onPause, marks a rotation. updateSessionIfNeeded passes the
 * current rotation and the last size to the session and clears the flag, so calls with nothing
 * changed do nothing.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.locationview.ar;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.ar.core.Session;

/**
 * Watches the display's rotation while resumed and, after a rotation or a surface size change,
 * hands the new geometry to the AR session once.
 */
public class DisplayRotationHelper implements DisplayManager.DisplayListener {

    private final DisplayManager mDisplayManager;
    private final Display mDisplay;
    /**
     * Starts false, so nothing is sent until onSurfaceChanged or a display change sets it.
     */
    private volatile boolean mIsViewportChanged = false;
    private int mViewportWidth;
    private int mViewportHeight;

    public DisplayRotationHelper(Context context) {
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public void onResume() {
        mDisplayManager.registerDisplayListener(this, null);
    }

    public void onPause() {
        mDisplayManager.unregisterDisplayListener(this);
    }

    public void onSurfaceChanged(int width, int height) {
        mViewportWidth = width;
        mViewportHeight = height;
        mIsViewportChanged = true;
    }

    public void updateSessionIfNeeded(Session session) {
        if (mIsViewportChanged) {
            // The rotation is read now, not when the flag was set; if only the display changed,
            // the last recorded size is sent, which is 0 by 0 before any onSurfaceChanged.
            session.setDisplayGeometry(getRotation(), mViewportWidth, mViewportHeight);
            mIsViewportChanged = false;
        }
    }

    /**
     * One of Surface.ROTATION_0, _90, _180, _270.
     */
    public int getRotation() {
        return mDisplay.getRotation();
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        mIsViewportChanged = true;
    }
}
