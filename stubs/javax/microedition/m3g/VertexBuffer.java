/*
 * Stand-in for javax.microedition.m3g.VertexBuffer (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Holds the position, normal, colour and texture
 * coordinate arrays with their scales and biases. As the specification requires, all arrays in one
 * VertexBuffer must have the same vertex count.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class VertexBuffer extends Object3D {
    static final int POSITIONS = 0;
    static final int NORMALS = 1;
    static final int COLORS = 2;
    /** Texture coordinate array i is at TEXCOORDS + i. */
    static final int TEXCOORDS = 3;

    final VertexArray[] arrays = new VertexArray[TEXCOORDS + Graphics3D.NUM_TEXTURE_UNITS];
    final float[] scales = new float[arrays.length];
    final float[][] biases = new float[arrays.length][3];
    /** 0xAARRGGBB, used where there is no colour array; opaque white by default. */
    int defaultColor = 0xFFFFFFFF;

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        if (positions != null && positions.componentCount != 3) {
            throw new IllegalArgumentException("positions need 3 components");
        }
        setArray(POSITIONS, positions, scale, bias);
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        if (index < 0 || index >= Graphics3D.NUM_TEXTURE_UNITS) {
            throw new IndexOutOfBoundsException();
        }
        if (texCoords != null && texCoords.componentCount != 2 && texCoords.componentCount != 3) {
            throw new IllegalArgumentException("texture coordinates need 2 or 3 components");
        }
        setArray(TEXCOORDS + index, texCoords, scale, bias);
    }

    /**
     * Puts array into the given slot. Its vertex count must match every array in the other slots,
     * and a bias, if given, must cover its components (null means a zero bias).
     */
    void setArray(int slot, VertexArray array, float scale, float[] bias) {
        if (array != null) {
            if (bias != null && bias.length < array.componentCount) {
                throw new IllegalArgumentException("bias too short");
            }
            for (int i = 0; i < arrays.length; i++) {
                if (i != slot && arrays[i] != null && arrays[i].vertexCount != array.vertexCount) {
                    throw new IllegalArgumentException("vertex count differs from the other arrays");
                }
            }
        }
        arrays[slot] = array;
        scales[slot] = scale;
        for (int i = 0; i < 3; i++) {
            biases[slot][i] = (array != null && bias != null && i < array.componentCount) ? bias[i] : 0.0f;
        }
    }

    void addReferences(Vector references) {
        for (int i = 0; i < arrays.length; i++) {
            addIfSet(references, arrays[i]);
        }
    }
}
