/*
 * Builds one screen from line-oriented text. The constructor splits the stream at newlines and
 * hands each line to apply, which draws into an off-screen image the size of the canvas and fills
 * the tables that Engine and Session read. Items and media are kept by the first value on their
 * line. Bars and their rectangles go into two parallel vectors whose indexes must stay in step for
 * Engine.draw. Lines can also arrive later through Session.pushItem, so apply also works on a page
 * already shown.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ===========================================================
// A page built from the name=value lines of an .stz resource
// ===========================================================
public final class Page {

    public Image image;
    /**
     * Stays null until a region line is read; Session and Engine pass it to the canvas as it is.
     */
    public int[] region = null;
    /**
     * Zero until a transparent line sets it; after that the alpha byte is always 0xFF.
     */
    private int transparent = 0;
    private int layout = 0;
    /**
     * Engine.run skips the page entirely while this is false, so queued keys wait.
     */
    private boolean visible = true;
    private Session session;
    /**
     * Filled by RichMedia.handleKey and emptied in order by Engine.run.
     */
    Vector keys = new Vector();		// pending key codes
    Hashtable items = new Hashtable();	// Wrapper items by key
    Hashtable media = new Hashtable();	// MediaRef by key
    /**
     * Index i of bars matches index i of rects; both are only appended, in the order of the bar
     * lines.
     */
    Vector bars = new Vector();		// ProgressTask
    Vector rects = new Vector();	// int[] {x, y, w, h} of each bar
    Grid grid = new Grid();

    /**
     * Constructor
     * @param sess owning session
     * @param in the .stz text
     * @param width canvas width
     * @param height canvas height
     */
    public Page(Session sess, InputStream in, int width, int height) throws IOException {
        this.session = sess;
        this.image = Image.createImage(width, height);
        StringBuffer line = new StringBuffer();
        int c;
        // Each byte becomes one char, so multi-byte text is not decoded; a carriage return before
        // the newline stays in the line until trim removes it.
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                this.apply(line.toString());
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        // Applies the last line even without a final newline; an empty one is ignored.
        this.apply(line.toString());
        in.close();
    }

    /**
     * Apply one name=value line, unknown names are ignored
     * @param line the page line
     */
    public final void apply(String line) throws IOException {
        int eq = line.indexOf('=');
        // With no '=' the name is empty and the whole line becomes the value, so nothing matches
        // and the line is ignored.
        String name = line.substring(0, eq < 0 ? 0 : eq).trim();
        // The value text is split at commas, for example bar=12,1,none,0,8,0,160,2 gives kind 12,
        // mode 1, key none, interval 0 and the rectangle 8, 0, 160, 2.
        String[] v = split(line.substring(eq + 1).trim());
        if (name.equals("image")) {
            // Each image line draws over what earlier lines drew, at the top left corner.
            this.image.getGraphics().drawImage(Image.createImage(v[0]), 0, 0, Graphics.LEFT | Graphics.TOP);
        } else if (name.equals("transparent")) {
            // The value is hex RGB, so FF00FF becomes 0xFFFF00FF.
            this.transparent = 0xFF000000 | Integer.parseInt(v[0], 16);
        } else if (name.equals("layout")) {
            this.layout = Integer.parseInt(v[0]);
        } else if (name.equals("region")) {
            this.region = numbers(v, 0, 4);
        } else if (name.equals("media") || name.equals("loop")) {
            boolean loop = name.equals("loop");
            // A media line plays once; a loop line takes its loop count from the fourth value.
            // Both need a type and a readable resource path.
            MediaRef ref = new MediaRef(new Resource(v[1]), v[2], loop ? Integer.parseInt(v[3]) : 1);
            this.media.put(v[0], ref);
            // A later line with the same key replaces both the media and the item.
            this.items.put(v[0], loop ? new HolderTwo(ref) : new HolderOne(ref));
        } else if (name.equals("stats")) {
            Stats stats = (Stats) this.items.get(v[0]);
            if (stats == null) {
                // The group size is only taken when the list is first made; later lines for the
                // same key only append entries.
                this.items.put(v[0], stats = new Stats(Integer.parseInt(v[1])));
            }
            for (int i = 2; i < v.length; i++) {
                stats.entries.addElement(v[i]);
            }
        } else if (name.equals("bar")) {
            byte kind = Byte.parseByte(v[0]);
            // An empty third value means the bar has no key.
            String key = v[2].length() == 0 ? null : v[2];
            ItemHolder target = null;
            if (kind == 0 || kind == 1) {
                target = new ItemHolder();
                // Looked up now, so an item a bar of kind 0 or 1 follows must be defined on an
                // earlier line.
                target.content = this.items.get(key);
            }
            ProgressTask task = new ProgressTask(this.session, kind, target, key);
            task.mode = Byte.parseByte(v[1]);
            task.interval = Long.parseLong(v[3]);
            if (kind == 13 || kind == 14) {
                // Kinds 13 and 14 need the key to name a media line already read.
                task.handle = ((MediaRef) this.media.get(key)).resource;
            }
            this.bars.addElement(task);
            // Four ints x, y, width and height from the fifth value on.
            this.rects.addElement(numbers(v, 4, 4));
        }
    }

    private static String[] split(String s) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        // Empty fields are kept, so "a,,b" gives three parts, and any string gives at least one.
        while ((end = s.indexOf(',', start)) >= 0) {
            parts.addElement(s.substring(start, end).trim());
            start = end + 1;
        }
        parts.addElement(s.substring(start).trim());
        String[] a = new String[parts.size()];
        parts.copyInto(a);
        return a;
    }

    private static int[] numbers(String[] v, int from, int count) {
        int[] n = new int[count];
        for (int i = 0; i < count; i++) {
            // A value that is not a number throws NumberFormatException, which reaches the caller
            // of apply.
            n[i] = Integer.parseInt(v[from + i]);
        }
        return n;
    }

    public final int getTransparentColor() {
        return this.transparent;
    }

    public final int getLayout() {
        return this.layout;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean show) {
        this.visible = show;
    }

    public final void clearPendingKeys() {
        this.keys.removeAllElements();
    }

    /**
     * Release the bars and media of the page
     */
    public final void release() {
        // Bars go before media, since some bars hold a media resource as their handle.
        for (int i = this.bars.size() - 1; i >= 0; i--) {
            ((ProgressTask) this.bars.elementAt(i)).release();
        }
        for (Enumeration e = this.media.elements(); e.hasMoreElements();) {
            ((MediaRef) e.nextElement()).release();
        }
    }
}
