/*
 * Stand-in for javax.microedition.m3g.Appearance (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Holds the rendering components set on it (or read
 * by the Loader) and hands them back.
 */
package javax.microedition.m3g;

import java.util.Vector;

/**
 * JSR-184 also has setLayer, getMaterial and getFog; this stub does not.
 */
public class Appearance extends Object3D {
    /** Rendering layer, -63..63; only the Loader sets it. */
    int layer;
    private CompositingMode compositingMode;
    private Fog fog;
    private PolygonMode polygonMode;
    private Material material;
    private final Texture2D[] textures = new Texture2D[Graphics3D.NUM_TEXTURE_UNITS];

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public void setFog(Fog fog) {
        this.fog = fog;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    void addReferences(Vector references) {
        addIfSet(references, compositingMode);
        addIfSet(references, fog);
        addIfSet(references, polygonMode);
        addIfSet(references, material);
        for (int i = 0; i < textures.length; i++) {
            addIfSet(references, textures[i]);
        }
    }
}
