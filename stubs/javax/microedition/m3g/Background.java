/*
 * Stand-in for javax.microedition.m3g.Background (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Holds the colour-clear flag and the background
 * image (RGB or RGBA, or null) set on it.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Background extends Object3D {
    private boolean colorClear = true;
    private Image2D image;

    /**
     * JSR-184 also has isColorClearEnabled; this stub does not.
     */
    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public void setImage(Image2D image) {
        if (image != null && image.format != Image2D.RGB && image.format != Image2D.RGBA) {
            throw new IllegalArgumentException("background image must be RGB or RGBA");
        }
        this.image = image;
    }

    public Image2D getImage() {
        return image;
    }

    void addReferences(Vector references) {
        addIfSet(references, image);
    }
}
