/*
 * Stand-in for javax.microedition.m3g.Mesh (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Holds a VertexBuffer and, per submesh, an
 * IndexBuffer and an Appearance (which may be null), as the Loader reads them.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final IndexBuffer[] submeshes;
    private final Appearance[] appearances;

    /**
     * Package-private and unchecked here; in M3G this constructor is public and rejects a null
     * vertex buffer or submesh array.
     */
    Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances) {
        this.vertices = vertices;
        this.submeshes = submeshes;
        this.appearances = appearances;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    public IndexBuffer getIndexBuffer(int index) {
        return submeshes[index];
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    void addReferences(Vector references) {
        references.addElement(vertices);
        for (int i = 0; i < submeshes.length; i++) {
            references.addElement(submeshes[i]);
            addIfSet(references, appearances[i]);
        }
    }
}
