/*
 * Stand-in for the WMA (JSR 120) API, which no package registry serves: only the members that
 * the game calls. Nothing implements it: the emulator has no "sms" protocol, so
 * Connector.open("sms://...") fails and no message is ever sent.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
