// ===========================================================
// Base type of the items a page holds by key
// ===========================================================
public abstract class Wrapper {
}
