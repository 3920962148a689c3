/* Stand-in for the WMA (JSR 120) API of a phone: only the members that the app calls. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);

    String getPayloadText();
}
