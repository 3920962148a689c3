/*
 * Stand-in for the WMA (JSR 120) API of a phone, which MicroEmulator lacks and no registry serves:
 * only the members that the app calls. See org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

public interface Message {
}
