/*
 * Stand-in for javax.wireless.messaging.Message (JSR-120, Wireless Messaging API), which neither
 * MicroEmulator nor any registry serves. Written from the JSR-120 API documentation. The game
 * calls none of its members, so it declares none.
 */
package javax.wireless.messaging;

public interface Message {
}
