// Stand-in for the phone's SMS network and push registry, which MicroEmulator lacks.
// Loaded by "--impl SmsNetwork". A message to sms://:PORT is a text file in folder
// <sms.dir>/PORT (system property sms.dir, default target/sms).
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.PushRegistryDelegate;

public class SmsNetwork extends ConnectorAdapter implements ImplementationInitialization, PushRegistryDelegate {

    public void registerImplementation(Map parameters) {
        ImplFactory.register(PushRegistryDelegate.class, this);
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    static File folder(String url) {
        return new File(System.getProperty("sms.dir", "target/sms"), url.substring(url.lastIndexOf(':') + 1));
    }

    /** The oldest message file of a folder, or null; an empty file is still being written. */
    static File oldest(File dir) {
        File[] files = dir.listFiles();
        File found = null;
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].length() == 0) {
                continue;
            }
            if (found == null || files[i].lastModified() < found.lastModified()
                    || files[i].lastModified() == found.lastModified() && files[i].getName().compareTo(found.getName()) < 0) {
                found = files[i];
            }
        }
        return found;
    }

    /** The JAD's MIDlet-Push-n URLs; with available, those whose folder holds a message. */
    public String[] listConnections(boolean available) {
        Vector urls = new Vector();
        String push;
        for (int i = 1; (push = MIDletBridge.getAppProperty("MIDlet-Push-" + i)) != null; i++) {
            String url = push.substring(0, push.indexOf(',')).trim();
            if (!available || oldest(folder(url)) != null) {
                urls.addElement(url);
            }
        }
        String[] list = new String[urls.size()];
        urls.copyInto(list);
        return list;
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new Inbox(folder(name));
    }

    /**
     * Registration is ignored here, so getMIDlet and getFilter give null and unregisterConnection
     * gives false for any connection, unlike PushRegistry, which keeps dynamic registrations; only
     * the JAD's MIDlet-Push entries are seen.
     */
    public void registerConnection(String connection, String midlet, String filter) {
    }

    public boolean unregisterConnection(String connection) {
        return false;
    }

    public String getMIDlet(String connection) {
        return null;
    }

    public String getFilter(String connection) {
        return null;
    }

    /**
     * No alarm is set and 0 is always returned, whereas PushRegistry.registerAlarm schedules the
     * MIDlet's launch.
     */
    public long registerAlarm(String midlet, long time) {
        return 0;
    }

    /** An sms:// server connection: polls its folder and tells the listener of each file. */
    static class Inbox implements MessageConnection, Runnable {
        private final File dir;
        private volatile MessageListener listener;
        private volatile boolean closed;

        Inbox(File dir) {
            this.dir = dir;
        }

        /**
         * When the folder holds no finished message, this throws IOException at once, unlike WMA's
         * MessageConnection.receive, which blocks until a message arrives.
         */
        public synchronized Message receive() throws IOException {
            File f = oldest(dir);
            if (f == null) {
                throw new IOException("no message");
            }
            final String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
            f.delete();
            return new TextMessage() {
                public String getPayloadText() {
                    return text;
                }
            };
        }

        public void setMessageListener(MessageListener l) {
            boolean idle = listener == null;
            listener = l;
            if (idle && l != null) {
                Thread t = new Thread(this, "sms " + dir.getName());
                t.setDaemon(true);
                t.start();
            }
        }

        public void run() {
            while (!closed && listener != null) {
                File[] files = dir.listFiles();
                for (int i = 0; files != null && i < files.length && !closed; i++) {
                    if (files[i].length() > 0) {
                        listener.notifyIncomingMessage(this);
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        public void close() {
            closed = true;
        }
    }
}
