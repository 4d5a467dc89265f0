/*
 * Stand-in for javax.wireless.messaging.MessageConnection (JSR-120, Wireless Messaging API),
 * which neither MicroEmulator nor any registry serves. Written from the JSR-120 API
 * documentation; only the members the game calls.
 *
 * Connector.open("sms://<number>") returns one through MicroEmulator's Connector, which looks
 * the "sms" scheme up as com.sun.cdc.io.j2me.sms.Protocol (see that stand-in).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    /** Message type of a TextMessage, for newMessage. */
    String TEXT_MESSAGE = "text";

    /** A new message of the type, addressed to this connection's number. */
    Message newMessage(String type);

    /** Sends the message; IOException if it cannot be sent. */
    void send(Message msg) throws IOException;
}
