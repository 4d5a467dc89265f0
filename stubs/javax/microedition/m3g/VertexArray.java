/*
 * Stand-in for javax.microedition.m3g.VertexArray (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Holds numVertices vertices of 2 to 4 components,
 * each a signed byte (componentSize 1) or a short (componentSize 2).
 */
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    final int vertexCount;
    final int componentCount;
    final int componentSize;
    /** The components, vertex after vertex; one of the two is used, as componentSize says. */
    final byte[] bytes;
    final short[] shorts;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numVertices > 65535 || numComponents < 2 || numComponents > 4
                || componentSize < 1 || componentSize > 2) {
            throw new IllegalArgumentException();
        }
        this.vertexCount = numVertices;
        this.componentCount = numComponents;
        this.componentSize = componentSize;
        this.bytes = componentSize == 1 ? new byte[numVertices * numComponents] : null;
        this.shorts = componentSize == 2 ? new short[numVertices * numComponents] : null;
    }

    /** Copies numVertices vertices from values into this array, starting at firstVertex. */
    public void set(int firstVertex, int numVertices, short[] values) {
        if (componentSize != 2) {
            throw new IllegalStateException("not a 16-bit array");
        }
        if (numVertices < 0 || values.length < numVertices * componentCount) {
            throw new IllegalArgumentException();
        }
        if (firstVertex < 0 || firstVertex + numVertices > vertexCount) {
            throw new IndexOutOfBoundsException();
        }
        System.arraycopy(values, 0, shorts, firstVertex * componentCount, numVertices * componentCount);
    }
}
