// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package b.a.a.a.v.b;

import ble.sdk.common.support.data.util.Crc16;

/** The CGM E2E-CRC, under the name CGMSManager calls. */
public class a_2 {
    public static int a(byte[] data, int offset, int length) {
        return Crc16.calculate(data, offset, length);
    }
}
