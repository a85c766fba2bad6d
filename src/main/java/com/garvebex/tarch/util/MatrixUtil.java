/*
 * Reads single entries of an Android 3x3 Matrix by copying out its nine values. getScale returns
 * only the x scale entry, which equals the scale factor only while the matrix has no rotation or
 * skew.
 */
package com.garvebex.tarch.util;

import android.graphics.Matrix;

public class MatrixUtil {
    public static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public static float getTransX(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    public static float getTransY(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_Y];
    }
}
