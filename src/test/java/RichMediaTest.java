/*
 * Runs RichMedia headless in MicroEmulator and checks it from outside. start launches it with a
 * given JAD and waits until something is shown; each test then presses keys, drags the pointer,
 * calls the MIDlet's and Session's own methods or writes incoming messages as files, and polls
 * with waitFor until the page, its bars or Config reach the expected state. Message files are
 * cleared before each test and the MIDlet is destroyed after it. Bars are read by their index in
 * the page's bars vector, so index numbers follow the order of bar lines in the page.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts RichMedia in MicroEmulator and drives it through its canvas, its own calls and SMS files. */
public class RichMediaTest {

    /**
     * Directory the SmsNetwork implementation takes incoming messages from, one file per message.
     */
    static final File SMS = new File("target/sms/5000");
    RichMedia m;

    /** Starts the MIDlet and waits until it shows something; its own Display.getDisplay call comes first. */
    void start(String jad) throws Exception {
        // Runs the MIDlet class from the system class loader with the given JAD as its properties,
        // so tests can cast and reach its fields.
        Headless.main(new String[] { "--impl", "SmsNetwork", "--appclassloader", "system", "--propertiesjad", jad, "RichMedia" });
        m = (RichMedia) MIDletBridge.getCurrentMIDlet();
        // Waits until the display is set up and something is current, so the first page has been
        // opened.
        waitFor(() -> MIDletBridge.getMIDletAccess(m).getDisplayAccess() != null && Display.getDisplay(m).getCurrent() != null);
    }

    @Before
    public void clearMessages() {
        // Created first because listFiles returns null for a missing directory.
        SMS.mkdirs();
        for (File f : SMS.listFiles()) {
            f.delete();
        }
    }

    @After
    public void stop() {
        // Stops the push listener, closes its connections and cancels the engine timer, so no tick
        // runs into the next test.
        m.destroyApp(true);
    }

    static void waitFor(BooleanSupplier c) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, then asserts once more so a
        // condition that never held fails.
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    static void send(String text) throws Exception {
        // The nanosecond name keeps each message in its own file.
        Files.write(new File(SMS, "" + System.nanoTime()).toPath(), text.getBytes());
    }

