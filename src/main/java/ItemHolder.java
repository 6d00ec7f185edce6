// ===========================================================
// Holds the content of a page item
// ===========================================================
public final class ItemHolder {

    public Object content = null;
}
