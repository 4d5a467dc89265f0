/*
 * Stand-in for javax.microedition.pim.Contact (JSR-75, PIM Optional Package), which neither
 * MicroEmulator nor any registry serves. Written from the JSR-75 API documentation; only the
 * fields the game reads.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {

    /** The name as it is shown, a String field. */
    int FORMATTED_NAME = 105;
    /** A phone number, a String field. */
    int TEL = 115;
}
