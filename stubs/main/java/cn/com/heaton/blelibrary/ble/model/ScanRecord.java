// Replacement for the BLE library cn.com.heaton.blelibrary (not served): the members the ble
// plugin calls, on Android's own android.bluetooth API.
package cn.com.heaton.blelibrary.ble.model;

import java.nio.charset.StandardCharsets;

/** An advertisement's records of length, type and data; the device name is kept. */
public class ScanRecord {
    private static final int TYPE_SHORT_NAME = 0x08;
    private static final int TYPE_COMPLETE_NAME = 0x09;

    private String deviceName;

    /** Null for no bytes or for records that run past the end. */
    public static ScanRecord parseFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ScanRecord record = new ScanRecord();
        int index = 0;
        while (index < bytes.length) {
            int length = bytes[index] & 0xFF;
            if (length == 0) {
                break;
            }
            if (index + length >= bytes.length) {
                return null;
            }
            int type = bytes[index + 1] & 0xFF;
            if (type == TYPE_SHORT_NAME || type == TYPE_COMPLETE_NAME) {
                record.deviceName = new String(bytes, index + 2, length - 1, StandardCharsets.UTF_8);
            }
            index += length + 1;
        }
        return record;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
