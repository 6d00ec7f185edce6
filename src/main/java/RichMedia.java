import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// ============================================
// The MIDlet: shows pages on the overlay canvas and obeys push messages
// ============================================
public final class RichMedia extends MIDlet {

    public Config settings;
    OverlayCanvas canvas = null;
    Session session;
    PushListener push;
    private int lastX;
    private int lastY;
    private boolean dragged = false;

    protected void startApp() {
        if (this.canvas != null) {
            return;
        }
        this.settings = new Config(this);
        this.canvas = new OverlayCanvas(this);
        this.session = new Session(this.canvas);
        this.push = new PushListener();
        this.push.target = this.session;
        // Started by a waiting message, the listener decides what is shown
        if (!this.push.pushMode) {
            this.session.openUrl(this.getAppProperty("STZ-MIDlet-Start"));
            this.setHidden(!this.settings.display);
        }
        this.push.open(this);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.push.stop();
        this.push.closeConnections();
        this.session.engine.timer.cancel();
    }

    public final Page getPage() {
        return this.session.page;
    }

    /**
     * Queue a key on the page, the engine's tick takes it
     * @param keycode the key pressed
     */
    public final void handleKey(int keycode) {
        if (this.getPage() != null) {
            this.getPage().keys.addElement(new Integer(keycode));
        }
    }

    public final void handlePointerPressed(int x, int y) {
        this.lastX = x;
        this.lastY = y;
        this.dragged = false;
    }

    /**
     * A drag moves the page grid by its distance
     */
    public final void handlePointerDragged(int x, int y) {
        Grid grid = this.session.getGrid();
        if (grid != null) {
            grid.scrollX += (x - this.lastX) << 12;
            grid.scrollY += (y - this.lastY) << 12;
        }
        this.lastX = x;
        this.lastY = y;
        this.dragged = true;
    }

    /**
     * A press and release with no drag acts as FIRE
     */
    public final void handlePointerReleased(int x, int y) {
        if (!this.dragged) {
            this.handleKey(this.canvas.getKeyCode(Canvas.FIRE));
        }
    }

    /**
     * Apply what a message that started the MIDlet left pending
     */
    public final void onPushMessage() {
        if (this.push.pendingOn) {
            this.session.setDisplayEnabled(true);
        }
        this.session.openUrl(this.push.pendingUrl != null ? this.push.pendingUrl : this.getAppProperty("STZ-MIDlet-Start"));
        this.push.stop();
        this.setHidden(!this.push.enabled);
        if (this.push.pendingNotice) {
            Display.getDisplay(this).setCurrent(new Alert("RichMedia", "New content", null, AlertType.INFO));
        }
    }

    /**
     * Hide or show the page and the canvas
     */
    public final void setHidden(boolean hidden) {
        if (this.getPage() != null) {
            this.getPage().setVisible(!hidden);
        }
        Display.getDisplay(this).setCurrent(hidden ? null : this.canvas);
    }
}
