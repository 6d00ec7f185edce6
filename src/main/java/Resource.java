import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

// ===========================================================
// A jar resource, read one chunk at a time
// ===========================================================
public final class Resource {

    private static final int CHUNK = 32;
    private InputStream in;
    private byte[] data;
    private int length;
    private int read = 0;

    /**
     * Constructor
     * @param path jar path of the resource
     */
    public Resource(String path) throws IOException {
        this.in = getClass().getResourceAsStream(path);
        this.length = this.in.available();
        this.data = new byte[this.length];
    }

    /**
     * Read the next chunk
     * @return true once the whole resource is read
     */
    public final boolean readChunk() throws IOException {
        if (this.read < this.length) {
            this.read += this.in.read(this.data, this.read, Math.min(CHUNK, this.length - this.read));
        }
        return this.read == this.length;
    }

    /**
     * @return per cent read
     */
    public final int getProgress() {
        return this.length == 0 ? 100 : this.read * 100 / this.length;
    }

    /**
     * @return the bytes read
     */
    public final InputStream getStream() {
        return new ByteArrayInputStream(this.data);
    }

    /**
     * Close the stream and free the data
     */
    public final void dispose() {
        try {
            this.in.close();
        } catch (IOException e) {
        }
        this.data = null;
    }
}
