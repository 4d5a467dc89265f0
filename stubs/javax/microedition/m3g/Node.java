/*
 * Stand-in for javax.microedition.m3g.Node (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Only the type: Group.getChild returns a Node, and
 * Group, Mesh and Camera are Nodes. The node properties a file carries (transform, rendering and
 * picking flags, alpha factor, scope, alignment) are read by the Loader and not kept, because the
 * game draws each mesh in immediate mode with its own Transform.
 */
package javax.microedition.m3g;

public abstract class Node extends Object3D {
    Node() {
    }
}
