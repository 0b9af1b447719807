// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package ble.sdk.common.support.data.util;

/** The CGM E2E-CRC: CRC-CCITT, polynomial 0x1021, starting at 0xFFFF. */
public class Crc16 {
    public static int calculate(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
