/*
 * Stand-in for javax.microedition.pim.PIMList (JSR-75, PIM Optional Package), which neither
 * MicroEmulator nor any registry serves. Written from the JSR-75 API documentation; only the
 * members the game calls.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    /** Every item of the list; PIMException once the list is closed. */
    Enumeration items() throws PIMException;

    /** Closes the list; PIMException if it is already closed. */
    void close() throws PIMException;
}
