import javax.microedition.rms.RecordStore;

// ===========================================================
// Free space of the record store
// ===========================================================
public final class StorageInfo {

    /**
     * @return KB free in the settings record store, 0 if it can't be opened
     */
    public static long getSize() {
        try {
            RecordStore store = RecordStore.openRecordStore(Config.STORE, true);
            long free = store.getSizeAvailable() / 1024;
            store.closeRecordStore();
            return free;
        } catch (Exception e) {
            return 0;
        }
    }
}
