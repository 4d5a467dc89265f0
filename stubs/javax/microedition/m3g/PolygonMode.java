/*
 * Stand-in for javax.microedition.m3g.PolygonMode (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Holds the culling, shading, winding and lighting
 * flags set on it; the defaults are the specification's (back-face culling, smooth shading,
 * counter-clockwise winding, all flags off).
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public static final int CULL_BACK = 160;
    public static final int CULL_FRONT = 161;
    public static final int CULL_NONE = 162;
    public static final int SHADE_FLAT = 164;
    public static final int SHADE_SMOOTH = 165;
    public static final int WINDING_CCW = 168;
    public static final int WINDING_CW = 169;

    private int culling = CULL_BACK;
    private int shading = SHADE_SMOOTH;
    /** Only the Loader sets the winding. */
    int winding = WINDING_CCW;
    private boolean twoSidedLighting;
    private boolean localCameraLighting;
    private boolean perspectiveCorrection;

    public void setCulling(int mode) {
        if (mode != CULL_BACK && mode != CULL_FRONT && mode != CULL_NONE) {
            throw new IllegalArgumentException();
        }
        culling = mode;
    }

    public void setShading(int mode) {
        if (mode != SHADE_FLAT && mode != SHADE_SMOOTH) {
            throw new IllegalArgumentException();
        }
        shading = mode;
    }

    public void setTwoSidedLightingEnable(boolean enable) {
        twoSidedLighting = enable;
    }

    public void setLocalCameraLightingEnable(boolean enable) {
        localCameraLighting = enable;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }
}
