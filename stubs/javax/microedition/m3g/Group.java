/*
 * Stand-in for javax.microedition.m3g.Group (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Holds the children the Loader gives it.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector children = new Vector();

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    /** Used by the Loader; it has already checked that the child has no other parent. */
    void addChild(Node child) {
        children.addElement(child);
    }

    void addReferences(Vector references) {
        for (int i = 0; i < children.size(); i++) {
            references.addElement(children.elementAt(i));
        }
    }
}
