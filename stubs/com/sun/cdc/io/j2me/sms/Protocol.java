/*
 * Stand-in for the phone's SMS service behind JSR-120 (Wireless Messaging API)
 * Connector.open("sms://<number>"), which neither MicroEmulator nor any registry serves.
 * MicroEmulator's Connector opens a URL whose scheme it has no handler of its own for through
 * the class com.sun.cdc.io.j2me.<scheme>.Protocol, a com.sun.cdc.io.ConnectionBaseInterface
 * (from the MicroEmulator jar). This one is the client MessageConnection for one number: it sends
 * text messages by printing the number and the text to standard output.
 */
package com.sun.cdc.io.j2me.sms;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.sun.cdc.io.ConnectionBaseInterface;

public class Protocol implements ConnectionBaseInterface, MessageConnection {

    /** The number messages go to. */
    private String number;
    private boolean closed;

    /**
     * Opens the connection for "//<number>" or "//<number>:<port>" (the URL after "sms:"). A URL
     * without a number (a server connection, which receives) is not stood in for.
     */
    public Connection openPrim(String name, int mode, boolean timeouts) {
        if (!name.startsWith("//")) {
            throw new IllegalArgumentException("not an sms URL: sms:" + name);
        }
        String address = name.substring(2);
        int port = address.indexOf(':');
        if (port >= 0) {
            address = address.substring(0, port);
        }
        if (address.length() == 0) {
            throw new IllegalArgumentException("no phone number in sms:" + name);
        }
        // The port is dropped, so the printed line is the same for every port; JSR-120 sends to
        // that port.
        number = address;
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("message type not stood in for: " + type);
        }
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection is closed");
        }
        if (!(msg instanceof Text)) {
            throw new IllegalArgumentException("not a message of this connection");
        }
        System.out.println("SMS to " + number + ": " + ((Text) msg).payload);
    }

    public void close() throws IOException {
        closed = true;
    }

    private static final class Text implements TextMessage {

        private String payload;

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
