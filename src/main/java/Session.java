import java.io.IOException;
import java.io.InputStream;

// ===========================================================
// Holds the current page and the engine that runs it
// ===========================================================
public final class Session {

    public Engine engine;
    Page page = null;
    private OverlayCanvas canvas;

    /**
     * Constructor
     * @param target canvas the pages are shown on
     */
    public Session(OverlayCanvas target) {
        this.canvas = target;
        this.engine = new Engine(this, target);
    }

    /**
     * Open a page, lres://N.stz is the jar resource /N.stz; a page
     * that can't be read leaves the current one as it was
     * @param url the page address
     */
    public final synchronized void openUrl(String url) {
        InputStream in = getClass().getResourceAsStream("/" + url.substring(url.indexOf("://") + 3));
        if (in == null) {
            return;
        }
        try {
            Page next = new Page(this, in, this.engine.getWidth(), this.engine.getHeight());
            this.canvas.clearFrame();
            if (this.page != null) {
                this.page.release();
            }
            this.page = next;
            this.canvas.background = next.image;
            this.engine.open(next);
            this.canvas.setRegions(next.region);
        } catch (Exception e) {
        }
    }

    public final Wrapper findItem(String key) {
        return this.page == null ? null : (Wrapper) this.page.items.get(key);
    }

    public final Grid getGrid() {
        return this.page == null ? null : this.page.grid;
    }

    public final void setVariable(String key, String value) {
        Config.getInstance().setVariable(key, value);
    }

    public final void setDisplayEnabled(boolean on) {
        Config.getInstance().setDisplay(on);
    }

    /**
     * Apply one more page line to the current page
     * @param line the page line
     */
    public final synchronized void pushItem(String line) throws IOException {
        if (this.page != null) {
            this.page.apply(line);
        }
    }
}
