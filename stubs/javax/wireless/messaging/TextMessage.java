// Stand-in for the WMA (JSR 120) interface, which no registry serves: a text message.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();
}
