/*
 * Stand-in for the WMA (JSR 120) API, which no package registry serves: only the member that
 * the game calls. No SMS service stands behind it.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);
}
