/*
 * Stand-in for javax.microedition.m3g.IndexBuffer (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Only the abstract type that Mesh.getIndexBuffer
 * returns and Graphics3D.render takes; TriangleStripArray is the one kind there is.
 */
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
    IndexBuffer() {
    }
}
