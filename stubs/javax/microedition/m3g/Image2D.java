/*
 * Stand-in for javax.microedition.m3g.Image2D (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Holds a copy of the pixels (or of the palette
 * indices and the palette) given to it, after the specification's size checks.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    final int format;
    final int width;
    final int height;
    /** width * height pixels of bytesPerPixel(format) bytes, or width * height palette indices. */
    byte[] pixels;
    /** Palette entries of bytesPerPixel(format) bytes each, or null if the image has none. */
    byte[] palette;

    public Image2D(int format, int width, int height, byte[] image) {
        this(format, width, height);
        if (image.length < pixels.length) {
            throw new IllegalArgumentException("image data too short");
        }
        System.arraycopy(image, 0, pixels, 0, pixels.length);
    }

    /** A palettised image: width * height indices into palette. */
    public Image2D(int format, int width, int height, byte[] image, byte[] palette) {
        this(format, width, height);
        int bpp = bytesPerPixel(format);
        if (image.length < width * height) {
            throw new IllegalArgumentException("index data too short");
        }
        if (palette.length < 256 * bpp && palette.length % bpp != 0) {
            throw new IllegalArgumentException("palette length is not a whole number of entries");
        }
        this.pixels = new byte[width * height];
        System.arraycopy(image, 0, pixels, 0, pixels.length);
        this.palette = new byte[Math.min(256, palette.length / bpp) * bpp];
        System.arraycopy(palette, 0, this.palette, 0, this.palette.length);
    }

    /** A blank image; the Loader uses it for a file's mutable Image2D. */
    Image2D(int format, int width, int height) {
        int bpp = bytesPerPixel(format);
        if (width <= 0 || height <= 0 || (long) width * height * bpp > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("bad size");
        }
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new byte[width * height * bpp];
    }

    static int bytesPerPixel(int format) {
        switch (format) {
            case ALPHA:
            case LUMINANCE:
                return 1;
            case LUMINANCE_ALPHA:
                return 2;
            case RGB:
                return 3;
            case RGBA:
                return 4;
            default:
                throw new IllegalArgumentException("unknown format");
        }
    }
}
