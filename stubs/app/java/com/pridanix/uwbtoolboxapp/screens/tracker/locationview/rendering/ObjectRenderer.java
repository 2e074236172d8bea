/*
 * Plain stand-in for the GL renderer of the navigation arrow model: a renderer is not rebuilt
 * here, so it takes what it is given and draws nothing.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.locationview.rendering;

import android.content.Context;

import java.io.IOException;

public class ObjectRenderer {

    public void createOnGlThread(Context context, String objAssetName) throws IOException {
    }

    public void setMaterialProperties(float ambient, float diffuse, float specular, float specularPower) {
    }

    public void updateModelMatrix(float[] modelMatrix, float scaleFactor) {
    }

    public void setObjectColor(int objectColor) {
    }

    public void draw(float[] cameraView, float[] cameraPerspective, float lightIntensity) {
    }
}
