/*
 * Stand-in for ARCore, which no registry reachable here serves and which needs a phone's camera:
 * only the members the app calls, acting as a device that has ARCore and tracks.
 */
package com.google.ar.core;

/**
 * A rigid transformation: a rotation (unit quaternion x, y, z, w) followed by a translation.
 */
public class Pose {

    private final float[] mTranslation;
    private final float[] mRotation;

    public Pose(float[] translation, float[] rotation) {
        mTranslation = translation.clone();
        mRotation = rotation.clone();
    }

    public static Pose makeTranslation(float x, float y, float z) {
        return new Pose(new float[]{x, y, z}, new float[]{0, 0, 0, 1});
    }

    public Pose extractTranslation() {
        return new Pose(mTranslation, new float[]{0, 0, 0, 1});
    }

    public Pose extractRotation() {
        return new Pose(new float[]{0, 0, 0}, mRotation);
    }

    /**
     * This pose applied after rhs: rotations multiply, rhs's translation is rotated by this one.
     */
    public Pose compose(Pose rhs) {
        float[] q = mRotation;
        float[] r = rhs.mRotation;
        float[] rotation = {
                q[3] * r[0] + q[0] * r[3] + q[1] * r[2] - q[2] * r[1],
                q[3] * r[1] - q[0] * r[2] + q[1] * r[3] + q[2] * r[0],
                q[3] * r[2] + q[0] * r[1] - q[1] * r[0] + q[2] * r[3],
                q[3] * r[3] - q[0] * r[0] - q[1] * r[1] - q[2] * r[2]};
        float[] m = new float[16];
        toMatrix(m, 0);
        float[] v = rhs.mTranslation;
        float[] translation = new float[3];
        for (int i = 0; i < 3; i++) {
            translation[i] = m[i] * v[0] + m[4 + i] * v[1] + m[8 + i] * v[2] + m[12 + i];
        }
        return new Pose(translation, rotation);
    }

    /**
     * Column-major 4x4 matrix, as OpenGL takes it.
     */
    public void toMatrix(float[] dest, int offset) {
        float x = mRotation[0], y = mRotation[1], z = mRotation[2], w = mRotation[3];
        float[] m = {
                1 - 2 * (y * y + z * z), 2 * (x * y + z * w), 2 * (x * z - y * w), 0,
                2 * (x * y - z * w), 1 - 2 * (x * x + z * z), 2 * (y * z + x * w), 0,
                2 * (x * z + y * w), 2 * (y * z - x * w), 1 - 2 * (x * x + y * y), 0,
                mTranslation[0], mTranslation[1], mTranslation[2], 1};
        System.arraycopy(m, 0, dest, offset, 16);
    }
}
