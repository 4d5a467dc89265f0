/*
 * Stand-in for javax.microedition.pim.PIMException (JSR-75, PIM Optional Package), which neither
 * MicroEmulator nor any registry serves. Written from the JSR-75 API documentation.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

    public PIMException() {
    }

    public PIMException(String detailMessage) {
        super(detailMessage);
    }
}
