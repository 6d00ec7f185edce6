// ===========================================================
// Page item holding a media that loops
// ===========================================================
public final class HolderTwo extends Wrapper {

    public ItemHolder holder = new ItemHolder();

    /**
     * Constructor
     * @param ref the media played
     */
    public HolderTwo(MediaRef ref) {
        this.holder.content = ref;
    }
}
