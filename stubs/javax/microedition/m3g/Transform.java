/*
 * Stand-in for javax.microedition.m3g.Transform (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. A 4x4 float matrix kept row by row (the order of
 * the specification's get()); the post* operations multiply on the right (M = M * X). It does the
 * real arithmetic the game relies on: MotionBase.setLookAt builds and inverts camera poses with
 * it, and SceneRenderer.projectPoint projects points through it.
 */
package javax.microedition.m3g;

public class Transform {
    /** Row-major: element (row r, column c) is m[r * 4 + c]. */
    final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public Transform(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    public void postMultiply(Transform transform) {
        multiply(transform.m);
    }

    public void postTranslate(float tx, float ty, float tz) {
        // M * T changes only the last column.
        for (int r = 0; r < 16; r += 4) {
            m[r + 3] += m[r] * tx + m[r + 1] * ty + m[r + 2] * tz;
        }
    }

    /**
     * Rotates by angle degrees counter-clockwise about the axis (ax, ay, az), which need not be
     * of unit length. A zero angle leaves the matrix as it is; a zero axis with a non-zero angle
     * is an IllegalArgumentException.
     */
    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0.0f) {
            return;
        }
        double length = Math.sqrt((double) ax * ax + (double) ay * ay + (double) az * az);
        if (length == 0.0) {
            throw new IllegalArgumentException("rotation axis is zero");
        }
        double x = ax / length;
        double y = ay / length;
        double z = az / length;
        double radians = Math.toRadians(angle);
        double c = Math.cos(radians);
        double s = Math.sin(radians);
        double t = 1.0 - c;
        float[] r = {
            (float) (x * x * t + c),     (float) (x * y * t - z * s), (float) (x * z * t + y * s), 0.0f,
            (float) (y * x * t + z * s), (float) (y * y * t + c),     (float) (y * z * t - x * s), 0.0f,
            (float) (z * x * t - y * s), (float) (z * y * t + x * s), (float) (z * z * t + c),     0.0f,
            0.0f,                        0.0f,                        0.0f,                        1.0f
        };
        multiply(r);
    }

    public void postScale(float sx, float sy, float sz) {
        for (int r = 0; r < 16; r += 4) {
            m[r] *= sx;
            m[r + 1] *= sy;
            m[r + 2] *= sz;
        }
    }

    /**
     * Replaces the matrix by its inverse (Gauss-Jordan elimination with partial pivoting, in
     * double precision). Throws ArithmeticException if the matrix is singular.
     */
    public void invert() {
        double[][] a = new double[4][8];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                a[r][c] = m[r * 4 + c];
            }
            a[r][4 + r] = 1.0;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int r = col + 1; r < 4; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) {
                    pivot = r;
                }
            }
            if (a[pivot][col] == 0.0) {
                throw new ArithmeticException("matrix is not invertible");
            }
            double[] swap = a[col];
            a[col] = a[pivot];
            a[pivot] = swap;
            double p = a[col][col];
            for (int c = 0; c < 8; c++) {
                a[col][c] /= p;
            }
            for (int r = 0; r < 4; r++) {
                if (r != col && a[r][col] != 0.0) {
                    double f = a[r][col];
                    for (int c = 0; c < 8; c++) {
                        a[r][c] -= f * a[col][c];
                    }
                }
            }
        }
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                m[r * 4 + c] = (float) a[r][4 + c];
            }
        }
    }

    /**
     * Multiplies each consecutive group of four elements, taken as a column vector (x y z w), by
     * this matrix, in place: v = M * v. The length must be a multiple of 4.
     */
    public void transform(float[] vectorArray) {
        if (vectorArray.length % 4 != 0) {
            throw new IllegalArgumentException("length is not a multiple of 4");
        }
        for (int i = 0; i < vectorArray.length; i += 4) {
            float x = vectorArray[i];
            float y = vectorArray[i + 1];
            float z = vectorArray[i + 2];
            float w = vectorArray[i + 3];
            for (int r = 0; r < 4; r++) {
                vectorArray[i + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
            }
        }
    }

    /** this = this * b, with b row-major. */
    private void multiply(float[] b) {
        float[] result = new float[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                result[r * 4 + c] = m[r * 4] * b[c] + m[r * 4 + 1] * b[4 + c] + m[r * 4 + 2] * b[8 + c] + m[r * 4 + 3] * b[12 + c];
            }
        }
        System.arraycopy(result, 0, m, 0, 16);
    }
}
