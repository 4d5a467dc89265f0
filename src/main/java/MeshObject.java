/*
 * Wraps one Mesh taken from an M3G file held in memory and draws it with overridden render states.
 * load parses the bytes with Loader and picks a Mesh either by user ID or as a direct child of a
 * root Group. It keeps that Mesh's vertex buffer, first strip array and first Appearance. It then
 * rewrites that Appearance for lighting, shading, culling, texture filtering, depth and blending.
 * Both render methods rebuild the static transform from the top layer's view transform, then apply
 * translation, Y rotation and scale before drawing; two static helpers build Image2D and Texture2D
 * objects, returning null on failure.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;

public final class MeshObject {
    /**
     * Shared by all instances. Each render resets it before use.
     */
    public static Transform sharedTransform = null;
    public VertexBuffer vertices;
    public TriangleStripArray strips;
    public Appearance appearance;
    /**
     * Per-axis scales used by renderAt. renderScaled ignores them.
     */
    private float scaleX;
    private float scaleY;
    private float scaleZ;

    public MeshObject(byte[] data, boolean depthEnabled, boolean perspective, int blend, float scale) {
        load(data, depthEnabled, perspective, blend, scale, scale, scale, 0);
    }

    public MeshObject(byte[] data, boolean depthEnabled, boolean perspective, int blend, float scaleX, float scaleY, float scaleZ) {
        load(data, depthEnabled, perspective, blend, scaleX, scaleY, scaleZ, 0);
    }

    /**
     * A meshId of 0 skips the ID search and takes whatever findMesh returns.
     */
    public MeshObject(byte[] data, boolean depthEnabled, boolean perspective, int blend, float scale, int meshId) {
        load(data, depthEnabled, perspective, blend, scale, scale, scale, meshId);
    }

    private void load(byte[] data, boolean depthEnabled, boolean perspective, int blend, float scaleX, float scaleY, float scaleZ, int meshId) {
        Object3D[] objects = null;
        Object3D found = null;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
        try {
            if (sharedTransform == null) {
                sharedTransform = new Transform();
            }
            // Only the first root objects of the data are searched. A load error is thrown on with
            // its cause.
            objects = Loader.load(data, 0);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        sharedTransform.setIdentity();
        Mesh mesh = null;
        // Object3D.find checks each root and what it references for the user ID. Setting i to the
        // array length ends the loop at the first Mesh match, and a match that is not a Mesh keeps
        // the search going.
        if (meshId != 0) {
            for (int i = 0; i < objects.length; i++) {
                if ((found = objects[i].find(meshId)) != null && found instanceof Mesh) {
                    mesh = (Mesh) found;
                    i = objects.length;
                }
            }
            // An ID with no Mesh match falls back to the Group search.
            if (mesh == null) {
                mesh = findMesh(objects);
            }
        } else {
            mesh = findMesh(objects);
        }
        // The data must yield a Mesh with an appearance on submesh 0. Otherwise a null here or in
        // applyRenderStates throws outside the try above, so the exception is not wrapped.
        vertices = mesh.getVertexBuffer();
        // Submesh 0's index buffer must be a TriangleStripArray for this cast.
        strips = (TriangleStripArray) mesh.getIndexBuffer(0);
        appearance = mesh.getAppearance(0);
        appearance.getTexture(0);
        // The states are written into the loaded Appearance itself, not into a copy.
        applyRenderStates(depthEnabled, perspective, blend);
    }

    private static Mesh findMesh(Object3D[] objects) {
        Mesh result = null;
        Object found = null;
        Group group = null;
        // Only direct children of root Groups are checked. The break leaves only the inner loop,
        // so the last root Group with a Mesh child wins: roots [G1 holding A, G2 holding B] return
        // B. Roots that are themselves Mesh objects are skipped, and null is returned if nothing
        // matches.
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof Group) {
                group = (Group) objects[i];
                for (int j = 0; j < group.getChildCount(); j++) {
                    found = group.getChild(j);
                    if (found instanceof Mesh) {
                        result = (Mesh) found;
                        break;
                    }
                }
            }
        }
        return result;
    }

    private void applyRenderStates(boolean depthEnabled, boolean perspective, int blend) {
        PolygonMode poly;
        CompositingMode comp;
        // A null Material turns lighting off for this appearance.
        appearance.setMaterial(null);
        // Without a PolygonMode, the shading, perspective correction and culling are left
        // unchanged.
        if ((poly = appearance.getPolygonMode()) != null) {
            poly.setShading(PolygonMode.SHADE_SMOOTH);
            poly.setLocalCameraLightingEnable(false);
            poly.setTwoSidedLightingEnable(false);
            poly.setPerspectiveCorrectionEnable(perspective);
            appearance.getPolygonMode().setCulling(PolygonMode.CULL_BACK);
        }
        appearance.setFog(null);
        Texture2D texture;
        if ((texture = appearance.getTexture(0)) != null) {
            // Nearest filtering on the base level only, with no mipmap filtering.
            texture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
            // A blend of CompositingMode.ALPHA modulates the texture with the vertex colour. Any other
            // value replaces it.
            texture.setBlending(blend == CompositingMode.ALPHA ? Texture2D.FUNC_MODULATE : Texture2D.FUNC_REPLACE);
        }
        // Depth test and depth write follow the same flag. blend must be a CompositingMode
        // blending constant, and without a CompositingMode neither depth nor blend changes.
        if ((comp = appearance.getCompositingMode()) != null) {
            comp.setDepthTestEnable(depthEnabled);
            comp.setDepthWriteEnable(depthEnabled);
            comp.setAlphaWriteEnable(false);
            comp.setBlending(blend);
        }
    }

    public final void renderAt(Graphics3D g3d, float x, float y, float z, float angle) {
        sharedTransform.setIdentity();
        sharedTransform.postMultiply(SceneRenderer.getInstance().getTopLayer().viewTransform);
        sharedTransform.postTranslate(x, y, z);
        sharedTransform.postRotate(angle, 0.0f, 1.0f, 0.0f);
        // The transforms compose as view, translate, rotate about Y in degrees, then scale.
        // Vertices are therefore scaled first, then rotated, then moved. The scale step is skipped
        // when all three factors are 1.
        if (scaleX != 1.0f || scaleY != 1.0f || scaleZ != 1.0f) {
            sharedTransform.postScale(scaleX, scaleY, scaleZ);
        }
        g3d.render(vertices, strips, appearance, sharedTransform);
    }

    /**
     * Same as renderAt, but one uniform scale from the caller replaces the stored per-axis scales.
     */
    public final void renderScaled(Graphics3D g3d, float x, float y, float z, float angle, float scale) {
        sharedTransform.setIdentity();
        sharedTransform.postMultiply(SceneRenderer.getInstance().getTopLayer().viewTransform);
        sharedTransform.postTranslate(x, y, z);
        sharedTransform.postRotate(angle, 0.0f, 1.0f, 0.0f);
        if (scale != 1.0f) {
            sharedTransform.postScale(scale, scale, scale);
        }
        g3d.render(vertices, strips, appearance, sharedTransform);
    }

    public static Image2D createImage(byte[] pixels, byte[] palette, int width, int height) {
        Image2D img = null;
        try {
            // Without a palette, pixels hold three RGB bytes per pixel. With one, pixels hold one
            // index per pixel and palette holds the RGB entries.
            if (palette == null) {
                img = new Image2D(Image2D.RGB, width, height, pixels);
            } else {
                img = new Image2D(Image2D.RGB, width, height, pixels, palette);
            }
        } catch (Exception e) {
        }
        // Any failure, such as an array too short for width and height, leaves img null, so
        // callers must check the result.
        return img;
    }

    public static Texture2D createTexture(Image2D image, int blend, int filterMin, int filterMag) {
        Texture2D texture = null;
        try {
            // Texture2D rejects images whose sides are not powers of two, and a null image also
            // throws; both cases return null. If a later setter throws, the texture is still
            // returned with its default settings.
            texture = new Texture2D(image);
            texture.setBlending(blend);
            texture.setFiltering(filterMin, filterMag);
        } catch (Exception e) {
        }
        return texture;
    }
}
