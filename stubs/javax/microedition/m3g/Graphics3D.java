/*
 * Stand-in for javax.microedition.m3g.Graphics3D (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. It is NOT a renderer: it draws nothing. It keeps
 * what it is given (the bound target, the viewport, the camera and a copy of its transform, the
 * last background cleared and the last items rendered, with counts) and enforces the
 * specification's state rules: one target at a time, and clear/render only while a target is
 * bound (render also needs a camera).
 */
package javax.microedition.m3g;

public class Graphics3D {
    /** Texture units of this stand-in (implementation-defined in M3G, at least 1). */
    static final int NUM_TEXTURE_UNITS = 2;

    private static Graphics3D instance;

    private Object target;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    private Camera camera;
    private final Transform cameraTransform = new Transform();
    private Background lastBackground;
    private int clearCount;
    private VertexBuffer lastVertices;
    private IndexBuffer lastTriangles;
    private Appearance lastAppearance;
    private final Transform lastTransform = new Transform();
    private int renderCount;

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** target is the lcdui Graphics (or Image2D) to draw into. */
    public void bindTarget(Object target) {
        // Any non-null object is bound here. M3G throws IllegalArgumentException unless the target
        // is a Graphics or a mutable Image2D.
        if (target == null) {
            throw new NullPointerException();
        }
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void clear(Background background) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        lastBackground = background;
        clearCount++;
    }

    public void setViewport(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    /** transform is camera space to world space; null means identity. It is copied. */
    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        if (transform == null) {
            cameraTransform.setIdentity();
        } else {
            System.arraycopy(transform.m, 0, cameraTransform.m, 0, 16);
        }
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
        if (vertices == null || triangles == null || appearance == null) {
            throw new NullPointerException();
        }
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        if (camera == null) {
            throw new IllegalStateException("no camera set");
        }
        if (vertices.arrays[VertexBuffer.POSITIONS] == null) {
            throw new IllegalStateException("vertex buffer has no positions");
        }
        lastVertices = vertices;
        lastTriangles = triangles;
        lastAppearance = appearance;
        if (transform == null) {
            lastTransform.setIdentity();
        } else {
            System.arraycopy(transform.m, 0, lastTransform.m, 0, 16);
        }
        renderCount++;
    }
}
