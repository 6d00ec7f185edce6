/*
 * Keeps the MIDlet's settings: a transparency flag read once from the JAD, and a display flag plus
 * string variables kept as one record in the record store named by STORE. The constructor loads
 * that record and registers itself as the object getInstance returns. setDisplay and setVariable
 * each change one value and then rewrite the whole record through save. The record holds a boolean
 * followed by UTF key and value pairs, and size tracks its byte length after each load or save.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// ===========================================================
// Settings: the JAD's transparency flag, and the display flag and
// variables stored in record store "config"
// ===========================================================
public final class Config {

    public static final String STORE = "config";
    /**
     * Null until the first Config is constructed; a later construction replaces it.
     */
    private static Config instance = null;
    /**
     * Display true with one variable name=value gives 1 + (2+4) + (2+5) = 14 bytes, because
     * writeUTF puts a two-byte length before each string.
     */
    public int size = 0;		// bytes of the stored record
    public boolean display = true;
    Hashtable variables = new Hashtable();
    private boolean transparency;

    /**
     * Constructor, loads the stored settings and becomes the instance
     * @param midlet the MIDlet whose JAD is read
     */
    public Config(MIDlet midlet) {
        // Only the exact text TRUE turns this on; an absent property gives false.
        this.transparency = "TRUE".equals(midlet.getAppProperty("STZ-MIDlet-Transparency"));
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                this.size = record.length;
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                this.display = in.readBoolean();
                // Pairs are read until the record is used up; if reading fails part way, the
                // exception is swallowed and the flag and pairs already read stay.
                while (in.available() > 0) {
                    this.variables.put(in.readUTF(), in.readUTF());
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        // Set even when loading failed, so getInstance then returns this object with its defaults.
        instance = this;
    }

    public static Config getInstance() {
        return instance;
    }

    public final boolean hasTransparency() {
        return this.transparency;
    }

    public final void setDisplay(boolean on) {
        this.display = on;
        this.save();
    }

    public final void setVariable(String key, String value) {
        this.variables.put(key, value);
        this.save();
    }

    /**
     * Store the display flag and variables
     */
    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(this.display);
            // Hashtable order is not fixed, so pairs are saved in any order; loading puts them
            // back by key.
            for (Enumeration e = this.variables.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) this.variables.get(key));
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Overwrites record 1 once it exists, so the store keeps the single record the
            // constructor reads back.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
            // Updated only after the write succeeded; on failure the previous length stays.
            this.size = record.length;
        } catch (Exception e) {
        }
    }
}
