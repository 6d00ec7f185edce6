import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// ===========================================================
// A media of a page: its resource, content type, loop count and player
// ===========================================================
public final class MediaRef implements PlayerListener {

    public Resource resource;
    public String type;
    public int loops;
    public Player player = null;
    public boolean ended = false;

    /**
     * Constructor
     * @param res resource holding the media
     * @param contentType content type of the media
     * @param count number of times it plays
     */
    public MediaRef(Resource res, String contentType, int count) {
        this.resource = res;
        this.type = contentType;
        this.loops = count;
    }

    /**
     * Remember when the media has played to its end
     */
    public final void playerUpdate(Player p, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            this.ended = true;
        }
    }

    /**
     * Close the player and free the resource
     */
    public final void release() {
        if (this.player != null) {
            this.player.close();
        }
        this.resource.dispose();
    }
}
