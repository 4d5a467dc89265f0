/*
 * Stand-in for javax.microedition.m3g.Object3D (JSR-184, M3G), which no Maven registry serves.
 * Written from the JSR-184 API documentation. Holds the user ID that the Loader reads from a
 * file, and find(userID), which searches this object and everything it references.
 */
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D {
    /** Set by the Loader from the file; 0 for objects made with new. */
    int userID;

    Object3D() {
    }

    /** Returns this object or an object reachable from it whose user ID matches, or null. */
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        Vector references = new Vector();
        addReferences(references);
        for (int i = 0; i < references.size(); i++) {
            Object3D found = ((Object3D) references.elementAt(i)).find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Adds the non-null objects this one refers to (children, arrays, components). */
    void addReferences(Vector references) {
    }

    static void addIfSet(Vector references, Object3D object) {
        if (object != null) {
            references.addElement(object);
        }
    }
}
