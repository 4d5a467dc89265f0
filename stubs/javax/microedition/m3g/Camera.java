/*
 * Stand-in for javax.microedition.m3g.Camera (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Only the projection part that the game calls is
 * here: setPerspective and getProjection, which fills a Transform with M3G's perspective matrix.
 * SceneRenderer.projectPoint maps points to the screen through that matrix.
 */
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int projectionType = GENERIC;
    /** Row-major projection matrix; a new Camera has the GENERIC identity projection. */
    private final Transform projection = new Transform();

    /**
     * fovy is the vertical field of view in degrees, in (0, 180); aspectRatio, near and far must
     * be positive.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0.0f || fovy >= 180.0f || aspectRatio <= 0.0f || near <= 0.0f || far <= 0.0f) {
            throw new IllegalArgumentException();
        }
        double h = Math.tan(Math.toRadians(fovy) / 2.0);
        float[] p = projection.m;
        for (int i = 0; i < 16; i++) {
            p[i] = 0.0f;
        }
        p[0] = (float) (1.0 / (aspectRatio * h));
        p[5] = (float) (1.0 / h);
        p[10] = (float) (-((double) near + far) / ((double) far - near));
        p[11] = (float) (-2.0 * near * far / ((double) far - near));
        p[14] = -1.0f;
        projectionType = PERSPECTIVE;
    }

    /** Copies the projection matrix into transform (if it is not null) and returns its type. */
    public int getProjection(Transform transform) {
        if (transform != null) {
            System.arraycopy(projection.m, 0, transform.m, 0, 16);
        }
        return projectionType;
    }
}
