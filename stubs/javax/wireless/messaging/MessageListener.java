// Stand-in for the WMA (JSR 120) interface, which no registry serves: told of incoming messages.
package javax.wireless.messaging;

public interface MessageListener {
    void notifyIncomingMessage(MessageConnection conn);
}
