/*
 * Stand-in for javax.wireless.messaging.TextMessage (JSR-120, Wireless Messaging API), which
 * neither MicroEmulator nor any registry serves. Written from the JSR-120 API documentation; only
 * the member the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    /** Sets the text the message carries. */
    void setPayloadText(String data);
}
