// ===========================================================
// Scroll position of a page, in 1/4096 pixel
// ===========================================================
public final class Grid {

    public int scrollX = 0;
    public int scrollY = 0;
}
