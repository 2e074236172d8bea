/*
 * Plain stand-in for the GL renderer of the navigation arrow model: a renderer is not rebuilt
 * here, so it keeps what it is given and draws nothing.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.locationview.rendering;

import android.content.Context;

import java.io.IOException;

public class ObjectRenderer {

    private final float[] mModelMatrix = new float[16];
    private int mObjectColor;

    public void createOnGlThread(Context context, String objAssetName) throws IOException {
    }

    public void setMaterialProperties(float ambient, float diffuse, float specular, float specularPower) {
    }

    public void updateModelMatrix(float[] modelMatrix, float scaleFactor) {
        System.arraycopy(modelMatrix, 0, mModelMatrix, 0, 16);
    }

    public void setObjectColor(int objectColor) {
        mObjectColor = objectColor;
    }

    public void draw(float[] cameraView, float[] cameraPerspective, float lightIntensity) {
    }
}
