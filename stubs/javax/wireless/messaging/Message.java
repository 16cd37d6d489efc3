/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no package registry serves. It declares only
 * what the application (sms.SmsSender) and the SMS device stand-in (org.microemu.cldc.sms.Connection)
 * use; it is not the specification's full interface.
 */
package javax.wireless.messaging;

/**
 * A message sent or received through a MessageConnection.
 */
public interface Message {
}
