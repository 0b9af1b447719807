// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.data;

/** Merges the packets a wait receives; true when the last packet has come. */
public interface DataMerger {
    boolean merge(DataStream output, byte[] lastPacket, int index);
}
