/*
 * Pairs a Position with a draw colour; distance and angle are read from the wrapped Position on
 * each call, while the colour can be replaced through setColor.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.radarview;

import com.pridanix.uwbtoolboxapp.model.Position;

public class RadarPoint {
    private Position mPosition;
    private int mColor;


    public RadarPoint(Position p, int color) {
        mPosition = p;
        mColor = color;
    }

    public int getDistance() {
        return mPosition.getDistance();
    }

    public int getAngle1() {
        return mPosition.getAngle1();
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
