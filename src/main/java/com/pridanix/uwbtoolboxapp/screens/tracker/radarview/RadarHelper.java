/*
 * Converts radar points, given as a distance in centimetres and an angle in degrees, into pixel
 * positions on the radar image, and gives fixed positions for three range labels. Angle 0 points
 * straight up and positive angles turn clockwise on screen. One image size set through
 * setImageSize is used for both axes, and one metre covers 4.05% of it before the caller's scale
 * factor is applied.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.radarview;

import android.util.Pair;

public class RadarHelper {

    private int mCanvasSize;
    private static double CM_TO_METER_FACTOR = 0.01;
    private static double IMAGE_PERCENTAGE_PER_METER = 0.0405;

    public void setImageSize(int size) {
        mCanvasSize = size;
    }

    public float getCoordinateX(RadarPoint p, double scaleFactor){

        return (float) (Math.round(getXComponent(p)*IMAGE_PERCENTAGE_PER_METER*mCanvasSize) * scaleFactor + mCanvasSize/2);
    }

    /**
     * Example with a 1000 px image: a point at 500 cm and angle 0 has a y component of -5 m, so
     * round(-5 × 0.0405 × 1000) = -202. Times a scale of 1.0 plus 500, that gives 298, above the
     * centre. The product is rounded before scaleFactor multiplies it.
     */
    public float getCoordinateY(RadarPoint p, double scaleFactor){

        return (float) (Math.round(getYComponent(p)*IMAGE_PERCENTAGE_PER_METER*mCanvasSize) * scaleFactor+ mCanvasSize/2);
    }

    /**
     * The labels sit at fixed radii of 1000, 500 and 200 cm, with no scale factor applied, near
     * the left end of the horizontal axis at slightly different angles.
     */
    public Pair<Float, Float> getCoordinatesFirstLabel(){

        double startAngle = Math.toRadians(-80) - Math.PI / 2;
        float x = (float) Math.round(Math.cos(startAngle)*1000*CM_TO_METER_FACTOR*IMAGE_PERCENTAGE_PER_METER*mCanvasSize + mCanvasSize/2);
        float y = (float) Math.round(Math.sin(startAngle)*1000*CM_TO_METER_FACTOR*IMAGE_PERCENTAGE_PER_METER*mCanvasSize + mCanvasSize/2);
        return new Pair<>(x,y);
    }

    public Pair<Float, Float> getCoordinatesSecondLabel(){

        double startAngle = Math.toRadians(-85) - Math.PI / 2;
        float x = (float) Math.round(Math.cos(startAngle)*500*CM_TO_METER_FACTOR*IMAGE_PERCENTAGE_PER_METER*mCanvasSize + mCanvasSize/2);
        float y = (float) Math.round(Math.sin(startAngle)*500*CM_TO_METER_FACTOR*IMAGE_PERCENTAGE_PER_METER*mCanvasSize + mCanvasSize/2);
        return new Pair<>(x,y);
    }

    public Pair<Float, Float> getCoordinatesThirdLabel(){

        double startAngle = Math.toRadians(-98) - Math.PI / 2;
        float x = (float) Math.round(Math.cos(startAngle)*200*CM_TO_METER_FACTOR*IMAGE_PERCENTAGE_PER_METER*mCanvasSize + mCanvasSize/2);
        float y = (float) Math.round(Math.sin(startAngle)*200*CM_TO_METER_FACTOR*IMAGE_PERCENTAGE_PER_METER*mCanvasSize + mCanvasSize/2);
        return new Pair<>(x,y);
    }

    private double getXComponent(RadarPoint p){

        return Math.cos(Math.toRadians(p.getAngle1()) - Math.PI / 2)*p.getDistance()*CM_TO_METER_FACTOR;
    }

    private double getYComponent(RadarPoint p){

        return Math.sin(Math.toRadians(p.getAngle1()) - Math.PI / 2)*p.getDistance()*CM_TO_METER_FACTOR;
    }
}
