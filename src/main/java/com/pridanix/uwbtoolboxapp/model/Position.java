/*
 * Stores an int distance and angle1, fixed at construction with no setters, so a Position never
 * changes after creation.
 */
package com.pridanix.uwbtoolboxapp.model;

public class Position {


    private int distance;
    private int angle1;

    public Position(int distance, int angle1) {
        this.distance = distance;
        this.angle1 = angle1;
    }

    public int getDistance() {
        return distance;
    }

    public int getAngle1() {
        return angle1;
    }

}
