/*
 * Stand-in for javax.microedition.m3g.Texture2D (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Holds its Image2D (whose sides must be powers of
 * two), the filtering, the blending function and the wrapping; the defaults are the
 * specification's (base level / nearest, FUNC_MODULATE, repeat).
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Texture2D extends Object3D {
    public static final int FILTER_BASE_LEVEL = 208;
    public static final int FILTER_LINEAR = 209;
    public static final int FILTER_NEAREST = 210;
    public static final int FUNC_ADD = 224;
    public static final int FUNC_BLEND = 225;
    public static final int FUNC_DECAL = 226;
    public static final int FUNC_MODULATE = 227;
    public static final int FUNC_REPLACE = 228;
    public static final int WRAP_CLAMP = 240;
    public static final int WRAP_REPEAT = 241;

    private final Image2D image;
    private int levelFilter = FILTER_BASE_LEVEL;
    private int imageFilter = FILTER_NEAREST;
    private int blending = FUNC_MODULATE;
    /** Only the Loader sets these. */
    int wrappingS = WRAP_REPEAT;
    int wrappingT = WRAP_REPEAT;
    int blendColor;

    public Texture2D(Image2D image) {
        if (image == null) {
            throw new NullPointerException();
        }
        // There is no upper limit on the sides here, unlike M3G, which also rejects an image
        // larger than the implementation's maximum texture dimension.
        if (!isPowerOfTwo(image.width) || !isPowerOfTwo(image.height)) {
            throw new IllegalArgumentException("image sides must be powers of two");
        }
        this.image = image;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        if ((levelFilter != FILTER_BASE_LEVEL && levelFilter != FILTER_LINEAR && levelFilter != FILTER_NEAREST)
                || (imageFilter != FILTER_LINEAR && imageFilter != FILTER_NEAREST)) {
            throw new IllegalArgumentException();
        }
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    public void setBlending(int func) {
        if (func < FUNC_ADD || func > FUNC_REPLACE) {
            throw new IllegalArgumentException();
        }
        blending = func;
    }

    private static boolean isPowerOfTwo(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }

    void addReferences(Vector references) {
        references.addElement(image);
    }
}
