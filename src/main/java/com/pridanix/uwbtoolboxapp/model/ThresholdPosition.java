/*
 * Adds a replaceable byte threshold to a Position whose distance and angle1 stay fixed.
 */
package com.pridanix.uwbtoolboxapp.model;

public class ThresholdPosition extends Position{

    private byte threshold;

    public ThresholdPosition(int distance, int angle1, byte threshold) {
        super(distance, angle1);
        this.threshold = threshold;
    }

    /**
     * The byte is sign-extended to int, so a stored -5 reads back as -5.
     */
    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(byte threshold) {
        this.threshold = threshold;
    }
}
