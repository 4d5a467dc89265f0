/*
 * Stand-in for javax.microedition.pim.PIMItem (JSR-75, PIM Optional Package), which neither
 * MicroEmulator nor any registry serves. Written from the JSR-75 API documentation; only the
 * members the game calls.
 */
package javax.microedition.pim;

public interface PIMItem {

    /** Number of values the item holds in the field; 0 when it holds none. */
    int countValues(int field);

    /** The field's value at index; IndexOutOfBoundsException when there is none there. */
    String getString(int field, int index);
}