    static int rgb(Image image, int x, int y) {
        int[] px = new int[1];
        // getRGB returns ARGB, so opaque white reads 0xFFFFFFFF.
        image.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0];
    }

    /** Paints the canvas over a white screen. */
    Image paint() {
        // A new mutable image starts white; 176 by 220 is the screen size the bar tests use too.
        Image shot = Image.createImage(176, 220);
        m.canvas.paint(shot.getGraphics());
        return shot;
    }

    ProgressTask bar(int line) {
        return (ProgressTask) m.getPage().bars.elementAt(line);
    }

    long[] news() {
        return ((Stats) m.session.findItem("news")).getCounts();
    }

    @Test
    public void startShowsStartPageAroundItsRegion() throws Exception {
        start("RichMedia.jad");
        assertSame(m.canvas, Display.getDisplay(m).getCurrent());
        Image shot = paint();
        // One point is left white, one matches the page background, and one keeps the magenta
        // 0xFFFF00FF pixel because Overlay is off.
        assertEquals(0xFFFFFFFF, rgb(shot, 80, 90));
        assertEquals(rgb(m.canvas.background, 80, 20), rgb(shot, 80, 20));
        assertEquals(0xFFFF00FF, rgb(shot, 5, 3));
    }

    @Test
    public void overlayClearsTransparentPixelsExceptOnLayout6() throws Exception {
        File jad = new File("target/overlay.jad");
        // Same JAD with Overlay switched on.
        Files.write(jad.toPath(), new String(Files.readAllBytes(new File("RichMedia.jad").toPath())).replace("Overlay: FALSE", "Overlay: TRUE").getBytes());
        start(jad.getPath());
        // With overlay on, the magenta pixel of the start page is not painted; page 2 keeps it.
        assertNotEquals(0xFFFF00FF, rgb(paint(), 5, 3));
        m.session.openUrl("lres://2.stz");
        assertEquals(0xFFFF00FF, rgb(paint(), 5, 3));
    }

    @Test
    public void arrowKeysMoveGridAndFireMovesLists() throws Exception {
        start("RichMedia.jad");
        // RIGHT adds STEP, 8 << 12 = 32768 = 8 * 4096; UP then subtracts the same from scrollY.
        m.canvas.keyPressed(m.canvas.getKeyCode(Canvas.RIGHT));
        waitFor(() -> m.session.getGrid().scrollX == 8 * 4096);
        m.canvas.keyPressed(m.canvas.getKeyCode(Canvas.UP));
        waitFor(() -> m.session.getGrid().scrollY == -8 * 4096);
        // FIRE calls next on every list, moving news from position 0 to 1.
        m.canvas.keyPressed(m.canvas.getKeyCode(Canvas.FIRE));
        waitFor(() -> news()[1] == 1);
    }

    @Test
    public void dragMovesGridAndTapActsAsFire() throws Exception {
        start("RichMedia.jad");
        m.canvas.pointerPressed(10, 10);
        // A drag from (10,10) to (30,15) adds 20 << 12 to scrollX and 5 << 12 to scrollY at once,
        // without waiting for a tick.
        m.canvas.pointerDragged(30, 15);
        m.canvas.pointerReleased(30, 15);
        assertEquals(20 * 4096, m.session.getGrid().scrollX);
        assertEquals(5 * 4096, m.session.getGrid().scrollY);
        // Press and release at one point with no drag queues FIRE, which the next tick applies.
        m.canvas.pointerPressed(50, 50);
        m.canvas.pointerReleased(50, 50);
        waitFor(() -> news()[1] == 1);
    }

    @Test
    public void hiddenPageIsLeftAloneUntilShown() throws Exception {
        start("RichMedia.jad");
        // setHidden sets the page invisible, so Engine.run returns early and keys stay queued.
        m.setHidden(true);
        assertFalse(m.getPage().isVisible());
        m.canvas.keyPressed(m.canvas.getKeyCode(Canvas.LEFT));
        m.canvas.keyPressed(m.canvas.getKeyCode(Canvas.UP));
        Thread.sleep(300);
        // Of the two presses, one is expected in the queue.
        assertEquals(1, m.getPage().keys.size());
        m.canvas.showNotify();
        assertTrue(m.getPage().isVisible());
        // Once shown, only the UP move is applied and scrollX stays 0.
        waitFor(() -> m.session.getGrid().scrollY == -8 * 4096);
        assertEquals(0, m.session.getGrid().scrollX);
    }

    @Test
    public void missingPageOrUnknownLineChangesNothing() throws Exception {
        start("RichMedia.jad");
        Page page = m.getPage();
        // No resource for this name, so openUrl returns and the page stays the same object.
        m.session.openUrl("lres://99.stz");
        assertSame(page, m.getPage());
        // An unknown name is ignored, so the item count stays at 3.
        m.session.pushItem("colour=red");
        assertEquals(3, page.items.size());
    }

    @Test
    public void mediaBarsFollowThePlayer() throws Exception {
        start("RichMedia.jad");
        // Adds a kind-12 bar on key none with rectangle 8, 0, 160, 2, appended after the page's
        // own bars.
        m.session.pushItem("bar=12,1,none,0,8,0,160,2");
        waitFor(() -> bar(0).value > 0);
        long position = bar(0).value;
        waitFor(() -> bar(0).value > position && bar(2).value > 0);
        // Bar 0 must keep rising while bar 1 stays at 0.
        assertEquals(0, bar(1).value);
    }

    @Test
    public void loadingBarsClimbTo100AndCloseDisposesHandle() throws Exception {
        start("RichMedia.jad");
        m.session.openUrl("lres://1.stz");
        // Right after opening, the resources are only partly read, since each tick reads at most
        // 32 bytes per media.
        assertTrue(bar(3).value < 100 && bar(4).value < 100 && bar(5).value < 100);
        waitFor(() -> bar(3).value == 100 && bar(4).value == 100 && bar(5).value == 100);
        ProgressTask stream = bar(4);
        m.session.openUrl("lres://2.stz");
        // Switching pages releases page 1, and the stream bar's handle is then expected to be
        // null.
        assertNull(stream.handle);
    }

    @Test
    public void completionReaches100WhenAllMediaEnded() throws Exception {
        start("RichMedia.jad");
        assertTrue(bar(6).value < 100);
        // Expected to reach 100 only after every media of the page has reported END_OF_MEDIA.
        waitFor(() -> bar(6).value == 100);
    }

    @Test
    public void memoryBarsReadRuntimeStoreAndSettings() throws Exception {
        start("RichMedia.jad");
        // Memory bars must be positive and, where they have a total, not above it.
        waitFor(() -> bar(7).value > 0 && bar(7).total >= bar(7).value && bar(8).value > 0 && bar(9).value > 0
                && bar(10).value > 0 && bar(10).total >= bar(10).value);
        long settings = bar(11).value;
        // Saving one more variable makes the record longer, so Config.size and bar 11 are expected
        // to rise.
        m.session.setVariable("name", "value");
        waitFor(() -> bar(11).value > settings);
    }

    @Test
    public void listBarsFollowFire() throws Exception {
        start("RichMedia.jad");
        m.session.pushItem("bar=7,1,none,0,8,0,160,2");
        // Two FIREs move news to position 2; the list bars are expected to read 2 of 3 and 1 of 2.
        m.handleKey(m.canvas.getKeyCode(Canvas.FIRE));
        m.handleKey(m.canvas.getKeyCode(Canvas.FIRE));
        waitFor(() -> bar(12).value == 2 && bar(13).value == 1 && bar(14).value == 1 && bar(15).value == 1);
        assertEquals(3, bar(12).total);
        assertEquals(2, bar(15).total);
    }

    @Test
    public void scrollBarsFollowDrag() throws Exception {
        start("RichMedia.jad");
        m.canvas.pointerPressed(10, 10);
        m.canvas.pointerDragged(30, 20);
        // A drag of 20 and 10 pixels is expected to move the scroll bars away from their middle
        // values 88 and 110.
        waitFor(() -> bar(16).value == 176 / 2 + 20 && bar(17).value == 220 / 2 - 10);
    }

    @Test
    public void updateRules() throws Exception {
        start("RichMedia.jad");
        ProgressTask once = new ProgressTask(m.session, (byte) 16, null, null);
        // The first update sets the value, and a later scroll does not change it.
        once.update(0);
        m.session.getGrid().scrollX = 40 * 4096;
        once.update(1000);
        assertEquals(176 / 2, once.value);
        ProgressTask height = new ProgressTask(m.session, (byte) 17, null, null);
        // Mode 2 reads the canvas height once and then the task stops being active; mode 0 is
        // never active.
        height.mode = 2;
        height.update(0);
        assertEquals(220, height.value);
        assertFalse(height.isActive());
        height.mode = 0;
        assertFalse(height.isActive());
        // A kind-1 task with no target is not active.
        assertFalse(new ProgressTask(m.session, (byte) 1, null, null).isActive());
        assertTrue(once.isActive());
    }

    @Test
    public void pushWhileRunning() throws Exception {
        File jad = new File("target/push2.jad");
        // Adds a second push entry so the running MIDlet also listens for these messages.
        Files.write(jad.toPath(), new String(Files.readAllBytes(new File("RichMedia.jad").toPath())).concat("MIDlet-Push-2: mms://:RichMedia, RichMedia, *\n").getBytes());
        start(jad.getPath());
        // Status y on a running MIDlet is expected to switch to page 2, whose layout is 6.
        send(";Ay;C2");
        waitFor(() -> m.getPage().getLayout() == 6);
        // off hides the page and clears the stored display flag; on brings both back.
        send(";Ay;Hoff");
        waitFor(() -> !m.getPage().isVisible() && !Config.getInstance().display);
        // T is expected to store a variable and N to apply a page line, adding Hello to news.
        send(";Ay;Hon;Tname=value;Nstats=news,1,Hello");
        waitFor(() -> m.getPage().isVisible() && Config.getInstance().display);
        m.destroyApp(true);
        assertEquals("value", Config.getInstance().variables.get("name"));
        assertEquals("Hello", ((Stats) m.session.findItem("news")).entries.lastElement());
    }

    @Test
    public void pushWithWrongStatusChangesNothing() throws Exception {
        start("RichMedia.jad");
        send(";Ay;Hoff;Tname=kept");
        waitFor(() -> !m.getPage().isVisible());
        // Status i and a message with no status are both expected to change nothing.
        send(";Ai;C2;Tname=rejected");
        send(";C2");
        // Waits until both files are taken, then gives them time to be handled before checking.
        waitFor(() -> SMS.list().length == 0);
        Thread.sleep(300);
        assertEquals(1, m.getPage().getLayout());
        m.destroyApp(true);
        assertEquals("kept", Config.getInstance().variables.get("name"));
    }

    @Test
    public void pushLaunch() throws Exception {
        // Sent before start, so the MIDlet starts in push mode and the pending message decides the
        // page, the display flag and the alert.
        send(";Aa;Hon;C2;Tk=v");
        start("RichMedia.jad");
        assertTrue(m.push.pushMode);
        waitFor(() -> Display.getDisplay(m).getCurrent() instanceof Alert);
        assertEquals(6, m.getPage().getLayout());
        assertEquals("v", Config.getInstance().variables.get("k"));
        assertTrue(Config.getInstance().display && m.push.enabled);
        // Later messages still work after a push launch.
        send(";Ay;C1");
        waitFor(() -> m.getPage().getLayout() == 1);
    }

    @Test
    public void pushLaunchToMissingPageWaitsForNextPage() throws Exception {
        // The launch page does not exist, so no page opens and the keys and pointer events below
        // must cope with a null page.
        send(";Aa;C99");
        start("RichMedia.jad");
        m.canvas.keyPressed(m.canvas.getKeyCode(Canvas.FIRE));
        m.canvas.pointerPressed(5, 5);
        m.canvas.pointerReleased(5, 5);
        send(";Ay;C1");
        // The next message opens page 1.
        waitFor(() -> m.getPage() != null);
    }
}
