/*
 * Lists the Bluetooth GATT UUID triples for each sensor model: the constructor stores them as
 * service, write and read in that order, and the getters hand them back as strings.
 */
package ist.com.sdk;

public enum EGattMessage {
    CT2("0000fff0-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb"),
    /**
     * The six constants from CT2_5 to CT4 carry identical UUID triples, so matching a discovered
     * service by UUID alone cannot tell them apart; only the constant itself distinguishes them.
     */
    CT2_5("00001000-1212-efde-1523-785feabcd123", "00001002-1212-efde-1523-785feabcd123", "00001001-1212-efde-1523-785feabcd123"),
    CT3("00001000-1212-efde-1523-785feabcd123", "00001002-1212-efde-1523-785feabcd123", "00001001-1212-efde-1523-785feabcd123"),
    CT3_PLUS("00001000-1212-efde-1523-785feabcd123", "00001002-1212-efde-1523-785feabcd123", "00001001-1212-efde-1523-785feabcd123"),
    CT3_YUWELL("00001000-1212-efde-1523-785feabcd123", "00001002-1212-efde-1523-785feabcd123", "00001001-1212-efde-1523-785feabcd123"),
    CT3_ULTRASONIC("00001000-1212-efde-1523-785feabcd123", "00001002-1212-efde-1523-785feabcd123", "00001001-1212-efde-1523-785feabcd123"),
    CT4("00001000-1212-efde-1523-785feabcd123", "00001002-1212-efde-1523-785feabcd123", "00001001-1212-efde-1523-785feabcd123");

    /**
     * These empty-string defaults are always overwritten by the constructor.
     */
    private String UUID_SERVICE = "";
    private String UUID_WRITE = "";
    private String UUID_READ = "";

    EGattMessage(String UUID_SERVICE, String UUID_WRITE, String UUID_READ) {
        this.UUID_SERVICE = UUID_SERVICE;
        this.UUID_WRITE = UUID_WRITE;
        this.UUID_READ = UUID_READ;
    }

    public String getUUID_SERVICE() {
        return UUID_SERVICE;
    }

    public String getUUID_WRITE() {
        return UUID_WRITE;
    }

    public String getUUID_READ() {
        return UUID_READ;
    }

    /**
     * Prints the three UUIDs but not the constant's name, so CT3 and CT4 produce identical text.
     */
    @Override
    public String toString() {
        return "EGattMessage{" +
                "UUID_SERVICE='" + UUID_SERVICE + '\'' +
                ", UUID_WRITE='" + UUID_WRITE + '\'' +
                ", UUID_READ='" + UUID_READ + '\'' +
                '}';
    }
}
