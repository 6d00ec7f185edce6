// Stand-in for the WMA (JSR 120) interface, which no registry serves: a message connection.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message receive() throws IOException;

    void setMessageListener(MessageListener l) throws IOException;
}
