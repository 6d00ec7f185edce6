// ===========================================================
// Memory of the device
// ===========================================================
public final class DeviceInfo {

    private static DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * @return total memory in bytes
     */
    public Object getTotal() {
        return new Integer((int) Runtime.getRuntime().totalMemory());
    }

    /**
     * @return free memory in bytes
     */
    public Object getCurrent() {
        return new Integer((int) Runtime.getRuntime().freeMemory());
    }
}
