/*
 * Turns a Position into display strings for distance and first angle, returning an empty string
 * when there is no position.
 */
package com.pridanix.uwbtoolboxapp.support;

import com.pridanix.uwbtoolboxapp.model.Position;

public class PositionFormat {

    public static String getDistanceFormat(Position position) {
        if (position == null) {
            return "";
        } else if (position.getDistance() >= 100) {
            return (double) position.getDistance() / 100 + " m";
        } else {
            return position.getDistance() + " cm";
        }
    }

    public static String getAngleFormat(Position position) {
        if (position == null) {
            return "";
        } else {
            // Appends the degree sign to the raw angle1 value.
            return position.getAngle1() + "\u00B0";
        }
    }
}
