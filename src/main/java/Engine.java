import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

// ===========================================================
// Runs the current page on a timer: keys, streaming, media, bars, redraw
// ===========================================================
public final class Engine extends TimerTask {

    private static final int STEP = 8 << 12;	// 8 pixels in 1/4096 pixel
    private Session session;
    private OverlayCanvas canvas;
    private long opened = 0;
    Timer timer = new Timer();

    /**
     * Constructor, starts the tick
     * @param sess owning session
     * @param target canvas the pages are shown on
     */
    public Engine(Session sess, OverlayCanvas target) {
        this.session = sess;
        this.canvas = target;
        this.timer.schedule(this, 100, 100);
    }

    public final int getWidth() {
        return this.canvas.getWidth();
    }

    public final int getHeight() {
        return this.canvas.getHeight();
    }

    /**
     * @return media time of the player in microseconds, 0 before it exists
     */
    public final long getPosition(MediaRef ref) {
        return ref.player == null ? 0 : ref.player.getMediaTime();
    }

    /**
     * @return duration of the player in microseconds, 0 before it exists
     */
    public final long getDuration(MediaRef ref) {
        return ref.player == null ? 0 : ref.player.getDuration();
    }

    /**
     * @return per cent of the current page's resources read
     */
    public final int getLoadProgress() {
        int sum = 0;
        int count = 0;
        for (Enumeration e = this.session.page.media.elements(); e.hasMoreElements(); count++) {
            sum += ((MediaRef) e.nextElement()).resource.getProgress();
        }
        return count == 0 ? 100 : sum / count;
    }

    /**
     * @return per cent of the resource read
     */
    public final int getStreamProgress(Resource res, int offset, int length) {
        return res.getProgress();
    }

    /**
     * @return per cent of the current page's media that played to their end
     */
    public final int getCompletion() {
        int ended = 0;
        int count = 0;
        for (Enumeration e = this.session.page.media.elements(); e.hasMoreElements(); count++) {
            ended += ((MediaRef) e.nextElement()).ended ? 1 : 0;
        }
        return count == 0 ? 100 : ended * 100 / count;
    }

    /**
     * A page was opened: update every bar once and draw them
     */
    final void open(Page page) {
        this.opened = System.currentTimeMillis();
        for (int i = page.bars.size() - 1; i >= 0; i--) {
            ((ProgressTask) page.bars.elementAt(i)).update(0);
        }
        this.draw(page);
    }

    /**
     * The tick: nothing is done for an invisible page
     */
    public final void run() {
        synchronized (this.session) {
            Page page = this.session.page;
            if (page == null || !page.isVisible()) {
                return;
            }
            while (!page.keys.isEmpty()) {
                int action = this.canvas.getGameAction(((Integer) page.keys.elementAt(0)).intValue());
                page.keys.removeElementAt(0);
                if (action == Canvas.LEFT || action == Canvas.RIGHT) {
                    page.grid.scrollX += action == Canvas.LEFT ? -STEP : STEP;
                } else if (action == Canvas.UP || action == Canvas.DOWN) {
                    page.grid.scrollY += action == Canvas.UP ? -STEP : STEP;
                } else if (action == Canvas.FIRE) {
                    for (Enumeration e = page.items.elements(); e.hasMoreElements();) {
                        Object item = e.nextElement();
                        if (item instanceof Stats) {
                            ((Stats) item).next();
                        }
                    }
                }
            }
            for (Enumeration e = page.media.elements(); e.hasMoreElements();) {
                MediaRef ref = (MediaRef) e.nextElement();
                try {
                    if (ref.player == null && ref.resource.readChunk()) {
                        ref.player = Manager.createPlayer(ref.resource.getStream(), ref.type);
                        ref.player.addPlayerListener(ref);
                        ref.player.setLoopCount(ref.loops);
                        ref.player.start();
                    }
                } catch (Exception ex) {
                }
            }
            int now = (int) (System.currentTimeMillis() - this.opened);
            for (int i = page.bars.size() - 1; i >= 0; i--) {
                ProgressTask task = (ProgressTask) page.bars.elementAt(i);
                if (task.isActive()) {
                    task.update(now);
                }
            }
            this.draw(page);
            this.canvas.setRegions(page.region);
        }
    }

    /**
     * Draw each bar into the page image, filled width * value / total
     */
    private void draw(Page page) {
        Graphics g = page.image.getGraphics();
        for (int i = page.bars.size() - 1; i >= 0; i--) {
            ProgressTask task = (ProgressTask) page.bars.elementAt(i);
            int[] r = (int[]) page.rects.elementAt(i);
            g.setColor(0xFFFFFF);
            g.fillRect(r[0], r[1], r[2], r[3]);
            if (task.total > 0) {
                g.setColor(0x2040C0);
                g.fillRect(r[0], r[1], (int) (r[2] * Math.min(task.value, task.total) / task.total), r[3]);
            }
        }
    }
}
