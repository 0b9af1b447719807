// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.data;

import java.nio.charset.StandardCharsets;

/** A characteristic value, read in the Bluetooth formats: multi-byte values are little-endian. */
public class Data {
    public static final int FORMAT_UINT8 = 0x11;
    public static final int FORMAT_UINT16 = 0x12;
    public static final int FORMAT_SFLOAT = 0x32;

    protected final byte[] value;

    public Data(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    public int size() {
        return value == null ? 0 : value.length;
    }

    /** Null past the end. */
    public Byte getByte(int offset) {
        return offset < size() ? value[offset] : null;
    }

    /** UINT8 or UINT16 at the offset; null past the end. */
    public Integer getIntValue(int format, int offset) {
        int length = format & 0xF;
        if (offset + length > size()) {
            return null;
        }
        int result = 0;
        for (int i = length - 1; i >= 0; i--) {
            result = (result << 8) | (value[offset + i] & 0xFF);
        }
        return result;
    }

    /** SFLOAT: a 12-bit signed mantissa times ten to a 4-bit signed exponent; null past the end. */
    public Float getFloatValue(int format, int offset) {
        Integer raw = getIntValue(FORMAT_UINT16, offset);
        if (raw == null) {
            return null;
        }
        int mantissa = (raw & 0x0FFF) << 20 >> 20;
        int exponent = raw << 16 >> 28;
        return (float) (mantissa * Math.pow(10, exponent));
    }

    public String getStringValue(int offset) {
        return offset > size() ? null : new String(value, offset, size() - offset, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder("(0x)");
        for (int i = 0; i < size(); i++) {
            hex.append(i == 0 ? " " : "-").append(String.format("%02X", value[i]));
        }
        return hex.toString();
    }
}
