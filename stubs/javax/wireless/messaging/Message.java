// Stand-in for the WMA (JSR 120) interface, which no registry serves: a received message.
package javax.wireless.messaging;

public interface Message {
}
