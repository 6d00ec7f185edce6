// ===========================================================
// Size of the heap
// ===========================================================
public final class HeapInfo {

    /**
     * @return heap size in KB
     */
    public static long getSize() {
        return Runtime.getRuntime().totalMemory() / 1024;
    }
}
