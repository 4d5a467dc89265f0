/*
 * Stand-in for javax.microedition.m3g.CompositingMode (JSR-184, M3G), which no Maven registry
 * serves. Written from the JSR-184 API documentation. Holds the blending mode and the depth and
 * write flags set on it; the defaults are the specification's (REPLACE, depth test and all writes
 * on).
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int MODULATE = 66;
    public static final int MODULATE_X2 = 67;
    public static final int REPLACE = 68;

    private int blending = REPLACE;
    private boolean depthTest = true;
    private boolean depthWrite = true;
    private boolean alphaWrite = true;
    /** Only the Loader sets these. */
    boolean colorWrite = true;
    float alphaThreshold;
    float depthOffsetFactor;
    float depthOffsetUnits;

    public void setBlending(int mode) {
        if (mode < ALPHA || mode > REPLACE) {
            throw new IllegalArgumentException();
        }
        blending = mode;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }
}
