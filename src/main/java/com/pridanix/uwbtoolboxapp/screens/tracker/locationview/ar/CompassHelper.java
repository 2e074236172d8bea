/*
 * onResume and onPause add and remove the sensor listener, and onSensorChanged only stores a copy
 * of the latest reading. onUpdate, called with each AR frame, reads that reading once, builds a
 * rotation matrix, remaps it for the current display rotation and keeps the azimuth as mHeading.
 * Until a first reading arrives, onUpdate returns at once and mHeading keeps its previous value, 0
 * at start.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.locationview.ar;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;

import com.google.ar.core.Frame;

/**
 * The device's compass heading: the rotation vector sensor is read while resumed, and on every AR
 * frame the latest reading becomes a heading in degrees from north, for the display's rotation.
 */
public class CompassHelper implements SensorEventListener {
    private static final String TAG = "CompassHelper";

    private final SensorManager mSensorManager;
    private final DisplayRotationHelper mDisplayRotationHelper;
    /**
     * Null until the first sensor event; it is volatile because the sensor callback writes it and
     * onUpdate reads it.
     */
    private volatile float[] mRotationVector;
    private float mHeading;

    public CompassHelper(Context context, DisplayRotationHelper displayRotationHelper) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mDisplayRotationHelper = displayRotationHelper;
    }

    public void onResume() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // A device without the sensor has no heading.
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void onPause() {
        mSensorManager.unregisterListener(this);
    }

    public void onUpdate(Frame frame) {
        // Read once into a local, so that one call works on a single reading even if a newer one
        // arrives meanwhile.
        float[] rotationVector = mRotationVector;
        if (rotationVector == null) {
            return;
        }
        float[] rotation = new float[9];
        float[] remapped = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, rotationVector);

        // Device axes turned to the screen's axes for the display's rotation
        switch (mDisplayRotationHelper.getRotation()) {
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remapped);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remapped);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remapped);
                break;
            default:
                // In the natural rotation the device and screen axes agree, so the matrix is used
                // unchanged.
                remapped = rotation;
        }
        SensorManager.getOrientation(remapped, orientation);
        // getOrientation gives the azimuth in radians from -π to π; adding 360 and taking the
        // remainder maps it into [0, 360), so -90° becomes 270° and 45° stays 45°.
        mHeading = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
        Log.v(TAG, "Heading: " + mHeading);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        mRotationVector = event.values.clone();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
