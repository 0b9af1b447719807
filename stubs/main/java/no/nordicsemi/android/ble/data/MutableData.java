// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.data;

public class MutableData extends Data {
    public MutableData(byte[] value) {
        super(value);
    }

    /** Writes a UINT8 or UINT16 value, little-endian; false when it does not fit. */
    public boolean setValue(int newValue, int format, int offset) {
        int length = format & 0xF;
        if (offset + length > size()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            value[offset + i] = (byte) (newValue >> (8 * i));
        }
        return true;
    }
}
