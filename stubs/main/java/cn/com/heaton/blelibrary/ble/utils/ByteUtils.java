// Replacement for the BLE library cn.com.heaton.blelibrary (not served): the members the ble
// plugin calls, on Android's own android.bluetooth API.
package cn.com.heaton.blelibrary.ble.utils;

public class ByteUtils {
    /** Two upper-case hex digits a byte, e.g. {1, -1} gives "01FF"; null gives "". */
    public static String bytes2HexStr(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                hex.append(String.format("%02X", b & 0xFF));
            }
        }
        return hex.toString();
    }
}
