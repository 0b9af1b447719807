// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.data;

import java.io.ByteArrayOutputStream;

/** The output that a DataMerger assembles packets into. */
public class DataStream {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public void write(byte[] data) {
        buffer.write(data, 0, data.length);
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }
}
