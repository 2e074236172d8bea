/*
 * Plain stand-in for the GL renderer of the AR camera feed: a renderer is not rebuilt here, so it
 * keeps a texture name for the session and draws nothing.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.locationview.rendering;

import android.content.Context;
import android.opengl.GLES20;

import com.google.ar.core.Frame;

import java.io.IOException;

public class BackgroundRenderer {

    private int mTextureId = -1;

    public void createOnGlThread(Context context) throws IOException {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
    }

    public int getTextureId() {
        return mTextureId;
    }

    public void draw(Frame frame) {
    }
}
