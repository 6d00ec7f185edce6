import java.util.Vector;

// ===========================================================
// Page list: entries, the current position and the group size
// ===========================================================
public final class Stats extends Wrapper {

    Vector entries = new Vector();
    private int position = 0;
    private int groupSize;

    /**
     * Constructor
     * @param size number of entries in a group
     */
    public Stats(int size) {
        this.groupSize = size;
    }

    /**
     * Move one entry on, back to the first after the last
     */
    public final void next() {
        if (++this.position >= this.entries.size()) {
            this.position = 0;
        }
    }

    /**
     * @return {entries, position}
     */
    public final long[] getCounts() {
        return new long[] { this.entries.size(), this.position };
    }

    /**
     * @return {groups, group of the position}
     */
    public final long[] getGroupCounts() {
        return new long[] { (this.entries.size() + this.groupSize - 1) / this.groupSize, this.position / this.groupSize };
    }
}
