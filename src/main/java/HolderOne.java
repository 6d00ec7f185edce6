// ===========================================================
// Page item holding a media that plays once
// ===========================================================
public final class HolderOne extends Wrapper {

    public ItemHolder holder = new ItemHolder();

    /**
     * Constructor
     * @param ref the media played
     */
    public HolderOne(MediaRef ref) {
        this.holder.content = ref;
    }
}
